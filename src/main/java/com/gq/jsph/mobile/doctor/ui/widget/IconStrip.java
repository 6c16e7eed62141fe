/*
 * A LinearLayout built from code with no attributes, only a default style.
 */
package com.gq.jsph.mobile.doctor.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * IconPageIndicator 中横向排列的图标条
 */
public class IconStrip extends LinearLayout {

	public IconStrip(Context context, int defStyle) {
		super(context, null, defStyle);
	}
}
