/*
 * Loads a patient's X-ray checks from the last year and lists them newest first; a tapped row
 * opens XRayCheckDetailActivity. onCreate shows a spinner, builds the query map from the stored
 * patient record and a one-year date window, and starts a PacsAction whose reply comes back
 * through checkTask to callback. callback hides the spinner, then sorts the forms and hands them
 * to the adapter. It shows a toast instead for an empty list, a parse error or a network error.
 */
package com.gq.jsph.mobile.doctor.ui.patient.image;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.FormList;
import com.gq.jsph.mobile.doctor.bean.PatientForm;
import com.gq.jsph.mobile.doctor.component.PreferenceHelper;
import com.gq.jsph.mobile.doctor.component.net.ResultHandler;
import com.gq.jsph.mobile.doctor.component.net.action.image.PacsAction;
import com.gq.jsph.mobile.doctor.ui.patient.image.adapter.XRayCheckAdapter;
import com.gq.jsph.mobile.doctor.utils.DateUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class XRayCheckListActivity extends Activity {

	private ResultHandler checkTask;
	private ListView listView;
	private ProgressDialog progressDialog;
	XRayCheckAdapter adapter;

	public static void start(Context context) {
		Intent intent = new Intent(context, XRayCheckListActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xray_qurey_list);
		progressDialog = new ProgressDialog(this);
		TextView titleView =((TextView) findViewById(R.id.title));
		titleView.setText(getString(R.string.patient_info_xray_image_serach));
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.list_view);
		adapter = new XRayCheckAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from the adapter's list, which is the sorted list from callback, so the
				// position matches the row shown.
				PatientForm patientForm = adapter.getItems().get(position);
				Intent intent = new Intent(XRayCheckListActivity.this,XRayCheckDetailActivity.class);
				intent.putExtra("info",patientForm);
				startActivity(intent);
			}			
		});

		checkTask = new ResultHandler(callback);
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		// The spinner stays up until a reply or an error arrives.
		progressDialog.show();
		HashMap<String, String> map = new HashMap<String, String>();		
		Calendar calendar = Calendar.getInstance();

		// Query the checks of the last year
		String endDate = DateUtils.formatDate(calendar.getTime());
		calendar.add(Calendar.YEAR, -1);
		String beginDate = DateUtils.formatDate(calendar.getTime());

		// The card number sent to the service comes from getName of the stored patient record.
		map.put("CardNo", PreferenceHelper.readPatient(this).getName());
		map.put("BegDateStr", beginDate);
		map.put("EndDataStr", endDate);
		new PacsAction(checkTask, map, getApplicationContext());
	}

	// Newest check time first; entries without a time are put first
	Comparator<PatientForm> dateComparator = new Comparator<PatientForm>(){
		@Override
		public int compare(PatientForm p1, PatientForm p2) {
			if(p1.getExamDateTime() != null && p2.getExamDateTime() != null){
				// Negating the comparison reverses the natural order, so a later time sorts before
				// an earlier one.
				return -p1.getExamDateTime().compareTo(p2.getExamDateTime());
			}
			// Reached when at least one time is null. Two nulls compare equal, a null p1 returns
			// -1 and sorts first, and a non-null p1 against a null p2 returns 1.
			return (p1.getExamDateTime() == null) ? (p2.getExamDateTime() == null ? 0 : -1) : 1;
		}
	};

	private ResultHandler.ResultListener callback = new ResultHandler.ResultListener() {
		@Override
		public void onSuccess(Object data) {
			hideProgress();
			// The spinner is hidden before any check, so it comes down even when data is null or
			// not a FormList.
			if (data == null) {
				return;
			}
			if (data instanceof FormList) {
				FormList formList = (FormList) data;
				if (formList == null) {
					return;
				}
				if (!formList.getForms().isEmpty()) {					
					// Sorts the returned list in place; the adapter is then given that sorted
					// list.
					Collections.sort(formList.getForms(), dateComparator);	

					adapter.setItems(formList.getForms());
					listView.setVisibility(View.VISIBLE);
				} else {
					// An empty reply leaves the list as it was and only shows a toast.
					Toast.makeText(XRayCheckListActivity.this,
							R.string.data_is_empty, Toast.LENGTH_SHORT).show();
				}
			} 
		}

		@Override
		public void onParseError() {
			Log.d("TAG", "onParseFailed");
			hideProgress();
			Toast.makeText(XRayCheckListActivity.this,
					R.string.parse_data_failed, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onNetworkError() {
			Log.d("TAG", "onConnectFailed");
			hideProgress();
			Toast.makeText(XRayCheckListActivity.this,
					R.string.net_connect_failed, Toast.LENGTH_SHORT).show();
		}
	};

	public final void hideProgress() {
		// Dismisses only a dialog that is showing, so calling this from both a callback and
		// onDestroy is harmless.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the handler given to PacsAction, then dismisses the spinner so it does not
		// outlive the activity's window.
		if (checkTask != null) {
			checkTask.cancel();
		}
		hideProgress();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
