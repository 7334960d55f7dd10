package com.esri.arcgis.portal.admin.core;

public class AccessInfo {
}
