package com.esri.gw.security.oath;

public class GWMfaAuthenticatorException extends Exception {
    private static final long serialVersionUID = 1L;
}
