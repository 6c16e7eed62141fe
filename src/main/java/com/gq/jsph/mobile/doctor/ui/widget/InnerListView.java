/*
 * Lets a ListView scroll inside a ScrollView by stopping the nearest enclosing ScrollView from
 * intercepting touches from the moment a gesture starts until it ends.
 */
package com.gq.jsph.mobile.doctor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.ScrollView;

public class InnerListView extends ListView{
	private ScrollView parentScrollView;

	public InnerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// On touch down the enclosing ScrollView is told not to intercept, so the list
				// keeps the gesture.
				setParentIntercept(false);
				break;
				
			case MotionEvent.ACTION_MOVE:
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// When the gesture ends, the ScrollView may intercept again.
				setParentIntercept(true);
				break;
			
		}
		return super.onInterceptTouchEvent(event);
	}
	
	private void setParentIntercept(boolean flag){
		// The nearest enclosing ScrollView; when there is none, this does nothing.
		ViewParent parent = getParent();
		while (parent != null && !(parent instanceof ScrollView)) {
			parent = parent.getParent();
		}
		// The parent is looked up again on each call rather than cached across calls.
		parentScrollView = (ScrollView) parent;
		if(parentScrollView != null){
			parentScrollView.requestDisallowInterceptTouchEvent(!flag);
		}
	}
}
