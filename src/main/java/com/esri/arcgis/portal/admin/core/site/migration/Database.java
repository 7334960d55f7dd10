package com.esri.arcgis.portal.admin.core.site.migration;

/**
 * The database an upgrade starts from: the folder that holds its data.
 */
public class Database {
    private final String dataDir;

    public Database(String dataDir) {
        this.dataDir = dataDir;
    }

    public String getDataDir() {
        return dataDir;
    }
}
