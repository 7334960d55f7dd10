package com.esri.gw.security;

public enum AccessTokenType {
    OAUTH2, CLASSIC;
}
