/*
 * Builds the paged employee-list request for a Gson-based request base class. The URI carries a
 * fixed page size and a page number set by the caller, and no body parameters are sent. The
 * element and list types tell the base class how to deserialize the reply. setPage changes the
 * page before the request is built again, and resetPageSize restores the row count to 200.
 */
package com.gq.jsph.mobile.doctor.component.net.action.contact;

import com.gq.jsph.mobile.doctor.component.net.NetworkParams;

import com.google.gson.reflect.TypeToken;
import com.gq.jsph.mobile.doctor.bean.contact.ContactEmployee;
import com.gq.jsph.mobile.doctor.component.net.http.GsonRequest;
import com.gq.jsph.mobile.doctor.component.net.http.HttpErrorMapper;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public final class EmployeeListAction extends GsonRequest<ContactEmployee> {

    /**
     * A shared immutable empty list that callers can use in place of null; adding to it throws
     * UnsupportedOperationException.
     */
    public static final List<ContactEmployee> emptyList = Collections
            .emptyList();
    private static Type singleType = ContactEmployee.class;
    /**
     * The anonymous TypeToken subclass keeps the generic argument that erasure would otherwise
     * drop, so this is List<ContactEmployee> rather than a raw List.
     */
    private static Type listType = new TypeToken<List<ContactEmployee>>() {
    }.getType();

    private int page;
    private int pageSize = 200;

    public EmployeeListAction(int page) {
        this.page = page;
    }

    public final void setPage(int page) {
        this.page = page;
    }

    @Override
    protected final String getRequestUri() {
        // %1$d and %2$d pick pageSize and page by position, so page 3 yields the server URL
        // followed by /GetEmpList.do?Rows=200&Page=3.
        return String.format(
                NetworkParams.serverUrl() + "/GetEmpList.do?Rows=%1$d&Page=%2$d",
                pageSize, page);
    }

    @Override
    protected final String makeRequestParams() {
        return "";
    }

    @Override
    protected final void parseErrorMessage(HttpErrorMapper.ErrorInfo errorInfo, String message) {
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
}
