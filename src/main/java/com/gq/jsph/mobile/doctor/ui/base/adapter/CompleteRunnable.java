/*
 * Posted to the download list's handler when a download completes, it records the file on the
 * info, shows an Open button and hides the progress view.
 */
package com.gq.jsph.mobile.doctor.ui.base.adapter;

import android.view.View;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.download.DownloadInfoManager.DownloadInfo;
import com.gq.jsph.mobile.doctor.ui.base.adapter.DownloadListAdapter.ViewHolder;

import java.io.File;

final class CompleteRunnable implements Runnable {
	
	final DownloadProgressCallback callback;
	private final DownloadInfo info;
	private final File file;
	private final ViewHolder holder;
	
	CompleteRunnable(final DownloadProgressCallback callback, 
			final DownloadInfo info, 
			final File file, 
			final ViewHolder holder) {
		this.callback = callback;
		this.info = info;
		this.file = file;
		this.holder = holder;
	}

	@Override
	public void run() {
		// openClickListener opens info.file, so the file is stored before the button is wired.
		info.file = file;
		holder.operateButton.setVisibility(View.VISIBLE);
		holder.operateButton.setText(R.string.open);
		holder.operateButton.setOnClickListener(callback.adapter.openClickListener);
		holder.progressAnimateView.setVisibility(View.GONE);
	}
}
