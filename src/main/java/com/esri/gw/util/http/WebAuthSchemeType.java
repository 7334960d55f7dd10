package com.esri.gw.util.http;

public enum WebAuthSchemeType {
    ;
}
