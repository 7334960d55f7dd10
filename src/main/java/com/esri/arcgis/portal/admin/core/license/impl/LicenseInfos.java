/*
 * Combines a license provision with optional license manager info into one JSON object for output.
 */
package com.esri.arcgis.portal.admin.core.license.impl;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;
import com.esri.arcgis.portal.admin.core.system.LicenseManagerInfo;

/**
 * The portal's imported license provision, with where its license manager runs.
 */
public class LicenseInfos implements JSONSerializable {
    private final JSONObject provision;
    private LicenseManagerInfo licenseManagerInfo;

    public LicenseInfos(JSONObject provision) {
        this.provision = provision;
    }

    public void setLicenseManagerInfo(LicenseManagerInfo licenseManagerInfo) {
        this.licenseManagerInfo = licenseManagerInfo;
    }

    @Override
    public JSONObject toJSON() {
        // Copies the provision by reparsing its text, so adding licenseManagerInfo never changes
        // the stored provision; the key is left out while the info is unset.
        JSONObject jo = new JSONObject(provision.toString());
        if (licenseManagerInfo != null) {
            jo.put("licenseManagerInfo", licenseManagerInfo.toJSON());
        }
        return jo;
    }
}
