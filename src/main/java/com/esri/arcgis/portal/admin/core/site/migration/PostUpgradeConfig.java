package com.esri.arcgis.portal.admin.core.site.migration;

public class PostUpgradeConfig {
}
