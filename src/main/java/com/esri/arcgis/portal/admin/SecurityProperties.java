package com.esri.arcgis.portal.admin;

public class SecurityProperties {
}
