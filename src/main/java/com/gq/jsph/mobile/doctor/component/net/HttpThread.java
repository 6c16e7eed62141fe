/*
 * Runs one HTTP request on its own thread and reports the outcome through a ByteResultCallback.
 * run calls sendRequest, which opens a connection through openConnection and
 * openConnectionWithProxy, POSTs postData when it is non-null and reads the body of a 200
 * response. The connection goes through the system default proxy only on a mobile network that has
 * one. run then discards any body containing "cache-control" and calls onSuccess with the bytes,
 * or onFailure otherwise. Both callbacks run on this worker thread, never on the caller's, and the
 * request is fixed at construction, so start must be called once to send it.
 */
package com.gq.jsph.mobile.doctor.component.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Locale;

/** http线程 */
public final class HttpThread extends Thread {

	/** 标识是否需要取消http连接 */
	private boolean aborted = false;
	private int responseLimit = -1;
	private String postData = null;
	private String url;
	private ByteResultCallback callback;
	private Context context;

	/** 响应码为408时是否还可重试一次 */
	private boolean canRetry = true;

	/**
	 * Only the length of postData is logged, not its content; a null postData makes sendRequest
	 * issue a GET with no body.
	 */
	public HttpThread(String url, ByteResultCallback callback, String postData, Context context) {
		super();
		this.url = url;
		this.postData = postData;
		Log.i("HttpThread", "url = " + url);
		Log.i("HttpThread", "post data length = " + (postData == null ? 0 : postData.length()));
		this.callback = callback;
		this.context = context;
	}

	@Override
	public final void run() {
		byte[] data = null;

		/* 发送请求 */
		if (!aborted) {
			long start = System.currentTimeMillis();
			data = sendRequest();
			long stop = System.currentTimeMillis();
			Log.d("HttpThread", "cost ->" + (stop - start));
		}
		if (null != data) {
			// Any body whose text contains cache-control in any letter case is treated as a
			// carrier page and dropped, so the caller gets onFailure instead of onSuccess.
			boolean isValid = false;
			try {
				// responseLimit stays -1 in this class, so the whole array is decoded as UTF-8 and
				// re-encoded; a decoding exception leaves isValid false and the result becomes a
				// failure.
				String strRes = new String(data, 0, responseLimit == -1 ? data.length : responseLimit, "utf-8");
				responseLimit = -1;
				// 防止掉运营商被导向wap categray页面
				if (strRes.toLowerCase(Locale.ENGLISH).indexOf("cache-control") != -1) {
					Log.i("HttpThread", "the http response is wap report!");
				} else {
					isValid = true;
				}
				data = strRes.getBytes("utf-8");
			} catch (Exception e) {
				Log.e("HttpThread", "run e:" + e.toString());
			}
			if (!isValid) {
				data = null;
			}
		}

		if (!aborted) {
			// An exception thrown by the callback is caught and printed, so it never ends the
			// thread as an uncaught error.
			try {
				if (data != null) {
					callback.onSuccess(data);
				} else {
					callback.onFailure();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送请求并返回响应数据，失败时返回null
	 */
	private byte[] sendRequest() {
		byte[] responseData = null;
		HttpURLConnection httpConn = null;
		ByteArrayOutputStream baos = null;
		InputStream is = null;
		httpConn = openConnection(url);
		try {
			// Both timeouts are 60 seconds, so a stalled server can hold this thread up to a
			// minute while connecting and again on each read.
			httpConn.setConnectTimeout(60000);
			httpConn.setReadTimeout(60000);
			// 有POST数据时使用POST方法
			if (postData != null) {
				httpConn.setRequestMethod("POST");
				httpConn.setRequestProperty("content-type", "application/octet-stream");
				// 设置字符集编码格式
				httpConn.setRequestProperty("accept-charset", "gbk");
				httpConn.setDoInput(true);
				httpConn.setDoOutput(true);
				httpConn.setUseCaches(false);

				OutputStream os = httpConn.getOutputStream();
				// The body is encoded with the platform default charset by String.getBytes().
				os.write(postData.getBytes());
				os.flush();
			}
			int responseCode = httpConn.getResponseCode();
			Log.i("HttpThread", "http request url == " + url);
			Log.i("HttpThread", "http request post data length == " + (postData == null ? 0 : postData.length()));
			Log.i("HttpThread", "http response code is " + responseCode);
			// A 408 triggers exactly one recursive retry per thread because canRetry is cleared
			// first; a second 408 or any other non-200 code returns null. This call's finally
			// block still disconnects the first connection after the retry returns.
			if (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT && canRetry) {
				canRetry = false;
				Log.i("HttpThread", "reCall sendRequest()");
				responseData = sendRequest();
				return responseData;
			} else if (responseCode != HttpURLConnection.HTTP_OK) {
				return responseData;
			}
			is = httpConn.getInputStream();
			baos = new ByteArrayOutputStream();
			byte inBuf[] = new byte[1024];
			int read = 0;
			// Each read asks for at most 100 bytes even though inBuf holds 1024, so a 250-byte
			// body takes reads of 100, 100 and 50 before -1 ends the loop.
			while ((read = is.read(inBuf, 0, 100)) > 0) {
				baos.write(inBuf, 0, read);
			}
			responseData = baos.toByteArray();

			// 按UTF-8解码响应
			String strRes = new String(responseData, "UTF-8");
			Log.i("HttpThread", "http response ==" + strRes);
			// An empty body becomes null, which run reports as onFailure; otherwise the text is
			// re-encoded with the platform default charset.
			responseData = TextUtils.isEmpty(strRes) ? null : strRes.getBytes();

		} catch (Exception e) {
			// Any exception, including one from a failed connection, leaves responseData at
			// whatever it held, null if nothing was read yet.
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e("HttpThread", "close inputstream " + e.toString());
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					Log.e("HttpThread", "close InputStreamReader " + e.toString());
				}
			}
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return responseData;
	}

	/** 打开http或者https连接 */
	private HttpURLConnection openConnection(String strURL) {
		URL url = null;
		HttpURLConnection httpConn = null;
		try {
			url = new URL(strURL);
			httpConn = openConnectionWithProxy(url);
		} catch (Exception e) {
			httpConn = null;
		}
		return httpConn;
	}

	private HttpURLConnection openConnectionWithProxy(URL url) {
		NetworkParams.ConnectionSettings connSettings = null;
		connSettings = new NetworkParams.ConnectionSettings();
		ConnectivityManager connMgr = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null) {
			String typeName = networkInfo.getTypeName();
			// Network type 1 is Wi-Fi, 2 is mobile without a default proxy, 3 is mobile with one;
			// it stays 0 when there is no active network or the type is anything else.
			if (typeName.equalsIgnoreCase("WIFI")) {
				connSettings.setNetworkType(1);
			} else if (typeName.equalsIgnoreCase("MOBILE")) {
				connSettings.setNetworkType(2);
				String hostName = Proxy.getDefaultHost();
				if (!TextUtils.isEmpty(hostName)) {
					connSettings.setNetworkType(3);
					connSettings.setProxyHost(hostName);
					connSettings.setProxyPort(Proxy.getDefaultPort());
				}
			}
		}

		HttpURLConnection httpUrlConn = null;
		// Only type 3 routes through the proxy; an IOException from openConnection is swallowed
		// and this method returns null.
		if (connSettings.getNetworkType() == 3) {
			java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(
					connSettings.getProxyHost(), connSettings.getProxyPort()));
			try {
				httpUrlConn = (HttpURLConnection) url.openConnection(proxy);
			} catch (IOException e) {
			}
		} else {
			try {
				httpUrlConn = (HttpURLConnection) url.openConnection();
			} catch (IOException e) {
			}
		}
		return httpUrlConn;
	}

}
