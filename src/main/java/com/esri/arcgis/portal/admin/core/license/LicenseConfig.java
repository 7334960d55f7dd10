package com.esri.arcgis.portal.admin.core.license;

public class LicenseConfig {
}
