package com.esri.gw.util.imagescaling;

/**
 * Thrown for an upload that is not an image of a supported format.
 */
public class InvalidImageException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidImageException(String message) {
        super(message);
    }
}
