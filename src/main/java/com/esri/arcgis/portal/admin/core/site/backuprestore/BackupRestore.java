package com.esri.arcgis.portal.admin.core.site.backuprestore;

import com.esri.arcgis.portal.admin.core.store.ConfigStore;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;

/**
 * The site's backup and restore jobs; their state is kept in the config store.
 */
public class BackupRestore {
    private static final BackupRestore INSTANCE = new BackupRestore();

    public static BackupRestore getInstance() {
        return INSTANCE;
    }

    /** The backup or restore in progress, or null when there is none. */
    public BackupRestoreInfo getBackupRestoreInfo() {
        ConfigStore store = ConfigStoreFactory.getConfigStore();
        return store == null ? null : store.getBackupRestoreInfo();
    }
}
