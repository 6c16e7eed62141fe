/*
 * Application subclass that, when created, publishes itself through a static accessor, installs
 * the crash handler and loads AsyncTask, then opens one shared database session lazily on first
 * request.
 */
package com.gq.jsph.mobile.doctor.ui;

import android.app.Application;

import com.gq.jsph.mobile.doctor.database.dao.DaoMaster;
import com.gq.jsph.mobile.doctor.utils.CrashHandler;

public class BaseApplication extends Application {

	private static BaseApplication	instance	= null;
	private DaoMaster daoMaster;

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;
		CrashHandler.getInstance().init(getApplicationContext());
		try
		{
			// Loading with initialisation on runs AsyncTask's static setup here on the thread that
			// runs onCreate.
			Class.forName("android.os.AsyncTask", true, Thread.currentThread()
			        .getContextClassLoader());
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		
	}
	
	public static BaseApplication getInstance() {
		// Null until onCreate has run.
		return instance;
	}

	/**
	 * 获取数据库连接会话
	 */
	public final synchronized DaoMaster getDaoMaster() {
		// Synchronisation makes concurrent first calls share one DaoMaster.
		if (daoMaster == null) {
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getApplicationContext(), "JsphMobileDoctor-Android.db", null);
			daoMaster = new DaoMaster(helper.getWritableDatabase());
		}
		return daoMaster;
	}

}
