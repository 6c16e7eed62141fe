/*
 * Renders organization contacts as rows with a name, an optional drill-down arrow, and one
 * tappable line per phone number. getView reuses rows through a holder kept in the view's tag, but
 * it rebuilds the phone lines on every call from the item's comma-separated phone string. Tapping
 * a number opens the dialer with that number filled in. Tapping a phone line's arrow opens
 * OrgContactListActivity for that organization, which is carried in the arrow's tag.
 */
package com.gq.jsph.mobile.doctor.ui.contact.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.contact.ContactOrganization;
import com.gq.jsph.mobile.doctor.ui.adapter.ItemListAdapter;
import com.gq.jsph.mobile.doctor.ui.contact.OrgContactListActivity;

public final class OrgContactAdapter extends ItemListAdapter<ContactOrganization> {

	public OrgContactAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrgContactViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.org_contact_list_item_layout, null);
			holder = new OrgContactViewHolder();
			holder.nameView = (TextView)convertView.findViewById(R.id.org_list_item_name);
			holder.phoneContainer = (LinearLayout) convertView.findViewById(R.id.org_list_item_phones);
			holder.subIcon = (ImageView)convertView.findViewById(R.id.org_list_item_sub);
			convertView.setTag(holder);
		} else {
			holder = (OrgContactViewHolder) convertView.getTag();
		}

		ContactOrganization item = getItem(position);
		holder.nameView.setText(item.getOrgName());
		
		// The row-level arrow shows only for non-leaf organizations ("N", any case) that have no
		// phone. When phones exist, each phone line gets its own arrow instead, unless the item is
		// a leaf ("Y").
		if ("N".equalsIgnoreCase(item.getIsLeaf()) && TextUtils.isEmpty(item.getPhone()))
		{
			holder.subIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.subIcon.setVisibility(View.GONE);
		}
		
		// The container may come from a recycled row that still holds another item's phone lines,
		// so it is emptied before new lines are added.
		holder.phoneContainer.removeAllViews();
		if (!TextUtils.isEmpty(item.getPhone())) {
			LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// For example, "111,222" gives two lines. The second one is the last, so its divider
			// is hidden.
			String[] phones = item.getPhone().split(",");
			for (int i = 0; i < phones.length; i++) {
				View phoneItem = LayoutInflater.from(activity).inflate(R.layout.org_contact_phone, null);
				TextView telPhoneView = (TextView) phoneItem.findViewById(R.id.phone_num);
				View telSubIcon = phoneItem.findViewById(R.id.org_list_item_sub);
				telPhoneView.setText(" "+phones[i]);
				// The tag holds the number without the leading display space. phoneClickListener
				// reads it back to build the tel: URI.
				telPhoneView.setTag(phones[i]);
				telPhoneView.setOnClickListener(phoneClickListener);
				
				// A leaf uses INVISIBLE rather than GONE, so the arrow's space in the phone line
				// is kept.
				if ("Y".equalsIgnoreCase(item.getIsLeaf())) {
					telSubIcon.setVisibility(View.INVISIBLE);
				} else {
					telSubIcon.setVisibility(View.VISIBLE);
					telSubIcon.setTag(item);
					telSubIcon.setOnClickListener(detailClickListener);
				}
				
				if (i == phones.length - 1)
				{
					phoneItem.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
				}
				
				holder.phoneContainer.addView(phoneItem, p);
			}
		}
		
		return convertView;
	}
	

	private View.OnClickListener phoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String phone = (String) v.getTag();
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phone));
			activity.startActivity(intent);			
		}
	};
	
	private View.OnClickListener detailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ContactOrganization org = (ContactOrganization) v.getTag();
			OrgContactListActivity.launch(activity, org);
		}
	};

	private final class OrgContactViewHolder {
		TextView nameView;
		LinearLayout phoneContainer;
		ImageView subIcon;
	}
}
