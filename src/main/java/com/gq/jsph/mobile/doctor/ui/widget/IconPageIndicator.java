/*
 * Shows one icon per page in a horizontally scrolling strip and keeps the icon for the selected
 * page marked and scrolled to the centre. setViewPager registers this view as the pager's
 * page-change listener. Scroll callbacks are only forwarded, while selection updates the pager,
 * the icons and a posted scroll. That scroll is held in scrollRunnable, so it can be cancelled on
 * detach and re-posted on attach.
 */
package com.gq.jsph.mobile.doctor.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.gq.jsph.mobile.doctor.R;

public class IconPageIndicator extends HorizontalScrollView implements PageIndicator {
	private final IconStrip tabStrip;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageListener;
	private int currentPage;
	/**
	 * Pending centring scroll; it clears itself after running, so it is non-null only while a
	 * scroll is still due.
	 */
	Runnable scrollRunnable;

	public IconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);

		tabStrip = new IconStrip(context, R.attr.vpiIconPageIndicatorStyle);
		addView(tabStrip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A scroll requested while detached is run once the view is attached again.
		if (scrollRunnable != null) {
			post(scrollRunnable);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (scrollRunnable != null) {
			// Stops a pending scroll from running after detach; it remains stored for re-posting.
			removeCallbacks(scrollRunnable);
		}
	}

	public void setViewPager(ViewPager view) {
		// The pager holds a single page-change listener; an old pager is detached first.
		if (viewPager != view) {
			if (viewPager != null) {
				viewPager.setOnPageChangeListener(null);
			}
			viewPager = view;
			viewPager.setOnPageChangeListener(this);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageListener != null) {
			pageListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageListener != null) {
			pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Selection needs a bound pager, because the pager is moved to the same page.
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		currentPage = position;
		viewPager.setCurrentItem(position);

		// Only the child whose index equals position is marked selected, so a position beyond the
		// strip selects none and schedules no scroll.
		final int tabCount = tabStrip.getChildCount();
		for (int iLoop = 0; iLoop < tabCount; iLoop++) {
			View child = tabStrip.getChildAt(iLoop);
			final boolean isSelected = (iLoop == position);
			child.setSelected(isSelected);
			if (isSelected) {
				final View selectedChild = tabStrip.getChildAt(position);
				if (scrollRunnable != null) {
					// A newer selection cancels any scroll that has not run yet.
					removeCallbacks(scrollRunnable);
				}
				// centre the selected icon in the scroll view
				scrollRunnable = new Runnable() {
					@Override
					public final void run() {
						// Scrolls so that the child's centre meets the view's centre. For example,
						// with left 500, child width 100 and view width 300: 500 − (300 − 100) / 2
						// = 400.
						final int scrollPos = selectedChild.getLeft() - (getWidth() - selectedChild.getWidth()) / 2;
						smoothScrollTo(scrollPos, 0);
						scrollRunnable = null;
					}
				};
				post(scrollRunnable);
			}
		}
		if (pageListener != null) {
			pageListener.onPageSelected(position);
		}
	}
}
