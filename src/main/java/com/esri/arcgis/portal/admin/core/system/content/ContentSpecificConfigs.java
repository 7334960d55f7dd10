/*
 * Wraps settings for kinds of content as a JSON object, replacing null with an empty one.
 * fromJSONString parses text into it, toJSON returns the same held object, and no fields are read
 * here.
 */
package com.esri.arcgis.portal.admin.core.system.content;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * Settings of particular kinds of content.
 */
public class ContentSpecificConfigs implements JSONSerializable {
    private final JSONObject properties;

    public ContentSpecificConfigs(JSONObject properties) {
        this.properties = properties == null ? new JSONObject() : properties;
    }

    public static ContentSpecificConfigs fromJSONString(String json) {
        return new ContentSpecificConfigs(new JSONObject(json));
    }

    @Override
    public JSONObject toJSON() {
        return properties;
    }
}
