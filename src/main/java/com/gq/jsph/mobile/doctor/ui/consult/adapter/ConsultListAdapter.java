/*
 * Builds list rows for consultation items. Each row shows the patient name and the request time
 * after fixed Chinese labels, plus a detail icon that opens ConsultDetailActivity for that row's
 * item. Rows are recycled through a ViewHolder stored as the row's tag.
 */
package com.gq.jsph.mobile.doctor.ui.consult.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.consult.ConsultItem;
import com.gq.jsph.mobile.doctor.ui.adapter.ItemListAdapter;
import com.gq.jsph.mobile.doctor.ui.consult.ConsultDetailActivity;

public final class ConsultListAdapter extends ItemListAdapter<ConsultItem> {

	public ConsultListAdapter(Activity activity) {
		super(activity);
	}

	/**
	 * One listener serves every row. It reads the item from the icon's tag, which getView sets on
	 * every bind, so a recycled row opens the item it currently shows.
	 */
	private View.OnClickListener detailClickListener = new View.OnClickListener() {
		public final void onClick(View view) {
			final ConsultItem selectedItem = (ConsultItem) view.getTag();
			ConsultDetailActivity.start(activity, selectedItem);
		}
	};

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated and given the listener. Recycled rows take their holder back
		// from the tag.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.consult_list_item,
					parent, false);
			holder = new ViewHolder();
			holder.patientNameView = (TextView) convertView.findViewById(R.id.patient_name);
			holder.consultTimeView = (TextView) convertView.findViewById(R.id.consult_time);
			holder.detailIconView = (ImageView) convertView.findViewById(R.id.consult_detail_icon);
			holder.detailIconView.setOnClickListener(detailClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ConsultItem item = items.get(position);
		holder.patientNameView.setText("患者姓名: " + item.patientName);
		holder.consultTimeView.setText("会诊申请时间: " + item.applyDate);
		// The tag is reset on every bind. If it were not, a recycled row's icon would still point
		// at the item it showed before.
		holder.detailIconView.setTag(items.get(position));
		return convertView;
	}

	static final class ViewHolder {
		TextView patientNameView;
		TextView consultTimeView;
		ImageView detailIconView;
	}

}
