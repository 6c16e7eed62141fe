package com.gq.jsph.mobile.doctor.res;

import com.gq.jsph.mobile.doctor.R;

/**
 * 自定义控件读取的属性集，顺序即控件中使用的下标（资源id须按此顺序递增）
 */
public final class StyleableAttrs {

	public static final int[] CirclePageIndicator = { android.R.attr.orientation,
			android.R.attr.background, R.attr.centered, R.attr.strokeWidth, R.attr.fillColor,
			R.attr.pageColor, R.attr.radius, R.attr.snap, R.attr.strokeColor };
}
