/*
 * Login screen that validates the typed user name and password, then sends the user name and the
 * DesEncryptor-encrypted password through DoctorLoginLoader. The reply comes back into
 * loginCallback via the ResultHandler built in initListeners. If the login succeeds and no
 * password change is forced, the account and checkbox choices go to the private preferences file
 * named data, any patient binding is cleared, and HomeUI opens; a forced change opens
 * UserChangePwdActivity instead. initData prefills the form from saved preferences, and the
 * checkbox listener keeps auto-login implying remember-password.
 */
package com.gq.jsph.mobile.doctor.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.doctor.BaseActivity;
import com.gq.jsph.mobile.doctor.R;
import com.gq.jsph.mobile.doctor.bean.user.UserAccount;
import com.gq.jsph.mobile.doctor.component.DesEncryptor;
import com.gq.jsph.mobile.doctor.component.PreferenceHelper;
import com.gq.jsph.mobile.doctor.component.net.ResultHandler;
import com.gq.jsph.mobile.doctor.component.net.action.DoctorLoginLoader;
import com.gq.jsph.mobile.doctor.ui.main.HomeUI;
import com.gq.jsph.mobile.doctor.utils.ErrorMessages;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private EditText usernameField, passwordField;
	private CheckBox rememberPwdBox, autoLoginBox;
	private TextView titleView;
	private Button loginButton;
	private Button backButton;
	private ResultHandler netTask;

	/**
	 * Receives the login outcome, and every branch dismisses the progress dialog that onClick
	 * showed first.
	 */
	ResultHandler.ResultListener loginCallback = new ResultHandler.ResultListener() {

		@Override
		public final void onSuccess(Object result) {
			dismissProgress();

			UserAccount ua = (UserAccount) result;
			if (ua != null) {
				// A resultCode of "0" means the server accepted the credentials; any other value
				// shows the message ErrorMessages maps from errorCode.
				if ("0".equals(ua.resultCode)) {
					// "0" means no change is required; any other value sends the typed, trimmed
					// user name to UserChangePwdActivity as the UserName extra and leaves this
					// screen open.
					if ("0".equals(ua.getNeedChangePwd())) {
						// The saved account is built from the form and checkboxes, except the real
						// name, which comes from the user name in the reply.
						UserAccount userAccount = new UserAccount();
						userAccount.setUserName(usernameField.getText()
								.toString().trim());
						if (rememberPwdBox.isChecked()) {
							userAccount.setPassword(passwordField.getText()
									.toString().trim());
						} else {
							// With remember-password off, an empty string overwrites any
							// previously saved password.
							userAccount.setPassword("");
						}
						userAccount.setRememberPsw(rememberPwdBox.isChecked());
						userAccount.setRealName(ua.getUserName());
						userAccount.setAutoLogin(autoLoginBox.isChecked());

						SharedPreferences preferences = getSharedPreferences(
								"data",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("user_name", userAccount.getUserName());
						editor.putString("password", userAccount.getPassword());
						editor.putString("real_name", userAccount.getRealName());
						editor.putBoolean("remeber_psw",
								userAccount.isRememberPsw());
						editor.putBoolean("auto_login",
								userAccount.isAutoLogin());
						
						// The patient binding is cleared on the same editor, so it is written
						// together with the new login state in one commit.
						PreferenceHelper.clearPatientBinding(editor);

						editor.commit();
						HomeUI.start(LoginActivity.this);
						finish();
					} else {
						Toast.makeText(LoginActivity.this,
								R.string.please_change_your_pwd,
								Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(LoginActivity.this,
								UserChangePwdActivity.class);
						intent.putExtra("UserName", usernameField.getText()
								.toString().trim());
						startActivity(intent);
					}

				} else {
					String message = ErrorMessages.getErrorMessage(ua.errorCode);
					Toast.makeText(LoginActivity.this, message,
							Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public final void onParseError() {
			dismissProgress();
		}

		@Override
		public final void onNetworkError() {
			dismissProgress();
			Toast.makeText(LoginActivity.this, R.string.net_connect_failed,
					Toast.LENGTH_LONG).show();
		}
	};

	public static void start(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected final void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getResources().getString(R.string.user_login));

		usernameField = (EditText) findViewById(R.id.et_username);
		passwordField = (EditText) findViewById(R.id.et_password);

		rememberPwdBox = (CheckBox) findViewById(R.id.remember_pwd);// 布局中checkbox的值设为全局变量
		rememberPwdBox.setOnCheckedChangeListener(this);

		autoLoginBox = (CheckBox) findViewById(R.id.auto_login);// 布局中checkbox的值设为全局变量
		autoLoginBox.setOnCheckedChangeListener(this);

		loginButton = (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(this);

		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
	}

	@Override
	protected final void initData() {
		// Restores the last saved login, and the password is filled in only when the saved
		// remember-password flag was true.
		UserAccount userAccount = PreferenceHelper.readUserAccount(this);
		this.rememberPwdBox.setChecked(userAccount.isRememberPsw());// 如果记住密码修改checkbox的选中值
		this.autoLoginBox.setChecked(userAccount.isAutoLogin());// 如果自动登陆修改checkbox的选中值
		this.usernameField.setText(userAccount.getUserName());

		if (rememberPwdBox.isChecked()) {
			this.passwordField.setText(userAccount.getPassword());
		}
	}

	@Override
	protected final void initListeners() {
		// netTask is created here, handed to each login request in onClick and cancelled in
		// onDestroy.
		netTask = new ResultHandler(loginCallback);
	}

	@Override
	public void onClick(View v) {
		boolean can = false;
		switch (v.getId()) {
		case R.id.btn_login:
			PreferenceHelper.hideKeyboard(this);
			// The user name is checked after trimming, so spaces alone count as empty, but the
			// password is checked untrimmed. The first failing check shows its toast and leaves
			// can false.
			if (usernameField.getText().toString().trim().equals("")) {
				Toast.makeText(this,
						getResources().getString(R.string.name_not_null),
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(passwordField.getText().toString())) {

				Toast.makeText(this,
						getResources().getString(R.string.password_not_null),
						Toast.LENGTH_SHORT).show();
			} else {
				can = true;
			}

			if (can) {
				HashMap<String, String> params = new HashMap<String, String>();
				// The user name is sent untrimmed, while the copy saved in loginCallback is
				// trimmed.
				params.put("DoctorID", usernameField.getText().toString());
				// If encryption throws, the trace is printed and the request is still sent without
				// a Password entry.
				try {
					params.put("Password", DesEncryptor.encrypt(passwordField
							.getText().toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}

				showProgress(getResources().getString(R.string.user_login_loading));
				// Only netTask, which wraps loginCallback, is handed over, and the loader object
				// itself is not kept.
				new DoctorLoginLoader(netTask, params, getApplicationContext());
			}
			break;
		case R.id.back_btn:
			// Back ends the whole process with System.exit instead of just finishing this
			// activity.
			System.exit(0);
			break;
		}
	}

	@Override
	protected void onDestroy() {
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

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.remember_pwd:
			if (!rememberPwdBox.isChecked()) {
				autoLoginBox.setChecked(false);
			}
			break;
		case R.id.auto_login:
			if (autoLoginBox.isChecked()) {
				rememberPwdBox.setChecked(true);
			}
			break;
		}
	}
}
