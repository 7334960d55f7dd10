package com.esri.gw.util.imagescaling;

public class InvalidImageException extends Exception {
    private static final long serialVersionUID = 1L;
}
