package com.esri.arcgis.portal.admin.core.disasterrecovery.utils;

public class DrHttpUtil {
}
