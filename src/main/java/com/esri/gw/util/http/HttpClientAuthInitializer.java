package com.esri.gw.util.http;

import org.apache.http.impl.client.CloseableHttpClient;

/**
 * Makes an HTTP client that authenticates to a secured web resource in one scheme (basic, NTLM, PKI).
 */
public interface HttpClientAuthInitializer {

    CloseableHttpClient createInitializedHttpClient(WebAuthConfiguration webAuthConfig, String authScopeHost);
}
