/*
 * Keeps the license manager settings as a JSON object, empty until fromJSONString replaces it with
 * the parsed text. toJSON hands back that held object itself, not a copy.
 */
package com.esri.arcgis.portal.admin.core.system;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * Where the portal's license manager runs, as the administrator set it.
 */
public class LicenseManagerInfo implements JSONSerializable {
    private JSONObject properties = new JSONObject();

    public static LicenseManagerInfo fromJSONString(String json) {
        LicenseManagerInfo info = new LicenseManagerInfo();
        info.properties = new JSONObject(json);
        return info;
    }

    @Override
    public JSONObject toJSON() {
        return properties;
    }
}
