package com.esri.arcgis.portal.admin.rest.system.content;

public class LivingAtlasConfig {
}
