/*
 * Shows download items as list rows whose content views are built once per item, kept on the item
 * as user data and moved into whichever container the list hands over. Each row's look follows the
 * download status: getView asks the manager for the status and runs the callback registered for
 * it, while one DownloadProgressCallback per item posts progress, start, stop and completion
 * updates to a shared handler. Button clicks start, cancel or open downloads, and deletions in the
 * download directory trigger a refresh.
 */
package com.gq.jsph.mobile.doctor.ui.base.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.component.PreferenceHelper;
import com.gq.jsph.mobile.doctor.component.net.ResultHandler;
import com.gq.jsph.mobile.doctor.component.net.ResultHandler.ResultListener;
import com.gq.jsph.mobile.doctor.download.DownloadInfoManager;
import com.gq.jsph.mobile.doctor.download.DownloadInfoManager.DownloadInfo;
import com.gq.jsph.mobile.doctor.download.DownloadInfoManager.DownloadListener;
import com.gq.jsph.mobile.doctor.download.DownloadInfoManager.InfoCallback;
import com.gq.jsph.mobile.doctor.download.DownloadScheduler;
import com.gq.jsph.mobile.doctor.download.DownloadScheduler.DownloadWorker;
import com.gq.jsph.mobile.doctor.ui.document.AttachmentDownloader;
import com.gq.jsph.mobile.doctor.utils.FileUtils;
import com.gq.jsph.mobile.doctor.utils.IntentUtils;
import com.gq.jsph.mobile.doctor.utils.LocalFileManager;
import com.gq.jsph.mobile.doctor.utils.LocalFileManager.FileEvent;
import com.gq.jsph.mobile.doctor.utils.LocalFileManager.FileEventType;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载列表Adapter。
 * 
 */
public final class DownloadListAdapter extends BaseAdapter implements LocalFileManager.FileEventListener {

	
    /**
     * Runs once on class load; if the canonical path cannot be read, the IOException is only
     * printed and no observing starts.
     */
    static
    {
        final LocalFileManager localFileMgr = LocalFileManager.getInstance();
        try {

			localFileMgr.startObserving(localFileMgr.getDownloadDir().getCanonicalPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Shared by every adapter instance and keyed by info key, so an info whose key is already
	 * present replaces the earlier entry.
	 */
	private static ConcurrentHashMap<String, DownloadInfo> downloadInfoMap = new ConcurrentHashMap<String, DownloadInfo>();
	/**
	 * Single key shared by every instance for registering and looking up status callbacks.
	 */
	private static final Object CALLBACK_KEY = new Object();
	/**
	 * Application context set by each constructor; click listeners use it for toasts and for
	 * starting the open-file activity.
	 */
	private static Context context;
	// 下载列表
	private final List<DownloadInfo> downloadList = new ArrayList<DownloadInfo>();

	private Context uiContext;

	private LayoutInflater inflater;

	// 用于更新列表UI的handler
	static Handler handler;

	private DownloadInfoManager downloadManager;

	/**
	 * Holds the per-item progress callbacks created in getView, keeping them referenced until
	 * unregister. The manager holds them only weakly.
	 */
	private final Collection<DownloadListener> pendingProgressCallbacks;

	@Override
	public final Object getItem(int position) {
		return getDownloadInfo(position);
	}

	public DownloadListAdapter(Context context) {

		this.uiContext = context;
		DownloadListAdapter.context = this.uiContext.getApplicationContext();

		inflater = LayoutInflater.from(context);
		// Built without a looper argument, so it posts to the thread that creates the adapter;
		// being static, the newest adapter's handler serves every callback and runnable.
		handler = new Handler();
		this.downloadManager = DownloadInfoManager.getInstance();
		pendingProgressCallbacks = new LinkedList<DownloadListener>();

		// 注册不同状态下的处理器
		this.downloadManager.putCallback(CALLBACK_KEY, -1L, completedListener);
		// Each status value maps to one row styling, and getView passes the item's current status
		// to getCallback to choose among them.
		this.downloadManager.putCallback(CALLBACK_KEY,
				256L, waitingListener);
		this.downloadManager.putCallback(CALLBACK_KEY, 4096L, downloadingListener);
		this.downloadManager.putCallback(CALLBACK_KEY,
				65536L, finishedListener);
		// Both 1048576 and 16777216 map to failedListener, so either shows the failure row with a
		// retry button.
		this.downloadManager.putCallback(CALLBACK_KEY, 1048576L,
				failedListener);
		this.downloadManager.putCallback(CALLBACK_KEY,
				16777216L, failedListener);

		// Only DELETE events are observed; each one refreshes the list through onFileEvent.
		LocalFileManager.addListener(FileEventType.DELETE, this);
	}

	/**
	 * 向下载列表添加下载项。
	 */
	public final void addDownloadInfos(
			Collection<DownloadInfo> downloadInfos) {
		if (downloadInfos == null || downloadInfos.isEmpty()) {
			return;
		}

		for (final DownloadInfo info : downloadInfos) {

			// ArrayList.add always returns true, so every info is appended; clearing its user data
			// makes the next getView build a fresh row and progress callback for it.
			if (downloadList.add(info)) {
				info.setUserData(null);
				DownloadListAdapter.downloadInfoMap.put(info.getKey(), info);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		synchronized (downloadList) {
			return downloadList.size();
		}
	}

	private DownloadInfo getDownloadInfo(int pos) {
		synchronized (downloadList) {
			return downloadList.get(pos);
		}
	}

	@Override
	public final long getItemId(int pos) {
		return pos;
	}

	@Override
	public final View getView(final int pos, final View convertView,
			final ViewGroup parent) {

		// The list's row is only an empty container; the item's own content view is added into it
		// below, so a recycled container works whatever it held before.
		final ViewGroup v = convertView == null ? (ViewGroup) inflater.inflate(
				R.layout.download_list_layout, null) : (ViewGroup) convertView;

		final DownloadInfo info = getDownloadInfo(pos);

		final ViewHolder holder;
		// User data is null for a newly added info and after unregister, so this branch builds the
		// content view, holder and progress callback once per info.
		if (info.getUserData() == null) { // 该下载项尚未创建视图

			final View contentView = inflater.inflate(R.layout.download_item_layout, null);
			holder = new ViewHolder();
			holder.rootView = contentView;
			holder.appNameView = (TextView) contentView.findViewById(R.id.appname);
			holder.appSizeView = (TextView) contentView.findViewById(R.id.appsize);
			holder.operateButton = (TextView) contentView.findViewById(R.id.operateBtn);
			holder.waitingText = ((TextView) contentView.findViewById(R.id.waitfordownload));
			holder.progressBar = (ProgressBar) contentView.findViewById(R.id.downloadProgressBar);
			holder.progressText = ((TextView) contentView.findViewById(R.id.downloadProgress));
			holder.progressAnimateView = (View) contentView.findViewById(R.id.downloadprogressAnimate);

			// Stored before the callback is built, since every status callback and runnable
			// reaches the views through the info's user data.
			info.setUserData(holder);
			//添加该(downloadinfo)项的进度回调处理器
			final DownloadProgressCallback callback = new DownloadProgressCallback(this, (ViewHolder) info.getUserData(), info);
			// A later getView for the same info takes the else branch, so no second callback is
			// registered.
			pendingProgressCallbacks.add(callback);
			DownloadInfoManager.getInstance().addListener(info, callback);

			holder.appNameView.setText(info.appId);
			// Every click listener reads the item back through v.getTag().
			holder.operateButton.setTag(info);
			contentView.setTag(info);
		} else {
			holder = (ViewHolder) info.getUserData();
		}

		if (!TextUtils.isEmpty(info.title)) {
			holder.appSizeView.setText(info.title);
		}

		// Rows are restyled from the manager's current status on every getView, which is how a
		// status change posted as notifyRunnable reaches the views.
		final long state = downloadManager.getTaskState(info).getStatus();
		final InfoCallback callback = downloadManager.getCallback(CALLBACK_KEY,
				state);
		if (callback != null) {
			callback.onInfoChanged(info);
		}

		// A view can have only one parent, and this content view may still sit in the container
		// that showed this info before recycling; addView would throw IllegalStateException
		// without removing it first.
		if (holder.rootView.getParent() != null) {
			((ViewGroup) holder.rootView.getParent()).removeView(holder.rootView); 
		}
		
		v.removeAllViews();
		v.addView(holder.rootView);
		return v;
	}

	/**
	 * Views of one item's content row; the package-visible fields are changed by the runnables
	 * that DownloadProgressCallback posts.
	 */
	static final class ViewHolder {
		private TextView appNameView;
		private TextView appSizeView;
		TextView operateButton;
		TextView waitingText;
		ProgressBar progressBar;
		TextView progressText;
		View progressAnimateView;
		// 该下载项的内容视图
		private View rootView;
	}

	/**
	 * Package-visible so DownloadProgressCallback can post it on status changes; onFileEvent posts
	 * it as well.
	 */
	Runnable	notifyRunnable	= new Runnable()
								{

									@Override
									public void run() {
										notifyDataSetChanged();
									}
								};

	// 根据本地文件是否存在更新操作按钮
	private final InfoCallback	completedListener	= new InfoCallback()
													{
														@Override
														public void onInfoChanged(
																final DownloadInfo info) {
															final ViewHolder holder = (ViewHolder) info
																	.getUserData();

															File file = null;
															try {

																// The expected file is the download directory joined
																// with the info's tag, which downloadClickListener
																// sets before starting; if the directory lookup
																// throws, file stays null and the row offers
																// Download.
																final File parent = LocalFileManager
																		.getInstance()
																		.getDownloadDir();
																final String fileName = info.getTag();
																file = new File(parent, fileName);
															} catch (final IOException e) {
																e.printStackTrace();
															}

															// A file found on disk is recorded on the info and
															// with the manager, giving openClickListener a file
															// to open.
															if (file != null && file.exists()) {
																info.file = file;
																DownloadInfoManager.getInstance().setFile(file, info);
																DownloadInfoManager.cacheInfo(info);
																
																holder.operateButton
																		.setText(R.string.open);
																holder.operateButton
																		.setOnClickListener(openClickListener);
															} else {
																holder.operateButton
																		.setText(R.string.download);
																holder.operateButton
																		.setOnClickListener(downloadClickListener);
															}

															holder.operateButton
																	.setEnabled(true);
															holder.waitingText
																	.setVisibility(View.GONE);
															holder.progressAnimateView
																	.setVisibility(View.GONE);
														}
													};

	// 下载进度更新
	private final InfoCallback	downloadingListener	= new InfoCallback()
													{
														@Override
														public void onInfoChanged(
																final DownloadInfo info) {
															final ViewHolder holder = (ViewHolder) info
																	.getUserData();
															holder.operateButton
																	.setEnabled(true);
															holder.operateButton
																	.setText(R.string.cancel);
															holder.operateButton
																	.setOnClickListener(cancelClickListener);
															holder.waitingText
																	.setVisibility(View.GONE);
															// A progress of 42, for example, sets the bar to 42
															// and the text to "%42", because %% prints a literal
															// percent sign before the number.
															final int progress = DownloadInfoManager
																	.getInstance()
																	.getProgress(
																			info);
															holder.progressBar
																	.setProgress(progress);
															holder.progressText
																	.setText(String
																			.format("%%%d",
																					progress));
															holder.progressAnimateView
																	.setVisibility(View.VISIBLE);
														}
													};

	// 等待下载
	private final InfoCallback	waitingListener		= new InfoCallback()
													{
														@Override
														public void onInfoChanged(
																final DownloadInfo info) {
															final ViewHolder holder = (ViewHolder) info
																	.getUserData();
															// A waiting item can still be cancelled, and the
															// waiting text replaces the progress view.
															holder.operateButton
																	.setEnabled(true);															
															holder.operateButton
																	.setText(R.string.cancel);
															holder.operateButton
																	.setOnClickListener(cancelClickListener);
															holder.waitingText
																	.setText(R.string.waiting_to_download);
															holder.waitingText
																	.setVisibility(View.VISIBLE);
															holder.progressAnimateView
																	.setVisibility(View.GONE);
														}
													};

	// 完成
	private final InfoCallback	finishedListener	= new InfoCallback()
													{
														@Override
														public void onInfoChanged(
																final DownloadInfo info) {
															final ViewHolder holder = (ViewHolder) info
																	.getUserData();
															// Unlike completedListener this checks no disk file;
															// openClickListener needs info.file, which
															// CompleteRunnable or completedListener stores.
															holder.operateButton
																	.setEnabled(true);
															holder.operateButton
																	.setText(R.string.open);
															holder.operateButton
																	.setOnClickListener(openClickListener);
															holder.waitingText
																	.setVisibility(View.GONE);
															holder.progressAnimateView
																	.setVisibility(View.GONE);
														}
													};

	// 下载失败
	private final InfoCallback	failedListener		= new InfoCallback()
													{
														@Override
														public void onInfoChanged(
																final DownloadInfo info) {
															final ViewHolder holder = (ViewHolder) info
																	.getUserData();
															holder.operateButton
																	.setEnabled(true);
															holder.operateButton
																	.setTag(info);
															holder.waitingText
																	.setText(R.string.download_failure);
															holder.waitingText
																	.setVisibility(View.VISIBLE);
															holder.progressAnimateView
																	.setVisibility(View.GONE);
															holder.operateButton
																	.setText(R.string.retry_download);
															holder.operateButton
																	.setOnClickListener(downloadClickListener);
														}
													};

	View.OnClickListener		downloadClickListener	= new View.OnClickListener()
														{
															@Override
															public void onClick(View v) {
																// 判断SDCard是否存在
																LocalFileManager.getInstance();
																// Without mounted external storage the click only
																// shows a toast and starts nothing.
																if (!LocalFileManager
																		.isExternalStorageMounted()) {
																	Toast.makeText(
																			context,
																			context
																					.getString(R.string.sdcard_not_exist_download_failure),
																			Toast.LENGTH_SHORT)
																			.show();
																	return;
																}
																DownloadInfo info = (DownloadInfo) v
																		.getTag();
																
																// The tag joins a prefix derived from fileName with
																// appId; completedListener later looks for the
																// downloaded file under this name.
																info.setTag(FileUtils
																		.getFileKeyPrefix(info.fileName)+info.appId);
																URI uri = null;
																try {
																	uri = new URI(
																			info.fileName);
																} catch (URISyntaxException e1) {
																	e1.printStackTrace();
																}
																if (uri != null
																		&& uri.isAbsolute()) {
																	DownloadInfoManager
																			.cacheInfo(info);
																	final DownloadWorker dwk = new DownloadWorker(
																			info);
																	DownloadScheduler
																			.getInstance()
																			.enqueue(
																					dwk);
																} else { // URL非绝对URI时需要进行url Parse
																	final HashMap<String, String> params = new HashMap<String, String>();
																	
																	// AttFile below takes the tag set above, so the tag
																	// must be set before this map is built.
																	params.put("LoginID", PreferenceHelper.readUserAccount(context).getUserName());
																	params
																			.put(
																					"AttFile",
																					info.getTag());
																	params
																			.put(
																					"AttUrl",
																					info.fileName);
																	params
																			.put(
																					"CDate",
																					info.getDownloadUrl());

																	new AttachmentDownloader(
																			new ResultHandler(
																					new UrlParseCallback(
																							info)),
																			params,
																			uiContext);
																}
															}
														};

	/**
	 * Package-visible because CompleteRunnable wires it; opens the tagged info's file through the
	 * application context.
	 */
	final View.OnClickListener	openClickListener	= new View.OnClickListener()
													{
														@Override
														public void onClick(
																View v) {
															DownloadInfo info = (DownloadInfo) v
																	.getTag();
															context
																	.startActivity(IntentUtils
																			.createOpenFileIntent(info.file));
														}
													};

	private final View.OnClickListener	cancelClickListener	= new View.OnClickListener()
															{
																@Override
																public void onClick(
																		View v) {
																	final DownloadInfo info = (DownloadInfo) v
																			.getTag();
																	DownloadInfoManager
																			.getInstance()
																			.cancelTask(
																					info);
																}
															};

	/**
	 * 取消注册该adapter相关listener
	 */
	public final void unregister() {
		// The manager holds the progress callbacks weakly, so dropping them here releases them.
		// The infos stay in the shared map, so they let go of their row views.
		LocalFileManager.removeListener(FileEventType.DELETE,
				this);
		// A later getView on any of these infos takes the new-item branch again.
		pendingProgressCallbacks.clear();
		for (DownloadInfo info : downloadList) {
			info.setUserData(null);
		}
	}

	/**
	 * Receives the resolved URL for an item whose fileName was not an absolute URI, then queues
	 * the download as the absolute case does.
	 */
	final class UrlParseCallback implements ResultListener {

		private DownloadInfo	info;

		public UrlParseCallback(DownloadInfo info) {
			super();
			this.info = info;
		}

		@Override
		public final void onSuccess(Object result) {
			final String url = (String) result;
			final String dir = url.substring(0, url.lastIndexOf("/") + 1);
			final String file = url.substring(url.lastIndexOf("/") + 1);

			String encodeFile = file;
			try {
				encodeFile = URLEncoder.encode(file, "UTF-8"); // 对文件名进行Encode
			} catch (Exception e) {
				e.printStackTrace();
			}

			// fileName is overwritten, so if the result is absolute a later retry click queues it
			// directly.
			info.fileName = dir + encodeFile;
			DownloadInfoManager.cacheInfo(info);
			final DownloadWorker dwk = new DownloadWorker(info);
			DownloadScheduler.getInstance().enqueue(dwk);

		}

		@Override
		public final void onParseError() {
			Toast.makeText(uiContext, R.string.parse_data_failed,
					Toast.LENGTH_LONG).show();
		}

		@Override
		public final void onNetworkError() {
			Toast.makeText(uiContext, R.string.net_connect_failed,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Posting moves the refresh onto the handler's thread whatever thread delivers the event; rows
	 * styled by completedListener then recheck whether their file exists.
	 */
	@Override
	public final void onFileEvent(FileEvent event) {
		handler.post(notifyRunnable);
	}
}
