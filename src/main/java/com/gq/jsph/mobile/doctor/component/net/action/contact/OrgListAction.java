/*
 * Builds the paged organization contact-list request for the Gson-based request base class, in the
 * same way as the employee list. A fixed page size of 200 and a page set by the caller go into the
 * query string, the body is empty, and the single and list types drive deserialization. setPage
 * changes the page between requests, and resetPageSize restores 200.
 */
package com.gq.jsph.mobile.doctor.component.net.action.contact;

import com.gq.jsph.mobile.doctor.component.net.NetworkParams;

import com.google.gson.reflect.TypeToken;
import com.gq.jsph.mobile.doctor.bean.contact.ContactOrganization;
import com.gq.jsph.mobile.doctor.component.net.http.GsonRequest;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public final class OrgListAction extends GsonRequest<ContactOrganization> {

    public static final List<ContactOrganization> emptyList = Collections
            .emptyList();

    private static Type singleType = ContactOrganization.class;
    /**
     * The TypeToken subclass captures the full List<ContactOrganization> type despite erasure.
     */
    private static Type listType = new TypeToken<List<ContactOrganization>>() {
    }.getType();

    private int page;
    private int pageSize = 200;

    public OrgListAction(int page) {
        this.page = page;
    }

    public final void setPage(int page) {
        this.page = page;
    }

    @Override
    protected final String getRequestUri() {
        // For page 1 this gives the server URL followed by /GetOrgContactList.do?Rows=200&Page=1.
        return String.format(
                NetworkParams.serverUrl() + "/GetOrgContactList.do?Rows=%1$d&Page=%2$d",
                pageSize, page);
    }

    @Override
    protected final Type singleResultType() {
        return singleType;
    }

    @Override
    protected final Type complexResultType() {
        return listType;
    }

    public final void resetPageSize() {
        pageSize = 200;
    }

	@Override
	protected final String makeRequestParams() {
		return "";
	}
}
