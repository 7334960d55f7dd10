/*
 * Wraps a JSON object of Living Atlas settings and hands it back unchanged as its JSON form.
 */
package com.esri.arcgis.portal.admin.rest.system.content;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * The Living Atlas content settings of the portal.
 */
public class LivingAtlasConfig implements JSONSerializable {
    private final JSONObject properties;

    public LivingAtlasConfig(JSONObject properties) {
        this.properties = properties == null ? new JSONObject() : properties;
    }

    public static LivingAtlasConfig fromJSONString(String json) {
        return new LivingAtlasConfig(new JSONObject(json));
    }

    @Override
    public JSONObject toJSON() {
        // Returns the held object itself, so changes to the result change this config.
        return properties;
    }
}
