package com.esri.arcgis.portal.admin.rest.util;

public class AdminMacros {
}
