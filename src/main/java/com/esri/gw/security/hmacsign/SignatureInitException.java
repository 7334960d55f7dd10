package com.esri.gw.security.hmacsign;

public class SignatureInitException extends Exception {
    private static final long serialVersionUID = 1L;
}
