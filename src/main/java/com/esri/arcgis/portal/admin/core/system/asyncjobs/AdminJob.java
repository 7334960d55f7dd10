/*
 * Wraps one job's JSON description, empty when null is given; SystemManager.reindex fills it with
 * jobId, type, mode and status. getJobId reads jobId, null when absent, and toJSON returns the
 * held object.
 */
package com.esri.arcgis.portal.admin.core.system.asyncjobs;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * An administrative job that runs in the background, with its id and status.
 */
public class AdminJob implements JSONSerializable {
    private final JSONObject properties;

    public AdminJob(JSONObject properties) {
        this.properties = properties == null ? new JSONObject() : properties;
    }

    public static AdminJob fromJSONString(String json) {
        return new AdminJob(new JSONObject(json));
    }

    public String getJobId() {
        return properties.optString("jobId", null);
    }

    @Override
    public JSONObject toJSON() {
        return properties;
    }
}
