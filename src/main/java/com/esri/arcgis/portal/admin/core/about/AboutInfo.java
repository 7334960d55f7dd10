/*
 * Wraps the portal's about properties as JSON, and serialization hands back that same object.
 */
package com.esri.arcgis.portal.admin.core.about;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * What the portal says about itself (version, build).
 */
public class AboutInfo implements JSONSerializable {
    private final JSONObject properties;

    public AboutInfo(JSONObject properties) {
        // A null argument becomes an empty object, so toJSON never returns null.
        this.properties = properties == null ? new JSONObject() : properties;
    }

    public static AboutInfo fromJSONString(String json) {
        return new AboutInfo(new JSONObject(json));
    }

    @Override
    public JSONObject toJSON() {
        return properties;
    }
}
