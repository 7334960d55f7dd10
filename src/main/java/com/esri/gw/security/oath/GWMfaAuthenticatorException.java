package com.esri.gw.security.oath;

/**
 * Thrown when the multi-factor authenticator cannot be set up (no random generator of the asked kind).
 */
public class GWMfaAuthenticatorException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public GWMfaAuthenticatorException(String message, Throwable cause) {
        super(message, cause);
    }
}
