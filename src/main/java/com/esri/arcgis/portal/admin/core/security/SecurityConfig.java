/*
 * Mutable holder of a user store, a group store and a JSON object of security properties, read
 * from and written to JSON. fromJSONString passes each store object to
 * IdentityStoreConfig.fromJSONString and keeps the properties object as parsed. toJSON writes each
 * store only when it is set and always writes the properties.
 */
package com.esri.arcgis.portal.admin.core.security;

import com.esri.arcgis.discovery.admin.security.IdentityStoreConfig;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * The portal's security configuration: its user and group stores and its security properties.
 */
public class SecurityConfig implements JSONSerializable {
    private IdentityStoreConfig userStoreConfig;
    private IdentityStoreConfig groupStoreConfig;
    /**
     * Starts empty, setProperties turns null into an empty object, and fromJSONString replaces it
     * only with a non-null object, so toJSON always has properties to write.
     */
    private JSONObject properties = new JSONObject();

    public SecurityConfig(IdentityStoreConfig userStoreConfig, IdentityStoreConfig groupStoreConfig) {
        this.userStoreConfig = userStoreConfig;
        this.groupStoreConfig = groupStoreConfig;
    }

    public static SecurityConfig fromJSONString(String json) {
        JSONObject jo = new JSONObject(json);
        JSONObject user = jo.optJSONObject("userStoreConfig");
        JSONObject group = jo.optJSONObject("groupStoreConfig");
        // When optJSONObject gives null for a store key, that store stays null instead of failing.
        // Each store object is turned back into a string for IdentityStoreConfig's own parser.
        SecurityConfig sc = new SecurityConfig(user == null ? null : IdentityStoreConfig.fromJSONString(user.toString()),
                group == null ? null : IdentityStoreConfig.fromJSONString(group.toString()));
        JSONObject props = jo.optJSONObject("properties");
        if (props != null) {
            sc.properties = props;
        }
        return sc;
    }

    public IdentityStoreConfig getUserStoreConfig() { return userStoreConfig; }
    public void setUserStoreConfig(IdentityStoreConfig userStoreConfig) { this.userStoreConfig = userStoreConfig; }
    public IdentityStoreConfig getGroupStoreConfig() { return groupStoreConfig; }
    public void setGroupStoreConfig(IdentityStoreConfig groupStoreConfig) { this.groupStoreConfig = groupStoreConfig; }
    public JSONObject getProperties() { return properties; }
    public void setProperties(JSONObject properties) { this.properties = properties == null ? new JSONObject() : properties; }

    @Override
    public JSONObject toJSON() {
        JSONObject jo = new JSONObject();
        if (userStoreConfig != null) {
            // Builds a new JSONObject from the store's JSON string form before adding it.
            jo.put("userStoreConfig", new JSONObject(userStoreConfig.toJSON().toString()));
        }
        if (groupStoreConfig != null) {
            jo.put("groupStoreConfig", new JSONObject(groupStoreConfig.toJSON().toString()));
        }
        jo.put("properties", properties);
        return jo;
    }
}
