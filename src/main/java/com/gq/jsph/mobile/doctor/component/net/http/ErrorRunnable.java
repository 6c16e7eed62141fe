/*
 * Carries one error to a RequestTask's listener: the response handlers post it to the task's
 * Handler, and run() passes the message to the listener's onError.
 */
package com.gq.jsph.mobile.doctor.component.net.http;

/**
 * 请求出错的回调任务：把错误信息交给监听器。<br>
 */
final class ErrorRunnable implements Runnable {
	final com.gq.jsph.mobile.doctor.component.net.http.RequestTask task;
	private final int code;
	private final String message;

	ErrorRunnable(
			com.gq.jsph.mobile.doctor.component.net.http.RequestTask requestTask,
			int code, String msg) {
		this.task = requestTask;
		this.code = code;
		message = msg;
	}

	@Override
	public void run() {
		task.listener.onError(message);
	}
}
