/*
 * Holds one app's entitlement objects in the list passed in, null included; getEntitlements
 * returns that same list, not a copy.
 */
package com.esri.arcgis.portal.admin.core.system;

import com.esri.arcgis.discovery.json.JSONObject;

import java.util.List;

/**
 * The entitlements stored for one licensed app.
 */
public class EntitlementsInfo {
    private final List<JSONObject> entitlements;

    public EntitlementsInfo(List<JSONObject> entitlements) {
        this.entitlements = entitlements;
    }

    public List<JSONObject> getEntitlements() {
        return entitlements;
    }
}
