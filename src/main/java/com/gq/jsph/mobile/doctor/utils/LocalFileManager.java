/*
 * Manages a fixed external download folder, chmod calls on files, and a single FileObserver that
 * forwards file events to listeners registered by event type. Listeners live in a shared EnumMap.
 * addListener, removeListener and the watcher's callback all lock on that map. startObserving
 * builds the watcher on its first call and reuses it afterwards, and each event is mapped to a
 * type and handed to that type's listeners.
 */
package com.gq.jsph.mobile.doctor.utils;

import android.os.Environment;
import android.os.FileObserver;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * <b>className：</b>LocalFileManager<br/>
 * <b>description：</b>本地文件管理工具<br/>
 */
public final class LocalFileManager {
	private static LocalFileManager instance = new LocalFileManager();
	private static FileWatcher observer;
	/**
	 * A key's list is created by the first addListener for that type and holds no duplicates.
	 */
	private static final EnumMap<FileEventType, List<FileEventListener>> listeners = new EnumMap<FileEventType, List<FileEventListener>>(
			FileEventType.class);

	private LocalFileManager() {
	}

	public static LocalFileManager getInstance() {
		return instance;
	}

	public static final class FileEvent {
		public FileEvent(FileEventType type, String path) {
			this.type = type;
			this.path = path;
		}

		private FileEventType type;
		private String path;

		public String getPath() {
			return path;
		}
	}

	public static enum FileEventType {
		DELETE(FileObserver.DELETE), ALL(FileObserver.ALL_EVENTS);

		/**
		 * Filled once in the static block and keyed by FileObserver mask value, so DELETE's mask
		 * maps back to DELETE.
		 */
		private static final SparseArray<FileEventType> typesByValue = new SparseArray<LocalFileManager.FileEventType>();

		static {
			for (FileEventType type : FileEventType.values()) {
				typesByValue.put(type.value, type);
			}
		}

		static FileEventType fromValue(int value) {
			// Only an exact mask match is found; any combined or other mask returns null.
			return typesByValue.get(value);
		}

		private int value;

		private FileEventType(int value) {
			this.value = value;
		}
	}

	public static interface FileEventListener {
		void onFileEvent(FileEvent event);
	}

	/**
	 * create the external download dir
	 * 
	 * @return the dir path or null if mkdir failed
	 * @throws IOException
	 *             the error
	 */
	private static File createDownloadDir() throws IOException {
		File dir = null;
		// Builds the path as external storage root, then a fixed app folder, then "download".
		dir = new File(String.format("%1$s/%2$s/%3$s", //
				Environment.getExternalStorageDirectory().getCanonicalPath(),
				"ExampleMedApp", "download"));
		// An existing directory is returned as is, without chmod. A failed mkdirs returns null, so
		// callers must check for it.
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				Log.e("", "Unable to create external log directory");
				dir = null;
			} else {
				grantPermission(dir);
			}
		}

		return dir;
	}

	/**
	 * get the external download dir
	 * 
	 * @return the download dir
	 * @throws IOException
	 *             IOException
	 */
	public static File getDownloadDir() throws IOException {
		return createDownloadDir();
	}

	/**
	 * make parent dir if need
	 * 
	 * @param file
	 */
	public static void prepareFile(File file) {
		// A path that does not exist yet is not a directory, so it takes the second branch and
		// only its parent directories are created.
		if (file.isDirectory()) {
			if (!file.exists()) {
				file.mkdirs();
			}
		} else if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		grantPermission(file);
	}

	public static void grantPermission(File file) {
		try {
			String[] command = { "chmod", "755", file.getAbsolutePath() };
			// Starts chmod 755 as a separate process and does not wait for it, so the permission
			// may not be set yet when this returns. Only a failure to start the process is logged.
			Runtime.getRuntime().exec(command);
		} catch (java.io.IOException e) {
			String err = "GRANT permission 755 to file [" + file.getName()
					+ "] failed!";
			Log.e("LocalFileManager", err);
		}
	}

	/**
	 * check if external storage is mounted.
	 * 
	 * @return false if not mounted
	 */
	public static boolean isExternalStorageMounted() {
		final String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	private static final class FileWatcher extends FileObserver {
		FileWatcher(String path) {
			super(path);
		}

		@Override
		public final void onEvent(int event, String path) {
			FileEventType type = FileEventType.fromValue(event);
			// With this fallback, DELETE events reach only DELETE listeners, and every other event
			// reaches only ALL listeners.
			if (type == null) {
				type = FileEventType.ALL;
			}
			List<FileEventListener> lns;
			// Listeners run on the observer's thread while the lock is held. A listener added or
			// removed from another thread waits until delivery ends.
			synchronized (listeners) {
				lns = listeners.get(type);
				if (lns != null) {
					for (FileEventListener ln : lns) {
						ln.onFileEvent(new FileEvent(type, path));
					}
				}
			}
		}
	}

	public static void startObserving(String path) {
		// Only the path from the first call is watched; later calls with another path restart the
		// same watcher.
		if (observer == null) {
			observer = new FileWatcher(path);
		}
		observer.startWatching();
	}

	public static final void addListener(FileEventType type,
			FileEventListener listener) {
		synchronized (listeners) {
			List<FileEventListener> lns = listeners.get(type);
			if (lns == null) {
				listeners.put(type, lns = new ArrayList<LocalFileManager.FileEventListener>());
			}
			// A listener registered twice for one type still gets each event only once.
			if (!lns.contains(listener))
				lns.add(listener);
		}
	}

	public static final void removeListener(FileEventType type,
			FileEventListener listener) {
		synchronized (listeners) {
			List<FileEventListener> lns = listeners.get(type);
			if (lns != null) {
				lns.remove(listener);
			}
		}
	}
}
