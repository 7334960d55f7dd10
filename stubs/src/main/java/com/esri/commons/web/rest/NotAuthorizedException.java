/*
 * Stand-in for the maker's REST library (com.esri.commons.web.rest): the caller may not do
 * what it asked (HTTP 401 unless a subclass sets another code).
 */
package com.esri.commons.web.rest;

public class NotAuthorizedException extends HttpException {
    private static final long serialVersionUID = 1L;

    public NotAuthorizedException(Throwable cause) {
        super(cause);
        this.errorCode = 401;
    }
}
