package com.esri.arcgis.portal.admin.core.util;

public class PathLocator {
}
