/*
 * Runs an HTTP request for an AbstractHttpRequest through one shared AsyncHttpClient and turns the
 * reply into ResultListener callbacks. startRequest gives each call a fresh transaction id and
 * latch, doInBackground starts the GET or POST on the handler thread and then blocks on that latch
 * with a timeout. TransactionResponseHandler releases the latch and forwards only replies of the
 * current, uncancelled transaction to the handler chosen by ResponseFormat. The JSON and XML
 * handlers parse on the shared pool, hold the task by weak reference, and post PageRunnable,
 * ResultRunnable or ErrorRunnable back to the task's Handler. On timeout the transaction is
 * dropped, so a late reply is ignored, and a timeout error is posted.
 */
package com.gq.jsph.mobile.doctor.component.net.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.internal.bind.ModifiedReflectiveTypeAdapterFactory;
import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.utils.IntentUtils;
import com.gq.jsph.mobile.doctor.utils.reflection.FieldAccessor;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;
import com.thoughtworks.xstream.XStreamException;

import java.io.UnsupportedEncodingException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestTask<Param, Progress, T> extends
		AsyncTask<Param, Progress, T> {
	private static final String TAG = RequestTask.class.getName();
	/**
	 * Chooses how a successful reply is parsed: COLLECTION yields a page through onPage, SINGLE
	 * yields one object through ResultRunnable.
	 */
	public static enum ResultType {
		COLLECTION, SINGLE
	}

	/**
	 * Matches from "rows": [ up to a ] that is followed either by the final closing brace or by a
	 * comma and the next quoted key. The greedy .* with (?s) runs to the last such ], and the
	 * depth scan in onSuccess then trims it to the balanced array.
	 */
	private static final Pattern ROWS_PATTERN = Pattern.compile(
			"(?s)(?i)\"rows\"\\s*:\\s*\\[.*\\](?=(?:\\s*\\}\\s*$)|(?:\\s*,\\s*\"))");
	/**
	 * Picks a double quote that is not preceded by a colon (with or without a quote before it) or
	 * a backslash, and not followed by something shaped like the next key or a closing brace;
	 * SINGLE parsing escapes each match.
	 */
	private static final Pattern QUOTE_PATTERN = Pattern
			.compile("(?<!(?:\"?:|\\\\))\"(?!\\s*,?(?:(?:\\s*\"?[^\"]+\"?:)|\\s*\\}))");
	/**
	 * Picks a quote that opens an attribute value after word= or closes one before word= or >; for
	 * example <a href="x"> becomes <a href=\"x\"> once SINGLE parsing escapes the matches.
	 */
	private static final Pattern ESCAPE_PATTERN = Pattern
			.compile("(?:(?:(?<=(?:\\w=))\"(?=\\w+)))|(?:(?:(?<=(?:\\w))\"(?=\\s?\\w+=|\\>)))");
	/**
	 * One Matcher is shared by all threads, and a Matcher keeps state. Every use must hold its
	 * monitor, as onSuccess does.
	 */
	private static final Matcher ROWS_MATCHER = ROWS_PATTERN.matcher("");
	/**
	 * Shared by every task: it runs doInBackground, replaces the HTTP client's pool in the static
	 * block, and runs all JSON and XML parsing.
	 */
	private static final ExecutorService THREAD_POOL = Executors
			.newCachedThreadPool();
	/**
	 * One client for all tasks; its timeouts and pool are set once in the static block below.
	 */
	private static AsyncHttpClient CLIENT = new AsyncHttpClient();

	/**
	 * Format-specific reply handling; TransactionResponseHandler calls it only for the current
	 * transaction, after releasing the waiting latch.
	 */
	private interface ResponseHandler {
		<T> void onSuccess(final int statusCode, final Header[] headers,
				final String responseString);

		<T> void onFailure(final int statusCode, final Header[] headers,
				final String responseString, final Throwable throwable);
	}

	static {
		// Reaches the client's inner DefaultHttpClient by reflection and sets 5000 ms for the
		// connection manager and for connecting.
		try {
			HttpParams params = FieldAccessor
					.findField("httpClient", AsyncHttpClient.class, DefaultHttpClient.class)
					.get(CLIENT).getParams();
			ConnManagerParams.setTimeout(params, 5000L);
			HttpConnectionParams.setConnectionTimeout(params, 5000);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		// Runs after the block above, so the connection manager timeout ends at 10000 ms; the
		// socket read timeout of 10000 ms stays under the 12750 ms wait in doInBackground.
		try {
			HttpParams params = FieldAccessor.findField("httpClient",AsyncHttpClient.class, DefaultHttpClient.class).get(CLIENT).getParams();
			ConnManagerParams.setTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		// Installs THREAD_POOL in the client before stopping its old pool with shutdownNow; if the
		// field is not found the client keeps its own pool. The cast holds because
		// Executors.newCachedThreadPool returns a ThreadPoolExecutor.
		try {
			ThreadPoolExecutor executor = FieldAccessor
					.findField("threadPool", AsyncHttpClient.class,ThreadPoolExecutor.class).get(CLIENT);
			CLIENT.setThreadPool((ThreadPoolExecutor) THREAD_POOL);
			executor.shutdownNow();
		} catch (NoSuchFieldException e) {
			// ignore
		}
	}

	/**
	 * May be null; each post to the handler checks it first, so a reply with no listener is still
	 * parsed and then dropped.
	 */
	com.gq.jsph.mobile.doctor.component.net.http.RequestTask.ResultListener<T> listener;
	private final Context context;
	private final AbstractHttpRequest<T> request;
	/**
	 * Set on the handler thread when the call starts; startRequest and the timeout cancel it, and
	 * isActive rejects replies once it is cancelled.
	 */
	private RequestHandle handle;
	/**
	 * The constructor builds the handler for this default; setFormat replaces both.
	 */
	private ResponseFormat format = ResponseFormat.XML;
	private ResultType resultType = ResultType.COLLECTION;
	private ResponseHandler responseHandler;
	/**
	 * Placeholder until startRequest stores a fresh UUID; a timeout puts the placeholder back, so
	 * that transaction's reply no longer matches in isActive.
	 */
	private String transactionId = "invalid_transaction_id";
	/**
	 * One latch of count 1 per transaction id; whichever comes first, the reply or the timeout,
	 * removes and releases it, so the other finds nothing.
	 */
	private Map<String, CountDownLatch> latches = new ConcurrentHashMap<String, CountDownLatch>();
	/**
	 * Built with no Looper argument, so it belongs to the thread that constructs the task; the
	 * HTTP call is started there and every listener callback runs there.
	 */
	private Handler handler = new Handler();

	public RequestTask(Context ctx, AbstractHttpRequest<T> request) {
		this.context = ctx;
		this.request = request;
		this.responseHandler = this.format.createHandler(this);
	}

	public final void setListener(
			com.gq.jsph.mobile.doctor.component.net.http.RequestTask.ResultListener<T> listener) {
		this.listener = listener;
	}

	public final void setFormat(ResponseFormat format) {
		this.format = format;
		this.responseHandler = format.createHandler(this);
	}

	/**
	 * Cancels the previous call, then registers the new id and latch before the task executes,
	 * because doInBackground looks the latch up under the current id.
	 */
	public final void startRequest() {
		if (this.handle != null) {
			this.handle.cancel(true);
		}
		this.transactionId = UUID.randomUUID().toString();
		this.latches.put(this.transactionId, new CountDownLatch(1));

		// 将线程池设置为自定义的线程池
		try {
			// Calls executeOnExecutor by reflection so the task runs on THREAD_POOL; where that
			// method is absent, execute uses AsyncTask's default executor.
			FieldAccessor.findMethod("executeOnExecutor", AsyncTask.class,
					new Class[] { Executor.class, Object[].class }).invoke(this,
					new Object[] { THREAD_POOL, null });
		} catch (NoSuchMethodException e) {
			execute((Param[]) null);
		}

	}

	/**
	 * Always returns null; results reach the listener only through posts to the handler.
	 */
	@Override
	protected T doInBackground(Param... params) {
		// The call is started on the handler thread while this thread waits below. An empty body
		// from makeRequestParams means GET; otherwise the body is POSTed encoded as GBK.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (TextUtils.isEmpty(request.makeRequestParams())) {
						handle = CLIENT.get(
								context,
								IntentUtils.toAbsoluteUrl(request.getRequestUri()),
								new com.gq.jsph.mobile.doctor.component.net.http.RequestTask.TransactionResponseHandler(
										transactionId));
					} else {
						handle = CLIENT.post(
								context,
								IntentUtils.toAbsoluteUrl(request.getRequestUri()),
								new StringEntity(request.makeRequestParams(),
										"GBK"), "application/x-json;chatset=\"GBK\"",
								new com.gq.jsph.mobile.doctor.component.net.http.RequestTask.TransactionResponseHandler(
										transactionId));
					}
					Log.i(TAG, "http url : " + IntentUtils.toAbsoluteUrl(request.getRequestUri()));
					Log.i(TAG, "http post data: " + request.makeRequestParams());
				} catch (UnsupportedEncodingException e) {
					;
				}
			}
		});
		// Waits up to 12750 ms for a reply to release the latch; if the latch is already gone, or
		// the wait is interrupted, no timeout is reported.
		CountDownLatch latch = this.latches.get(this.transactionId);
		boolean timeout = false;
		try {
			if (latch != null) {
				timeout = !latch.await(12750L, TimeUnit.MILLISECONDS);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Forget the transaction so a late reply fails isActive, cancel the call, release the
		// latch, then report the timeout string on the handler thread.
		if (timeout) {
			latch = this.latches.remove(this.transactionId);
			this.transactionId = "invalid_transaction_id";
			if (this.handle != null) {
				this.handle.cancel(true);
			}
			if (latch != null) {
				latch.countDown();
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onError(context.getString(R.string.error_request_timeout));
					}
				}
			});
		}

		return null;
	}

	/**
	 * Both callbacks run on the task's Handler thread; a null list in onPage means the reply had
	 * no rows array.
	 */
	public static interface ResultListener<T> {
		public void onPage(int currentPage, int records, int totalPage,List<T> result);

		public void onError(String errorMessage);
	}

	/**
	 * Picks the ResponseHandler built for a task: JSON gives JsonResponseHandler, XML gives
	 * XmlResponseHandler.
	 */
	public static enum ResponseFormat {
		JSON {
			@Override
			<Param, Progress, T> ResponseHandler createHandler(
					com.gq.jsph.mobile.doctor.component.net.http.RequestTask<Param, Progress, T> task) {
				return new JsonResponseHandler<Param, Progress, T>(task);
			}
		},

		XML {
			@Override
			<Param, Progress, T> ResponseHandler createHandler(
					com.gq.jsph.mobile.doctor.component.net.http.RequestTask<Param, Progress, T> task) {
				return new XmlResponseHandler<Param, Progress, T>(task);
			}
		};

		abstract <Param, Progress, T> ResponseHandler createHandler(
				com.gq.jsph.mobile.doctor.component.net.http.RequestTask<Param, Progress, T> task);
	}

	/**
	 * Keeps the transaction id that was current when the call started; each callback checks
	 * isActive, then removes and releases that latch before forwarding to responseHandler.
	 */
	private final class TransactionResponseHandler extends
			TextHttpResponseHandler {

		private TransactionResponseHandler(String transactionId) {
			this.transactionId = transactionId;
		}

		private String transactionId;

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
				if (isActive()) {
					CountDownLatch latch = latches.remove(this.transactionId);
					if (latch != null) {
						latch.countDown();
					}
					responseHandler.onFailure(statusCode, headers, responseString,
							throwable);
				}
		}

		@Override
		public void onFailure(String responseString, Throwable error) {
			if (isActive()) {
				CountDownLatch latch = latches.remove(this.transactionId);
				if (latch != null) {
					latch.countDown();
				}
				responseHandler.onFailure(-1, null, responseString, error);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			Log.i(RequestTask.class.getName(), "http respose:" + responseString);
			if (isActive()) {
				CountDownLatch latch = latches.remove(this.transactionId);
				if (latch != null) {
					latch.countDown();
				}
				responseHandler.onSuccess(statusCode, headers, responseString);
			}
		}

		// 只处理当前仍有效的请求的响应
		private boolean isActive() {
			// True only while the call is uncancelled and its id still equals the task's current
			// id; a newer startRequest or a timeout changes that id.
			return handle != null && !handle.isCancelled()
					&& this.transactionId.equals(RequestTask.this.transactionId);
		}
	}

	/**
	 * Page data gathered while parsing a collection; the numbers stay 0 when the reply has no rows
	 * array, and records stays 0 without a Records key.
	 */
	public static final class PageInfo<T> {
		private String rawJson;
		public List<T> list;
		public int page;
		public int total;
		public int records;
	}

	/**
	 * Holds the task only weakly, so once the task is collected its reply is neither parsed nor
	 * reported; both callbacks move their work onto THREAD_POOL.
	 */
	private static final class JsonResponseHandler<Param, Progress, T>
			implements ResponseHandler {
		private Reference<com.gq.jsph.mobile.doctor.component.net.http.RequestTask<Param, Progress, T>> taskRef;
		private Gson gson;

		private JsonResponseHandler(
				com.gq.jsph.mobile.doctor.component.net.http.RequestTask<Param, Progress, T> task) {
			this.taskRef = new WeakReference<com.gq.jsph.mobile.doctor.component.net.http.RequestTask<Param, Progress, T>>(
					task);
		}

		@Override
		public final void onFailure(final int statusCode,
				final Header[] headers, final String responseString,
				final Throwable throwable) {
			THREAD_POOL.execute(new Runnable() {
				@Override
				public void run() {
					com.gq.jsph.mobile.doctor.component.net.http.RequestTask<Param, Progress, T> task = JsonResponseHandler.this.taskRef
							.get();
					if (task == null) {
						return;
					}
					// HttpErrorMapper derives a code and message from the status, body and
					// throwable.
					HttpErrorMapper.ErrorInfo err = new HttpErrorMapper.ErrorInfo();
					HttpErrorMapper.fillError(statusCode, responseString,
							throwable, err);
					if (task.listener != null) {
						task.handler
								.post(new ErrorRunnable(task, err.getCode(), err
										.getMessage()));
					}
				}
			});
		}

		//将返回结果分析出总页数、总记录数、当前页数和数据
		@Override
		public final void onSuccess(final int statusCode,
				final Header[] headers, final String responseString) {
			THREAD_POOL.execute(new Runnable() {

				@Override
				public void run() {
					com.gq.jsph.mobile.doctor.component.net.http.RequestTask<Param, Progress, T> task = JsonResponseHandler.this.taskRef
							.get();
					// Clears the thread-bound parser before leaving, as the finally below does on
					// every other path.
					if (task == null) {
						ModifiedReflectiveTypeAdapterFactory
								.clearThreadBoundFieldParser();
						return;
					}
					try {
						// A request that is not a GsonRequest throws ClassCastException, which the
						// RuntimeException catch reports as a parse error.
						GsonRequest<?> request = (GsonRequest<?>)task.request;
						// A rejected reply goes through onFailure with no throwable, so
						// HttpErrorMapper builds the message; the finally still runs on this
						// return.
						if (!request.isResultSuccess(statusCode,responseString, headers)) {
							onFailure(statusCode, headers, responseString,
									null);
							return;
						}
						// Pool threads are reused, so the parser bound here for this reply is
						// always cleared in the finally.
						ModifiedReflectiveTypeAdapterFactory
								.setThreadBoundFieldParser(GsonRequest
										.createFieldParser());
						switch (task.resultType) {
						case COLLECTION://列表
							int rawBeginOffset;
							int rawEndOffset;
							String rawJson;
							PageInfo<T> pageInfo = new PageInfo<T>();
							String responseStr = responseString;
							// The shared matcher is locked only while it is reset and read;
							// offsets and text are copied out before the lock is released.
							synchronized (ROWS_MATCHER) {
								ROWS_MATCHER.reset(responseStr);
								if (ROWS_MATCHER.find()) {
									rawBeginOffset = ROWS_MATCHER.start();
									rawEndOffset = ROWS_MATCHER.end();
									rawJson = ROWS_MATCHER.group();
								} else {
									rawBeginOffset = 0;
									rawEndOffset = 0;
									rawJson = "";
								}
							}
							// Example: {"Page":1,"Total":3,"rows":[{"a":[1]}],"Records":5}. The
							// match is "rows":[{"a":[1]}], the bracket scan keeps [{"a":[1]}], and
							// cutting it out leaves {"Page":1,"Total":3,,"Records":5}, which the
							// comma cleanup turns into {"Page":1,"Total":3,"Records":5}.
							if (!TextUtils.isEmpty(rawJson)) {
								rawJson = new StringBuilder(rawJson).append(" ")
										.toString();
								int beginIndex = rawJson.indexOf("[");
								if (beginIndex >= 0) {
									// Counts brackets from the first [ until the depth is back to
									// 0, leaving currentIndex one past the closing ]; an unmatched
									// [ throws.
									int stackDepth = 1;
									int length = rawJson.length();
									int currentIndex = beginIndex + 1;
									while ((currentIndex < length) && (stackDepth != 0)) {
										char current = rawJson.charAt(currentIndex);
										if (current == '[') {
											stackDepth++;
										} else if (current == ']') {
											stackDepth--;
										}
										currentIndex++;
									}
									if (stackDepth != 0)
										throw new JsonParseException(rawJson);
									rawJson = rawJson.substring(beginIndex, currentIndex);
									// The cut ends at the array's closing bracket, not at the end of the
									// greedy match, so keys after the array stay in the remainder.
									rawEndOffset = rawBeginOffset + currentIndex;
									// The rest of the object is cleaned so JSONObject accepts it:
									// drop any other rows key, merge the doubled comma, and remove
									// a comma left against the opening or closing brace.
									String restJson = responseStr.substring(0,rawBeginOffset).concat(responseStr
													.substring(rawEndOffset));
									restJson = restJson.replaceAll("(?i)\"rows\":", "");
									restJson = restJson.replaceAll("\\s*,\\s*,\\s*",",");
									restJson = restJson.replaceAll("^\\s*\\{\\s*,","\\{");
									restJson = restJson.replaceAll(",\\s*\\}\\s*$", "\\}");
									// Page and Total are required, and a missing one is rethrown
									// as JsonParseException; Records or RECORDS is optional.
									try {
										JSONObject jsonObject = new JSONObject(restJson);
										pageInfo.page = jsonObject.getInt("Page");
										pageInfo.total = jsonObject.getInt("Total");
										if (jsonObject.has("Records")) {
											pageInfo.records = jsonObject.getInt("Records");
										} else if (jsonObject.has("RECORDS")) {
											pageInfo.records = jsonObject.getInt("RECORDS");
										}
									} catch (JSONException e) {
										throw new JsonParseException(restJson);
									}
									pageInfo.rawJson = rawJson;
								}
							}
							// With no rows array rawJson stays unset, so result is null and onPage
							// still fires with 0 for page, records and total.
							Type listType = request.complexResultType();
							List result = null;
							if (!TextUtils.isEmpty(pageInfo.rawJson)) {
								com.gq.jsph.mobile.doctor.component.net.http.RequestTask<Param, Progress, T> latestTask = taskRef.get();
								List defaultList = null;
								if (latestTask != null) {
									defaultList = latestTask.request.getDefaultList();
								}
								if (gson == null) {
									gson = new GsonBuilder().create();
								}
								result = (List) gson.fromJson(pageInfo.rawJson,listType);
							}
							if (task.listener != null) {
								task.handler.post(
										new PageRunnable(task, pageInfo.page,
												pageInfo.records, pageInfo.total,
												result));
							}
							break;
						case SINGLE://单个
							Type singleType = request.singleResultType();
							Object singleResult = null;
							if (!TextUtils.isEmpty(responseString)) {
								String escapedResponse = responseString;
								// Both patterns run before any parsing, so the request's
								// parseResult and Gson each see the escaped text.
								escapedResponse = QUOTE_PATTERN.matcher(escapedResponse)
										.replaceAll("\\\\\"");
								escapedResponse = ESCAPE_PATTERN.matcher(escapedResponse)
										.replaceAll("\\\\\"");
								// The request's own parseResult is tried first; Gson with
								// singleResultType is used only when that returns null.
								com.gq.jsph.mobile.doctor.component.net.http.RequestTask<Param, Progress, T> latestTask = taskRef.get();
								if (latestTask != null) {
									singleResult = latestTask.request.parseResult(escapedResponse);
								}
								if (singleResult == null) {
									if (gson == null) {
										gson = new GsonBuilder().create();
									}
									singleResult = gson.fromJson(escapedResponse,singleType);
								}
							}
							if (task.listener != null) {
								task.handler.post(new ResultRunnable(task, singleResult));
							}
							break;

						}
					} catch (JsonParseException e) {
						e.printStackTrace();
						if (task.listener != null) {
							task.handler
									.post(new ErrorRunnable(task, -1, "解析报文出错"));
						}
					} catch (RuntimeException e) {
						e.printStackTrace();
						if (task.listener != null) {
							task.handler
									.post(new ErrorRunnable(task, -1, "解析报文出错"));
						}
					} finally {
						ModifiedReflectiveTypeAdapterFactory
								.clearThreadBoundFieldParser();
					}
				}
			});
		}
	}

	/**
	 * Same weak task reference and pool as the JSON handler, but parsing is left to the
	 * XmlRequest.
	 */
	private static final class XmlResponseHandler<Param, Progress, T>
			implements ResponseHandler {
		private Reference<RequestTask<Param, Progress, T>> taskRef;

		private XmlResponseHandler(RequestTask<Param, Progress, T> task) {
			this.taskRef = new WeakReference<RequestTask<Param, Progress, T>>(task);
		}

		@Override
		public final void onFailure(final int statusCode,
				final Header[] headers, final String responseString,
				final Throwable throwable) {
			THREAD_POOL.execute(new Runnable() {
				@Override
				public void run() {
                    RequestTask<Param, Progress, T> task = taskRef.get();
					if (task == null) {
						return;
					}
					HttpErrorMapper.ErrorInfo err = new HttpErrorMapper.ErrorInfo();
					HttpErrorMapper.fillError(statusCode, responseString,
							throwable, err);
					if (task.listener != null) {
						task.handler
								.post(new ErrorRunnable(task, err.getCode(), err
										.getMessage()));
					}
				}
			});
		}

		@Override
		public final void onSuccess(final int statusCode,
				final Header[] headers, final String responseString) {
			THREAD_POOL.execute(new Runnable() {
				@Override
				public void run() {
                    RequestTask<Param, Progress, T> task = taskRef.get();
					if (task != null) {
						try {
                            XmlRequest request = (XmlRequest) task.request;
							// A rejected reply is read by the request's parseErrorMessage rather
							// than HttpErrorMapper, and its code and message are posted.
							if (!request.isResultSuccess(statusCode,responseString, headers)) {
                                RequestTask<Param, Progress, T> latestTask = taskRef.get();
								if (latestTask != null) {
									HttpErrorMapper.ErrorInfo err = new HttpErrorMapper.ErrorInfo();
									latestTask.request.parseErrorMessage(err,
											responseString);
									if (latestTask.listener != null) {
										latestTask.handler.post(new ErrorRunnable(latestTask,
												err.getCode(), err.getMessage()));
									}
								}
								return;
							}
							switch (task.resultType) {
							case COLLECTION:
								PageInfo<T> pageInfo = new PageInfo<T>();
								request.singleResultType();
								// The page numbers posted are the ones parseList leaves in
								// pageInfo, otherwise 0.
								List result = request.parseList(pageInfo, responseString);
								if (task.listener != null) {
									task.handler.post(new PageRunnable(task,
											pageInfo.page, pageInfo.records,
											pageInfo.total, result));
								}
								break;
							case SINGLE:
								request.singleResultType();
								Object singleResult = request.parseResult(responseString);
								if (task.listener != null) {
									task.handler.post(new ResultRunnable(task,singleResult));
								}
								break;
							}
						} catch (XStreamException e) {
							e.printStackTrace();
							if (task.listener != null) {
								task.handler.post(new ErrorRunnable(task, -1, "解析报文出错"));
							}
						} catch (RuntimeException e) {
							e.printStackTrace();
							if (task.listener != null) {
								task.handler.post(new ErrorRunnable(task, -1, "解析报文出错"));
							}
						}
					}
				}
			});
		}
	}
}
