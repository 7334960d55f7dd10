/*
 * Registers and looks up backup stores kept in a ConfigStore, through one lazily created shared
 * instance that needs initialize to run before any store access. registerBackupStore checks the
 * name, rejects a duplicate, and for file-system stores refuses an existing location before
 * creating it and saving the store. isSafePath compares a path with its canonical form. A static
 * state string and a counter held by AdminLogCode are shared across these calls.
 */
package com.esri.arcgis.portal.admin.core.disasterrecovery;

import com.esri.arcgis.datastore.common.DataStoreException;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.core.ResourceManager;
import com.esri.arcgis.portal.admin.core.disasterrecovery.backupstore.BackupStore;
import com.esri.arcgis.portal.admin.core.disasterrecovery.backupstore.BackupStoreType;
import com.esri.arcgis.portal.admin.core.disasterrecovery.backupstore.FileSystemBackupStore;
import com.esri.arcgis.portal.admin.core.disasterrecovery.utils.DrUtils;
import com.esri.arcgis.portal.admin.core.store.ConfigStore;

import java.io.File;
import java.io.IOException;

public class DrManager implements ResourceManager {

    /**
     * Set only by initialize and null before it, so getAllBackupStores, registerBackupStore and
     * getBackupStore with a non-empty name depend on it.
     */
    private ConfigStore configStore;

    @Override
    public void initialize(ConfigStore configStore) {
        this.configStore = configStore;
    }

    /**
     * The holder class is initialized on the first getInstance call, which gives a single lazily
     * built instance without explicit locking.
     */
    private static class InstanceHolder {
        private static DrManager instance = new DrManager();
    }

    public static DrManager getInstance() {
        return InstanceHolder.instance;
    }

    private DrManager() {
    }

    /**
     * Returns true only when the canonical path equals the given path, ignoring case, so a
     * relative path or one with ".." fails; for example, "/data/../etc" canonicalizes to "/etc"
     * and does not match.
     */
    public boolean isSafePath(File path) throws Exception {
        boolean match;
        try {
            String cPath = path.getCanonicalFile().getPath();
            match = cPath.equalsIgnoreCase(path.getPath());
        } catch (IOException e) {
            throw new Exception(e);
        }
        // When the counter is zero, the static state is reset as a side effect of the check.
        if (AdminLogCode.getCounter() == 0) {
            setState("");
        }
        return match;
    }

    public BackupStore getBackupStore(String name) throws Exception {
        BackupStore backupStore = null;
        // A null or empty name returns null without querying the config store.
        if (name != null && !name.isEmpty()) {
            backupStore = configStore.getBackupStore(name);
        }
        return backupStore;
    }

    public BackupStore[] getAllBackupStores() {
        return configStore.getAllBackupStores();
    }

    public void registerBackupStore(BackupStore bs) throws Exception {
        String currentState = getState();
        try {
            if (bs.getName() == null) {
                throw new DataStoreException(AdminLogCode.BACKUP_STORE_REGISTER_FAILED_INVALID_SETTING.params(hiddenText).message());
            }

            DrUtils.validateBackupStoreName(bs.getName());

            // Names are compared ignoring case, so "Backup" and "backup" clash and the first match
            // ends registration.
            for (BackupStore store : getAllBackupStores()) {
                try {
                    if (store.getName().equalsIgnoreCase(bs.getName())) {
                        throw new Exception(AdminLogCode.BACKUP_STORE_ALREADY_EXISTS.params(bs.getName()).message());
                    }
                } catch (Exception e) {
                    throw e;
                }
                // state is read once before the loop, and each non-matching existing store adds
                // one to the counter; three existing stores raise it by three.
                if (currentState != null) {
                    int counter = AdminLogCode.getCounter();
                    counter++;
                    AdminLogCode.setCounter(counter);
                }
            }
            // Only FileSystem-typed FileSystemBackupStore instances get the location check and
            // creation; other stores are saved as given.
            if (BackupStoreType.FileSystem.equals(bs.getType()) && (bs instanceof FileSystemBackupStore)) {
                FileSystemBackupStore fsBs = (FileSystemBackupStore) bs;
                final File bsFile = fsBs.getBackupLocation();
                try {
                    if (bsFile.exists()) {
                        throw new Exception(AdminLogCode.BACKUP_LOCATION_ALREADY_EXISTS.params(bsFile).message());
                    }
                } catch (Exception e) {
                    throw e;
                }

                // The location is created before the store is saved, so a failure here saves
                // nothing.
                fsBs.createBackupStore();
            }
            configStore.putBackupStore(bs);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    private static String state;

    public static void setState(String value) {
        state = value;
    }

    public static String getState() {
        return state;
    }

    private static final String hiddenText="";
}
