/*
 * Maps a server error code string to a user-facing message, with several codes sharing one
 * maintenance message.
 */
package com.gq.jsph.mobile.doctor.utils;

/**
 * <b>className：</b>ErrorMessages<br/>
 * <b>description：</b>返回错误信息<br/>
 */
public final class ErrorMessages {
	
	/**
     * 返回错误信息描述
     * 
     * @param code 
     * 	错误码
     * @return String 
     * 	返回错误信息描述
     */
	public static String getErrorMessage(String code) {
		// Any code not matched below returns this empty string. A null code throws
		// NullPointerException at the first equals.
		String ret = "";

		if (code.equals("10011"))
			ret = "用户名或密码为空";
		else if (code.equals("11012"))
			ret = "用户名或密码错误";
		else if (code.equals("11006"))
			ret = "原密码错误";
		else if (code.equals("11009"))
			ret = "系统维护中，请稍后再试！";
		else if (code.equals("9999"))
			ret = "系统维护中，请稍后再试！";
		else if (code.equals("11003"))
			ret = "请求参数有误，请稍后再试！";
		else if (code.equals("1001"))
			ret = "系统维护中，请稍后再试！";
		else if (code.equals("1003"))
			ret = "系统维护中，请稍后再试！";
		
		return ret;
	}
}
