package com.esri.arcgis.portal.admin.core.system.content;

public class ContentSpecificConfigs {
}
