package com.esri.arcgis.portal.admin;

public class AdminProperties {
}
