/*
 * An immutable pair of a tag name and its value, both kept as given.
 */
package com.gq.jsph.mobile.doctor.bean;

/**
 * 请求报文中的一对标签名与值
 * 
 */
public final class StringPair {

	public final String first;

	public final String second;

	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}
}
