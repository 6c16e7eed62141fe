package com.gq.jsph.mobile.doctor.component.net.http;

import java.util.List;

/**
 * Empty callbacks, so a subclass overrides only the ones it needs. onPage overrides nothing.
 */
public class SimpleListener<T> implements RequestTask.ResultListener<T> {

	@Override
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
