package com.esri.arcgis.discovery.admin.security;

import com.esri.arcgis.discovery.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The configuration of a user or group store: its type and its connection properties, kept as
 * {"type": ..., "properties": {...}}.
 */
public class IdentityStoreConfig {
    private final IdentityStoreType type;
    private final Map<String, String> properties = new HashMap<String, String>();

    public IdentityStoreConfig(IdentityStoreType type, Map<String, String> properties, Map<String, String> moreProperties) {
        this.type = type;
        if (properties != null) {
            this.properties.putAll(properties);
        }
        if (moreProperties != null) {
            this.properties.putAll(moreProperties);
        }
    }

    public IdentityStoreType getType() {
        return type;
    }

    /** A copy of the store's properties, which the caller may change. */
    public Map<String, String> getAllProperties() {
        return new HashMap<String, String>(properties);
    }

    public JSONObject toJSON() {
        JSONObject jo = new JSONObject();
        jo.put("type", type.name());
        jo.put("properties", new JSONObject(properties));
        return jo;
    }

    /** Reads a configuration; throws on malformed JSON or an unknown type. */
    public static IdentityStoreConfig fromJSONString(String json) {
        JSONObject jo = new JSONObject(json);
        IdentityStoreType type = IdentityStoreType.valueOf(jo.getString("type").trim().toUpperCase());
        Map<String, String> props = new HashMap<String, String>();
        JSONObject jprops = jo.optJSONObject("properties");
        if (jprops != null) {
            for (Iterator<String> keys = jprops.keys(); keys.hasNext();) {
                String key = keys.next();
                props.put(key, jprops.isNull(key) ? null : String.valueOf(jprops.get(key)));
            }
        }
        return new IdentityStoreConfig(type, props, null);
    }
}
