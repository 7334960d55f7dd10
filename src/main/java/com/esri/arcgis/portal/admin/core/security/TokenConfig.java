/*
 * Wraps a JSON object of token settings, with null replaced by an empty object, and reads the
 * shared key values from it.
 */
package com.esri.arcgis.portal.admin.core.security;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * The key the portal signs its tokens with.
 */
public class TokenConfig implements JSONSerializable {
    private final JSONObject properties;

    public TokenConfig(JSONObject properties) {
        this.properties = properties == null ? new JSONObject() : properties;
    }

    public TokenConfig(String json) {
        this(new JSONObject(json));
    }

    public String getSharedKey() {
        return properties.optString("sharedKey", null);
    }

    public String getSharedKeyToken() {
        // Falls back to sharedKey: with only sharedKey set, both getters return it; with neither
        // set, both return null.
        return properties.optString("sharedKeyToken", getSharedKey());
    }

    @Override
    public JSONObject toJSON() {
        return properties;
    }
}
