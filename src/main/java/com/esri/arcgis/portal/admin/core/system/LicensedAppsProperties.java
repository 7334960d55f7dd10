/*
 * Builds a map of the apps listed in the stored license provision, keyed by app id, from
 * LicenseUtil.getCurrentLicense. A missing license, provision or app array each give an empty map.
 * The sorted variant copies that map into a TreeMap.
 */
package com.esri.arcgis.portal.admin.core.system;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.core.license.LicenseConstants;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The apps the portal's imported license provisions, by app id.
 */
public class LicensedAppsProperties {

    public static Map<String, LicensedAppInfo> getLicensedAppInfos() {
        // LinkedHashMap keeps the order the entries appear in the provision; a later entry with
        // the same id replaces the earlier value but keeps its position.
        Map<String, LicensedAppInfo> apps = new LinkedHashMap<String, LicensedAppInfo>();
        JSONObject license = LicenseUtil.getCurrentLicense();
        JSONObject provision = license == null ? null : license.optJSONObject(LicenseConstants.MY_ESRI_PROVISION);
        JSONArray entries = provision == null ? null : provision.optJSONArray(LicenseConstants.PROVISION_APPS);
        if (entries != null) {
            for (int i = 0; i < entries.length(); i++) {
                JSONObject app = entries.getJSONObject(i);
                // Entries without an id are skipped.
                String id = app.optString("id", null);
                if (id != null) {
                    // The name falls back to the id, and licenseType defaults to AUTHORIZATION;
                    // text naming no LicenseType constant makes valueOf throw
                    // IllegalArgumentException.
                    apps.put(id, new LicensedAppInfo(app.optString("name", id),
                            LicenseType.valueOf(app.optString("licenseType", LicenseType.AUTHORIZATION.name()))));
                }
            }
        }
        return apps;
    }

    /** The licensed apps ordered by their ids. */
    public static Map<String, LicensedAppInfo> getLicensedAppInfoSortedNames() {
        return new TreeMap<String, LicensedAppInfo>(getLicensedAppInfos());
    }
}
