/*
 * Shows one X-ray check in detail. The patient's fields come from the record PreferenceHelper
 * stores, and the check's fields come from the PatientForm passed in the intent extra "info".
 * onCreate wires the back button, finds the six value views and fills each one once; nothing is
 * refreshed afterwards.
 */
package com.gq.jsph.mobile.doctor.ui.patient.image;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.Detail;
import com.gq.jsph.mobile.doctor.bean.PatientForm;
import com.gq.jsph.mobile.doctor.component.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

public class XRayCheckDetailActivity extends Activity {
    private TextView patientNameView, bedNoView, checkTimeView, checkNoView, diagnoseView, resultView;
    private Detail patient;
    private PatientForm info;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xray_detail);
        ((TextView) findViewById(R.id.title)).setText(R.string.xray_detail);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        patientNameView = (TextView) findViewById(R.id.xray_detil_pat_name_value);
        bedNoView = (TextView) findViewById(R.id.xray_detail_pat_bed_no_value);
        checkTimeView = (TextView) findViewById(R.id.xray_detail_check_time_value);
        checkNoView = (TextView) findViewById(R.id.xray_detail_check_no_value);
        diagnoseView = (TextView) findViewById(R.id.xray_detail_diagnose);
        resultView = (TextView) findViewById(R.id.xray_detail_result);
        // The caller must put a serialized PatientForm under "info", as the list screen does on a
        // row tap. Without it, info is null and the setText calls below throw.
        info = (PatientForm) getIntent().getSerializableExtra("info");
        patient = PreferenceHelper.readPatient(this);
        // The name view shows getType and the bed view shows getStatus of the stored patient
        // record.
        patientNameView.setText(patient.getType());
        bedNoView.setText(patient.getStatus());
        // getExamDateTime holds the check time, the same field the list sorts by and formats as a date.
        checkTimeView.setText(info.getExamDateTime());
        checkNoView.setText(info.getSerialNumber());
        diagnoseView.setText(info.getDescription());
        resultView.setText(info.getImpression());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are reported to the analytics agent in pairs, as on the other patient
        // screens.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
