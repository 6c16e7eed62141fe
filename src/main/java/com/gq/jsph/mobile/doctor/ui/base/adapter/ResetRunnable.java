/*
 * Posted when a download starts, it hides the waiting text and progress view and shows the button
 * as Download, wired to the adapter's download listener.
 */
package com.gq.jsph.mobile.doctor.ui.base.adapter;

import android.view.View;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.ui.base.adapter.DownloadListAdapter.ViewHolder;

final class ResetRunnable implements Runnable {
	
	final DownloadProgressCallback callback;
	private final ViewHolder holder;
	
	ResetRunnable(final DownloadProgressCallback callback, 
			final ViewHolder holder) {
		this.callback = callback;
		this.holder = holder;
	}

	@Override
	public void run() {
		holder.waitingText.setVisibility(View.GONE);
		holder.operateButton.setVisibility(View.VISIBLE);
		holder.operateButton.setText(R.string.download);
		holder.operateButton.setOnClickListener(callback.adapter.downloadClickListener);
		holder.progressAnimateView.setVisibility(View.GONE);
	}
}
