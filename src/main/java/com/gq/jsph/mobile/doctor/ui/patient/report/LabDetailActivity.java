/*
 * Shows the individual result lines of one lab sample. onCreate reads the sample keys from the
 * launching intent, shows a spinner and passes them to LisDetailAction together with a
 * ResultHandler that wraps callback. When callback receives a ReportItemList, its items go to
 * LabDetailAdapter and the header fields are filled from other intent extras, not from the
 * response. Parse and network failures dismiss the spinner and show a toast. onDestroy cancels the
 * pending request, and MobclickAgent is told of each resume and pause.
 */
package com.gq.jsph.mobile.doctor.ui.patient.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.report.ReportItemList;
import com.gq.jsph.mobile.doctor.component.net.ResultHandler;
import com.gq.jsph.mobile.doctor.component.net.action.report.LisDetailAction;
import com.gq.jsph.mobile.doctor.ui.patient.report.adapter.LabDetailAdapter;
import com.gq.jsph.mobile.doctor.utils.DialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class LabDetailActivity extends Activity
{
	private TextView titleView;
	private TextView patientNameView;
	private TextView labNameView;
	private TextView sampleTypeView;
	private TextView reporterTimeView;
	private TextView reporterNameView;
	private Button backButton;
	private ListView listView;
	
	private LabDetailAdapter adapter;
	
	/**
	 * Kept as a field so that onDestroy can cancel the request that onCreate started.
	 */
	private ResultHandler request;
	
	private ProgressDialog loadingDialog;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lab_detail);
        
        titleView = (TextView)findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.title_lab_detail));        
        patientNameView = (TextView)findViewById(R.id.patient_name);
        labNameView = (TextView)findViewById(R.id.lab_name);
        sampleTypeView = (TextView)findViewById(R.id.sample_type_name);
        reporterNameView = (TextView)findViewById(R.id.reporter_name);
        reporterTimeView = (TextView)findViewById(R.id.reporter_time);
        
        backButton = (Button)findViewById(R.id.back_btn);
        backButton.setOnClickListener(backListener);
        
        listView = (ListView)findViewById(R.id.list_view);
		adapter = new LabDetailAdapter(this);
		listView.setAdapter(adapter);
		
		loadingDialog = new ProgressDialog(this);
		
		// callback is a field initialiser, so it runs when the activity is constructed, before
		// onCreate, and is already non-null here even though it is declared further down.
		request = new ResultHandler(callback);
		
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
		}
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage(getResources()
				.getString(R.string.loading));
		// The spinner is shown before the request starts, and each of the three callback methods
		// dismisses it.
		loadingDialog.show();
        
        // The launching screen must put these three keys; getStringExtra returns null for a
        // missing extra, and that null goes into the map.
        HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("testDate", getIntent().getStringExtra("testDate"));
		postParams.put("sampleId", getIntent().getStringExtra("sampleId"));
		postParams.put("testGroup", getIntent().getStringExtra("testGroup"));
		
		// Built with the application context rather than the activity; the reply comes back
		// through request to callback.
		new LisDetailAction(request, postParams, this.getApplicationContext());
    }
	
	/**
	 * Does nothing when the dialog is already hidden, so each callback can call it without
	 * checking.
	 */
	public final void dismissLoading()
	{
		if (loadingDialog.isShowing()) { loadingDialog.dismiss(); }
	}
	
	private ResultHandler.ResultListener callback = new ResultHandler.ResultListener() {
		@Override
		public void onSuccess(Object response) {
			dismissLoading();
			// Any other response type is ignored, which leaves the list and the header blank.
			if (response instanceof ReportItemList) {
				ReportItemList result = (ReportItemList)response;
				if (result != null) {
					adapter.setItems((ArrayList) result.items);
					// The header values come from the intent, so they are filled even when the
					// result list is empty.
					patientNameView.setText(getIntent().getStringExtra("patientName"));
					labNameView.setText(getIntent().getStringExtra("orderItem"));
					sampleTypeView.setText(getIntent().getStringExtra("sampleType"));
					reporterNameView.setText(getIntent().getStringExtra("doctor"));
					reporterTimeView.setText(getIntent().getStringExtra("testDate_for_dis"));
		            // An empty list still replaces the adapter contents; after that, a dialog with
		            // only an OK button says there is no data.
		            if(result.items.isEmpty()){
						DialogUtils.dismissProgress();
						// an alert dialog needs an activity context to get a window token
						Context context = LabDetailActivity.this;
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(R.string.data_is_empty);
						builder.setCancelable(true);
						builder.setPositiveButton(android.R.string.ok, null);
						Dialog dialog = builder.create();
						dialog.show();
					}
				}
			}
		}

		@Override
		public void onParseError() {
			Log.d("TAG", "onParseFailed");
			dismissLoading();
			Toast.makeText(
					LabDetailActivity.this,
					R.string.parse_data_failed,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onNetworkError() {
			Log.d("TAG", "onConnectFailed");
			dismissLoading();
			Toast.makeText(
					LabDetailActivity.this,
					R.string.net_connect_failed,
					Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Assigned at construction, like callback, so it exists when onCreate attaches it; only the
	 * back button's id finishes the activity.
	 */
	private View.OnClickListener backListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.back_btn:
				finish();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (request != null) {
			// The request may still be running when the activity closes, so it is cancelled before
			// teardown.
			request.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this); 
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this); 
	}
}
