/*
 * Binds each PatientForm to an xray_check_item row. It reuses a recycled row when the list
 * supplies one and inflates a new one otherwise.
 */
package com.gq.jsph.mobile.doctor.ui.patient.image.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.PatientForm;
import com.gq.jsph.mobile.doctor.ui.adapter.ItemListAdapter;
import com.gq.jsph.mobile.doctor.ui.widget.ViewCache;
import com.gq.jsph.mobile.doctor.utils.DateUtils;

/**
 * Rows show the check number from getExamPara and the check time from getExamDateTime.
 */
public final class XRayCheckAdapter extends ItemListAdapter<PatientForm> {

    public XRayCheckAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        if (convertView == null){
            view = View.inflate(activity, R.layout.xray_check_item, null);
        } else {
            view = convertView;
        }

        // Child views are looked up through ViewCache on every call, for new and recycled rows
        // alike.
        TextView numberView = (TextView) ViewCache.findViewWithCache(view, R.id.check_number);
        TextView dateView = (TextView) ViewCache.findViewWithCache(view, R.id.check_date);

        PatientForm item = getItem(position);

        numberView.setText(item.getExamPara());
        // The raw check time is passed through DateUtils.formatDateString for display, while the
        // list screen sorts on the raw value.
        dateView.setText(DateUtils.formatDateString(item.getExamDateTime()));

        return view;
    }

}
