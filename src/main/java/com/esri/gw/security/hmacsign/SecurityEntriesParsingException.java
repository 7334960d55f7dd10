package com.esri.gw.security.hmacsign;

public class SecurityEntriesParsingException extends Exception {
    private static final long serialVersionUID = 1L;
}
