package com.gq.jsph.mobile.doctor.bean;

/**
 * 病人详细信息。PatientHandler 复用字段：summary 为性别代码，author 为性别，source 为生日，
 * version 为身份证号，language 为住址，remark 为电话。
 * 
 */
public final class ExtendedDetail extends Detail {

	private static final long serialVersionUID = 1L;

	private String summary;

	private String author;

	private String source;

	private String version;

	private String language;

	public final void setSummary(String summary) {
		this.summary = summary;
	}

	public final String getAuthor() {
		return author;
	}

	public final void setAuthor(String author) {
		this.author = author;
	}

	public final String getSource() {
		return source;
	}

	public final void setSource(String source) {
		this.source = source;
	}

	public final String getVersion() {
		return version;
	}

	public final void setVersion(String version) {
		this.version = version;
	}

	public final String getLanguage() {
		return language;
	}

	public final void setLanguage(String language) {
		this.language = language;
	}

	public final String getCard() {
		return getCardNo();
	}

	public final String getPhone() {
		return getRemark();
	}
}
