/*
 * Bridges download events for one item to its row: each event posts a runnable to
 * DownloadListAdapter's shared handler so view changes run on that handler's thread, passing this
 * callback so the runnables can reach the adapter's click listeners.
 */
package com.gq.jsph.mobile.doctor.ui.base.adapter;

import com.gq.jsph.mobile.doctor.download.DownloadInfoManager.DownloadInfo;
import com.gq.jsph.mobile.doctor.download.DownloadInfoManager.DownloadListener;
import com.gq.jsph.mobile.doctor.ui.base.adapter.DownloadListAdapter.ViewHolder;

import java.io.File;

final class DownloadProgressCallback implements DownloadListener {
	
	int progress;
	final DownloadListAdapter adapter;
	private final ViewHolder holder;
	private final DownloadInfo info;
	private final Runnable progressRunnable;

	DownloadProgressCallback(final DownloadListAdapter adapter, 
			final ViewHolder holder, final DownloadInfo info) {
		this.adapter = adapter;
		this.holder = holder;
		this.info = info;
		this.progressRunnable = new ProgressUpdateRunnable(this, holder);
	}

	@Override
	public final void onProgress(int progress) {
		// The value is stored before posting and one runnable instance is reused, so it shows
		// whatever progress is current when it runs; a burst of reports may display only the last.
		this.progress = progress;
		DownloadListAdapter.handler.post(progressRunnable);
	}

	@Override
	public final void onStopped() {
		DownloadListAdapter.handler.post(new FailureRunnable(this, holder));
	}

	@Override
	public final void onCompleted(File attachment) {
		DownloadListAdapter.handler.post(new CompleteRunnable(this, info, attachment, holder));
	}

	@Override
	public final void onStarted() {
		DownloadListAdapter.handler.post(new ResetRunnable(this, holder));
	}

	/**
	 * Refreshes the whole list, so getView restyles this row from the new status.
	 */
	@Override
	public final void onStatusChanged() {
		// 状态发生改变，直接通知adapter数据更新
		DownloadListAdapter.handler.post(adapter.notifyRunnable);
	}
}
