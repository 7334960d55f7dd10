package com.esri.arcgis.portal.admin.core.log;

public class LogManager {
}
