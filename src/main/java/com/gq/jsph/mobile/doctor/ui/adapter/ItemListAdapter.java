/*
 * Base list adapter holding an activity and an item list for subclasses to render; the list starts
 * null and is swapped wholesale through setItems, which refreshes attached views.
 */
package com.gq.jsph.mobile.doctor.ui.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ItemListAdapter<T> extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<T> items;

	public ItemListAdapter(Activity activity) {
		super();

		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list reads as empty, so nothing shows before setItems.
		return items != null ? items.size() : 0;
	}

	@Override
	public T getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public final void setItems(ArrayList<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public final ArrayList<T> getItems() {
		return items;
	}
}
