/*
 * Drives the contact screens under Robolectric against the TestServer rule. Each test first resets
 * ContactService's stored version keys and runs the splash, so the merge service imports the
 * bundled directory. The test then opens department or staff screens and reads their rows as plain
 * text. Helpers open screens, flatten row views into strings, wait for rows to appear, and bind
 * the real sync service so the title button's sync dialog reaches the server. Within a sync test
 * the order matters: the first sync must succeed before a second one can expect the
 * already-up-to-date toast.
 */
package com.gq.jsph.mobile.doctor.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.TestServer;
import com.gq.jsph.mobile.doctor.service.ContactService;
import com.gq.jsph.mobile.doctor.service.ContactSynchronousService;
import com.gq.jsph.mobile.doctor.ui.main.WelcomeActivity;
import com.gq.jsph.mobile.doctor.utils.reflection.FieldAccessor;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bundled data (assets-src/contacts.sql) differs from the server's phone book, so a sync shows. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

	@Rule
	public final TestServer server = new TestServer();
	/**
	 * The Robolectric application, set anew in setUp and used to look up started services and
	 * activities and to wire service binding.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// ContactService's statics (stored keys, database) outlive a test here, as in one process:
		// each test starts as a new install.
		for (String key : new String[] { "contact_db_merged_version", "org_contact_update_key", "emp_contact_update_key" }) {
			ContactService.putLong(key, 0);
		}
		// Every test therefore starts with the splash and merge already finished, so screens open
		// on the imported data.
		start();
	}

	/** The splash starts the merge service, which imports the bundled database if it is new to this install. */
	private void start() throws Exception {
		// Cleared so that getNextStartedService below returns the service this splash starts and
		// not one left from an earlier start; syncedContactsOutliveANewStart calls start() twice.
		shadowOf(app).clearStartedServices();
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Robolectric only records started services, so the recorded intent is replayed by
		// building the service with it and calling startCommand.
		ContactSynchronousService merge = Robolectric.buildService(ContactSynchronousService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		// The service's private executor is read by reflection; shutting it down and awaiting
		// termination waits for the queued merge task, and the test fails if that takes over 15
		// seconds.
		ExecutorService work = FieldAccessor.findField("executor", ContactSynchronousService.class, ExecutorService.class).get(merge);
		work.shutdown();
		assertTrue(work.awaitTermination(15, TimeUnit.SECONDS));
		// The splash finishes itself when its work is done; waiting for that makes sure its choice
		// of next screen has already run before the queue is cleared.
		TestServer.waitFor(() -> splash.isFinishing());
		// Dropping the screen the splash opened means later getNextStartedActivity calls return
		// only activities that the test itself starts.
		shadowOf(app).clearNextStartedActivities();
	}

	/**
	 * setup() takes the activity through create, start and resume and makes it visible; the intent
	 * may be null for screens that need no extras.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Flattens a view into its text, depth first. A TextView gives its trimmed text, a ViewGroup
	 * gives its children's texts joined by spaces, and any other view gives an empty string. An
	 * empty child still adds a space, so a textless view between two texts leaves a double space
	 * inside the result; only the ends are trimmed.
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString().trim();
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(' ').append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString().trim();
	}

	/** The rows' texts, waiting until there are some. */
	private static String rows(ListView list) throws Exception {
		// Waits until the adapter holds more items than the list's header and footer views, that
		// is, at least one data row.
		TestServer.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// Unwrapping the HeaderViewListAdapter makes index 0 the first data row, so the result
		// holds data rows only.
		Adapter a = list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			// Each row view is built fresh with no convertView, and rows are joined by " | "; for
			// example, two rows give "A 7011 | B 7021".
			b.append(i > 0 ? " | " : "").append(texts(a.getView(i, null, list)));
		}
		return b.toString();
	}

	private static ListView staff(Activity screen) {
		// The inner ListView of the PullToRefreshListView is the one that carries the adapter and
		// the header views.
		return ((PullToRefreshListView) screen.findViewById(R.id.contact_info_list)).getRefreshableView();
	}

	/** Robolectric connects a bound service only to a binder given to it: the real service's. */
	private void serviceBindable() {
		// Every bindService for ContactSynchronousService then receives the binder of a newly
		// created service, so a screen's sync request runs in real service code.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ContactSynchronousService.class),
				Robolectric.buildService(ContactSynchronousService.class).create().get().onBind(null));
	}

	/**
	 * Taps the title's right button, confirms the dialog that opens, and then polls until the
	 * latest toast equals the given text.
	 */
	private static void sync(Activity screen, String toast) throws Exception {
		screen.findViewById(R.id.title_right_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.contact_sync_yes).performClick();
		TestServer.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void splashImportsBundledContacts() throws Exception {
		// After the reset, the first tab shows the bundled departments, each as its name followed
		// by its numbers; a department with no number shows only its name.
		OrgContactMainActivity main = open(OrgContactMainActivity.class, null);
		assertEquals("儿科 7041 | 内科 7001 | 外科", rows(main.findViewById(R.id.org_contact_list_1)));
	}

	@Test
	public void directoryTabsListDepartmentsWithPhones() throws Exception {
		OrgContactMainActivity main = open(OrgContactMainActivity.class, null);
		main.findViewById(R.id.org_contact_main_sub2).performClick();
		assertEquals("病理科 7111 7112 | 超声科 7101", rows(main.findViewById(R.id.org_contact_list_2)));
		main.findViewById(R.id.org_contact_main_sub3).performClick();
		assertEquals("医务处 7201 | 财务处 7211", rows(main.findViewById(R.id.org_contact_list_3)));
	}

	@Test
	public void departmentOpensChildrenAndSearches() throws Exception {
		ListView tab1 = open(OrgContactMainActivity.class, null).findViewById(R.id.org_contact_list_1);
		rows(tab1);
		// The click only records the started activity; the child screen is then built from that
		// recorded intent.
		shadowOf(tab1).performItemClick(1);
		Intent next = shadowOf(app).getNextStartedActivity();
		OrgContactListActivity children = open(OrgContactListActivity.class, next);
		ListView list = children.findViewById(R.id.org_contact_info_list);
		assertEquals("内科", ((TextView) children.findViewById(R.id.title)).getText());
		assertEquals("消化内科 7011 7012 | 神经内科 7021", rows(list));
		((TextView) children.findViewById(R.id.query_condition)).setText("sj");
		// Typing "sj" narrows the children to one row, so waiting for a count of 1 holds until the
		// filter has been applied.
		TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("神经内科 7021", rows(list));
	}

	@Test
	public void tappingNumberDials() throws Exception {
		ListView tab1 = open(OrgContactMainActivity.class, null).findViewById(R.id.org_contact_list_1);
		rows(tab1);
		// getView builds a fresh row whose phone_num view handles the click itself, starting an
		// ACTION_DIAL intent that opens the dialer without calling.
		tab1.getAdapter().getView(1, null, tab1).findViewById(R.id.phone_num).performClick();
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:7001", dial.getAction() + " " + dial.getData());

		ListView staff = staff(open(ContactListActivity.class, null));
		rows(staff);
		// performItemClick positions count the header views, so 1 + headers is the second staff
		// row.
		staff.performItemClick(null, 1 + staff.getHeaderViewsCount(), 0);
		open(ContactDetailActivity.class, shadowOf(app).getNextStartedActivity()).findViewById(R.id.phone_dial)
				.performClick();
		assertEquals("tel:025-83000102", shadowOf(app).getNextStartedActivity().getData().toString());
	}

	@Test
	public void departmentSyncReplacesRowsOnlyWhenServerIsNewer() throws Exception {
		OrgContactMainActivity main = open(OrgContactMainActivity.class, null);
		ListView tab1 = main.findViewById(R.id.org_contact_list_1);
		rows(tab1);
		// The binder is wired before the sync button is tapped, so the screen's bind reaches the
		// real service.
		serviceBindable();
		main.findViewById(R.id.title_right_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.contact_sync_yes).performClick();
		// One task at a time, so a tap on the list comes before the reloaded rows.
		long end = System.currentTimeMillis() + 15000;
		// Runs one main-looper task per loop with a 5 ms pause for the worker, stopping at the
		// first task after which the success toast is the latest one, and failing after 15
		// seconds.
		while (!"科室通讯录同步成功".equals(ShadowToast.getTextOfLatestToast())) {
			Thread.sleep(5);
			assertTrue(System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// A down and an up at the same point make a tap on the list while the reload is still
		// queued; rows() then waits for the new rows.
		tab1.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		tab1.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("呼吸内科 8101 8102 | 心内科 8001 8002", rows(tab1));
		// The server's version is now stored, so a second sync reports that the directory is
		// already current.
		sync(main, "通讯录已是最新，无需同步");
	}

	@Test
	public void staffListFiltersAndOpensDetail() throws Exception {
		ContactListActivity screen = open(ContactListActivity.class, null);
		ListView list = staff(screen);
		assertEquals("吴磊 | 周芳 | 孙燕 | 陈刚", rows(list));
		((TextView) screen.findViewById(R.id.query_condition)).setText("z");
		// rows() waits on its own, so the condition is checked again and again until typing "z"
		// leaves one staff row.
		TestServer.waitFor(() -> rows(list).equals("周芳"));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals(ContactDetailActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void staffSyncReplacesStaffOnlyWhenServerIsNewer() throws Exception {
		ContactListActivity screen = open(ContactListActivity.class, null);
		rows(staff(screen));
		serviceBindable();
		sync(screen, "通讯录同步成功");
		// The success toast can appear before the list reloads, so the rows are polled until they
		// match the server's staff.
		TestServer.waitFor(() -> rows(staff(screen)).equals("张伟 | 李娜 | 王强 | 赵敏 | 钱丽"));
		sync(screen, "通讯录已是最新，无需同步");
	}

	@Test
	public void syncedContactsOutliveANewStart() throws Exception {
		OrgContactMainActivity main = open(OrgContactMainActivity.class, null);
		rows(main.findViewById(R.id.org_contact_list_1));
		serviceBindable();
		sync(main, "科室通讯录同步成功");
		sync(open(ContactListActivity.class, null), "通讯录同步成功");
		// start() runs the splash and the merge again without resetting the keys, so the synced
		// data must survive a second merge.
		start();
		assertEquals("呼吸内科 8101 8102 | 心内科 8001 8002",
				rows(open(OrgContactMainActivity.class, null).findViewById(R.id.org_contact_list_1)));
		assertEquals("张伟 | 李娜 | 王强 | 赵敏 | 钱丽", rows(staff(open(ContactListActivity.class, null))));
	}

	/** A page after the first that keeps failing is tried again a few times, then the sync reports failure. */
	@Test
	public void syncEndsWhenALaterPageKeepsFailing() throws Exception {
		server.pageContacts(3, 2);
		OrgContactMainActivity main = open(OrgContactMainActivity.class, null);
		rows(main.findViewById(R.id.org_contact_list_1));
		serviceBindable();
		// The department sync and the staff sync each end on their own failure toast, and each
		// waits for its toast before the next one starts.
		sync(main, "科室通讯录同步失败");
		sync(open(ContactListActivity.class, null), "通讯录同步失败");
	}

	/** A destroyed sync service lets its worker threads end. */
	@Test
	public void destroyedServiceReleasesItsWorkers() throws Exception {
		ServiceController<ContactSynchronousService> service = Robolectric.buildService(ContactSynchronousService.class).create();
		// The executor is read before destroy; if awaitTermination returns true within 15 seconds,
		// onDestroy has shut it down and its threads have ended.
		ExecutorService work = FieldAccessor.findField("executor", ContactSynchronousService.class, ExecutorService.class).get(service.get());
		service.destroy();
		assertTrue(work.awaitTermination(15, TimeUnit.SECONDS));
	}

	@Test
	public void staffDetailShowsNumbersAndDisablesEmptyOnes() throws Exception {
		ListView staff = staff(open(ContactListActivity.class, null));
		rows(staff);
		// Positions count the header views, so this is the first staff row.
		staff.performItemClick(null, staff.getHeaderViewsCount(), 0);
		ContactDetailActivity detail = open(ContactDetailActivity.class, shadowOf(app).getNextStartedActivity());
		assertEquals("吴磊 骨科 13800000103", ((TextView) detail.findViewById(R.id.name_content)).getText() + " "
				+ ((TextView) detail.findViewById(R.id.depart_content)).getText() + " "
				+ ((TextView) detail.findViewById(R.id.mobile_1_content)).getText());
		ImageView shortDial = detail.findViewById(R.id.short_1_dial);
		// An empty short number shows the call_unable drawable and an unclickable button, and
		// opening the screen shows no toast.
		assertEquals(R.drawable.call_unable, shadowOf(shortDial.getDrawable()).getCreatedFromResId());
		assertFalse(shortDial.isClickable());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
