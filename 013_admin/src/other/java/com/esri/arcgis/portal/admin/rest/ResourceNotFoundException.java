/*
 * Unchecked exception for a requested resource that cannot be found, so methods need not declare
 * it. The no-argument constructor uses the fixed MESSAGE, and every other constructor passes its
 * arguments unchanged to RuntimeException.
 */
package com.esri.arcgis.portal.admin.rest;

public class ResourceNotFoundException extends RuntimeException {

    private static final String MESSAGE = "";

    public ResourceNotFoundException() {
        super(MESSAGE);
    }

    public ResourceNotFoundException(String message) {
        super(message);
    }

    public ResourceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public ResourceNotFoundException(Throwable cause) {
        super(cause);
    }

    public ResourceNotFoundException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
