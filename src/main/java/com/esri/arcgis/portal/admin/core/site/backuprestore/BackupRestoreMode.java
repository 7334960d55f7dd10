package com.esri.arcgis.portal.admin.core.site.backuprestore;

/**
 * Whether a backup or restore covers everything or only what changed since the last one.
 */
public enum BackupRestoreMode {
    FULL, INCREMENTAL
}
