/*
 * Holds the outcome of a page request: either a successful list and its page number, or a failed
 * ApiException with an empty list and page -1. Instances are made only through success and failed.
 */
package com.ixvivex.kuliaobase.base.aac.helper;

import com.ixvivex.kuliaobase.data.http.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

public class PageData<D> {

    private List<D> data;

    private int requestPage;

    private boolean success;

    private ApiException exception;

    private PageData(List<D> data, int requestPage,boolean success) {
        this.data = data;
        this.requestPage = requestPage;
        this.success = success;
        // A successful page still gets a non-null exception, wrapping an empty Throwable, so
        // getException does not return null here.
        this.exception = new ApiException(new Throwable());
    }

    private PageData(ApiException exception) {
        this.data = new ArrayList<>();
        // -1 marks that no page number applies to a failed result.
        this.requestPage = -1;
        this.success = false;
        this.exception = exception;
    }

    public static <D> PageData<D> success(List<D> data, int requestPage) {
        return new PageData<>(data, requestPage, true);
    }

    public static <D> PageData<D> failed(ApiException exception) {
        return new PageData<>(exception);
    }

    public List<D> getData() {
        // A null list given to success becomes a new empty list on each call, so changes to that
        // result are not kept.
        return data == null ? new ArrayList<D>() : data;
    }

    public int getRequestPage() {
        return requestPage;
    }

    public boolean isSuccess() {
        return success;
    }

    public ApiException getException() {
        return exception;
    }
}
