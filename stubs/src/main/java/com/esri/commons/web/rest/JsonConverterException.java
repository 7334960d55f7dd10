/*
 * Stand-in for the maker's REST library (com.esri.commons.web.rest): a response object
 * could not be written as JSON.
 */
package com.esri.commons.web.rest;

public class JsonConverterException extends Exception {
    private static final long serialVersionUID = 1L;

    public JsonConverterException(String message, Throwable cause) {
        super(message, cause);
    }
}
