package com.esri.gw.security;

import java.net.URL;

import javax.net.ssl.SSLContext;

/**
 * Decides which machines and URLs the sharing API trusts, and gives the SSL context its outgoing
 * HTTPS calls use.
 */
public interface GWTrustManager {

    void init();

    boolean isTrustedUrl(URL url);

    SSLContext getSSLContext();

    void updateAllowedReferersList(String[] referers);
}
