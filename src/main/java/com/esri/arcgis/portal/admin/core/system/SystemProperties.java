/*
 * Is itself the JSON object of settings, so toJSON returns this instance; null or whitespace-only
 * text is parsed as an empty object.
 */
package com.esri.arcgis.portal.admin.core.system;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * The portal's system properties: a JSON object of named settings.
 */
public class SystemProperties extends JSONObject implements JSONSerializable {

    public SystemProperties() {
        super();
    }

    public SystemProperties(String json) {
        super(json == null || json.trim().isEmpty() ? "{}" : json);
    }

    @Override
    public JSONObject toJSON() {
        return this;
    }
}
