/*
 * Opens the salary screen for a stored user name and checks what the test server answers. The
 * first test checks this month's five grid cells, then two earlier months picked in the date
 * dialog, the second of which has no pay. header builds a fresh activity and waits for its grid
 * before reading the three header fields. Changing user_name in the preferences between two header
 * calls is therefore enough to see another doctor's details.
 */
package com.gq.jsph.mobile.doctor.ui.salary;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.TestServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;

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
public class SalaryTest {

	@Rule
	public final TestServer server = new TestServer();

	@Before
	public void setUp() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putString("user_name", "doc001").commit();
	}

	/** This month's pay on open; a picked month is queried and shown; a month without pay toasts the server's msg and empties the grid. */
	@Test
	public void showsThisMonthThenAPickedOne() throws Exception {
		SalaryActivity a = Robolectric.buildActivity(SalaryActivity.class).setup().get();
		TextView date = a.findViewById(R.id.date);
		GridView grid = a.findViewById(R.id.list_salary);
		// Five cells mark the first answer as arrived; cell 1 holds the performance-pay line.
		TestServer.waitFor(() -> grid.getCount() == 5);
		Calendar month = Calendar.getInstance();
		assertEquals(new SimpleDateFormat("yyyy-MM").format(month.getTime()), date.getText().toString());
		assertEquals("绩效工资:4500.00", grid.getItemAtPosition(1));

		a.findViewById(R.id.img_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The platform's own "day" id finds the day field inside the DatePicker; it must be
		// hidden, so only year and month are picked.
		int day = Resources.getSystem().getIdentifier("day", "id", "android");
		assertEquals(View.GONE, picker.getDatePicker().findViewById(day).getVisibility());
		month.add(Calendar.MONTH, -1);
		// Day 1 is valid in every month, and the hidden day has no part in the query.
		picker.getDatePicker().updateDate(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait is on the new value rather than a count, since the grid already holds five
		// cells from the first month.
		TestServer.waitFor(() -> "绩效工资:4200.00".equals(grid.getItemAtPosition(1)));
		assertEquals(new SimpleDateFormat("yyyy-MM").format(month.getTime()), date.getText().toString());

		// The second click reuses the picker taken above, which relies on the screen showing that
		// same dialog again.
		a.findViewById(R.id.img_date).performClick();
		month.add(Calendar.MONTH, -1);
		picker.getDatePicker().updateDate(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The expected message writes the month as six digits, yyyyMM, without the dash used on
		// screen.
		String msg = "没有" + new SimpleDateFormat("yyyyMM").format(month.getTime()) + "的工资信息";
		TestServer.waitFor(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
		// A month with no pay must also clear the grid, not leave the previous month's cells.
		assertEquals(0, grid.getCount());
	}

	/** The header shows the answer's name, work number and number of the doctor logged in. */
	@Test
	public void headerShowsEachDoctorsOwnDetails() throws Exception {
		assertEquals("姓名:张伟 工号:0001 编号:354112", header());
		// Only the stored user name changes; header builds a new activity, which reads it anew.
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putString("user_name", "doc002").commit();
		assertEquals("姓名:李娜 工号:0002 编号:354113", header());
	}

	private static String header() throws Exception {
		SalaryActivity a = Robolectric.buildActivity(SalaryActivity.class).setup().get();
		TestServer.waitFor(() -> ((GridView) a.findViewById(R.id.list_salary)).getCount() > 0);
		return ((TextView) a.findViewById(R.id.name)).getText() + " " + ((TextView) a.findViewById(R.id.work_number)).getText()
				+ " " + ((TextView) a.findViewById(R.id.number)).getText();
	}
}
