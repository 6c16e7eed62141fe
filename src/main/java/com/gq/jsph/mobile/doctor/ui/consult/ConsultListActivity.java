/*
 * Shows the doctor's consultation requests in a list split into two tabs by status code. onCreate
 * reads the stored user name as the doctor id, shows a progress dialog and hands a
 * DepartmentConsultLoader a ResultHandler that wraps ConsultListCallback. On success the whole
 * reply goes into allConsults, and filterByStatus copies the matching items into shownConsults,
 * which is the list object the adapter holds. Switching tabs refilters allConsults without another
 * request. requestHandler is cancelled in onDestroy.
 */
package com.gq.jsph.mobile.doctor.ui.consult;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.consult.ConsultItem;
import com.gq.jsph.mobile.doctor.bean.consult.ConsultList;
import com.gq.jsph.mobile.doctor.component.PreferenceHelper;
import com.gq.jsph.mobile.doctor.component.net.ResultHandler;
import com.gq.jsph.mobile.doctor.component.net.action.DepartmentConsultLoader;
import com.gq.jsph.mobile.doctor.ui.consult.adapter.ConsultListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConsultListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private TextView titleView;
	private ListView consultListView;
	private Toast toast;
	private ProgressDialog progressDialog;
	private ConsultListAdapter consultAdapter;
	
	private ResultHandler requestHandler;
	
	private String doctorId;
	/**
	 * Compared with each item's applyStatusId: tab 1 shows items whose status is "1" and tab 2
	 * shows items whose status is "3".
	 */
	private final String statusCodeTab1 = "1";
	private final String statusCodeTab2 = "3";
	private TextView tab1View;
	private TextView tab2View;
	//full consult list without UI filter
	private List<ConsultItem> allConsults = new ArrayList<ConsultItem>();
	/**
	 * This is the same list object given to the adapter in onCreate. filterByStatus changes it in
	 * place with clear and addAll, because assigning a new list would leave the adapter holding
	 * the old one.
	 */
	private ArrayList<ConsultItem> shownConsults = new ArrayList<ConsultItem>();
	/**
	 * Holds the active tab. It starts true, so the first load is filtered by statusCodeTab1.
	 */
	boolean tab1Selected = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_list);
		findViewById(R.id.back_btn).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getResources().getString(R.string.consult_list_title));
		tab1View = (TextView) findViewById(R.id.tab01);
		tab2View = (TextView) findViewById(R.id.tab02);
		tab1View.setOnClickListener(this);
		tab2View.setOnClickListener(this);
		consultListView = (ListView) findViewById(R.id.consult_list);
		consultListView.setOnItemClickListener(this);
		consultAdapter = new ConsultListAdapter(this);
		consultListView.setAdapter(consultAdapter);
		
		doctorId = PreferenceHelper.readUserAccount(this).getUserName();
		// With no user name, onCreate returns before creating requestHandler or sending a request,
		// so requestHandler stays null and onDestroy must check for that.
		if(doctorId == null){
			showToast(R.string.failed_to_get_doctor);
			return;
		}
		requestHandler = new ResultHandler(new ConsultListCallback());
		consultAdapter.setItems(shownConsults);
		// shownConsults starts empty for every new instance, so this branch runs on each create.
		if(shownConsults.isEmpty()){
			//show progress
			String loadingMsg = getString(R.string.loading);
			// The dialog is created once and reused. ConsultListCallback dismisses it on success,
			// on a parse error and on a network error.
			if(progressDialog == null){
				progressDialog = new ProgressDialog(ConsultListActivity.this);
			}
			progressDialog.setMessage(loadingMsg);
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
			final HashMap<String, String> params = new HashMap<String, String>();
			// The loader receives the doctor id under the request key "DoctorID".
			params.put("DoctorID", doctorId);
			new DepartmentConsultLoader(requestHandler, params, this);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab01:
			// Clicking the tab that is already active returns at once, so nothing is refiltered or
			// restyled.
			if (tab1Selected) {
				return;
			}
			tab1Selected = true;
			// The filter runs first, then the underline drawable and text colour are swapped so
			// that only the active tab is highlighted.
			filterByStatus(statusCodeTab1);
			tab1View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.table_bottom_shape);
			tab1View.setTextColor(getResources().getColor(R.color.base_common_color));
			tab2View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.table_bottom_shape_normal);
			tab2View.setTextColor(getResources().getColor(R.color.gray_m));
			break;
		case R.id.tab02:
			if (!tab1Selected) {
				return;
			}
			tab1Selected = false;
			filterByStatus(statusCodeTab2);
			tab1View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.table_bottom_shape_normal);
			tab1View.setTextColor(getResources().getColor(R.color.gray_m));
			tab2View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.table_bottom_shape);
			tab2View.setTextColor(getResources().getColor(R.color.base_common_color));
			break;
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes shownConsults, so the detail screen opens the item the user sees in
		// the filtered list.
		ConsultItem item = consultAdapter.getItem(position);
		ConsultDetailActivity.start(this, item);
	}
	
	/**
	 * Each callback dismisses the progress dialog first, so it never stays on screen after a reply
	 * or a failure.
	 */
	private final class ConsultListCallback implements ResultHandler.ResultListener {

		@Override
		public final void onSuccess(Object obj) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (obj != null && obj instanceof ConsultList) {
				ConsultList consultList = (ConsultList) obj;
				// An empty reply keeps the earlier allConsults and shownConsults and only shows a
				// toast. A null reply or one that is not a ConsultList only dismisses the dialog.
				if(!consultList.getItems().isEmpty()){
					allConsults = consultList.getItems();
					// After a load the list is filtered by the selected tab's status code.
					filterByStatus(tab1Selected ? statusCodeTab1 : statusCodeTab2);
				}else{
					Toast.makeText(ConsultListActivity.this, R.string.no_consult_info, Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public final void onParseError() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			showToast(R.string.parse_data_failed);
		}

		@Override
		public final void onNetworkError() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			showToast(R.string.net_connect_failed);
		}
	}
	
	/**
	 * Example: allConsults with statuses "1", "3", "1" and status "1" leaves two items. An item
	 * with a null applyStatusId never matches, because equals is called on status.
	 */
	private void filterByStatus(String status){
		final List<ConsultItem> items = new ArrayList<ConsultItem>();
		for (ConsultItem item : allConsults) {
			if(status.equals(item.applyStatusId)){
				items.add(item);
			}
		}
		shownConsults.clear();
		shownConsults.addAll(items);
		consultAdapter.notifyDataSetChanged();
	}
	
	/**
	 * A single Toast built on the application context is reused, so a second message replaces the
	 * text instead of queueing another toast.
	 */
	final void showToast(int resourceId) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), resourceId, Toast.LENGTH_SHORT);
		} else {
			toast.setText(resourceId);
		}
		toast.show();
	}
	
	@Override
	protected void onDestroy() {
		// requestHandler is null when onCreate returned early because the doctor id was missing.
		if(requestHandler != null){
			requestHandler.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
