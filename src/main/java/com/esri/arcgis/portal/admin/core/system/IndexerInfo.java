/*
 * Parses the indexer settings from JSON text once, at construction, into an IndexerConfig and
 * serializes them back. toJSON yields an empty object when the held config is null.
 */
package com.esri.arcgis.portal.admin.core.system;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;
import com.esri.arcgis.portal.admin.core.security.IndexerConfig;

/**
 * The indexer's settings as the site keeps them.
 */
public class IndexerInfo implements JSONSerializable {
    private final IndexerConfig indexerConfig;

    public IndexerInfo(String indexerConfig) {
        this.indexerConfig = IndexerConfig.fromJSONString(indexerConfig);
    }

    public IndexerConfig getIndexerConfig() {
        return indexerConfig;
    }

    @Override
    public JSONObject toJSON() {
        return indexerConfig == null ? new JSONObject() : indexerConfig.toJSON();
    }
}
