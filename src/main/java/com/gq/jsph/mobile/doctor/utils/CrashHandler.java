/*
 * Replaces the process-wide default uncaught-exception handler with one singleton. After init has
 * stored a Context and the previous handler, a crash records package version and Build fields into
 * a map and prints the trace. It then waits three seconds, schedules the app's launcher activity
 * to start three seconds later, and kills the process. init must run before any crash, since the
 * handling path dereferences the stored context.
 */
package com.gq.jsph.mobile.doctor.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * <b>className：</b>CrashHandler<br/>
 * <b>description：</b>处理未捕获的异常信息<br/>
 */
@SuppressWarnings("unused")
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

		// Tag
		private static final String TAG = "CrashHandler";

		// 系统默认的 UncaughtException 处理类
		private Thread.UncaughtExceptionHandler defaultHandler;
		// CrashHandler 单例实例
		private static CrashHandler instance = new CrashHandler();
		// 程序 Context 对象
		private Context context;
		// 用来存储设备信息
		private Map<String, String> deviceInfo = new HashMap<String, String>();

		/** 保证只有一个 CrashHandler 实例 */
		private CrashHandler() {
		}

		/** 获取 CrashHandler 实例, 单例模式 */
		public static CrashHandler getInstance() {
			return instance;
		}

		/**
		 * 初始化
		 */
		public void init(Context context) {
			this.context = context;
			// Saved before being replaced, so the earlier handler stays reachable for exceptions
			// this class declines.
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}

		/**
		 * 当 UncaughtException 发生时会转入该函数来处理
		 */
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// handleException returns false only for a null throwable, so any non-null exception
			// takes the restart branch. That branch also runs for a null throwable when no
			// previous handler was saved.
			if (!handleException(ex) && defaultHandler != null) {
				// 如果用户没有处理则让系统默认的异常处理器来处理
				defaultHandler.uncaughtException(thread, ex);
				Log.e(TAG, "error : ", ex);
			} else {
				try {
					// 睡眠一下再重启
					TimeUnit.MILLISECONDS.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 如果自己处理了异常，则不会弹出错误对话框，则需要手动退出app和启动首页
				// 程序重新启动
				Intent intent = new Intent();
				// Limiting the intent to this package with the MAIN action and LAUNCHER category
				// makes it resolve to the app's own launcher activity.
				intent.setPackage(context.getApplicationContext().getPackageName());
				intent.setAction("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.LAUNCHER");
				PendingIntent restartIntent = PendingIntent.getActivity(
						context.getApplicationContext(), 0, intent,
						Intent.FLAG_ACTIVITY_NEW_TASK);
				// 程序重新启动
				AlarmManager mgr = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				// RTC uses wall-clock time and does not wake the device, so the restart fires 3000
				// ms from now once the device is awake. It has to be set before the process is
				// killed below.
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 3000,
						restartIntent);
				// Killing the process ends the app without the system crash dialog; System.exit
				// follows as a second way out.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			}
		}

		/**
		 * 自定义错误处理,收集设备信息并打印异常.
		 * 
		 * @param ex
		 *            异常信息
		 * @return true 如果处理了该异常信息;否则返回false
		 */
		private boolean handleException(Throwable ex) {
			// Returning false here hands a null throwable to the previous handler in
			// uncaughtException.
			if (ex == null) {
				return false;
			}
			// 收集设备参数信息
			collectDeviceInfo(context);
			ex.printStackTrace();
			((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			
			return true;
		}

		/**
		 * 收集设备参数信息
		 * 
		 * @param ctx
		 */
		private void collectDeviceInfo(Context ctx) {
			try {
				PackageManager pm = ctx.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
						PackageManager.GET_ACTIVITIES);
				if (pi != null) {
					String versionName = pi.versionName == null ? "null"
							: pi.versionName;
					String versionCode = pi.versionCode + "";
					deviceInfo.put("versionName", versionName);
					deviceInfo.put("versionCode", versionCode);
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "an error occured when collect package info", e);
			}
			// Reads every static field of Build by reflection, such as MODEL or BRAND, keyed by
			// field name. A field whose value is null throws on toString; it is logged and
			// skipped, and the loop goes on.
			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
				try {
					field.setAccessible(true);
					deviceInfo.put(field.getName(), field.get(null).toString());
				} catch (Exception e) {
					Log.e(TAG, "an error occured when collect crash info", e);
				}
			}
		}
}
