/*
 * Wraps one access credential as a JSON object, empty when null is given, and exposes its type.
 * getType parses the type member on every call, so it must hold SUBSCRIBER or PREMIUM exactly; any
 * other text makes valueOf throw IllegalArgumentException.
 */
package com.esri.arcgis.portal.admin.core.system.content;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * The account the portal reaches Living Atlas content of one kind with.
 */
public class LivingAtlasAccessCredential implements JSONSerializable {

    public enum Type {
        SUBSCRIBER, PREMIUM
    }

    private final JSONObject properties;

    public LivingAtlasAccessCredential(JSONObject properties) {
        this.properties = properties == null ? new JSONObject() : properties;
    }

    public static LivingAtlasAccessCredential fromJSONString(String json) {
        return new LivingAtlasAccessCredential(new JSONObject(json));
    }

    public Type getType() {
        return Type.valueOf(properties.getString("type"));
    }

    @Override
    public JSONObject toJSON() {
        return properties;
    }
}
