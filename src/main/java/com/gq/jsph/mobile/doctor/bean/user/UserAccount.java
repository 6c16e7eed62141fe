/*
 * Holds one user's login settings and real name, which PreferenceHelper.readUserAccount fills from
 * the data preferences; needChangePwd is not among the values it reads.
 */
package com.gq.jsph.mobile.doctor.bean.user;

import com.gq.jsph.mobile.doctor.bean.BaseBean;

import java.io.Serializable;

/**
 * 用户账户
 * 
 */
public final class UserAccount extends BaseBean implements
		Serializable {
	private static final long serialVersionUID = 1L;

	// 用户名称
	private String userName;
	// 密码
	private String password;
	// 是否记住密码
	private boolean rememberPsw;
	//是否自动登陆
	private boolean autoLogin;
	// 真实姓名
	private String realName;
    //是否需要修改密码
	private String needChangePwd;

	public final String getUserName() {
		return userName;
	}

	public final void setUserName(String userName) {
		this.userName = userName;
	}

	public final String getPassword() {
		return password;
	}

	/**
	 * The password is held as the plain String it was given; nothing here hashes or clears it.
	 */
	public final void setPassword(String password) {
		this.password = password;
	}

	/**
	 * When loaded through PreferenceHelper, this value comes from the remeber_psw preference key.
	 */
	public final boolean isRememberPsw() {
		return rememberPsw;
	}

	public final void setRememberPsw(boolean rememberPsw) {
		this.rememberPsw = rememberPsw;
	}

	public final String getRealName() {
		return realName;
	}

	public final void setRealName(String realName) {
		this.realName = realName;
	}

	public final boolean isAutoLogin() {
		return autoLogin;
	}

	public final void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public final String getNeedChangePwd() {
		return needChangePwd;
	}

	/**
	 * needChangePwd is a String rather than a boolean, so callers compare its text.
	 */
	public final void setNeedChangePwd(String needChangePwd) {
		this.needChangePwd = needChangePwd;
	}
}
