/*
 * Binds a list of ContactEmployee items to rows that show only the employee name. Each row is
 * inflated from contact_list_item_layout once, and its name TextView is cached in a holder stored
 * as the view's tag, so a recycled row only has its text reset.
 */
package com.gq.jsph.mobile.doctor.ui.contact.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.contact.ContactEmployee;
import com.gq.jsph.mobile.doctor.ui.adapter.ItemListAdapter;

/**
 * 联系人列表
 * 
 */
public final class ContactAdapter extends ItemListAdapter<ContactEmployee> {

	public ContactAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.contact_list_item_layout, null);
			holder = new ContactViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.contact_name);
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}
		
		// items is the inherited list. A recycled row always has its text overwritten here, so no
		// name from an earlier item stays on screen.
		holder.nameView.setText(items.get(position).getEmpName());
		return convertView;
	}

	private final class ContactViewHolder {
		TextView nameView;
	}
}
