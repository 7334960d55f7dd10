package com.esri.arcgis.portal.admin.core.site;

import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.core.SiteNotInitializedException;
import com.esri.arcgis.portal.admin.core.federation.ServerFederationManager;
import com.esri.arcgis.portal.admin.core.license.impl.LicenseManager;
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

    public static int F;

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
    public void assertSiteConfigured() {
        if (!isSiteConfigured()) {
            throw new SiteNotInitializedException(AdminLogCode.SITE_NOT_INITIALIZED.message());
        }
    }

    private ConfigStore store() {
        ConfigStore store = ConfigStoreFactory.getConfigStore();
        if (store == null) {
            throw new SiteNotInitializedException(AdminLogCode.SITE_NOT_INITIALIZED.message());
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

    public ServerFederationManager getServerFederationManager() {
        return ServerFederationManager.getInstance();
    }

    public LicenseManager getLicenseManager() {
        return LicenseManager.getInstance();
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
