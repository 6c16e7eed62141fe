/*
 * Holds one page of parsed articles. The list starts empty, never null, and is returned by
 * reference.
 */
package com.gq.jsph.mobile.doctor.ui.document;

import com.gq.jsph.mobile.doctor.bean.BaseBean;

import java.util.ArrayList;

/**
 * 新闻文档列表
 * 
 */
public final class ArticleList extends BaseBean {
	private ArrayList<Article> articles = new ArrayList<Article>();
	
	public ArrayList<Article> getArticles() {
		return articles;
	}	
	
}
