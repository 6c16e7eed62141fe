/*
 * Renders each IntentItem as a grid cell with its title and icon, reusing a recycled cell when the
 * grid supplies one and inflating the grid item layout otherwise.
 */
package com.gq.jsph.mobile.doctor.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.IntentItem;
import com.gq.jsph.mobile.doctor.ui.widget.ViewCache;

/**
 * 
 * 网格菜单的adapter
 */
public final class GridMenuAdapter extends ItemListAdapter<IntentItem> {

	public GridMenuAdapter(
			Activity activity) {
		super(activity);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// Inflated with a null parent; a recycled convertView skips inflation entirely.
			v = activity.getLayoutInflater().inflate(R.layout.home_grid_item,
					null);
		}

		// The position must be below getCount, or items.get throws.
		IntentItem item = items.get(position);

		// 更新菜单标题
		TextView title = (TextView) ViewCache.findViewWithCache(v, R.id.menu_title);
		ImageView icon = (ImageView) ViewCache.findViewWithCache(v, R.id.icon);

		title.setText(item.title);
		icon.setImageResource(item.iconResId);

		return v;
	}
}
