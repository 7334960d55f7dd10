package com.esri.gw.util.http;

public interface HttpClientAuthInitializer {
}
