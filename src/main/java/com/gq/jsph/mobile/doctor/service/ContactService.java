/*
 * Static facade over the doctor app's contact data, with one shared ContactSyncWorker and
 * ContactDataStore for every caller. The page and list loads run the store query on a five-thread
 * pool and post the callback to the main looper through mainHandler. Sync and upload instead block
 * the calling thread and fetch pages one at a time: each request is started on the main thread,
 * the caller waits on a latch, and the result is saved to the store. Long values are read and
 * written through a PreferenceHelper that is built from the application context when the class is
 * first loaded.
 */
package com.gq.jsph.mobile.doctor.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.gq.jsph.mobile.doctor.bean.contact.ContactEmployee;
import com.gq.jsph.mobile.doctor.bean.contact.ContactOrganization;
import com.gq.jsph.mobile.doctor.component.net.action.contact.EmployeeListAction;
import com.gq.jsph.mobile.doctor.component.net.action.contact.OrgListAction;
import com.gq.jsph.mobile.doctor.component.net.http.HttpErrorMapper;
import com.gq.jsph.mobile.doctor.component.net.http.HttpErrorMapper.ErrorInfo;
import com.gq.jsph.mobile.doctor.component.net.http.RequestTask;
import com.gq.jsph.mobile.doctor.component.net.http.SimpleListener;
import com.gq.jsph.mobile.doctor.ui.BaseApplication;
import com.gq.jsph.mobile.doctor.utils.PreferenceHelper;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ConnectTimeoutException;

public final class ContactService {
	
	/**
	 * Shared by loadContactPage and loadContacts, so at most five store queries run at once and
	 * any more wait in the pool's queue.
	 */
	private static ExecutorService executor;
	static
	{
		executor = Executors.newFixedThreadPool(5);
	}
	
	/**
	 * provide data operation.
	 */
	static ContactSyncWorker worker;
	static
	{
		worker = new ContactSyncWorker(new ContactDataStore());
	}
	private static PreferenceHelper cache;
	static
	{
		// Needs BaseApplication to exist before this class is first touched, since the context is
		// read during static initialization.
		cache = new PreferenceHelper(BaseApplication.getInstance().getApplicationContext());
	}
	
	/**
	 * The only route back to the UI thread, used both for callbacks and to start network requests
	 * that the sync loops then wait on.
	 */
	static final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	public static final long getLong(String key){
		
		return cache.getLong(key);
	}
	
	public static final void putLong(String key, long value){
		
		cache.putLong(key, value);
	}
	
	/**
	 * Hands an existing SQLite database to the store so it can import its contacts.
	 */
	public static final void initDatabase(final SQLiteDatabase database){
		worker.initDatabase(database);
	}

	/**
	 * Page numbers are 1-based and the page size is fixed at 200; the callback always runs on the
	 * main thread.
	 */
	public static final void loadContactPage(Context context, final int page, 
			final Map<String, String> valuePack, final ContactPageCallback callback){
		
		executor.execute(new Runnable(){
			@Override
			public void run() {
				final ResultHolder<ContactEmployee> holder = new ResultHolder<ContactEmployee>();
				try
				{
					// Any exception, from the store or elsewhere, is turned into an error code and
					// message rather than escaping the pool thread.
					worker.loadPage(page, 200, valuePack, holder);
				}
				catch(Exception e)
				{
					// a serious error.
					holder.success = false;
					// mapping error. 
					ErrorInfo info = new ErrorInfo();
					HttpErrorMapper.reportError(e, info);
					holder.errorCode = info.getCode();
					holder.errorMessage = info.getMessage();
				}
				// If the store returned an empty page, success is still true but page stays 0 and
				// data stays null, so onLoaded receives (0, null).
				mainHandler.post(new Runnable(){
					@Override
					public void run() {
						if(holder.success){
							callback.onLoaded(holder.page, holder.data);
						}else{
							callback.onError(holder.errorMessage);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Same pattern as loadContactPage, but for organizations and without paging.
	 */
	public static final void loadContacts(Context context, final Map<String, String> valuePack, 
			final ContactListCallback callback){

		executor.execute(new Runnable(){
			@Override
			public void run() {
				final ResultHolder<ContactOrganization> holder = new ResultHolder<ContactOrganization>();
				try
				{
					worker.queryContacts(valuePack, holder);
				}
				catch(Exception e)
				{
					// a serious error.
					holder.success = false;
					// mapping error. 
					ErrorInfo info = new ErrorInfo();
					HttpErrorMapper.reportError(e, info);
					holder.errorCode = info.getCode();
					holder.errorMessage = info.getMessage();
				}
				mainHandler.post(new Runnable(){
					@Override
					public void run() {
						if(holder.success){
							callback.onLoaded(holder.data);
						}else{
							callback.onError(holder.errorMessage);
						}
					}
				});
			}
		});
	}

	/**
	 * Blocks until every employee page is fetched or one page fails three times in a row, so it
	 * must not be called on the main thread.
	 */
	public static final void syncContacts(Context context, ErrorInfo error){
		
		worker.syncContacts(context, error);
	}
	
	/**
	 * Blocks like syncContacts, and for the same reason must not be called on the main thread.
	 */
	public static final void uploadContacts(Context context, ErrorInfo error){
		
		worker.uploadContacts(context, error);
	}
	
	/**
	 * Mutable result passed between a worker thread and the main-thread listener. The latch's
	 * countDown/await pair makes the listener's writes visible to the waiting thread.
	 */
	static final class ResultHolder<T>
	{
		boolean success;
		int errorCode;
		String errorMessage;
		int page;
		int pageSize;
		int totalPages;
		List<T> data;
	}
	
	public interface ContactPageCallback
	{
		void onLoaded(int page, List<ContactEmployee> list);
		
		void onError(String errorMessage);
	}
	
	public interface ContactListCallback
	{
		void onLoaded(List<ContactOrganization> list);
		
		void onError(String errorMessage);
	}
	
	/**
	 * Does the actual store queries and the paged network fetch loops; the constructor is private,
	 * so only this class's static initializer creates one.
	 */
	static final class ContactSyncWorker
	{
		private final ContactDataStore dao;
		
		private ContactSyncWorker(ContactDataStore dao){
			this.dao = dao;
		}
		
		final void loadPage(final int page, final int pageSize, Map<String, String> valuePack, 
				final ResultHolder<ContactEmployee> holder){
			// Converts the 1-based page to a 0-based index for the store: page 1 becomes index 0.
			List<ContactEmployee> list = dao.loadEmpContactsByPage(valuePack, page - 1, pageSize);
			holder.success = true;
			if(holder != null 
					&& list != null && !list.isEmpty()){
				holder.page = page;
				long count = dao.countEmpContacts();
				// Rounds the page count up: a count of 401 with pageSize 200 gives 401 / 200 + 1 =
				// 3 pages, and a count of 400 gives exactly 2.
				holder.totalPages = (int) (count % pageSize == 0 ? count / pageSize : (count / pageSize + 1));
				holder.pageSize = pageSize;
				holder.data = list;
			}
		}
		
		/**
		 * A null list leaves data unset, so the callback receives null; an empty list is passed
		 * through as is.
		 */
		final void queryContacts(Map<String, String> valuePack, 
				final ResultHolder<ContactOrganization> h){
			List<ContactOrganization> list = dao.loadOrgContactsByParam(valuePack);
			h.success = true;
			if(h != null 
					&& list != null){
				h.data = list;
			}
		}
		
		final void syncContacts(final Context ctx, final ErrorInfo errorInfo){
			final int maxErrorCount = 3;
			final ResultHolder<ContactEmployee> holder = new ResultHolder<ContactEmployee>();
			// initialize page index.
			holder.page = 1;
			// initialize max page count. 
			// it will be correct in a loop. 
			int totalPages = 1;
			// current error count
			int errorCount = 0;
			// totalPages starts at 1 and is replaced by the server's count after each successful
			// page, so the loop learns how far to go as it runs.
			for(int i = 1; i <= totalPages && errorCount < maxErrorCount; ){
				// reset error object.
				errorInfo.reset();
				// The page in hand, so a failure below counts against it.
				holder.page = i;
				
				try
				{
					// A new latch for each page; the pool thread waits on it until the listener
					// reports a result or an error.
					final CountDownLatch latch = new CountDownLatch(1);
					final EmployeeListAction action = new EmployeeListAction(i);
					action.setPage(i);
					action.resetPageSize();
					// UI action
					mainHandler.post(new Runnable(){
						@Override
						public void run() {
							// RequestTask is created and executed on the main thread because the
							// work is posted through mainHandler.
							RequestTask<Void, Void, ContactEmployee> task = new RequestTask<Void, Void, ContactEmployee>(ctx, action);
							task.setFormat(RequestTask.ResponseFormat.JSON);
							task.setListener(new SimpleListener<ContactEmployee>(){
								@Override
								public void onPage(int page, int pageSize, int totalPages,
										List<ContactEmployee> data) {
									// Both callbacks are routed through one method so that either
									// kind of delivery fills the holder and releases the latch.
									onResultsAppended(page, pageSize, totalPages, data);
								}
								@Override
								public void onResultsAppended(int page, int pageSize, int totalPages,
										List<ContactEmployee> data) {
									if(data != null && holder != null){
										// The action's shared emptyList is compared by identity,
										// and a page that comes back as that list counts as a
										// failure.
										if(data != EmployeeListAction.emptyList){
											holder.success = true;
											holder.page = page;
											holder.totalPages = totalPages;
											holder.pageSize = pageSize;
											holder.data = data;
										}else{
											holder.success = false;
										}
									}
									// notify current work complete.
									latch.countDown();
								}
								@Override
								public void onError(String errorMessage) {
									if(holder != null){
										holder.success = false;
										holder.errorMessage = errorMessage;
									}
									// notify current work complete.
									latch.countDown();
								}
							});
							action.setRequestHandle(task);
							action.execute();
						}
					});
					// wait for finish.
					try 
					{
						// If interrupted, the stack trace is printed and the code goes on to read
						// the holder, which may still hold the values of an earlier page.
						latch.await();
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					// store result.
					if(holder.success == true 
							&& holder.data != null){
						// Old employees are cleared only after page 1 arrives. A failure on page 1
						// keeps the old data, while a failure on a later page leaves only the
						// pages fetched so far.
						if(holder.page == 1){
							dao.clearEmpContacts();
						}
						dao.saveEmpContacts(holder.data);
					}
				}
				catch(RuntimeException e)
				{
					// decide holder
					holder.success = false;
					// decide error
					errorInfo.success = false;
					errorInfo.setThrowable(e);
					HttpErrorMapper.reportError(e, errorInfo);
					holder.errorCode = errorInfo.getCode();
					holder.errorMessage = errorInfo.getMessage();
				}
				// decide i
				if(holder.success == true){
					errorInfo.success = true;
					// Advances from the page number the server reported, not from i, and resets
					// the failure streak so only consecutive failures count.
					i = holder.page + 1;
					totalPages = holder.totalPages;
					// clear error count
					errorCount = 0;
				}else{
					// decide errorCount
					if(i == holder.page){
						// The holder is set to page i at the top of the loop and is not changed on
						// failure, so this normally counts each failed try. Three failures on one
						// page end the sync.
						errorCount++;
					}
					if(errorCount >= maxErrorCount){
						break;
					}
					// need 10 s to sleep.
					if(errorInfo.getThrowable() instanceof SocketException 
							|| errorInfo.getThrowable() instanceof SocketTimeoutException 
							|| errorInfo.getThrowable() instanceof ConnectTimeoutException){
						// Waits 10 seconds before retrying only when the recorded throwable is a
						// socket error or a connect or read timeout; other failures retry at once.
						try {
							TimeUnit.MILLISECONDS.sleep(10 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		final void uploadContacts(final Context ctx, final ErrorInfo errorInfo){
			// clear current data
			dao.clearOrgContacts();
			// Organizations are cleared before any request is made, so if the first page fails the
			// table is left empty.
			final int maxErrorCount = 3;
			final ResultHolder<ContactOrganization> holder = new ResultHolder<ContactOrganization>();
			// initialize page index.
			holder.page = 1;
			// initialize max page count. 
			// it will be correct in a loop. 
			int totalPages = 1;
			// current error count
			int errorCount = 0;
			for(int i = 1; i <= totalPages && errorCount < maxErrorCount; ){
				// reset error object.
				errorInfo.reset();
				// The page in hand, so a failure below counts against it.
				holder.page = i;
				try
				{
					final CountDownLatch latch = new CountDownLatch(1);
					final OrgListAction action = new OrgListAction(i);
					action.setPage(i);
					action.resetPageSize();
					// UI action
					mainHandler.post(new Runnable(){
						@Override
						public void run() {
							RequestTask<Void, Void, ContactOrganization> task = new RequestTask<Void, Void, ContactOrganization>(ctx, action);
							// Organization pages are requested as JSON, like the employee pages.
							task.setFormat(RequestTask.ResponseFormat.JSON);
							task.setListener(new SimpleListener<ContactOrganization>(){
								@Override
								public void onPage(int page, int pageSize, int totalPages,
										List<ContactOrganization> data) {
									onResultsAppended(page, pageSize, totalPages, data);
								}
								@Override
								public void onResultsAppended(int page, int pageSize, int totalPages,
										List<ContactOrganization> data) {
									if(data != null && holder != null){
										if(data != OrgListAction.emptyList){
											holder.success = true;
											holder.page = page;
											holder.totalPages = totalPages;
											holder.pageSize = pageSize;
											holder.data = data;
										}else{
											holder.success = false;
										}
									}
									// notify current work complete.
									latch.countDown();
								}
								@Override
								public void onError(String errorMessage) {
									if(holder != null){
										holder.success = false;
										holder.errorMessage = errorMessage;
									}
									// notify current work complete.
									latch.countDown();
								}});
							action.setRequestHandle(task);
							action.execute();
						}
					});
					// wait for finish.
					try 
					{
						latch.await();
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					// store result.
					if(holder.success == true 
							&& holder.data != null){
						// Each successful page is added to what is already stored, with no
						// clearing on page 1 as in the employee sync.
						dao.saveOrgContacts(holder.data);
					}
				}
				catch(RuntimeException  e)
				{
					// decide holder
					holder.success = false;
					// decide error
					errorInfo.setThrowable(e);
					// The mapped code and message go into both errorInfo and the holder; errorInfo
					// holds the state of the last page tried when the method returns.
					HttpErrorMapper.reportError(e, errorInfo);
					holder.errorCode = errorInfo.getCode();
					holder.errorMessage = errorInfo.getMessage();
				}
				// decide i
				if(holder.success == true){
					errorInfo.success = true;
					i = holder.page + 1;
					totalPages = holder.totalPages;
					// clear error count
					errorCount = 0;
				}else{
					// decide errorCount
					if(i == holder.page){
						errorCount++;
					}
					if(errorCount >= maxErrorCount){
						break;
					}
					// need 10 s to sleep.
					if(errorInfo.getThrowable() instanceof SocketException 
							|| errorInfo.getThrowable() instanceof SocketTimeoutException 
							|| errorInfo.getThrowable() instanceof ConnectTimeoutException){
						try {
							TimeUnit.MILLISECONDS.sleep(10 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		/**
		 * Runs the import on the calling thread, with no pool and no callback.
		 */
		final void initDatabase(SQLiteDatabase source){
			dao.importFromDatabase(source);
		}
	}

}
