package com.esri.arcgis.portal.admin.core.site.migration;

public class MigrationException extends Exception {

    private static final long serialVersionUID = 1L;
}
