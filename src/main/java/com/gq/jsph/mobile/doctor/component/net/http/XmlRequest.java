/*
 * Base for requests whose server replies in XML: it decides success from a result-code tag and
 * turns the reply into objects with XStream. isResultSuccess scans the raw text with one shared
 * regex matcher. parseList reads a paged AbstractResponse and copies its page, total and results
 * into the caller's PageInfo. parseResult reads a single object of the type given by
 * singleResultType(). Both parse paths build a fresh XStream and restrict its types before
 * reading.
 */
package com.gq.jsph.mobile.doctor.component.net.http;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public abstract class XmlRequest<T> extends AbstractHttpRequest<T> {

	/**
	 * A Matcher is not thread-safe, so each use below holds its lock.
	 */
	private static final Matcher resultCodeMatcher = 
		Pattern.compile("<RESULTCODE>(\\d+)</RESULTCODE>").matcher("");

	@Override
	protected boolean isResultSuccess(int statusCode, String response, Header[] headers) {
		boolean success = true;
		
		synchronized (resultCodeMatcher) {
			resultCodeMatcher.reset(response);
			// Only the first RESULTCODE counts. A value of 0 means success; a value such as 12, or
			// a missing tag, means failure. A minus sign does not match \d+, and a digit string
			// too long for an int makes parseInt throw NumberFormatException.
			if (resultCodeMatcher.find())
				success = Integer.parseInt(resultCodeMatcher.group(1)) == 0;
			else
				success = false;
		}
		
		return success;
	}
	
	private void restrictTypes(XStream xstream) {
		// NONE drops all permissions first, and each allowance below is then added on top; the **
		// wildcard covers the app's package and all of its subpackages.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypes(new Class[] { String.class, AbstractResponse.class,
				(Class<?>) singleResultType() });
		xstream.allowTypesByWildcard(new String[] { "com.gq.jsph.mobile.doctor.**" });
	}
	
	public final List<T> parseList(RequestTask.PageInfo<T> pageInfo, String xml) {
		XStream xstream = new XStream();
		restrictTypes(xstream);
		
		xstream.aliasField("", AbstractResponse.class, "mResults");
		// Elements that have no matching field are skipped instead of failing the parse.
		xstream.ignoreUnknownElements();
		xstream.processAnnotations(AbstractResponse.class);
		xstream.processAnnotations((Class<?>) singleResultType()); 
		
		AbstractResponse<T> response = (AbstractResponse<T>) xstream
				.fromXML(xml);
		pageInfo.page = response.getCurrentPage();
		pageInfo.total = response.getTotalPages();
		pageInfo.list = response.getResults();
		
		return response.getResults();
	}

	@Override
	public final T parseResult(String xml) {
		XStream xstream = new XStream();
		restrictTypes(xstream);
		
		xstream.ignoreUnknownElements();
		xstream.processAnnotations((Class<?>) singleResultType());
		
		return (T) xstream.fromXML(xml);
	}
	
}
