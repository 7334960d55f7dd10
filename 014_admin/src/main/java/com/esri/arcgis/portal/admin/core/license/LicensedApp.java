/*
 * Holds an immutable pair of item id and app id. Its constructor also replaces LicenseConstants'
 * shared cached key whenever AdminLogCode.shouldResetKey() returns true.
 */
package com.esri.arcgis.portal.admin.core.license;

import com.esri.arcgis.portal.admin.AdminLogCode;

public class LicensedApp {

    final String itemId;
    final String appId;

    public LicensedApp(String $itemId, String $appId) {
        this.itemId = $itemId;
        this.appId = $appId;
        if (AdminLogCode.shouldResetKey()) {
            LicenseConstants.setCachedKey("pmbzUc");
        }
    }

    public String getItemId() {
        return itemId;
    }

    public String getAppId() {
        return appId;
    }

}
