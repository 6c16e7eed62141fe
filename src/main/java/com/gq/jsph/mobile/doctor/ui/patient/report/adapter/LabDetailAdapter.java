/*
 * Binds each ReportDetail to a row showing its name, value, unit and reference range, and shows
 * "-" for any empty field. The value cell can also get a drawable on its right, chosen from the
 * limit flag. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.gq.jsph.mobile.doctor.ui.patient.report.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.report.ReportDetail;
import com.gq.jsph.mobile.doctor.ui.adapter.ItemListAdapter;

public final class LabDetailAdapter extends ItemListAdapter<ReportDetail>
{
	public LabDetailAdapter(Activity activity)
	{
		super(activity);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A new row inflates the layout and caches its four TextViews in the tag; a recycled row
		// gets them back from the tag without looking them up again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.lab_detail_list_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
			holder.detailView = (TextView) convertView.findViewById(R.id.item_detail);
			holder.unitView = (TextView)convertView.findViewById(R.id.item_unit);
			holder.rangeView = (TextView)convertView.findViewById(R.id.item_range);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ReportDetail model = items.get(position);
		if(TextUtils.isEmpty(model.getName())){
			holder.nameView.setText("-");
		} else {
			holder.nameView.setText(model.getName());
		}
		// The marker is cleared first because a recycled row may still carry the icon of the item
		// it showed before; an empty value leaves it cleared.
		holder.detailView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		if(TextUtils.isEmpty(model.getValue())){
			holder.detailView.setText("-");
		}else {
			holder.detailView.setText(model.getValue());
			// Only a limit flag of "H" or "L", in any case, adds a marker. Any other flag, or an
			// empty value, shows plain text.
			if(!TextUtils.isEmpty(model.getLimitFlag()) && "H".equalsIgnoreCase(model.getLimitFlag())){
				// 结果太大
				holder.detailView.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(R.drawable.height), null);
			} else if (!TextUtils.isEmpty(model.getLimitFlag()) && "L".equalsIgnoreCase(model.getLimitFlag())){
				// 结果太小
				holder.detailView.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(R.drawable.lower), null);
			}
		}
		
		if(TextUtils.isEmpty(model.getRefRange())){
			holder.rangeView.setText("-");
		} else {
			holder.rangeView.setText(model.getRefRange());
		}
		
		// TextUtils.isEmpty treats null and "" the same way, so either one shows "-".
		holder.unitView.setText(TextUtils.isEmpty(model.getUnit())?"-":model.getUnit());
		
		return convertView;
	}
	
	static final class ViewHolder {
		TextView nameView;
		TextView rangeView;
		TextView unitView;
		TextView detailView;
	}
}
