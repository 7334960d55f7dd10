/*
 * Wraps the mail server settings as a JSON object, using an empty one when null is given. toJSON
 * returns the held object itself, not a copy, so edits to it change these settings.
 */
package com.esri.arcgis.portal.admin.core.system;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * The mail server the portal sends notifications through.
 */
public class EmailSettings implements JSONSerializable {
    private final JSONObject properties;

    public EmailSettings(JSONObject properties) {
        this.properties = properties == null ? new JSONObject() : properties;
    }

    public static EmailSettings fromJSONString(String json) {
        return new EmailSettings(new JSONObject(json));
    }

    @Override
    public JSONObject toJSON() {
        return properties;
    }
}
