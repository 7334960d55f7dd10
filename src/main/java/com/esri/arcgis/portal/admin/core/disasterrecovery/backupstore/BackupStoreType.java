package com.esri.arcgis.portal.admin.core.disasterrecovery.backupstore;

/**
 * Where a backup store keeps its backups.
 */
public enum BackupStoreType {
    FileSystem
}
