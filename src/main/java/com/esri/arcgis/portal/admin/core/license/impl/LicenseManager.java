package com.esri.arcgis.portal.admin.core.license.impl;

public class LicenseManager {
}
