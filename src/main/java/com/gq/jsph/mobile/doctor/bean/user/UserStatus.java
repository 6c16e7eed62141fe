/*
 * Carries a status String that starts as "0" and has no accessors.
 */
package com.gq.jsph.mobile.doctor.bean.user;

import com.gq.jsph.mobile.doctor.bean.BaseBean;

/**
 * 用户状态
 * 
 */
public final class UserStatus extends BaseBean {

	private String status = "0";
}
