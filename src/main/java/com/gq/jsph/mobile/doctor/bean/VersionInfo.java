/*
 * Server answer to a version check: whether an update is needed, the update notes, the new version
 * name and the download location.
 */
package com.gq.jsph.mobile.doctor.bean;

/**
 * 版本检测结果
 * 
 */
public final class VersionInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	/** IsUpdateNeeded: 0 up to date, 2 forced, anything else optional */
	public String updateFlag;

	public String updateIntro;

	public String versionName;

	public String downloadUrl;
}
