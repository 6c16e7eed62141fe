/*
 * Change-password screen that checks the old, new and confirmation fields, encrypts the old and
 * new passwords with DesEncryptor and sends them through LoginRequestCallback. The request carries
 * netTask, a ResultHandler that wraps callback. callback hides the progress dialog; on resultCode
 * 0 it toasts success, sets RESULT_OK and finishes, and otherwise it shows the message mapped from
 * errorCode. The user name comes from the UserName intent extra, or from the saved account when
 * that extra is absent or blank.
 */
package com.gq.jsph.mobile.doctor.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.user.UserAccount;
import com.gq.jsph.mobile.doctor.bean.user.UserStatus;
import com.gq.jsph.mobile.doctor.component.DesEncryptor;
import com.gq.jsph.mobile.doctor.component.PreferenceHelper;
import com.gq.jsph.mobile.doctor.component.net.ResultHandler;
import com.gq.jsph.mobile.doctor.utils.DateUtils;
import com.gq.jsph.mobile.doctor.utils.ErrorMessages;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 个人信息-修改密码
 * 
 */
public class UserChangePwdActivity extends Activity {
	private TextView titleView;
	private Button backButton;
	private Button changeButton;
	private EditText oldPasswordView;
	private EditText newPasswordView;
	private EditText confirmPasswordView;

	private ProgressDialog progressDialog;

	private ResultHandler netTask;
	
	/**
	 * Receives the dispatch from LoginRequestCallback through netTask, and every path hides the
	 * progress dialog first.
	 */
	private ResultHandler.ResultListener callback = new ResultHandler.ResultListener() {

		@Override
		public final void onSuccess(Object result) {
			hideProgress();

			// Only a UserStatus is acted on; any other result just hides the dialog.
			if (result instanceof UserStatus) {

				UserStatus status = (UserStatus) result;
				if (status != null) {
					if ("0".equals(status.resultCode)) {
						
						Toast.makeText(UserChangePwdActivity.this, R.string.change_pwd_succeed,
								Toast.LENGTH_SHORT).show();
						// RESULT_OK tells a caller that started this screen for a result that the
						// change succeeded.
						setResult(RESULT_OK);
						finish();
					} else {
						String message = ErrorMessages.getErrorMessage(status.errorCode);
						Toast.makeText(UserChangePwdActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		public final void onParseError() {
			hideProgress();
			Toast.makeText(UserChangePwdActivity.this, R.string.parse_data_failed,
					Toast.LENGTH_LONG).show();
			Log.d("TAG", "onParseFailed");
		}

		@Override
		public final void onNetworkError() {
			UserChangePwdActivity.this.hideProgress();
			Toast.makeText(UserChangePwdActivity.this, R.string.net_connect_failed,
					Toast.LENGTH_LONG).show();
			Log.d("TAG", "onConnectFailed");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		// The dialog is created here once, and showProgress recreates it only if it is null.
		progressDialog = new ProgressDialog(this);
		
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.title_change_psd);
		
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(clickListener);
		changeButton = (Button) findViewById(R.id.user_change_pwd);
		changeButton.setOnClickListener(clickListener);

		oldPasswordView = (EditText) findViewById(R.id.old_password);
		newPasswordView = (EditText) findViewById(R.id.new_password);
		confirmPasswordView = (EditText) findViewById(R.id.password_config);
		
		// netTask wraps callback and is cancelled in onDestroy.
		netTask = new ResultHandler(callback);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public final void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.user_change_pwd:
				// The checks run in order and stop at the first failure: old not empty, new not
				// empty, new at least 6 chars, new passes DateUtils.isValidPassword, confirmation
				// not empty and valid, confirmation equals new, new differs from old. A
				// five-character new password is therefore reported as too short before its
				// content is checked.
				PreferenceHelper.hideKeyboard(UserChangePwdActivity.this);
				boolean can = false;
				if (TextUtils.isEmpty(oldPasswordView.getText().toString())) {
					Toast.makeText(
							UserChangePwdActivity.this,
							getResources().getString(
									R.string.old_password_notnull),
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(newPasswordView.getText()
						.toString())) {
					Toast.makeText(
							UserChangePwdActivity.this,
							getResources().getString(
									R.string.new_password_notnull),
							Toast.LENGTH_SHORT).show();
				} else if (newPasswordView.getText().toString().length() < 6) {
					Toast.makeText(
							UserChangePwdActivity.this,
							getResources().getString(
									R.string.new_password_not6),
							Toast.LENGTH_SHORT).show();
				} else if (!DateUtils.isValidPassword(newPasswordView.getText()
						.toString())) {
					Toast.makeText(
							UserChangePwdActivity.this,
							getResources().getString(
									R.string.new_password_nottrue),
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(confirmPasswordView.getText()
						.toString())) {
					Toast.makeText(
							UserChangePwdActivity.this,
							getResources().getString(
									R.string.ok_password_notnull),
							Toast.LENGTH_SHORT).show();
				} else if (!DateUtils.isValidPassword(confirmPasswordView
						.getText().toString())) {
					Toast.makeText(
							UserChangePwdActivity.this,
							getResources().getString(
									R.string.ok_password_nottrue),
							Toast.LENGTH_SHORT).show();
				} else if (!confirmPasswordView.getText().toString()
						.equals(newPasswordView.getText().toString())) {
					Toast.makeText(
							UserChangePwdActivity.this,
							getResources()
									.getString(R.string.two_password_unanimous),
							Toast.LENGTH_SHORT).show();
				} else if (oldPasswordView.getText().toString()
						.equals(newPasswordView.getText().toString())) {
					Toast.makeText(
							UserChangePwdActivity.this,
							getResources()
									.getString(R.string.old_pwd_equals_new),
							Toast.LENGTH_SHORT).show();
				} else {
					can = true;
				}
				if (can) {
					showProgress();
					HashMap<String, String> params = new HashMap<String, String>();

					// An absent or blank UserName extra falls back to the saved account's user
					// name, and a present one is sent untrimmed.
					if (UserChangePwdActivity.this.getIntent().getStringExtra(
							"UserName") == null
							|| "".equals(UserChangePwdActivity.this
									.getIntent().getStringExtra("UserName")
									.trim())) {
						UserAccount userAccount = PreferenceHelper
								.readUserAccount(UserChangePwdActivity.this);
						params.put("UserName", userAccount.getUserName());
					} else {
						params.put("UserName", UserChangePwdActivity.this
								.getIntent().getStringExtra("UserName"));
					}

					// If encryption throws, the trace is printed and the request goes out missing
					// both password entries, or only NewPassword if the second call failed.
					try {
						params.put("Password", DesEncryptor.encrypt(oldPasswordView.getText().toString()));
						params.put("NewPassword", DesEncryptor.encrypt(newPasswordView.getText().toString()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The LoginRequestCallback constructor starts its own HttpThread; the object
					// is not kept, and the result reaches callback through netTask.
					new LoginRequestCallback(netTask, params, UserChangePwdActivity.this);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 展示progressDialog
	 */
	public final void showProgress() {
		// The dialog is recreated only if it is null, while its style and message are set again on
		// every call.
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.show();
	}

	/**
	 * 隐藏progressdialog
	 */
	public final void hideProgress() {
		// Does nothing when the dialog is null or not showing, so the callbacks can call it
		// unconditionally.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Finishes this screen when a child started with request code 1001 returns RESULT_OK.
		if(requestCode == 1001 && resultCode == RESULT_OK){
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancels netTask as the activity is torn down.
		netTask.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen to Umeng analytics, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
