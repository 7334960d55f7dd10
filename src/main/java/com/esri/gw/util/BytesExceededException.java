package com.esri.gw.util;

/**
 * Thrown when a stream holds more bytes than a read allows.
 */
public class BytesExceededException extends Exception {
    private static final long serialVersionUID = 1L;

    public BytesExceededException(String message) {
        super(message);
    }
}
