/*
 * Wraps the JSON describing post-upgrade work. A null object becomes an empty one, and toJSON
 * returns the held object itself, so edits to that object change this config.
 */
package com.esri.arcgis.portal.admin.core.site.migration;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * What is left to do after the site was upgraded.
 */
public class PostUpgradeConfig implements JSONSerializable {
    private final JSONObject properties;

    public PostUpgradeConfig(JSONObject properties) {
        this.properties = properties == null ? new JSONObject() : properties;
    }

    public static PostUpgradeConfig fromJSONString(String json) {
        return new PostUpgradeConfig(new JSONObject(json));
    }

    @Override
    public JSONObject toJSON() {
        return properties;
    }
}
