package com.esri.arcgis.portal.admin.core.system;

public class LicenseInfo {
}
