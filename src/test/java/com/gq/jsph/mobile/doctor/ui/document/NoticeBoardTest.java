/*
 * Exercises the notice board, its article detail and the attachment download list against
 * TestServer, with a stored user name and mounted external storage before each test. openBoard
 * builds the board and waits for the first page. openDetail clicks a row and builds the detail
 * from the recorded intent, and attachmentsIntent chains both to get the attachment screen's
 * intent. Row helpers skip the one header row by using index + 1. Download tests move buttons
 * through download, cancel, retry and open, and use SlowNetwork listeners to hold a download
 * mid-progress.
 */
package com.gq.jsph.mobile.doctor.ui.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.TestServer;
import com.gq.jsph.mobile.doctor.download.DownloadInfoManager;
import com.gq.jsph.mobile.doctor.download.DownloadInfoManager.DownloadInfo;
import com.gq.jsph.mobile.doctor.download.DownloadInfoManager.DownloadListener;
import com.gq.jsph.mobile.doctor.download.DownloadScheduler;
import com.gq.jsph.mobile.doctor.download.DownloadScheduler.DownloadWorker;
import com.gq.jsph.mobile.doctor.utils.LocalFileManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NoticeBoardTest {

	@Rule
	public final TestServer server = new TestServer();
	/**
	 * Set by openBoard; tearDown relies on every test having opened the board, either directly or
	 * through attachmentsIntent.
	 */
	private ActivityController<NotifyDocumentListActivity> board;

	@Before
	public void setUp() throws Exception {
		// commit() writes the user name synchronously, before any screen is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit()
				.putString("user_name", "doc001").commit();
		// Storage starts out mounted so that downloads can write; one test removes it for a moment
		// to check the refusal toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		board.pause().stop().destroy(); // the page number is static and reset here
	}

	@Test
	public void boardLoadsNextPageOnPullUpAndToastsAnEmptyPage() throws Exception {
		ListView list = openBoard();
		// row() gives the notice, publisher and time, plus " +attachments" when the attachment
		// icon is visible.
		assertEquals("关于召开全院大会的通知 钱丽 2026/12/14 +attachments", row(list, 0));
		assertEquals("冬季流感防控工作提示 钱丽 2026/12/12", row(list, 1));

		pullUp();
		// The +2 counts the header and footer items of the wrapped list, so 6 + 2 means three more
		// notices after the first three.
		TestServer.waitFor(() -> list.getAdapter().getCount() == 6 + 2);
		assertEquals("十二月份排班表 钱丽 2026/12/01 +attachments", row(list, 4));

		pullUp();
		TestServer.waitFor(() -> getString(R.string.no_bord).equals(ShadowToast.getTextOfLatestToast()));
		// An empty third page only toasts no_bord, and the count stays at eight.
		assertEquals(6 + 2, list.getAdapter().getCount());
	}

	@Test
	public void detailShowsTheNoticeAndTheAttachmentBarOnlyWithAttachments() throws Exception {
		ListView list = openBoard();
		Activity detail = openDetail(list, 0);
		assertEquals(getString(R.string.article_detail), text(detail, R.id.title));
		assertEquals("关于召开全院大会的通知", text(detail, R.id.article_title));
		assertEquals("发布人：钱丽", text(detail, R.id.author));
		assertEquals("2026年12月14日", text(detail, R.id.publishdate));
		// The body is loaded into the WebView as data, so the check reads the payload of the last
		// loadDataWithBaseURL call.
		assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.webview))
				.getLastLoadDataWithBaseURL().data.contains("行政楼报告厅"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.download_attachment).getVisibility());

		Activity plain = openDetail(list, 1);
		// The second notice has no attachments, so its attachment bar is gone.
		assertEquals(View.GONE, plain.findViewById(R.id.download_attachment).getVisibility());
	}

	@Test
	public void attachmentDownloadsIntoTheDownloadFolderAndOpensInAChooser() throws Exception {
		Intent attachments = attachmentsIntent();
		ListView list = attachmentList(attachments);
		// Attachment rows follow the header, so list index 0 matches getItemAtPosition(1), which
		// is the DownloadInfo used below.
		assertEquals("议程.doc", text(list, 0, R.id.appname));
		assertEquals("meeting agenda.txt", text(list, 1, R.id.appname));

		TextView button = button(list, 0);
		assertEquals(getString(R.string.download), button.getText().toString());
		// With storage removed, a click only toasts and starts nothing; after storage is mounted
		// again, the same button downloads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		button.performClick();
		assertEquals(getString(R.string.sdcard_not_exist_download_failure), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		button.performClick();
		// Each check rebuilds the row through getView, so the button text reflects the download's
		// current state.
		TestServer.waitFor(() -> getString(R.string.open).equals(button(list, 0).getText().toString()));
		// The downloaded file sits in the download folder under its DownloadInfo's tag, and its
		// content is compared as UTF-8.
		File file = new File(LocalFileManager.getDownloadDir(), ((DownloadInfo) list.getItemAtPosition(1)).getTag());
		assertEquals("全院大会议程：一、年度工作总结；二、明年工作计划；三、表彰先进。", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		button(list, 0).performClick();
		// Opening wraps a view intent in a chooser; the data of the inner intent is the file's
		// Uri.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Uri.fromFile(file), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());

		// opened again, the downloaded file shows open at once
		assertEquals(getString(R.string.open), button(attachmentList(attachments), 0).getText().toString());
	}

	@Test
	public void cancelledDownloadOffersRetryThatDownloads() throws Exception {
		ListView list = attachmentList(attachmentsIntent());
		// The second attachment sits at position 2; its slow listener pauses the download at its
		// first progress.
		DownloadInfoManager.getInstance().addListener((DownloadInfo) list.getItemAtPosition(2), slowNetwork);
		button(list, 1).performClick();
		// Waits until the progress text and the cancel label show together, both of which are set
		// while the listener holds the download.
		TestServer.waitFor(() -> "%100".equals(text(list, 1, R.id.downloadProgress))
				&& getString(R.string.cancel).equals(button(list, 1).getText().toString()));

		// Cancelling ends the held download; the row then offers retry and shows the failure text.
		button(list, 1).performClick();
		TestServer.waitFor(() -> getString(R.string.retry_download).equals(button(list, 1).getText().toString()));
		assertEquals(getString(R.string.download_failure), text(list, 1, R.id.waitfordownload));

		// The retry runs a new download; this listener's held latch is already at zero, so it no
		// longer pauses.
		button(list, 1).performClick();
		TestServer.waitFor(() -> getString(R.string.open).equals(button(list, 1).getText().toString()));
	}

	@Test
	public void attachmentsOpenedAgainDuringADownloadLetItFinish() throws Exception {
		Intent attachments = attachmentsIntent();
		ListView list = attachmentList(attachments);
		// The listener is attached to the first attachment, at position 1.
		DownloadInfoManager.getInstance().addListener((DownloadInfo) list.getItemAtPosition(1), slowNetwork);
		button(list, 0).performClick();
		// held reaching zero means the download is now paused inside onProgress.
		TestServer.waitFor(() -> slowNetwork.held.getCount() == 0);
		button(attachmentList(attachments), 0); // shown again while the download reports its progress
		// Releasing go lets the download finish; the first list's row must reach open and not stay
		// on cancel, even though a second attachment screen was shown in between.
		slowNetwork.go.countDown();
		TestServer.waitFor(() -> !getString(R.string.cancel).equals(button(list, 0).getText().toString()));
		assertEquals(getString(R.string.open), button(list, 0).getText().toString());
	}

	@Test
	public void eachFinishedNotificationOpensItsOwnFile() throws Exception {
		ListView list = attachmentList(attachmentsIntent());
		Set<Uri> files = new HashSet<>();
		for (int i = 0; i < 2; i++) {
			int item = i;
			button(list, item).performClick();
			TestServer.waitFor(() -> getString(R.string.open).equals(button(list, item).getText().toString()));
			files.add(Uri.fromFile(new File(LocalFileManager.getDownloadDir(), ((DownloadInfo) list.getItemAtPosition(item + 1)).getTag())));
		}
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Set<Uri> opened = new HashSet<>();
		// Each finished download posts a notification whose content intent wraps a chooser.
		// Unwrapping twice gives the file Uri, and matching sets mean that no two notifications
		// open the same file.
		for (Notification done : shadowOf(manager).getAllNotifications()) {
			Intent chooser = shadowOf(done.contentIntent).getSavedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
			opened.add(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
		}
		assertEquals(files, opened);
	}

	@Test
	public void downloadWaitingForAFreeSlotCancels() throws Exception {
		ListView list = attachmentList(attachmentsIntent());
		SlowNetwork[] busy = new SlowNetwork[5]; // five other downloads take every running slot
		for (int i = 0; i < busy.length; i++) {
			DownloadInfo info = new DownloadInfo();
			info.appId = "busy" + i;
			info.setTag(info.appId);
			info.fileName = server.baseUrl() + "/apk/JSRMobileHospitalDoctor.apk";
			DownloadInfoManager.getInstance().addListener(info, busy[i] = new SlowNetwork());
			// These downloads are queued straight on the scheduler, outside any screen, each with
			// its own id and tag.
			DownloadScheduler.getInstance().enqueue(new DownloadWorker(info));
			SlowNetwork network = busy[i];
			// Waiting for each download to reach its held progress before starting the next
			// ensures all five are running and none is queued.
			TestServer.waitFor(() -> network.held.getCount() == 0);
		}
		button(list, 0).performClick();
		// With every slot taken, the attachment waits, which the waiting label shows.
		TestServer.waitFor(() -> getString(R.string.waiting_to_download).equals(text(list, 0, R.id.waitfordownload)));
		button(list, 0).performClick();
		// A click while waiting cancels at once, so the label is already retry without any wait.
		assertEquals(getString(R.string.retry_download), button(list, 0).getText().toString());
		// Releasing each busy download and awaiting its completion lets every worker end before
		// the test returns.
		for (SlowNetwork network : busy) {
			network.go.countDown();
			assertTrue(network.done.await(15, TimeUnit.SECONDS));
		}
	}

	/**
	 * A new instance per test, shared by the tests that hold a single attachment download.
	 */
	private final SlowNetwork slowNetwork = new SlowNetwork();

	/** A slow network: a download stays at its first progress until it is let go, cancelled, or 15 seconds pass. */
	private static final class SlowNetwork implements DownloadListener {
		/**
		 * Drops to zero on the first onProgress, telling the test the download is paused.
		 */
		final CountDownLatch held = new CountDownLatch(1);
		/**
		 * The test counts this down to let a paused download continue.
		 */
		final CountDownLatch go = new CountDownLatch(1);
		/**
		 * Drops when onCompleted fires.
		 */
		final CountDownLatch done = new CountDownLatch(1);

		public void onProgress(int progress) {
			try {
				// Only the first progress call pauses; later calls return at once because held is
				// already zero.
				if (held.getCount() > 0) {
					held.countDown();
					// If go is never counted down, await gives up after 15 seconds and the
					// download continues.
					go.await(15, TimeUnit.SECONDS);
				}
			} catch (InterruptedException cancelled) {
			}
		}

		public void onStarted() {
		}

		public void onStopped() {
		}

		public void onCompleted(File file) {
			done.countDown();
		}

		public void onStatusChanged() {
		}
	}

	private ListView openBoard() throws Exception {
		board = Robolectric.buildActivity(NotifyDocumentListActivity.class).setup();
		ListView list = listView(board.get(), R.id.documentlist);
		// The first page is three notices plus the header and footer items.
		TestServer.waitFor(() -> list.getAdapter().getCount() == 3 + 2);
		return list;
	}

	private void pullUp() {
		PullToRefreshListView view = (PullToRefreshListView) board.get().findViewById(R.id.documentlist);
		// Invoking the listener stands for a pull up, which applies only in PULL_FROM_END mode, so
		// the mode is checked first.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, view.getMode());
		// what the view does when the list is released after a pull up at its end
		OnRefreshListener<ListView> listener = ReflectionHelpers.getField(view, "mOnRefreshListener");
		listener.onRefresh(view);
	}

	private Activity openDetail(ListView list, int index) {
		// The +1 skips the header row.
		list.performItemClick(null, index + 1, 0);
		Intent intent = shadowOf(board.get()).getNextStartedActivity();
		return Robolectric.buildActivity(ArticleDetail.class, intent).setup().get();
	}

	private Intent attachmentsIntent() throws Exception {
		Activity detail = openDetail(openBoard(), 0);
		detail.findViewById(R.id.download_attachment).performClick();
		// The attachment button starts the download list screen; its intent is returned without
		// opening it.
		return shadowOf(detail).getNextStartedActivity();
	}

	private ListView attachmentList(Intent intent) {
		return listView(Robolectric.buildActivity(DownloadListActivity.class, intent).setup().get(),
				R.id.attachment_list);
	}

	private static ListView listView(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	private static String row(ListView list, int index) {
		// index + 1 skips the header, and getView builds a new row from the current data.
		View row = list.getAdapter().getView(index + 1, null, list);
		return text(row, R.id.notice) + " " + text(row, R.id.publisher) + " " + text(row, R.id.time)
				+ (row.findViewById(R.id.doc_list_item_att_icon).getVisibility() == View.VISIBLE ? " +attachments" : "");
	}

	private static String text(ListView list, int index, int id) {
		return text(list.getAdapter().getView(index + 1, null, list), id);
	}

	private static TextView button(ListView list, int index) {
		return (TextView) list.getAdapter().getView(index + 1, null, list).findViewById(R.id.operateBtn);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		// Searches the whole decor view, which includes the title bar.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
