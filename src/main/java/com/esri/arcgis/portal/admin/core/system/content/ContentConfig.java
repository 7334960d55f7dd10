/*
 * Wraps the content settings as a JSON object, empty when null is given. isExternalContentEnabled
 * defaults to true when the flag is missing, so the empty config SystemManager substitutes for a
 * stored null enables external content.
 */
package com.esri.arcgis.portal.admin.core.system.content;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * The portal's content settings: whether content from outside the portal is enabled.
 */
public class ContentConfig implements JSONSerializable {
    private final JSONObject properties;

    public ContentConfig(JSONObject properties) {
        this.properties = properties == null ? new JSONObject() : properties;
    }

    public static ContentConfig fromJSONString(String json) {
        return new ContentConfig(new JSONObject(json));
    }

    public boolean isExternalContentEnabled() {
        return properties.optBoolean("isExternalContentEnabled", true);
    }

    @Override
    public JSONObject toJSON() {
        return properties;
    }
}
