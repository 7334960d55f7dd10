/*
 * Wraps the JSON of the upgrade stage records. A null object becomes an empty one, and toJSON
 * returns the held object itself, so edits to that object change these records.
 */
package com.esri.arcgis.portal.admin.core.site.migration;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * The record of the site's upgrade stages.
 */
public class UpgradeRecords implements JSONSerializable {
    private final JSONObject properties;

    public UpgradeRecords(JSONObject properties) {
        this.properties = properties == null ? new JSONObject() : properties;
    }

    public static UpgradeRecords fromJSONString(String json) {
        return new UpgradeRecords(new JSONObject(json));
    }

    @Override
    public JSONObject toJSON() {
        return properties;
    }
}
