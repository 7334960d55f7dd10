package com.esri.arcgis.portal.admin.core.site;

import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.security.SiteSecurityManager;
import com.esri.arcgis.portal.admin.core.store.ConfigStore;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.arcgis.portal.admin.core.system.SystemManager;

/**
 * The portal site of this machine. The site is initialized once a config store connection is
 * on disk, and configured once that store answers.
 */
public class SiteManager {
    private static final SiteManager INSTANCE = new SiteManager();

    private SystemManager systemManager;
    private SiteSecurityManager siteSecurityManager;

    public static SiteManager getInstance() {
        return INSTANCE;
    }

    public boolean isSiteInitialized() {
        return ConfigStoreFactory.getConfigStoreConnection() != null;
    }

    public boolean isSiteConfigured() {
        return isSiteInitialized() && ConfigStoreFactory.getConfigStore() != null;
    }

    /** Throws when the site has no config store yet. */
    public void assertSiteConfigured() throws PortalException {
        if (!isSiteConfigured()) {
            throw new PortalException(com.esri.arcgis.portal.admin.AdminLogCode.SITE_NOT_INITIALIZED);
        }
    }

    private ConfigStore store() {
        ConfigStore store = ConfigStoreFactory.getConfigStore();
        if (store == null) {
            throw new IllegalStateException(com.esri.arcgis.portal.admin.AdminLogCode.SITE_NOT_INITIALIZED.message());
        }
        return store;
    }

    public synchronized SystemManager getSystemManager() {
        if (systemManager == null) {
            systemManager = new SystemManager(store());
        }
        return systemManager;
    }

    public synchronized SiteSecurityManager getSiteSecurityManager() {
        if (siteSecurityManager == null) {
            siteSecurityManager = new SiteSecurityManager(store());
        }
        return siteSecurityManager;
    }

    /** Drops the managers and the store, so that they are made again from the connection on disk. */
    public synchronized void cleanup() {
        systemManager = null;
        siteSecurityManager = null;
        ConfigStoreFactory.reset();
    }

    public void refreshConfigStoreConnections() {
        cleanup();
    }
}
