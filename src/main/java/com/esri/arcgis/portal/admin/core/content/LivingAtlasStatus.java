package com.esri.arcgis.portal.admin.core.content;

public class LivingAtlasStatus {
}
