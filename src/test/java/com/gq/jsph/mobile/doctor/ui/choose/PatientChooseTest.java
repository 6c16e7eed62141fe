/*
 * Robolectric tests of choosing a patient against the in-process server: listing, filtering, an
 * empty list, and the details of the patient already bound on the home screen. setUp signs in as
 * doc001 through the "data" preferences before any activity is built. A test may sign in as
 * another user before opening the list.
 */
package com.gq.jsph.mobile.doctor.ui.choose;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.TestServer;
import com.gq.jsph.mobile.doctor.ui.main.HomeUI;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PatientChooseTest {

	@Rule
	public final TestServer server = new TestServer();

	@Before
	public void setUp() throws Exception {
		login("doc001");
	}

	private static void login(String user) {
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putString("user_name", user).putString("real_name", "张伟").commit();
	}

	private static PatientListActivity openList() throws Exception {
		PatientListActivity list = Robolectric.buildActivity(PatientListActivity.class).setup().get();
		// Stops when the list has rows or a toast has appeared, so an empty list still ends the
		// wait instead of timing out.
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				|| ((ListView) list.findViewById(R.id.patient_list)).getAdapter().getCount() > 0);
		return list;
	}

	private static String row(ListView view, int position) {
		// Builds a fresh row view for the position and reads its name, card and bed, for example
		// "陈明 C0001 03".
		View row = view.getAdapter().getView(position, null, view);
		return ((TextView) row.findViewById(R.id.patient_name)).getText() + " "
				+ ((TextView) row.findViewById(R.id.patient_card)).getText() + " "
				+ ((TextView) row.findViewById(R.id.patient_bed_no)).getText();
	}

	@Test
	public void pickedPatientIsBoundAndShownOnHome() throws Exception {
		HomeUI home = Robolectric.buildActivity(HomeUI.class).setup().get();
		// Only records an Intent on home; the list built next is a separate instance, and the
		// recorded Intent later routes the list's result back to home.
		PatientListActivity.start(home);
		PatientListActivity list = openList();
		ListView view = (ListView) list.findViewById(R.id.patient_list);
		// The rows come in bed order 03, 07, 12, not in card order.
		assertEquals(3, view.getAdapter().getCount());
		assertEquals("陈明 C0001 03", row(view, 0));
		assertEquals("周杰 C0003 07", row(view, 1));
		assertEquals("刘芳 C0002 12", row(view, 2));

		view.getAdapter().getView(0, null, view).findViewById(R.id.patient_detail_icon).performClick();
		assertEquals(PatientDetailActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// Row 0 picks 陈明; receiveResult hands the list's result Intent to home as the answer to
		// the Intent that home started.
		view.performItemClick(null, 0, 0);
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
				shadowOf(list).getResultIntent());
		assertEquals("陈明 03", ((TextView) home.findViewById(R.id.patient_info)).getText().toString());
		android.content.SharedPreferences data = home.getSharedPreferences("data", Context.MODE_PRIVATE);
		// The binding keeps the card and in-hospital numbers in preferences.
		assertEquals("C0001 Z2026001", data.getString("patient_cardno", "") + " " + data.getString("patient_inhospitalno", ""));
	}

	@Test
	public void filterMatchesNameOrPinyinInitials() throws Exception {
		ListView view = (ListView) openList().findViewById(R.id.patient_list);
		EditText query = (EditText) ((View) view.getParent()).findViewById(R.id.query_condition);
		// "lf" matches only the initials of 刘芳, while "周" matches by name; clearing the query
		// brings back all three rows.
		query.setText("lf");
		assertEquals(1, view.getAdapter().getCount());
		assertEquals("刘芳 C0002 12", row(view, 0));
		query.setText("周");
		assertEquals("周杰 C0003 07", row(view, 0));
		query.setText("");
		assertEquals(3, view.getAdapter().getCount());
	}

	@Test
	public void emptyListToasts() throws Exception {
		// Signing in again replaces setUp's doc001 before the list is built.
		login("doc003");
		ListView view = (ListView) openList().findViewById(R.id.patient_list);
		assertEquals("没有可选择的病人", ShadowToast.getTextOfLatestToast());
		assertEquals(0, view.getAdapter().getCount());
	}

	@Test
	public void detailsOfTheBoundPatientFromHomeHeader() throws Exception {
		// Binds 陈明 directly in preferences, so home starts with a patient and no list is needed.
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putString("patient_name", "陈明").putString("patient_cardno", "C0001")
				.putString("patient_inhospitalno", "Z2026001").putString("patient_bedno", "03")
				.putBoolean("bind_patient", true).commit();
		HomeUI home = Robolectric.buildActivity(HomeUI.class).setup().get();
		home.findViewById(R.id.layout_settings).performClick();
		Activity detail = Robolectric.buildActivity(PatientDetailActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// Waits on the phone field as the sign that the detail request has been answered.
		TestServer.waitFor(() -> ((TextView) detail.findViewById(R.id.patient_detail_phone)).length() > 0);
		int[] ids = { R.id.patient_detail_card, R.id.patient_detail_bed_no, R.id.patient_detail_name,
				R.id.patient_detail_sex, R.id.patient_detail_birthday, R.id.patient_detail_idno,
				R.id.patient_detail_address, R.id.patient_detail_phone };
		StringBuilder shown = new StringBuilder();
		for (int id : ids) {
			// Every value is followed by a space, which is why the expected text ends with one.
			shown.append(((TextView) detail.findViewById(id)).getText()).append(' ');
		}
		assertEquals("C0001 03 陈明 男 1958-03-12 320102195803120011 江苏省南京市鼓楼区中山路1号 13800000001 ",
				shown.toString());
	}
}
