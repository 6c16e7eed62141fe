/*
 * Posted when a download stops, it shows the failure text, hides the progress view and turns the
 * row's button into a retry that starts the download again through the adapter's download
 * listener.
 */
package com.gq.jsph.mobile.doctor.ui.base.adapter;

import android.view.View;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.ui.base.adapter.DownloadListAdapter.ViewHolder;

final class FailureRunnable implements Runnable {
	
	private final ViewHolder holder;
	final DownloadProgressCallback callback;
	
	FailureRunnable(final DownloadProgressCallback callback, 
			final ViewHolder holder) {
		this.callback = callback;
		this.holder = holder;
	}

	@Override
	public void run() {
		holder.waitingText.setText(R.string.download_document_file_failed);
		holder.waitingText.setVisibility(View.VISIBLE);
		holder.progressAnimateView.setVisibility(View.GONE);
		holder.operateButton.setText(R.string.retry_download);
		holder.operateButton.setOnClickListener(callback.adapter.downloadClickListener);
	}
}
