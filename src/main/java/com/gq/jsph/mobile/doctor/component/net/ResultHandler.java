/*
 * Carries results from a worker thread to the thread that built this object. Loaders call dispatch
 * with key 0, 1 or 2, which posts a Message to the Handler, and handleMessage then calls the
 * matching ResultListener method on that thread. cancel drops queued messages and blocks any later
 * delivery, and one lock guards listener and cancelled across both threads.
 */
package com.gq.jsph.mobile.doctor.component.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 用于接收和处理解析好的对象的地方
 */
public final class ResultHandler implements Handler.Callback, ResultSink {
	/**
	 * 处理网路解析结果的回调接口
	 */
	public interface ResultListener {
		public void onSuccess(Object object);

		public void onNetworkError();

		public void onParseError();
	}

	private Handler handler;
	private ResultListener listener;
	private Object lock = new Object();
	private boolean cancelled = false;

	public ResultHandler(ResultListener listener) {
		// Handler(this) binds to the current thread's Looper, so the constructor must run on a
		// thread that has one.
		Handler handler = new Handler(this);
		if (!Looper.myLooper().equals(handler.getLooper()))
			throw new RuntimeException("Attach to wrong thread! You should create HttpResultListener in main thread!");
		this.handler = handler;
		this.listener = listener;
	}

	public final void cancel() {
		synchronized (lock) {
			// 清空所有消息
			handler.removeCallbacksAndMessages(null);
			listener = null;
			cancelled = true;
		}
	}

	@Override
	public final void dispatch(int key, Object object) {
		synchronized (lock) {
			if (handler != null) {
				// After cancel the handler is still set, so messages are still posted, but
				// handleMessage ignores them because cancelled is true.
				Message msg = handler.obtainMessage(key, this);
				msg.obj = object;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public final boolean handleMessage(Message msg) {
		synchronized (lock) {
			if (cancelled)
				return false;

			if (listener == null)
				return false;

			// Keys other than 0, 1 and 2 are ignored.
			switch (msg.what) {
			case 0:
				listener.onSuccess(msg.obj);
				break;

			case 1:
				listener.onNetworkError();
				break;

			case 2:
				listener.onParseError();
				break;

			default:
				break;
			}
			return false;
		}
	}
}
