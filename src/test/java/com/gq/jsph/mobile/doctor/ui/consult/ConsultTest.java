/*
 * Robolectric tests of the consultation list and detail screens against the in-process server,
 * plus one parse of wrapped XML. open signs in the user and returns the list of a freshly built
 * ConsultListActivity. Each test then waits until the server's rows arrive.
 */
package com.gq.jsph.mobile.doctor.ui.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.TestServer;
import com.gq.jsph.mobile.doctor.bean.consult.ConsultList;
import com.gq.jsph.mobile.doctor.component.xml.XmlParser;
import com.gq.jsph.mobile.doctor.component.xml.handler.ConsultHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConsultTest {

	@Rule
	public final TestServer server = new TestServer();

	private static ListView open(String user) {
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putString("user_name", user).commit();
		return Robolectric.buildActivity(ConsultListActivity.class).setup().get().findViewById(R.id.consult_list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The department's requests in two tabs, status 1 and 3, each row with patient and apply time. */
	@Test
	public void listsConsultsInTwoTabs() throws Exception {
		ListView list = open("doc001");
		// doc001's department has two requests in the first tab; row 1 shows the apply time to the
		// minute.
		TestServer.waitFor(() -> list.getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("患者姓名: 吴刚", text(row, R.id.patient_name));
		assertEquals("会诊申请时间: 2026-12-15 08:40", text(row, R.id.consult_time));
		// The second tab shows the one request with status 3.
		list.getRootView().findViewById(R.id.tab02).performClick();
		assertEquals(1, list.getCount());
		assertEquals("患者姓名: 冯梅", text(list.getAdapter().getView(0, null, list), R.id.patient_name));
	}

	/** A row, or its icon, opens the request's details. */
	@Test
	public void rowAndIconOpenDetail() throws Exception {
		ListView list = open("doc001");
		Activity a = (Activity) list.getContext();
		TestServer.waitFor(() -> list.getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		// The icon and the row click must start the same screen; only the row's Intent is used to
		// build the detail.
		row.findViewById(R.id.consult_detail_icon).performClick();
		Intent icon = shadowOf(a).getNextStartedActivity();
		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(icon.getComponent(), next.getComponent());
		Activity detail = Robolectric.buildActivity(ConsultDetailActivity.class, next).setup().get();
		String shown = ((TextView) detail.findViewById(R.id.consult_detail)).getText().toString();
		// Only some lines are checked, each as a substring of the whole text, so the order of the
		// lines is not tested.
		for (String line : new String[] { "患者姓名: 孙丽", "床号: 21床", "科室: 呼吸内科", "诊断: 社区获得性肺炎",
				"状态: 1", "申请医生: 李娜", "联系电话: 8102", "会诊地点: 2号楼3层" })
			assertTrue(shown, shown.contains(line));
	}

	/** A list element whose name begins with ITEM, around the items, is no item itself. */
	@Test
	public void wrappedItemsParse() throws Exception {
		ConsultList parsed = (ConsultList) XmlParser.parse(
				"<Root>\n<ITEMS><ITEM><PATINAME>孙丽</PATINAME></ITEM></ITEMS></Root>".getBytes("UTF-8"), new ConsultHandler());
		// The single ITEM inside ITEMS must come out as the first item, with its name.
		assertEquals("孙丽", parsed.getItems().get(0).patientName);
	}

	@Test
	public void noConsultsToasts() throws Exception {
		open("doc004");
		String none = RuntimeEnvironment.getApplication().getString(R.string.no_consult_info);
		// The wait is itself the check: if the toast never shows, waitFor fails after 15 seconds.
		TestServer.waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()));
	}
}
