package com.esri.gw.security.hmacsign;

public class SignatureException extends Exception {
    private static final long serialVersionUID = 1L;
}
