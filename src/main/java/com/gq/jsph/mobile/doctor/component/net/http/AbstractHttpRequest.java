package com.gq.jsph.mobile.doctor.component.net.http;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;

public abstract class AbstractHttpRequest<T> {

	/**
	 * Set only through setRequestHandle(); while it is null, execute() does nothing.
	 */
	protected RequestTask<?, ?, T> mRequestHandle;

	/**
	 * 注意：该方法只能由http框架调用,不能直接调用。
	 */
	public final void setRequestHandle(RequestTask<?, ?, T> handle) {
		this.mRequestHandle = handle;
	}

	/**
	 * 执行请求
	 */
	public final void execute() {
		if (mRequestHandle != null) {
			mRequestHandle.startRequest();
		}
	}

	/**
	 * 分析服务器返回的错误信息，把错误信息解析出来并填充到errorInfo对象中
	 * 
	 * @param errorInfo
	 *            待填充的错误信息
	 * @param response
	 *            服务器返回的response原文
	 */
	protected abstract void parseErrorMessage(HttpErrorMapper.ErrorInfo errorInfo,
			String response);

	/**
	 * 检测服务器端返回的结果是否是成功状态，由子类实现
	 * 
	 * @param statusCode
	 *            the HTTP status code
	 * @param responseBody
	 *            the body of the HTTP response from the server
	 * @param headers
	 *            the HTTP response headers
	 * @return 是否成功
	 */
	protected abstract boolean isResultSuccess(int statusCode, String responseBody,
			Header[] headers);

	/**
	 * 请求的地址
	 */
	protected abstract String getRequestUri();

	/**
	 * Returns null here. The JSON handler reads it before it parses the rows block.
	 */
	public static List getDefaultList() {
		return null;
	}

	/**
	 * If this returns null, the JSON single-result path falls back to Gson with
	 * singleResultType().
	 */
	public T parseResult(String result) {
		return null;
	}

	/**
	 * 生成请求参数
	 */
	protected abstract String makeRequestParams();

	protected abstract Type singleResultType();

	protected abstract Type complexResultType();

}
