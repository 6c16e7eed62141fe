/*
 * Holds one paged reply that XStream reads from a RESULT element: the PAGENUM, TOTALPAGE and
 * RESULTCODE values and a list of result items, which the getters expose.
 */
package com.gq.jsph.mobile.doctor.component.net.http;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias(value = "RESULT")
public class AbstractResponse<T> {

	@XStreamAlias(value = "PAGENUM")
	private int mCurrentPage;

	@XStreamAlias(value = "TOTALPAGE")
	private int mTotalPages;

	@XStreamAlias(value = "RESULTCODE")
	private int mResultCode;

	private ArrayList<T> mResults;

	public AbstractResponse() {
	}

	public final int getCurrentPage() {
		return mCurrentPage;
	}

	public final int getTotalPages() {
		return mTotalPages;
	}

	public final List<T> getResults() {
		return mResults;
	}

}
