package com.esri.gw.util.imagescaling;

public class ImageTooLargeException extends Exception {
    private static final long serialVersionUID = 1L;
}
