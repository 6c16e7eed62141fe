/*
 * Turns a list of LabelCount items into rows of the lesson_list_item layout, each with an icon and
 * a label. getView inflates a row only when no recycled view is passed in. It keeps the row's two
 * child views in a ViewHolder stored as the view's tag, so later calls for that row skip the
 * lookups.
 */
package com.gq.jsph.mobile.doctor.ui.patient;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.LabelCount;
import com.gq.jsph.mobile.doctor.ui.adapter.ItemListAdapter;

/**
 * Shows LabelCount rows with their icon drawable id.
 */
public final class PatientInfoAdapter extends ItemListAdapter<LabelCount> {
    public PatientInfoAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent; the list attaches the returned row itself.
            convertView = activity.getLayoutInflater().inflate(R.layout.lesson_list_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        }else{
            holder =(ViewHolder) convertView.getTag();
        }

        // items is the list held by the base adapter, indexed by the row position.
        LabelCount item = items.get(position);
        // An icon id of 0 means the row has no icon, so the icon is hidden instead of loaded.
        if( item.getIconId() == 0 ){
            holder.icon.setVisibility(View.GONE);
        }else {
            holder.icon.setImageResource(item.getIconId());
        }
        holder.name.setText(item.getLabel());

        return convertView;
    }

    /**
     * Holds a row's child views so a recycled row needs no findViewById calls.
     */
    static final class ViewHolder {
        public ImageView icon;
        public TextView name;
    }
}
