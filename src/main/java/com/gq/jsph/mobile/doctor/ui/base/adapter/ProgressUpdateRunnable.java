/*
 * Applies the latest progress held on its callback to the row, hiding the waiting text and showing
 * the progress view, bar and percentage text.
 */
package com.gq.jsph.mobile.doctor.ui.base.adapter;

import android.view.View;

import com.gq.jsph.mobile.doctor.ui.base.adapter.DownloadListAdapter.ViewHolder;

final class ProgressUpdateRunnable implements Runnable {
	
	final DownloadProgressCallback callback;
	private final ViewHolder holder;
	
	ProgressUpdateRunnable(final DownloadProgressCallback callback,
			final ViewHolder holder) {
		this.callback = callback;
		this.holder = holder;
	}

	@Override
	public void run() {
		// Read when the runnable runs, not when it was posted.
		final int progress = callback.progress;
		holder.waitingText.setVisibility(View.GONE);
		holder.progressBar.setProgress(progress);
		holder.progressAnimateView.setVisibility(View.VISIBLE);
		holder.progressText.setText(String.format("%%%d", progress));
	}
}
