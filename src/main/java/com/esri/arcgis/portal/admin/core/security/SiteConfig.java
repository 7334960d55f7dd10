/*
 * Immutable pair of the site key and password, read from and written to JSON under siteKey and
 * sitePassword; absent keys read as null.
 */
package com.esri.arcgis.portal.admin.core.security;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * The site's own key and password, shared by its machines.
 */
public class SiteConfig implements JSONSerializable {
    private final String siteKey;
    private final String sitePassword;

    public SiteConfig(String siteKey, String sitePassword) {
        this.siteKey = siteKey;
        this.sitePassword = sitePassword;
    }

    public static SiteConfig fromJSONString(String json) {
        JSONObject jo = new JSONObject(json);
        return new SiteConfig(jo.optString("siteKey", null), jo.optString("sitePassword", null));
    }

    public String getSiteKey() { return siteKey; }
    public String getSitePassword() { return sitePassword; }

    @Override
    public JSONObject toJSON() {
        JSONObject jo = new JSONObject();
        jo.put("siteKey", siteKey);
        jo.put("sitePassword", sitePassword);
        return jo;
    }

    @Override
    public String toString() {
        // The string form is the JSON form, so it includes both the key and the password.
        return toJSON().toString();
    }
}
