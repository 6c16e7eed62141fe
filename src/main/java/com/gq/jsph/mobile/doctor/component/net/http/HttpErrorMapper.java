/*
 * Turns a failed request into a code and a user-facing message stored in an ErrorInfo. A static
 * initializer loads every message from the application's resources once, into one table keyed by
 * exception class and one keyed by HTTP status code. fillError tries the status code first, then
 * the exception's exact class, then the caller's own message, and last a generic no-data string.
 * reportError takes the same path with code -1 and no message, so only the exception can choose
 * the text.
 */
package com.gq.jsph.mobile.doctor.component.net.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.JsonSyntaxException;
import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.ui.BaseApplication;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;

/**
 * Maps HTTP status codes and exceptions to error messages.
 */
public final class HttpErrorMapper {
	
	/**
	 * Keyed by exact runtime class, because the lookup uses getClass(); a subclass of a listed
	 * exception does not get its parent's text, and the RuntimeException entry matches only a
	 * plain RuntimeException.
	 */
	private static final Map<Class<?>, String> messageByException;
	
	/**
	 * get returns null for any code not listed, such as 200 or -1, which sends fillError on to the
	 * exception table.
	 */
	private static final SparseArray<String> messageByCode;
	
	private static final Context context;
	
	static {
		// This runs when the class is first used, so the application instance must already exist
		// by then; every message below stays in the language that was in force at that moment.
		context = BaseApplication.getInstance()
				.getApplicationContext();
		
		messageByException = new HashMap<Class<?>, String>();
		messageByException.put(URISyntaxException.class, 
				context.getString(R.string.error_malformed_uri));
		messageByException.put(JsonSyntaxException.class,
				context.getString(R.string.error_parse_response));
		messageByException.put(RuntimeException.class, 
				context.getString(R.string.error_system_busy));
		
		messageByException.put(SocketException.class, 
				context.getString(R.string.error_network_unavailable));
		messageByException.put(SocketTimeoutException.class, 
				context.getString(R.string.error_network_connect_timeout));
		messageByException.put(ConnectTimeoutException.class, 
				context.getString(R.string.error_server_conn_timeout));
		messageByException.put(HttpHostConnectException.class,
				context.getString(R.string.error_unable_connect_server));
		messageByException.put(IllegalStateException.class, 
				context.getString(R.string.error_request_timeout));
		
		messageByException.put(ClientProtocolException.class, 
				context.getString(R.string.error_unsupported_protocol));
		messageByException.put(MalformedURLException.class, 
				context.getString(R.string.error_malformed_uri));
		messageByException.put(UnknownHostException.class, 
				context.getString(R.string.error_unknown_host));
		messageByException.put(UnknownServiceException.class,
				context.getString(R.string.error_malformed_uri));
		
		messageByException.put(JSONException.class, 
				context.getString(R.string.error_server_responde_incorrect));
		messageByException.put(NoHttpResponseException.class, 
				context.getString(R.string.error_server_not_responde));
		
		// An Error class can be a key too; this is the only entry whose text is a literal and not
		// a string resource.
		messageByException.put(OutOfMemoryError.class, "内存溢出");
		
		
		messageByCode = new SparseArray<String>();
		messageByCode.put(HttpURLConnection.HTTP_BAD_REQUEST, 
				context.getString(R.string.error_http_bad_request));
		messageByCode.put(HttpURLConnection.HTTP_FORBIDDEN, 
				context.getString(R.string.error_permission_denied));
		messageByCode.put(HttpURLConnection.HTTP_NOT_FOUND,
				context.getString(R.string.error_resource_not_found));
		messageByCode.put(HttpURLConnection.HTTP_PROXY_AUTH,
				context.getString(R.string.error_authorize_required));
		messageByCode.put(HttpURLConnection.HTTP_INTERNAL_ERROR, 
				context.getString(R.string.server_internal_error));
		messageByCode.put(HttpURLConnection.HTTP_GATEWAY_TIMEOUT,
				context.getString(R.string.error_bad_gateway));
	}
	
	/**
	 * fillError sets only code and message here; success and throwable are left for the caller to
	 * set.
	 */
	public static final class ErrorInfo {
		public boolean success;
		
		private int code;
		private String message;
		private Throwable throwable;
		
		public final int getCode() {
			return code;
		}
		
		public final String getMessage() {
			return message;
		}
		
		public final void setThrowable(Throwable throwable) {
			this.throwable = throwable;
		}
		
		public final Throwable getThrowable() {
			return throwable;
		}
				
		/**
		 * Puts the holder back to its unfilled state so that one instance can be reused from
		 * request to request.
		 */
		public final void reset() {
			this.success = false;
			this.code = 0;
			this.message = "";
			this.throwable = null;
		}
	}

	/**
	 * Code -1 has no entry in the status table, so the text comes from the exception's class or
	 * else the generic string. For example, a SocketTimeoutException gives code -1 with the
	 * connect-timeout text.
	 */
	public static final void reportError(Throwable throwable, ErrorInfo errorInfo) {
		fillError(-1, "", throwable, errorInfo);
	}
	
	public static final void fillError(int code, String message, Throwable throwable, ErrorInfo errorInfo) {
		// Example: fillError(404, "x", e, info) gives the not-found text whatever e is;
		// fillError(200, "x", null, info) finds nothing in either table and stores "x".
		String errorMessage = messageByCode.get(code);
		
		if (TextUtils.isEmpty(errorMessage) && throwable != null) {
			errorMessage = messageByException.get(throwable.getClass());
		}
		
		if (TextUtils.isEmpty(errorMessage)) {
			if (TextUtils.isEmpty(message)) {
				errorMessage = context.getString(R.string.error_temporarily_no_data);
			}
			else {
				errorMessage = message;
			}
		}

		// The code is stored as given, even when the message came from the exception or from the
		// fallback.
		errorInfo.code = code;
		errorInfo.message = errorMessage;
	}
	
}
