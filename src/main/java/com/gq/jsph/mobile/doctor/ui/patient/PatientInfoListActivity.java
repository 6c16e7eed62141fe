/*
 * Shows a two-row menu of patient lookups, one for lab reports and one for X-ray images, and opens
 * the matching list screen when a row is tapped. onCreate builds both LabelCount entries, gives
 * each its own icon drawable id, and hands them to PatientInfoAdapter. onListItemClick reads the
 * tapped entry's icon id back and switches on it to choose which screen to start.
 */
package com.gq.jsph.mobile.doctor.ui.patient;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.LabelCount;
import com.gq.jsph.mobile.doctor.ui.patient.image.XRayCheckListActivity;
import com.gq.jsph.mobile.doctor.ui.patient.report.LabQureyListActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PatientInfoListActivity extends ListActivity {

    private PatientInfoAdapter adapter;
    private TextView titleView;
    private Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The icon's drawable id is stored in each item and later picked back out of the item, so
        // the two entries must keep distinct icons.
        setContentView(R.layout.fragment_health_info_item);
        adapter = new PatientInfoAdapter(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.patient_info_title);
        backButton = (Button) findViewById(R.id.back_btn);
        // backClickListener is set by a field initializer, so it already exists when onCreate
        // runs, even though it is declared further down.
        backButton.setOnClickListener(backClickListener);

        // The icon resource also identifies the entry when it is clicked
        ArrayList<LabelCount> list = new ArrayList<LabelCount>();
        LabelCount labItem = new LabelCount();
        labItem.setIconId(R.drawable.health_info_item_icon_check);
        labItem.setLabel( getResources().getString(R.string.patient_info_lab_serach) );
        LabelCount xrayItem = new LabelCount();
        xrayItem.setIconId(R.drawable.health_info_item_icon_xray_image);
        xrayItem.setLabel( getResources().getString(R.string.patient_info_xray_image_serach) );

        list.add(labItem);
        list.add(xrayItem);
        adapter.setItems(list);

        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        LabelCount item = adapter.getItem(position);
        // An icon id that matches neither case falls through, and nothing is opened.
        switch (item.getIconId()){
            case R.drawable.health_info_item_icon_check:
                LabQureyListActivity.start(this);
                break;
            case R.drawable.health_info_item_icon_xray_image:
                XRayCheckListActivity.start(this);
                break;
        }
    }
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only back_btn is handled; any other view given this listener is ignored.
            switch (v.getId()){
                case R.id.back_btn:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume and pause is reported to the analytics agent, so its session tracking
        // follows this activity's lifecycle.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
