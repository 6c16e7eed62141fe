/*
 * Wraps one single-type result with its RequestTask for posting to the task's Handler; run() has
 * an empty body, so nothing reaches the listener.
 */
package com.gq.jsph.mobile.doctor.component.net.http;

/**
 * 单个结果的回调任务。<br>
 */
final class ResultRunnable implements Runnable {
	final com.gq.jsph.mobile.doctor.component.net.http.RequestTask task;
	private final Object result;

	ResultRunnable(
			com.gq.jsph.mobile.doctor.component.net.http.RequestTask requestTask,
			Object result) {
		task = requestTask;
		this.result = result;
	}

	@Override
	public void run() {
		// ResultListener 没有接收单个结果的回调
	}
}
