package com.esri.gw.util;

public class BytesExceededException extends Exception {
    private static final long serialVersionUID = 1L;
}
