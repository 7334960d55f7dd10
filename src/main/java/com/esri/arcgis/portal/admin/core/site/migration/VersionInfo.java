package com.esri.arcgis.portal.admin.core.site.migration;

/**
 * What a release ships: its version and the version of the database it runs on.
 */
public class VersionInfo {
    private final PortalVersion version;
    private final String dbVersion;

    public VersionInfo(PortalVersion version, String dbVersion) {
        this.version = version;
        this.dbVersion = dbVersion;
    }

    public PortalVersion getVersion() {
        return version;
    }

    public String getDBVersion() {
        return dbVersion;
    }
}
