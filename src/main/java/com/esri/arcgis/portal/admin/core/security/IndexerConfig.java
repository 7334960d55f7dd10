/*
 * Wraps a JSON object of indexer settings, given directly or parsed from a string, and returns
 * that same object as its JSON form.
 */
package com.esri.arcgis.portal.admin.core.security;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * The indexer's connection settings.
 */
public class IndexerConfig implements JSONSerializable {
    private final JSONObject properties;

    public IndexerConfig(JSONObject properties) {
        // A null object becomes an empty one, so toJSON never returns null.
        this.properties = properties == null ? new JSONObject() : properties;
    }

    public static IndexerConfig fromJSONString(String json) {
        return new IndexerConfig(new JSONObject(json));
    }

    @Override
    public JSONObject toJSON() {
        return properties;
    }
}
