package com.esri.gw.util.http;

/**
 * How calls to a secured web resource authenticate.
 */
public enum WebAuthSchemeType {
    BASIC_AUTH, NTLM, PKI
}
