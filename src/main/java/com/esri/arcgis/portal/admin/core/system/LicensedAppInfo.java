package com.esri.arcgis.portal.admin.core.system;

/**
 * An app the portal license names, and how it is granted.
 */
public class LicensedAppInfo {
    private final String name;
    private final LicenseType licenseType;

    public LicensedAppInfo(String name, LicenseType licenseType) {
        this.name = name;
        this.licenseType = licenseType;
    }

    public String getName() {
        return name;
    }

    public LicenseType getLicenseType() {
        return licenseType;
    }
}
