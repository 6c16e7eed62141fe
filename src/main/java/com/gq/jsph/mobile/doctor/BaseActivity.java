/*
 * Sets the layout a subclass names, then has the subclass set up views, listeners and data, in
 * that fixed order, inside onCreate. The progress helpers go to one dialog shared by the whole
 * app.
 */
package com.gq.jsph.mobile.doctor;

import android.app.Activity;
import android.os.Bundle;

import com.gq.jsph.mobile.doctor.utils.DialogUtils;

/**
 * 界面基类：设置布局后依次调用 initViews、initListeners、initData
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views exist only after setContentView, so initViews and every step after it can find
		// them.
		setContentView(getLayoutId());
		initViews();
		initListeners();
		initData();
	}

	protected abstract int getLayoutId();

	protected abstract void initViews();

	protected abstract void initListeners();

	protected abstract void initData();

	protected final void showProgress(String message) {
		DialogUtils.showProgress(this, message);
	}

	/**
	 * Closes the shared dialog, whichever screen opened it.
	 */
	protected final void dismissProgress() {
		DialogUtils.dismissProgress();
	}
}
