/*
 * Lists one year of lab reports for the patient stored in preferences and opens the detail screen
 * for a tapped row. onCreate sends the card number and a date window through ReportDataAction,
 * using a ResultHandler that wraps callback, and a spinner covers the wait. On success the records
 * are sorted by dateComparator and placed in LabResultAdapter; an empty result only shows a toast.
 * A row tap copies the record's fields into intent extras whose keys LabDetailActivity reads back.
 * onDestroy cancels the request and hides the spinner.
 */
package com.gq.jsph.mobile.doctor.ui.patient.report;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.report.ReportRecord;
import com.gq.jsph.mobile.doctor.bean.report.ReportRecordList;
import com.gq.jsph.mobile.doctor.component.PreferenceHelper;
import com.gq.jsph.mobile.doctor.component.net.ResultHandler;
import com.gq.jsph.mobile.doctor.component.net.action.report.ReportDataAction;
import com.gq.jsph.mobile.doctor.ui.patient.report.adapter.LabResultAdapter;
import com.gq.jsph.mobile.doctor.utils.DateUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class LabQureyListActivity extends FragmentActivity
{
	private ListView listView;
	
	LabResultAdapter adapter;
	
	private ResultHandler request;
	
	private ProgressDialog loadingDialog;
	
	/**
	 * Starts the screen with no extras, since the patient comes from preferences and not from the
	 * caller.
	 */
	public static void start(Context context) {
		context.startActivity(new Intent(context, LabQureyListActivity.class));
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lab_query_list);
        
        loadingDialog = new ProgressDialog(this);
        
        // 标题设置
        TextView labFormsTitle = (TextView) findViewById(R.id.title);
        labFormsTitle.setText(getString(R.string.take_laboratory_text));
        
        Button quitBtn = (Button) findViewById(R.id.back_btn);
        quitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        listView = (ListView)findViewById(R.id.list_view);
		adapter = new LabResultAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the adapter's current list, which is the sorted list set in
				// callback.
				ReportRecord record = adapter.getItems().get(position);
				Intent intent = new Intent(getApplicationContext(), LabDetailActivity.class);
				// testDate is sent to the server as a request key by the detail screen, while
				// testDate_for_dis carries the same formatted value only for display in its
				// header.
				intent.putExtra("testDate",DateUtils.format(record.getTestDate()));
				intent.putExtra("sampleId", record.getSampleId());
				intent.putExtra("testGroup", record.getTestGroup());
				intent.putExtra("patientName", record.getPatientName());
				intent.putExtra("orderItem", record.getOrderItem());
				intent.putExtra("sampleType", record.getSampleType());
				intent.putExtra("doctor", record.getDoctor());
				intent.putExtra("testDate_for_dis", DateUtils.format(record.getTestDate()));
				startActivity(intent);
			}
		});
		
		// callback is a field initialiser, so it is already assigned when onCreate runs even
		// though it is declared below.
		request = new ResultHandler(callback);
		
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
		}
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage(getResources()
				.getString(R.string.loading));
		loadingDialog.show();
        
        HashMap<String, String> postParams = new HashMap<String, String>();
        // maxDate is formatted before the calendar is moved back one year; doing these steps in
        // the other order would make both ends the same past date.
        Calendar calendar = Calendar.getInstance();
        String maxDate = DateUtils.format(calendar.getTime());
        calendar.add(Calendar.YEAR, -1);
        String minDate = DateUtils.format(calendar.getTime());
        // The card number of the patient stored in preferences decides whose reports are
        // requested.
        postParams.put("INCARDNO", PreferenceHelper.readPatient(this).getCardNo());
		postParams.put("INBEGINTIME", minDate);
		postParams.put("INENDTIME", maxDate);
		
		new ReportDataAction(request, postParams, this.getApplicationContext());
    }
	
	public final void dismissLoading()
	{
		if (loadingDialog.isShowing()) { loadingDialog.dismiss(); }
	}
	
	/**
	 * Orders records by descending string order of getTestDate, so the larger value comes
	 * first. Records without a value are placed in front.
	 */
	Comparator<ReportRecord> dateComparator = new Comparator() {
		@Override
		public int compare(Object obj1, Object obj2) {
			
			ReportRecord record1 = (ReportRecord) obj1;
			ReportRecord record2 = (ReportRecord) obj2;
			
			// Example: if record1's date compares greater, compareTo is positive and the negation
			// makes it negative, so record1 sorts first. If only record2 is null, the final branch
			// returns 1 and record2 goes ahead.
			if (record1.getTestDate() != null && record2.getTestDate() != null) {
				//the larger,the front
				return 0 - record1.getTestDate().compareTo(record2.getTestDate());
			}
			else if (record1.getTestDate() == null) {
				return (record2.getTestDate() == null) ? 0 : -1;
			}
			else{
				return 1;
			}
		}
	};
	
	private ResultHandler.ResultListener callback = new ResultHandler.ResultListener() {
		@Override
		public void onSuccess(Object response) {
			dismissLoading();
			// Only a ReportRecordList is handled; any other response leaves the list as it was.
			if (response != null && response instanceof ReportRecordList) {
				ReportRecordList result = (ReportRecordList)response;
				if (result != null) {
					if (!result.getItems().isEmpty()) {
						// The sort reorders the response's own list in place, so the adapter
						// receives it already ordered; the cast needs getItems to return an
						// ArrayList.
						Collections.sort(result.getItems(), dateComparator);
						adapter.setItems((ArrayList) result.getItems());
						// The list is made visible only once rows arrive; on an empty result its
						// visibility stays as it was.
						listView.setVisibility(View.VISIBLE);
					}
					else {
						Toast.makeText(
								LabQureyListActivity.this,
								R.string.data_is_empty,
								Toast.LENGTH_SHORT).show();
					}
				}
			}			

		}

		@Override
		public void onParseError() {
			Log.d("TAG", "onParseFailed");
			dismissLoading();
			Toast.makeText(
					LabQureyListActivity.this,
					R.string.parse_data_failed,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onNetworkError() {
			Log.d("TAG", "onConnectFailed");
			dismissLoading();
			Toast.makeText(
					LabQureyListActivity.this,
					R.string.net_connect_failed,
					Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onDestroy() {
		if (request != null) {
			request.cancel();
		}
		// Also hides the spinner in case the activity closes before any callback has run, so the
		// dialog is not left attached to a closing window.
		dismissLoading();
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
