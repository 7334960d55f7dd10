package com.esri.gw.util;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

/**
 * The socket factory of HTTPS calls that accept the certificates of the trust manager's (or any)
 * SSL context, with the given host name check.
 */
@SuppressWarnings("deprecation")
public class LenientSslSocketFactory extends SSLSocketFactory {

    public LenientSslSocketFactory(SSLContext sslContext, X509HostnameVerifier hostnameVerifier) {
        super(sslContext, hostnameVerifier);
    }
}
