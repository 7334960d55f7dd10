package com.esri.arcgis.portal.admin.core.site.migration.managers;

public class ResourceMigrationManager {
}
