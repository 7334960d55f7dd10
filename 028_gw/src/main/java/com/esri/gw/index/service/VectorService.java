/*
 * Contract for turning a text into an embedding vector at a chosen precision.
 */
package com.esri.gw.index.service;

import com.esri.gw.content.semanticsearch.GWEmbeddings;

public interface VectorService {
    public GWEmbeddings generateEmbedding(String text, GWEmbeddings.Precision p);
}
