/*
 * Wraps the configuration shared by the web adaptors as a JSON object, empty when null is given.
 * getSharedKey reads the sharedKey member, null when it is absent, and toJSON returns the held
 * object itself.
 */
package com.esri.arcgis.portal.admin.core.system;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * The configuration the portal's web adaptors share (the key they sign with).
 */
public class WebAdaptorConfig implements JSONSerializable {
    private final JSONObject properties;

    public WebAdaptorConfig(JSONObject properties) {
        this.properties = properties == null ? new JSONObject() : properties;
    }

    public static WebAdaptorConfig fromJSONString(String json) {
        return new WebAdaptorConfig(new JSONObject(json));
    }

    public String getSharedKey() {
        return properties.optString("sharedKey", null);
    }

    @Override
    public JSONObject toJSON() {
        return properties;
    }
}
