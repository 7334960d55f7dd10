package com.esri.arcgis.portal.admin.core.site.migration;

import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;
import com.esri.arcgis.portal.admin.core.store.content.ContentStore;

/**
 * What an upgrade of this machine works on: the site's config and content stores, its database,
 * the release it comes from and where the backup goes.
 */
public class MigrationRequest {
    private final ConfigStoreConnection configStoreConnection;
    private final ContentStore contentStore;
    private final Database database;
    private final PortalVersion fromVersion;
    private final String backupDir;

    public MigrationRequest(ConfigStoreConnection configStoreConnection, ContentStore contentStore, Database database,
            PortalVersion fromVersion, String backupDir) {
        this.configStoreConnection = configStoreConnection;
        this.contentStore = contentStore;
        this.database = database;
        this.fromVersion = fromVersion;
        this.backupDir = backupDir;
    }

    public ConfigStoreConnection getConfigStoreConnection() {
        return configStoreConnection;
    }

    public ContentStore getContentStore() {
        return contentStore;
    }

    public Database getDatabase() {
        return database;
    }

    public PortalVersion getFromVersion() {
        return fromVersion;
    }

    public String getBackupDir() {
        return backupDir;
    }
}
