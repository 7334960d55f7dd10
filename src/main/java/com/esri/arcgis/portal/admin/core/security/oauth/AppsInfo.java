package com.esri.arcgis.portal.admin.core.security.oauth;

public class AppsInfo {
}
