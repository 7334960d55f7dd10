package com.esri.gw.util;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The socket factory of HTTPS calls that verify certificates and host names the default way.
 */
@SuppressWarnings("deprecation")
public class DefaultSslSocketFactory extends SSLSocketFactory {

    public DefaultSslSocketFactory(SSLContext sslContext) {
        super(sslContext);
    }
}
