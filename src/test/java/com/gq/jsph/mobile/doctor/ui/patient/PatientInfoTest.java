/*
 * Checks the bound patient's lab report and imaging screens against the test server's data. setUp
 * writes a logged-in doctor and a bound patient into the "data" preferences, as the screens expect
 * to find them. loaded waits for a list's adapter to fill, and text joins chosen TextViews with
 * '|' for one-line comparison. clickRow taps a row and returns the intent that tap started, which
 * is then fed to the detail activity. Expected dates are computed from today, so they only hold if
 * the served dates move with today as well.
 */
package com.gq.jsph.mobile.doctor.ui.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.TestServer;
import com.gq.jsph.mobile.doctor.ui.patient.image.XRayCheckDetailActivity;
import com.gq.jsph.mobile.doctor.ui.patient.image.XRayCheckListActivity;
import com.gq.jsph.mobile.doctor.ui.patient.report.LabDetailActivity;
import com.gq.jsph.mobile.doctor.ui.patient.report.LabQureyListActivity;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PatientInfoTest {

	@Rule
	public final TestServer server = new TestServer();

	@Before
	public void setUp() throws Exception {
		// 陈明 bound as HomeUI.onActivityResult stores a picked patient
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putString("user_name", "doc001").putString("patient_name", "陈明")
				.putString("patient_cardno", "C0001").putString("patient_inhospitalno", "Z2026001")
				.putString("patient_bedno", "03").putBoolean("bind_patient", true).commit();
	}

	/**
	 * Today's date minus the given days, as yyyy-MM-dd, the form the screens show; daysAgo(0) is
	 * today.
	 */
	private static String daysAgo(int days) {
		return LocalDate.now().minusDays(days).toString();
	}

	private static ListView loaded(Activity activity, int id) throws Exception {
		ListView list = (ListView) activity.findViewById(id);
		// An answer with no rows leaves the count at 0, so this wait suits only lists expected to
		// fill.
		TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	private static String text(View row, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			// Each id's text is followed by '|', so two fields give "a|b|", and the expected
			// strings repeat that trailing bar.
			s.append(((TextView) row.findViewById(id)).getText()).append('|');
		}
		return s.toString();
	}

	private static Intent clickRow(Activity activity, ListView list, int position) {
		// The row id is given the position value, and no row view is passed.
		list.performItemClick(null, position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void menuOpensLabAndImagingLists() {
		PatientInfoListActivity menu = Robolectric.buildActivity(PatientInfoListActivity.class).setup().get();
		// Row 0 of the patient-info menu leads to the lab list and row 1 to the imaging list.
		assertEquals(LabQureyListActivity.class.getName(),
				clickRow(menu, menu.getListView(), 0).getComponent().getClassName());
		assertEquals(XRayCheckListActivity.class.getName(),
				clickRow(menu, menu.getListView(), 1).getComponent().getClassName());
	}

	@Test
	public void labReportsNewestFirstAndTheirLines() throws Exception {
		LabQureyListActivity reports = Robolectric.buildActivity(LabQureyListActivity.class).setup().get();
		ListView list = loaded(reports, R.id.list_view);
		// Two reports, newest first: the one from 3 days ago comes before the one from 40 days
		// ago.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("肝功能|" + daysAgo(3) + "|", text(list.getAdapter().getView(0, null, list), R.id.name, R.id.result));
		assertEquals("血常规|" + daysAgo(40) + "|", text(list.getAdapter().getView(1, null, list), R.id.name, R.id.result));

		Activity detail = Robolectric.buildActivity(LabDetailActivity.class, clickRow(reports, list, 0)).setup().get();
		ListView lines = loaded(detail, R.id.list_view);
		assertEquals("陈明|肝功能|血清|王检|" + daysAgo(3) + "|", text(detail.getWindow().getDecorView(),
				R.id.patient_name, R.id.lab_name, R.id.sample_type_name, R.id.reporter_name, R.id.reporter_time));
		assertEquals(3, lines.getAdapter().getCount());
		View high = lines.getAdapter().getView(0, null, lines);
		assertEquals("谷丙转氨酶|56|U/L|0-40|", text(high, R.id.item_name, R.id.item_detail, R.id.item_unit, R.id.item_range));
		// getCompoundDrawables index 2 is the right-hand drawable: present on the line whose value
		// 56 lies outside 0-40, absent on the second line.
		assertNotNull(((TextView) high.findViewById(R.id.item_detail)).getCompoundDrawables()[2]);
		View normal = lines.getAdapter().getView(1, null, lines);
		assertNull(((TextView) normal.findViewById(R.id.item_detail)).getCompoundDrawables()[2]);
	}

	@Test
	public void imagingExamsNewestFirstAndTheirDetail() throws Exception {
		XRayCheckListActivity exams = Robolectric.buildActivity(XRayCheckListActivity.class).setup().get();
		ListView list = loaded(exams, R.id.list_view);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("胸部CT平扫|" + daysAgo(5) + " 09:00|",
				text(list.getAdapter().getView(0, null, list), R.id.check_number, R.id.check_date));
		assertEquals("心脏彩超|" + daysAgo(60) + " 14:20|",
				text(list.getAdapter().getView(1, null, list), R.id.check_number, R.id.check_date));

		Activity detail = Robolectric.buildActivity(XRayCheckDetailActivity.class, clickRow(exams, list, 0)).setup().get();
		// The detail shows the time with seconds (09:00:00) where the list showed 09:00, and bed
		// 03 matches the one stored in setUp.
		assertEquals("陈明|03|" + daysAgo(5) + " 09:00:00|X20261210001|两肺纹理清晰，未见明显实质性病变。|胸部CT平扫未见明显异常。|",
				text(detail.getWindow().getDecorView(), R.id.xray_detil_pat_name_value, R.id.xray_detail_pat_bed_no_value,
						R.id.xray_detail_check_time_value, R.id.xray_detail_check_no_value, R.id.xray_detail_diagnose,
						R.id.xray_detail_result));
	}

	@Test
	public void networkErrorClosesTheLoadingDialog() throws Exception {
		// Points the doctor.server property at loopback port 1, so each list screen's request
		// fails and the network-failure toast follows.
		System.setProperty("doctor.server", "http://127.0.0.1:1");
		// A raw Class array is used because Java cannot create an array of Class<? extends
		// Activity>; the same checks run for both list screens.
		for (Class<? extends Activity> screen : new Class[] { LabQureyListActivity.class, XRayCheckListActivity.class }) {
			// Clearing the toasts keeps the second screen's wait from passing on the first
			// screen's toast.
			ShadowToast.reset();
			Robolectric.buildActivity(screen).setup();
			TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
			// The latest dialog is taken as the screen's loading dialog; it must already be
			// dismissed once the error is toasted.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}
}
