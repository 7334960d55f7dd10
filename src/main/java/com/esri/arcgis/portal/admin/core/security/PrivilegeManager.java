package com.esri.arcgis.portal.admin.core.security;

public class PrivilegeManager {
}
