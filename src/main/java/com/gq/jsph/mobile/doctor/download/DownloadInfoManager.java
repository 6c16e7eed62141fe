/*
 * Keeps process-wide download bookkeeping behind the single instance from getInstance: per-key
 * progress and status, running task handles, weakly held listeners and keyed callbacks. Download
 * code registers a TaskHandle with addTask, reports through the notify methods and setProgress,
 * and records status with setStatus. setStatus fans out onStatusChanged only to listeners of a
 * DownloadInfo stored earlier with cacheInfo. taskStates and infoCache are keyed by getKey
 * strings, while listeners and tasks are keyed by the DownloadInfo object, whose equality looks
 * only at appId. cancelTask joins these by cancelling the handle, zeroing progress and changing
 * status.
 */
package com.gq.jsph.mobile.doctor.download;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载信息管理器
 * @see DownloadInfoManager#getInstance()
 */
public final class DownloadInfoManager{
	
	/**
	 * 下载信息提供者
	 */
	public static interface Keyed{
		/**
		 * 获取此下载信息对象的KEY
		 * @return this info's key.
		 */
		public String getKey();
	}
	
	/** 下载任务句柄 */
	public static interface TaskHandle{
		/**
		 * 取消一个下载任务
		 */
		public void cancel();
		
		/**
		 * 获取下载信息
		 * @return download info of this task.
		 */
		public DownloadInfo getInfo();
	}
	
	/**
	 * 下载状态监听器
	 */
	public static interface DownloadListener{
		/**
		 * 开始监听状态变更
		 */
		public void onStarted();
		/**
		 * 停止监听状态变更
		 */
		public void onStopped();
		/**
		 * 下载进度改变
		 * @param progress 进度
		 */
		public void onProgress(int progress);
		/**
		 * 下载完成
		 * @param file 已下载的文件
		 */
		public void onCompleted(File file);
		
		/**
		 * 下载状态改变
		 */
		public void onStatusChanged();

	}
	
	/**
	 * 下载信息
	 */
	public static final class DownloadInfo implements Parcelable, Keyed{
		/** 应用唯一标识 */
		public String appId;
		/**存储文件*/
		public File file;
		/**应用名字*/
		public String title;
		/**文件名称*/
		public String fileName;
		/**文件总大小*/
		public long totalSize;
		
		/**下载地址*/
		private String downloadUrl;
		/**标记号*/
		private String tag;
		
		/**
		 * When set, supplies the key in place of appId plus fileName; it is only assigned when
		 * reading from a Parcel that carried a key.
		 */
		private Keyed keyProvider;
		private Object userData;
		
		public DownloadInfo(){}
		
		/**
		 * Reads fields in exactly the order writeToParcel writes them; a flag of 1 means a key
		 * string follows, which is then kept as a fixed key provider.
		 */
		DownloadInfo(Parcel in){
			appId = in.readString();
			title = in.readString();
			fileName = in.readString();
			file = (File) in.readSerializable();
			if(1 == in.readInt()){
				final String key = in.readString();
				keyProvider = new Keyed() {
					@Override
					public String getKey() {
						return key;
					}
				};
			}
		}
		
		public void setUserData(Object userData){
			this.userData = userData;
		}
		
		public Object getUserData(){
			return userData;
		}
		
		public String getFileName(){
			return fileName;
		}
		
		@Override
		public boolean equals(Object o) {
			if(!(o instanceof DownloadInfo)){
				return false;
			}
			DownloadInfo info = (DownloadInfo) o;
			// Equality and hash use appId alone, so two infos for different files of the same app
			// share listener lists and task handles; appId must be non-null or these throw.
			return appId.equals(info.appId);
		}
		@Override
		public int hashCode() {
			return appId.hashCode();
		}
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeString(appId);
			parcel.writeString(title);
			parcel.writeString(fileName);
			parcel.writeSerializable(file);
			if(keyProvider != null){
				parcel.writeInt(1);
				parcel.writeString(keyProvider.getKey());
			}else{
				parcel.writeInt(0);
			}
		}
		public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
			@Override
			public DownloadInfo createFromParcel(Parcel source) {
				return new DownloadInfo(source);
			}
			@Override
			public DownloadInfo[] newArray(int size) {
				return new DownloadInfo[size];
			}
		};

		@Override
		public String getKey() {
			if(keyProvider != null){
				return keyProvider.getKey();
			}
			// Without a provider the key is the two strings joined, e.g. appId a1 and fileName
			// x.apk give a1x.apk; a null fileName makes concat throw.
			return appId.concat(fileName);
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}

		public void setDownloadUrl(String downloadUrl) {
			this.downloadUrl = downloadUrl;
		}
		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}
	}
	
	/**
	 * 下载信息中的变化数据
	 */
	public static final class TaskState{
		
		/**
		 * -1 marks a state whose status was never set; setProgress refuses to run until the status
		 * is 4096.
		 */
		private long status = -1L;
		/** 下载进度; cancelTask() resets it via reflection by this field name */
		private volatile int b;
		private File file;
		
		
		public long getStatus(){
			return status; 
		}
		
		public void setStatus(long status){
			// mask of all allowed AppStatus flags
			if(0 == (0x1111100L & status)){
				throw new IllegalArgumentException("status value must be one of " 
						+ "AppStatus.APP_STATE_NOT_INSTALLED or "
						+ "AppStatus.APP_STATE_INSTALLED or "
						+ "AppStatus.APP_STATE_WAIT_TO_DOWNLOAD or "
						+ "AppStatus.APP_STATE_DOWNLOADING or "
						+ "AppStatus.APP_STATE_DOWNLOAD_COMPLETE or "
						+ "AppStatus.APP_STATE_DOWNLOAD_FAIL or "
						+ "AppStatus.APP_STATE_DOWNLOAD_CANCELLED or "
						+ "AppStatus.APP_STATE_INSTALLING");
			}
			this.status = status;
		}
		
		public int getProgress(){
			return b;
		}
		
		public void setProgress(int progress){
			// 4096: downloading
			if(4096L != this.status){
				throw new IllegalStateException("app status is not AppStatus.APP_STATE_DOWNLOADING");
			}
			this.b = progress;
		}
		
		void setFile(File file){
			this.file = file;
		}
			
	}
	
	
	/**
	 * Holds infos softly so the cache does not keep them alive; a later cacheInfo with the same
	 * key replaces the entry.
	 */
	private static final Map<String, Reference<DownloadInfo>> infoCache = new HashMap<String, Reference<DownloadInfo>>();
	public static void cacheInfo(DownloadInfo info){
		infoCache.put(info.getKey(), new SoftReference<DownloadInfo>(info));
	}
	
	/**
	 * Keyed by getKey strings; entries are created on demand by getTaskState and are not removed
	 * anywhere in this class.
	 */
	private final Map<String, TaskState> taskStates = new HashMap<String, TaskState>();
	/**
	 * Keyed by DownloadInfo with appId equality and holding weak references, so a listener nothing
	 * else references stops receiving calls; cleared references stay in the list and are skipped
	 * when notifying.
	 */
	private final Map<DownloadInfo, List<Reference<DownloadListener>>> listeners = new ConcurrentHashMap<DownloadInfo, List<Reference<DownloadListener>>>();
	private final Map<DownloadInfo, TaskHandle> tasks = new ConcurrentHashMap<DownloadInfo, TaskHandle>();
	
	private DownloadInfoManager(){
		
	}
	
	private static DownloadInfoManager instance = new DownloadInfoManager();
	
	public static DownloadInfoManager getInstance(){
		return instance;
	}
	
	/**
	 * Two-level lookup from any key object, then a numeric id, to an InfoCallback; putCallback
	 * creates the inner map on first use.
	 */
	private final Map<Object, Map<Long, InfoCallback>> callbacks = new HashMap<Object, Map<Long, InfoCallback>>();
	
	
	/**
	 * Creates the list on first use; the second lookup under the lock keeps two threads from
	 * installing separate lists. The list is copied on write, so the UI thread can add a listener
	 * while a download thread notifies the same info's listeners.
	 */
	private List<Reference<DownloadListener>> getListeners(final DownloadInfo info){
		List<Reference<DownloadListener>> list = listeners.get(info);
		if(null == list){
			synchronized (listeners) {
				list = listeners.get(info);
				if(null == list){
					list = new CopyOnWriteArrayList<Reference<DownloadListener>>();
					listeners.put(info, list);
				}
			}
		}
		
		return list;
	}
	
	public final void addListener(final DownloadInfo info, final DownloadListener listener){
		getListeners(info).add(new WeakReference<DownloadInfoManager.DownloadListener>(listener));
	}
	
	public final void addTask(TaskHandle task){
		tasks.put(task.getInfo(), task);
	}
	
	public final void removeTask(TaskHandle task){
		tasks.remove(task.getInfo());
	}
	
	
	/**
	 * 取消下载
	 * @param info
	 */
	public final void cancelTask(DownloadInfo info){
		// With no registered handle nothing is cancelled, but progress is still reset below.
		TaskHandle task = tasks.get(info);
		if(null != task){
			task.cancel();
		}
		
		// reset progress to 0; setProgress() throws unless the status is downloading
		try{
			getTaskState(info).setProgress(0);
		}catch(RuntimeException e){
			try{
				//reset progress using reflection
				Field field = TaskState.class.getDeclaredField("b");
				field.setAccessible(true);
				field.setInt(getTaskState(info), 0);
			}catch(Exception e2){
				Log.e("AppManager.cancelTask()", "setProgress using reflection failed.");
			}
		}
		
		// update the status only when a running task with download info was cancelled
		if(null != (null != task ? task.getInfo() : null)){
			// 1048576 is above 4096, so setStatus accepts it even when the state is at 4096, and
			// then notifies listeners of a cached info.
			setStatus(info, 1048576L);
		}
	}
	
	final void notifyProgress(final DownloadInfo info, final int progress){
		// Calling getListeners here creates an empty list for an info that never had a listener;
		// cleared weak references are skipped, not removed.
		for(Reference<DownloadListener> ref : getListeners(info)){
			DownloadListener listener = ref.get();
			if(null != listener){
				listener.onProgress(progress);
			}
		}
	}
	
	final void notifyStarted(final DownloadInfo info){
		for(Reference<DownloadListener> ref : getListeners(info)){
			DownloadListener listener = ref.get();
			if(null != listener){
				listener.onStarted();
			}
		}
	}

	final void notifyStopped(final DownloadInfo info){
		for(Reference<DownloadListener> ref : getListeners(info)){
			DownloadListener listener = ref.get();
			if(null != listener){
				listener.onStopped();
			}
		}
	}

	final void notifyFileReady(final DownloadInfo info, final File file){
		for(Reference<DownloadListener> ref : getListeners(info)){
			DownloadListener listener = ref.get();
			if(null != listener){
				listener.onCompleted(file);
			}
		}
	}
	
	public final void setFile(File file, Keyed info){
		// Creates the state for this key if absent, so a file can be recorded before any status is
		// set.
		TaskState state = getTaskState(info);
		if(null != state){
			state.setFile(file);
		}
	}
	
	public interface InfoCallback{
		public void onInfoChanged(DownloadInfo info);
	}
	
	
	public final <T> InfoCallback getCallback(final T key, final long id){
		// Returns null when either the key or the id has no entry.
		Map<Long, InfoCallback> callback = callbacks.get(key);
		return null != callback ? callback.get(id) : null;
	}
	
	public final <T> void putCallback(final T key, final long id, InfoCallback c){
		Map<Long, InfoCallback> callback= callbacks.get(key);
		if(null == callback){
			synchronized (callbacks) {
				callback = callbacks.get(key);
				if(null == callback){
					callback = new HashMap<Long, InfoCallback>();
					callbacks.put(key, callback);
				}
			}
		}
		
		callback.put(id, c);
	}
	
	public final TaskState getTaskState(Keyed info) {
		final String key = info.getKey();
		// Creates and stores a fresh TaskState on the first request for a key, so callers get a
		// non-null state shared with every later caller using the same key.
		TaskState state = taskStates.get(key);
		if (null == state) {
			synchronized (taskStates) {
				state = taskStates.get(key);
				if (null == state) {
					state = new TaskState();
					taskStates.put(key, state);
				}
			}
		}
		return state;
	}
	
	public final int getProgress(final Keyed info){
		TaskState state = getTaskState(info);
		return null != state ? state.getProgress() : 0;
	}
	
	public final void setStatus(final Keyed info, final long status) {
		boolean allowed = true;
		TaskState state = getTaskState(info);
		long oldStatus = state.getStatus();
		// 4096: downloading
		if(4096L == oldStatus 
				&& status < 4096L){
			allowed = false;
			Log.d("DownloadInfoManager", String.format(
					"app status transformation from %d to %d is not allowd.", oldStatus, status));
		}
		if(allowed){
			// state.setStatus can still throw for a value sharing no bit with its mask.
			state.setStatus(status);
		}
		// Listeners are found through the cached DownloadInfo, not the Keyed argument, so nothing
		// is notified unless cacheInfo stored an info under this same key and it has not been
		// collected.
		Reference<DownloadInfo> ref = infoCache.get(info.getKey());
		DownloadInfo downloadInfo = null != ref ? ref.get() : null;
		if(null != downloadInfo){
			for(Reference<DownloadInfoManager.DownloadListener> listenerRef : getListeners(downloadInfo)){
				DownloadListener listener = listenerRef.get();
				if(null != listener){
					listener.onStatusChanged();
				}
			}
		}
	}
	public final void setProgress(final Keyed info, final int progress) {
		TaskState state = getTaskState(info);
		// Throws IllegalStateException unless this key's status is exactly 4096.
		state.setProgress(progress);
	}
}
