/*
 * Describes one article's metadata, filled by Gson from upper-case JSON keys and passed between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor must handle
 * the ten fields in the same order, and CREATOR rebuilds instances through that constructor.
 * Identity rests on the article ID alone: equals and hashCode ignore every other field.
 */
package com.gq.jsph.mobile.doctor.bean.document;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ArticalDesc implements Parcelable {
	
	public static final Parcelable.Creator<ArticalDesc> CREATOR = new Parcelable.Creator<ArticalDesc>() {
		public ArticalDesc createFromParcel(Parcel source) {
			return new ArticalDesc(source);
		}

		public ArticalDesc[] newArray(int size) {
			return new ArticalDesc[size];
		}
	};

	// 文章标识
	@Expose
	@SerializedName("ARTICLE_ID")
	private String mArticalId = "";
	// 文章标题
	@Expose
	@SerializedName("TITLE")
	private String mTitle;
	// 栏目标识
	@Expose
	@SerializedName("COLUMN_ID")
	private String mColumnId;
	// 栏目名称
	@Expose
	@SerializedName("COLUMN_NAME")
	private String mColumnName;
	// 发布时间
	@Expose
	@SerializedName("PUBLISH_DATE")
	private String mPublishDate;
	// 作者
	@Expose
	@SerializedName("AUTHOR")
	private String mAuthor;
	// 来源
	@Expose
	@SerializedName("SOURCE")
	private String mSource;
	// 标签
	@Expose
	@SerializedName("TAGS")
	private String mTags;
	// 阅读量
	@Expose
	@SerializedName("VIEWS")
	private int mViews;
	// 附件数量
	@Expose
	@SerializedName("ATTACHMENTS")
	private int mAttachments;
	
	public ArticalDesc() {
		
	}

	/**
	 * Reads eight strings and then two ints, in exactly the order writeToParcel writes them; a
	 * field added in one place but not the other shifts every later value.
	 */
	private ArticalDesc(Parcel source) {
		mArticalId = source.readString();
		mTitle = source.readString();
		mColumnId = source.readString();
		mColumnName = source.readString();
		mPublishDate = source.readString();
		mAuthor = source.readString();
		mSource = source.readString();
		mTags = source.readString();
		mViews = source.readInt();
		mAttachments = source.readInt();	
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mArticalId);
		dest.writeString(mTitle);
		dest.writeString(mColumnId);
		dest.writeString(mColumnName);
		dest.writeString(mPublishDate);
		dest.writeString(mAuthor);
		dest.writeString(mSource);
		dest.writeString(mTags);
		dest.writeInt(mViews);
		dest.writeInt(mAttachments);
		
	}

	@Override
	public boolean equals(Object obj) {

		// instanceof is false for null, so equals(null) returns false without a separate null
		// check.
		if (!(obj instanceof ArticalDesc)) {
			return false;
		}

		ArticalDesc info = (ArticalDesc) obj;

		// Two descriptions with the same ID compare equal even if their title or views differ;
		// mArticalId starts as an empty string, so this also holds when the ID was never assigned.
		if (!mArticalId.equals(info.mArticalId)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return mArticalId.hashCode();
	}
}
