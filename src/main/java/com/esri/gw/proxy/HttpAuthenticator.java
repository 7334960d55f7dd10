package com.esri.gw.proxy;

public class HttpAuthenticator {
}
