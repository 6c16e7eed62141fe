/*
 * Lets the doctor pick one patient. start() opens the screen for a result, and onCreate sends the
 * saved user name as DOCTORID to request the patient list. ListCallback removes duplicates from
 * the reply, sorts it and stores it in patients. Each edit of the search box filters patients into
 * a new list for the adapter. Tapping a row returns the chosen Detail to the caller and closes the
 * screen.
 */
package com.gq.jsph.mobile.doctor.ui.choose;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.Detail;
import com.gq.jsph.mobile.doctor.bean.ItemList;
import com.gq.jsph.mobile.doctor.component.PreferenceHelper;
import com.gq.jsph.mobile.doctor.component.net.ResultHandler;
import com.gq.jsph.mobile.doctor.component.net.action.patient.PatientListAction;
import com.gq.jsph.mobile.doctor.ui.choose.adapter.PatientListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Patient list
 */
public class PatientListActivity extends Activity {
	private TextView titleView;
	private ListView listView;
	private EditText queryEdit;

	private ResultHandler netTask;
	private PatientListAdapter adapter;

	private Toast toast;
	private ProgressDialog progressDialog;

	/**
	 * User name of the saved account, sent as DOCTORID; when it is null no request is made and the
	 * list stays empty.
	 */
	private String doctorId;

	/**
	 * Full, duplicate-free, sorted list from the last successful load; the search filter always
	 * reads from this list, not from the rows currently shown.
	 */
	private ArrayList<Detail> patients = new ArrayList<Detail>();

	/**
	 * Opened with startActivityForResult, so the caller gets the chosen patient in
	 * onActivityResult under this request code, in the "patient_info" extra.
	 */
	public static void start(Activity context) {
		Intent intent = new Intent(context, PatientListActivity.class);
		context.startActivityForResult(intent, 1000001);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_list);

		findViewById(R.id.back_btn).setOnClickListener(backClickListener);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getResources().getString(R.string.patient_list_title));

		listView = (ListView) findViewById(R.id.patient_list);
		listView.setOnItemClickListener(itemClickListener);
		adapter = new PatientListAdapter(this);
		listView.setAdapter(adapter);

		queryEdit = (EditText) findViewById(R.id.query_condition);
		queryEdit.addTextChangedListener(searchWatcher);

		doctorId = PreferenceHelper.readUserAccount(this).getUserName();
		if (doctorId == null) {
			showToast(R.string.failed_to_get_doctor);
		} else {
			netTask = new ResultHandler(new ListCallback());
			// The adapter is given patients here; ListCallback later refills patients in place and
			// then calls notifyDataSetChanged.
			adapter.setItems(patients);
			if (patients.isEmpty()) {
				String progressMsg = getString(R.string.loading);
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(this);
				}
				progressDialog.setMessage(progressMsg);
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("DOCTORID", doctorId);

				new PatientListAction(netTask, params, this);
			}
		}
	}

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
			toast = Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT);
		} else {
			toast.setText(resId);
		}
		toast.show();
	}

	@Override
	protected void onDestroy() {
		if (netTask != null) {
			netTask.cancel();
		}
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

	private final class ListCallback implements ResultHandler.ResultListener {

		@Override
		public void onSuccess(Object result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// A null or non-ItemList result only closes the dialog; the current list and screen
			// stay as they were.
			if (result == null || !(result instanceof ItemList)) {
				return;
			}

			ItemList itemList = (ItemList) result;
			// An empty reply keeps the previous patients and shows its own short toast instead of
			// going through showToast.
			if (!itemList.getItems().isEmpty()) {
				// drop duplicates, then sort
				ArrayList<Detail> tmpList = new ArrayList<Detail>();
				// contains() uses Detail.equals, so only the first of any equal entries is kept.
				for (Detail patient : itemList.getItems()) {
					if (!tmpList.contains(patient)) {
						tmpList.add(patient);
					}
				}
				// Collections.sort is stable, so entries with equal status keep the order they had
				// in the reply.
				Collections.sort(tmpList, patientComparator);
				patients.clear();
				patients.addAll(tmpList);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(PatientListActivity.this, R.string.no_patient_to_choose, Toast.LENGTH_SHORT).show();
			}
		}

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

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			// Reads through the adapter rather than patients, so the position matches the row as
			// currently shown, filtered or not.
			Detail item = adapter.getItem(position);
			Intent intent = new Intent();
			intent.putExtra("patient_info", item);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// An empty query matches every patient, since contains("") is true, so clearing the
			// box restores the full list.
			String query = s.toString();
			ArrayList<Detail> list = new ArrayList<Detail>();
			for (Detail patient : patients) {
				// getType is matched against the query as typed and getNote against it upper-cased
				// in the default locale; for "ab", a type containing "ab" or a note containing
				// "AB" qualifies.
				if (patient.getType().contains(query) || patient.getNote().contains(query.toUpperCase(Locale.getDefault()))) {
					list.add(patient);
				}
			}
			adapter.setItems(list);
		}
	};

	private Comparator<Detail> patientComparator = new Comparator<Detail>() {
		@Override
		public int compare(Detail lhs, Detail rhs) {
			// Orders by getStatus using String comparison, which works character by character, so
			// "12" sorts before "3".
			return lhs.getStatus().compareTo(rhs.getStatus());
		}
	};

}
