/*
 * Holds a ModifyTime string that only Gson can fill, since no setter exists.
 */
package com.gq.jsph.mobile.doctor.bean.contact;

import com.google.gson.annotations.SerializedName;

public class ContactModifyTime {	
	@SerializedName("ModifyTime")
	private String modifyTime;

	public final String getModifyTime() {
		return modifyTime;
	}
}
