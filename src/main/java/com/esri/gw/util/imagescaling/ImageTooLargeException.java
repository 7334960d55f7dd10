package com.esri.gw.util.imagescaling;

/**
 * Thrown for an image larger than the largest thumbnail allowed.
 */
public class ImageTooLargeException extends Exception {
    private static final long serialVersionUID = 1L;

    public ImageTooLargeException(String message) {
        super(message);
    }
}
