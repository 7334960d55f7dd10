package com.esri.arcgis.portal.admin.core.site;

import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.SiteNotInitializedException;
import com.esri.arcgis.portal.admin.core.federation.ServerFederationManager;
import com.esri.arcgis.portal.admin.core.license.impl.LicenseManager;
import com.esri.arcgis.portal.admin.core.log.LogManager;
import com.esri.arcgis.portal.admin.core.security.SSLManager;
import com.esri.arcgis.portal.admin.core.util.HttpClient;
import com.esri.arcgis.portal.admin.core.system.DatabaseUserCredential;
import com.esri.arcgis.portal.admin.index.ElasticSearchManager;
import com.esri.arcgis.portal.admin.rest.machines.PortalMachine;
import com.esri.arcgis.portal.admin.rest.machines.PortalMachineManager;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;
import com.esri.arcgis.portal.util.IPUtil;
import com.esri.arcgis.portal.util.PathFinder;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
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
    private final ElasticSearchManager indexer = new ElasticSearchManager();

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

    public PortalMachineManager getPortalMachineManager() {
        PortalMachineManager manager = PortalMachineManager.getInstance();
        manager.configStore = store();
        return manager;
    }

    public ServerFederationManager getServerFederationManager() {
        return ServerFederationManager.getInstance();
    }

    public LicenseManager getLicenseManager() {
        return LicenseManager.getInstance();
    }

    public LogManager getLogManager() {
        LogManager logManager = LogManager.getInstance();
        logManager.initialize(store());
        return logManager;
    }

    public SSLManager getSSLManager() {
        SSLManager sslManager = SSLManager.getInstance();
        sslManager.initialize(store());
        return sslManager;
    }

    /** Joins this machine to the site as a standby of the primary at the request's admin URL. */
    public void joinSite(JoinSiteRequest request) throws Exception {
        if (request.getSiteMode() == null) {
            request.setSiteMode(SiteMode.JOINSITE);
        }
        if (request.getMachineMode() == null) {
            request.setMachineMode(MachineMode.STANDBY);
        }
        new PortalHAHelper().configurePortalHASite(request);
    }

    /**
     * The high-availability plugin runs in the node agent, not in this web application, and the
     * portal holds no such plugin: there is nothing here to pause or resume.
     */
    public void pauseHAPluginLocal() {
    }

    public void resumeHAPluginLocal() {
    }

    /** Posts to the sharing API's cache path on this machine (the host of this machine's admin URL). */
    public void clearCacheInSharingLocal(String path) throws Exception {
        PortalMachine local = getPortalMachineManager().getPortalMachine(IPUtil.getFQLocalHost());
        if (local == null) {
            throw new PortalException("The machine " + IPUtil.getFQLocalHost() + " is not registered with the site.");
        }
        try (InputStream in = HttpClient.post(new URL(new URL(local.getAdminURL()), path).toString(),
                Collections.singletonMap("f", "json"), null)) {
            in.readAllBytes();
        }
    }

    /** Whether an upgrade of the portal is pending (the installer left the upgrade file). */
    public boolean isUpgradeRequired() {
        return PathFinder.getUpgradeFile().exists();
    }

    /** Whether the site is being upgraded, so that its read-only connection may not be used. */
    public boolean underMaintenance() {
        return isUpgradeRequired();
    }

    public void saveDBAccountCredentials(String username, String password, DatabaseUserCredential.UserType userType)
            throws Exception {
        DatabaseUserCredential credential = new DatabaseUserCredential();
        credential.setUserType(userType);
        credential.setUsername(username);
        credential.setPassword(password);
        store().putDatabaseUserCredential(credential);
    }

    /** Leaves only this machine in the site. */
    public void restoreToStandAlonePortal() {
        String local = IPUtil.getFQLocalHost();
        for (PortalMachine machine : store().getAllPortalMachines()) {
            if (!machine.getMachineName().equalsIgnoreCase(local)) {
                store().removePortalMachine(machine.getMachineName());
            }
        }
    }

    /** Undoes the high-availability set-up: the site goes back to this machine alone. */
    public void rollbackHA() {
        restoreToStandAlonePortal();
    }

    /**
     * Takes this machine out of the site: the connection is kept in the database directory and
     * the site's connection file is removed.
     */
    public void resetMachine(ConfigStoreConnection connection, String dbDir) throws Exception {
        ConfigStoreFactory.writeConnectionToDisk(connection, dbDir + File.separator + ConfigStoreFactory.CONNECTION_FILE);
        new File(PathFinder.getConfigDir(), ConfigStoreFactory.CONNECTION_FILE).delete();
        cleanup();
    }

    public void startIndexer() throws Exception {
        indexer.connect();
    }

    public void stopIndexer() {
        indexer.disconnect();
    }

    /** Connects to the indexer again with the credentials now stored. */
    public void updateIndexCredentials() throws Exception {
        stopIndexer();
        startIndexer();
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
