/*
 * Serializable data holder for one notice, passed whole between activities as an Intent extra.
 * Attachment names and URLs are each kept as one comma-separated string, and the download list
 * pairs their entries by position when it splits them.
 */
package com.gq.jsph.mobile.doctor.ui.document;

import com.gq.jsph.mobile.doctor.bean.BaseBean;

import java.io.Serializable;

/**
 * 新闻文档数据
 * 
 */
public final class Article extends BaseBean implements Serializable {
	/**
	 * The serialized form travels through Intent extras. The explicit id keeps the stream version
	 * fixed when this class is recompiled.
	 */
	private static final long serialVersionUID = 1L; 
	
	private String title;
	private String author;
	private String date;
	private String source;
	private String content;
	private String attachmentNames;    //附件名字
	private String attachmentUrls;     //附件URL

	public Article() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAttachmentNames() {
		return attachmentNames;
	}

	public void setAttachmentNames(String attachmentNames) {
		this.attachmentNames = attachmentNames;
	}

	public String getAttachmentUrls() {
		return attachmentUrls;
	}

	public void setAttachmentUrls(String attachmentUrls) {
		this.attachmentUrls = attachmentUrls;
	}
	
	
}
