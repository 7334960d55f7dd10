package com.esri.gw.util.imagescaling;

public enum ImageFormat {
    ;
}
