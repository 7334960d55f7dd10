package com.esri.arcgis.portal.admin.core.system;

/**
 * How a licensed app is granted to users.
 */
public enum LicenseType {
    AUTHORIZATION, ENTITLEMENT
}
