/*
 * Wraps the license settings JSON, treating null as an empty object, and returns that same object,
 * not a copy, when serialized.
 */
package com.esri.arcgis.portal.admin.core.license;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * The portal's license settings as the config store keeps them.
 */
public class LicenseConfig implements JSONSerializable {
    private final JSONObject properties;

    public LicenseConfig(JSONObject properties) {
        this.properties = properties == null ? new JSONObject() : properties;
    }

    /**
     * Malformed text fails in the JSONObject constructor, before any instance exists.
     */
    public static LicenseConfig fromJSONString(String json) {
        return new LicenseConfig(new JSONObject(json));
    }

    @Override
    public JSONObject toJSON() {
        return properties;
    }
}
