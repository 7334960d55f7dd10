/*
 * Passes embedding requests to whichever VectorService was injected through setVectorService, so
 * the backend can be swapped by configuration.
 */
package com.esri.gw.index.service;

import com.esri.gw.content.semanticsearch.GWEmbeddings;

public class VectorServiceDispatcher implements VectorService{
    private VectorService delegate;
    @Override
    public GWEmbeddings generateEmbedding(String text, GWEmbeddings.Precision p) {
        // Throws NullPointerException if setVectorService was never called.
        return delegate.generateEmbedding(text, p);
    }

    public void setVectorService(VectorService vs) {
        this.delegate = vs;
    }
}
