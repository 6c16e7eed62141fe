/*
 * A FrameLayout built from XML that exposes its child at index 0.
 */
package com.gq.jsph.mobile.doctor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 左右两页的容器，第一个子视图为左页
 */
public class SwitchView extends FrameLayout {

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns null while the container has no children, as ViewGroup.getChildAt does for an index
	 * out of range.
	 */
	public View getLeftView() {
		return getChildAt(0);
	}
}
