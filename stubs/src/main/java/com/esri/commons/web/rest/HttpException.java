/*
 * Stand-in for the maker's REST library (com.esri.commons.web.rest): an error answered with
 * an HTTP status code, a message and details.
 */
package com.esri.commons.web.rest;

import java.util.ArrayList;
import java.util.List;

public class HttpException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    protected int errorCode = 500;
    protected String message;
    protected List<String> details;

    public HttpException(String message) {
        this(500, message, null, (String[]) null);
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.message = cause == null ? null : cause.getMessage();
    }

    public HttpException(int errorCode, String message, Throwable cause, String[] details) {
        super(message, cause);
        this.errorCode = errorCode;
        this.message = message;
        if (details != null) {
            this.details = new ArrayList<String>();
            for (String detail : details) {
                if (detail != null && !detail.isEmpty()) {
                    this.details.add(detail);
                }
            }
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public List<String> getDetails() {
        return details == null ? new ArrayList<String>() : details;
    }
}
