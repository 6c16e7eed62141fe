package com.gq.jsph.mobile.doctor.component.net.http;

import java.util.List;

/**
 * Empty callbacks, so a subclass overrides only the ones it needs. onResultsAppended is a hook of
 * this class only; RequestTask calls onPage and onError.
 */
public class SimpleListener<T> implements RequestTask.ResultListener<T> {

	public void onResultsAppended(int currentPage, int sourceSize,
			int totalPages, List<T> results) {

	}

	public void onPage(int currentPage, int sourceSize, int totalPages,
			List<T> results) {
	}

	@Override
	public void onError(String message) {
	}

}
