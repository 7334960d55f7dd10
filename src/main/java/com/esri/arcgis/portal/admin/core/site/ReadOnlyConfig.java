/*
 * Wraps the read-only settings as a JSON object, given directly or parsed from a string, with null
 * replaced by an empty object; toJSON returns that same object.
 */
package com.esri.arcgis.portal.admin.core.site;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * Whether the portal is in read-only mode.
 */
public class ReadOnlyConfig implements JSONSerializable {
    private final JSONObject properties;

    public ReadOnlyConfig(JSONObject properties) {
        this.properties = properties == null ? new JSONObject() : properties;
    }

    public static ReadOnlyConfig fromJSONString(String json) {
        return new ReadOnlyConfig(new JSONObject(json));
    }

    @Override
    public JSONObject toJSON() {
        return properties;
    }
}
