/*
 * Builds TlsDetails for an Apache HttpCore 5 TLS connection from the SSLEngine's current session
 * and the application protocol it negotiated.
 */
package com.esri.gw.index.semanticsearch;

import javax.net.ssl.SSLEngine;

import org.apache.hc.core5.function.Factory;
import org.apache.hc.core5.reactor.ssl.TlsDetails;

class TlsDetailsFactory implements Factory<SSLEngine, TlsDetails>{
    final SemanticSearchClient client;
    TlsDetailsFactory(SemanticSearchClient client) {
        this.client = client;
    }

    @Override
    public TlsDetails create(final SSLEngine sslEngine) {
        return new TlsDetails(sslEngine.getSession(), sslEngine.getApplicationProtocol());
    }
}
