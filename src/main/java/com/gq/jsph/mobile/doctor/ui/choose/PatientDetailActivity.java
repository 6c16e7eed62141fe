/*
 * Shows one patient's full record. start() passes a Detail in the intent, and onCreate reads it
 * back, shows a loading dialog and issues a PatientDetailAction keyed by that patient's code.
 * DetailCallback closes the dialog on every path, then either fills the eight text fields or shows
 * a toast. onDestroy cancels netTask and closes the dialog if the screen goes away first.
 */
package com.gq.jsph.mobile.doctor.ui.choose;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.Detail;
import com.gq.jsph.mobile.doctor.bean.ExtendedDetail;
import com.gq.jsph.mobile.doctor.component.net.ResultHandler;
import com.gq.jsph.mobile.doctor.component.net.action.patient.PatientDetailAction;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 患者详细资料
 */
public class PatientDetailActivity extends Activity {
	/**
	 * Intent extra key that start() writes and onCreate reads; both sides must use this same
	 * constant.
	 */
	private static final String KEY_PATIENT = "key_patient";

	private ResultHandler netTask;

	/**
	 * One Toast reused by showToast, so a new message replaces the text of the current one instead
	 * of queueing another.
	 */
	private Toast toast;
	private ProgressDialog progressDialog;

	private TextView cardView;
	private TextView bedNoView;
	private TextView nameView;
	private TextView sexView;
	private TextView birthdayView;
	private TextView idNoView;
	private TextView addressView;
	private TextView phoneView;

	private Detail patient;
	private ExtendedDetail patientDetail;

	/**
	 * Launches this screen for the given patient; the Detail travels as an extra and is read back
	 * in onCreate with getSerializableExtra.
	 */
	public static void start(Activity context, Detail patient) {
		Intent intent = new Intent(context, PatientDetailActivity.class);
		intent.putExtra(KEY_PATIENT, patient);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_detail);

		((TextView) findViewById(R.id.title)).setText(R.string.patient_detail_title);

		findViewById(R.id.back_btn).setOnClickListener(backClickListener);

		cardView = (TextView) findViewById(R.id.patient_detail_card);
		bedNoView = (TextView) findViewById(R.id.patient_detail_bed_no);
		nameView = (TextView) findViewById(R.id.patient_detail_name);
		sexView = (TextView) findViewById(R.id.patient_detail_sex);
		birthdayView = (TextView) findViewById(R.id.patient_detail_birthday);
		idNoView = (TextView) findViewById(R.id.patient_detail_idno);
		addressView = (TextView) findViewById(R.id.patient_detail_address);
		phoneView = (TextView) findViewById(R.id.patient_detail_phone);

		// A missing extra leaves the fields empty and shows a toast; no request is made and
		// netTask stays null, which is why onDestroy checks it.
		patient = (Detail) getIntent().getSerializableExtra(KEY_PATIENT);
		if (patient == null) {
			showToast(R.string.failed_to_get_patient);
		} else {
			netTask = new ResultHandler(new DetailCallback());

			String progressMsg = getString(R.string.loading);
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			}
			progressDialog.setMessage(progressMsg);
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("INPATIENTID", patient.getCode());

			// Only the constructor is called and the object is not kept, so later code reaches
			// this request only through netTask.
			new PatientDetailAction(netTask, params, this);
		}

	}

	/**
	 * Shared click handler; only the back button's id is acted on, and any other view is ignored.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			default:
				break;
			}
		}
	};

	final void showToast(int resId) {
		if (toast == null) {
			// Built with the application context, so the toast does not hold a reference to this
			// activity.
			toast = Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT);
		} else {
			toast.setText(resId);
		}
		toast.show();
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

	@Override
	protected void onDestroy() {
		// Cancels the request started in onCreate and closes its dialog before the activity is torn
		// down.
		if (netTask != null) {
			netTask.cancel();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private final class DetailCallback implements ResultHandler.ResultListener {

		@Override
		public void onSuccess(Object result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Any other result type, including null, is treated as a failed lookup and reported
			// with a toast.
			if (result instanceof ExtendedDetail) {
				patientDetail = (ExtendedDetail) result;

				cardView.setText(patientDetail.getCard());
				bedNoView.setText(patientDetail.getBedNo());
				nameView.setText(patientDetail.getPatientName());
				sexView.setText(patientDetail.getSex());
				birthdayView.setText(patientDetail.getBirthday());
				idNoView.setText(patientDetail.getIdNo());
				addressView.setText(patientDetail.getAddress());
				phoneView.setText(patientDetail.getPhone());
			} else {
				showToast(R.string.failed_to_get_patient);
			}
		}

		/**
		 * The two error callbacks differ only in their message; both close the dialog first, so it
		 * does not stay up after a failed request.
		 */
		@Override
		public void onParseError() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			showToast(R.string.parse_data_failed);
		}

		@Override
		public void onNetworkError() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			showToast(R.string.net_connect_failed);
		}

	}

}
