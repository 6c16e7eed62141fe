/*
 * Serializable base of the server result beans, carrying the outcome and error fields that every
 * response shares.
 */
package com.gq.jsph.mobile.doctor.bean;

import java.io.Serializable;

/**
 * 实体基类：服务器返回的结果码与错误信息
 * 
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String resultCode;

	public String errorCode;

	public String errorDesc;
}
