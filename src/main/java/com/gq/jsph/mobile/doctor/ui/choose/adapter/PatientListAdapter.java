/*
 * Binds Detail rows for the patient list and reuses recycled row views through a ViewHolder stored
 * as the row tag. Each row's icon carries its Detail as a tag, and one shared listener reads that
 * tag to open PatientDetailActivity for the patient.
 */
package com.gq.jsph.mobile.doctor.ui.choose.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.Detail;
import com.gq.jsph.mobile.doctor.ui.adapter.ItemListAdapter;
import com.gq.jsph.mobile.doctor.ui.choose.PatientDetailActivity;

public final class PatientListAdapter extends ItemListAdapter<Detail> {

	public PatientListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.patient_list_item, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.patient_name);
			holder.cardView = (TextView) convertView.findViewById(R.id.patient_card);
			holder.bedNoView = (TextView) convertView.findViewById(R.id.patient_bed_no);
			holder.iconView = (ImageView) convertView.findViewById(R.id.patient_detail_icon);
			// Attached once, when the row is inflated; recycled rows keep this listener, and only
			// the icon's tag changes.
			holder.iconView.setOnClickListener(tagClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The three text views show getType, getName and getStatus in the name, card and
		// bed-number slots respectively.
		Detail patient = items.get(position);
		holder.nameView.setText(patient.getType());
		holder.cardView.setText(patient.getName());
		holder.bedNoView.setText(patient.getStatus());

		// The icon is re-tagged on every bind, because a recycled icon would otherwise still carry
		// the patient of the row it last showed.
		holder.iconView.setTag(items.get(position));

		return convertView;
	}

	private View.OnClickListener tagClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Detail patient = (Detail) v.getTag();
			PatientDetailActivity.start(activity, patient);
		}
	};

	static final class ViewHolder {
		TextView nameView;
		TextView cardView;
		TextView bedNoView;
		ImageView iconView;
	}

}
