/*
 * Delivers one page of results to a RequestTask's listener: the response handlers post it to the
 * task's Handler with page number, record count, total and list, and run() passes them to onPage
 * unchanged.
 */
package com.gq.jsph.mobile.doctor.component.net.http;

import java.util.List;

final class PageRunnable implements Runnable {
	final com.gq.jsph.mobile.doctor.component.net.http.RequestTask task;
	private final int page;
	private final int records;
	private final int total;
	private final List list;

	PageRunnable(
			com.gq.jsph.mobile.doctor.component.net.http.RequestTask requestTask,
			int currentPage, int records, int totalPage, List result) {
		task = requestTask;
		page = currentPage;
		this.records = records;
		total = totalPage;
		list = result;
	}

	@Override
	public void run() {
		task.listener.onPage(page, records, total, list);
	}
}
