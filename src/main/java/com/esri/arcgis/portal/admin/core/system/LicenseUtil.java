package com.esri.arcgis.portal.admin.core.system;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.core.license.LicenseConstants;
import com.esri.arcgis.portal.admin.core.store.ConfigStore;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;

/**
 * Reads the license the portal imported (only a license whose signature was verified is stored).
 */
public class LicenseUtil {

    /** The stored license provision (the MyEsri object), or null when none was imported. */
    public static JSONObject getCurrentLicense() {
        ConfigStore store = ConfigStoreFactory.getConfigStore();
        String json = store == null ? null : store.getCurrentLicenseProvison();
        return json == null ? null : new JSONObject(json);
    }

    public static LicenseInfo getLicenseInfo() {
        return getLicenseInfo(true);
    }

    /** The user-type seats of the imported license, or null when none was imported. */
    public static LicenseInfo getLicenseInfo(boolean countUsers) {
        JSONObject license = getCurrentLicense();
        if (license == null) {
            return null;
        }
        LicenseInfo info = new LicenseInfo();
        JSONObject provision = license.optJSONObject(LicenseConstants.MY_ESRI_PROVISION);
        JSONArray userTypes = provision == null ? null : provision.optJSONArray(LicenseConstants.PROVISION_USER_TYPES);
        if (userTypes != null) {
            for (int i = 0; i < userTypes.length(); i++) {
                JSONObject ut = userTypes.getJSONObject(i);
                LicenseInfo.LicenseLevel level = "1".equals(ut.optString(LicenseConstants.USER_LICENSE_TYPE_LEVEL))
                        ? LicenseInfo.LicenseLevel.LEVEL1 : LicenseInfo.LicenseLevel.LEVEL2;
                info.getFeatures().add(new LicenseInfo.Feature(ut.optString(LicenseConstants.USER_LICENSE_TYPE_ID), level,
                        ut.optInt("count", 0), countUsers ? ut.optInt("registeredUsers", 0) : 0, ut.optLong("expiration", 0)));
            }
        }
        return info;
    }

    public static boolean isLicensed() {
        return getCurrentLicense() != null;
    }

    /** Whether the license grants level 1 members only. */
    public static boolean isLicenseLevel1Only() {
        LicenseInfo info = getLicenseInfo(false);
        return info != null && info.getFeatureByLevel(LicenseInfo.LicenseLevel.LEVEL1) != null
                && info.getFeatureByLevel(LicenseInfo.LicenseLevel.LEVEL2) == null;
    }
}
