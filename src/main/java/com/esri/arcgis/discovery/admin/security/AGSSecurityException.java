package com.esri.arcgis.discovery.admin.security;

/**
 * A failure of an identity store: it cannot be reached, refuses the bind, or refuses a change.
 */
public class AGSSecurityException extends Exception {
    private static final long serialVersionUID = 1L;

    public AGSSecurityException(String message) {
        super(message);
    }

    public AGSSecurityException(String message, Throwable cause) {
        super(message, cause);
    }
}
