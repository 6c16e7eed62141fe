/*
 * Holds article CONTENT and a VIEWS count read as a String, beside an ArticalDesc that carries no
 * Gson annotations.
 */
package com.gq.jsph.mobile.doctor.bean.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Article {
	private ArticalDesc mDesc;
	// 文章内容
	@Expose
	@SerializedName("CONTENT")
	private String mContent;	
	// 阅读量
	@Expose
	@SerializedName("VIEWS")
	private String mReadCount;
}
