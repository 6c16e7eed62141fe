/*
 * Pages through a fixed list of ready-made views. Each page's key object is the view itself, which
 * is added to the pager when shown and removed when destroyed.
 */
package com.gq.jsph.mobile.doctor.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页广告图的翻页适配器
 */
public final class TitleImagePagerAdapter extends PagerAdapter {

	/**
	 * Kept as given; after changing this list, notifyDataSetChanged must be called, as
	 * PagerAdapter requires.
	 */
	private final List<View> views;

	public TitleImagePagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
