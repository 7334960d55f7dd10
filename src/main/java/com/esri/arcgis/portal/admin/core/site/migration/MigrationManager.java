package com.esri.arcgis.portal.admin.core.site.migration;

import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.arcgis.portal.admin.core.util.ConfigUtil;
import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * The upgrade of this machine. A standby of a highly available site drops its own database before
 * it joins the upgraded primary again; the database is set aside so that a failed join can roll back.
 */
public class MigrationManager {
    private static final MigrationManager INSTANCE = new MigrationManager();
    private static final String ROLLBACK_SUFFIX = ".rollback";

    public static MigrationManager getInstance() {
        return INSTANCE;
    }

    /** The site this machine upgrades: its config store, content store and database. */
    public MigrationRequest getMigrationRequest() throws Exception {
        return new MigrationRequest(ConfigStoreFactory.getConfigStoreConnection(), ConfigUtil.getContentStoreFromPortalConfigFile(),
                new Database(ConfigUtil.getDBDir()), null, null);
    }

    public void deleteDBOnHAStandby() throws Exception {
        File dbDir = new File(ConfigUtil.getDBDir());
        File saved = new File(dbDir.getPath() + ROLLBACK_SUFFIX);
        FileUtils.deleteDirectory(saved);
        if (dbDir.exists()) {
            FileUtils.moveDirectory(dbDir, saved);
        }
    }

    public void rollbackDBOnHAStandby() {
        try {
            File dbDir = new File(ConfigUtil.getDBDir());
            File saved = new File(dbDir.getPath() + ROLLBACK_SUFFIX);
            if (saved.exists()) {
                FileUtils.deleteDirectory(dbDir);
                FileUtils.moveDirectory(saved, dbDir);
            }
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }
}
