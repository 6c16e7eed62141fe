/*
 * Supplies the rows of the lab report list and recycles each row's two TextViews through a
 * ViewHolder kept in the view tag.
 */
package com.gq.jsph.mobile.doctor.ui.patient.report.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.report.ReportRecord;
import com.gq.jsph.mobile.doctor.ui.adapter.ItemListAdapter;
import com.gq.jsph.mobile.doctor.utils.DateUtils;

/**
 * One row per ReportRecord: getOrderItem as the name and the formatted getTestDate as the result.
 * A null or empty value shows "-".
 */
public final class LabResultAdapter extends ItemListAdapter<ReportRecord>
{
	public LabResultAdapter(Activity activity)
	{
		super(activity);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Only a new row inflates lab_result_item and looks up its views; a recycled row reads
		// them back from the tag.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.lab_result_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.resultView = (TextView) convertView.findViewById(R.id.result);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ReportRecord record = items.get(position);
		// The null check comes before equals, so a missing order item falls through to "-" instead
		// of throwing.
		if (record.getOrderItem() != null && !record.getOrderItem().equals("")) {
			holder.nameView.setText(record.getOrderItem());
		}
		else {
			holder.nameView.setText("-");
		}
		if (record.getTestDate() != null && !record.getTestDate().equals("")) {
			// The date goes through DateUtils.format, the same formatting the list screen uses
			// when it builds the detail extras.
			holder.resultView.setText(DateUtils.format(record.getTestDate()));
		}
		else{
			holder.resultView.setText("-");
		}
		return convertView;
	}
	
	static final class ViewHolder {
		TextView nameView;
		TextView resultView;
	}
}
