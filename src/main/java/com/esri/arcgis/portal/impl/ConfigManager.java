package com.esri.arcgis.portal.impl;

import com.esri.arcgis.discovery.util.PathLocator;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.arcgis.portal.admin.core.system.ServerDirectory;
import com.esri.arcgis.portal.admin.core.system.ServerDirectoryType;

import java.net.URI;

/**
 * Where the node agent finds the site's database and logs: the database directory registered
 * with the site, the port of the config store's JDBC connection, the default log directory.
 */
public class ConfigManager {
    private static final int POSTGRESQL_DEFAULT_PORT = 5432;

    /** The site's database directory, or null when none is registered. */
    public String getDBDir() {
        if (!SiteManager.getInstance().isSiteConfigured()) {
            return null;
        }
        ServerDirectory[] dirs = SiteManager.getInstance().getSystemManager().getServerDirectories(ServerDirectoryType.DB);
        return dirs == null || dirs.length == 0 ? null : dirs[0].getDirectoryPath();
    }

    /** The port of the config store's JDBC connection string. */
    public int getDBPort() {
        ConfigStoreConnection connection = ConfigStoreFactory.getConfigStoreConnection();
        if (connection == null) {
            return POSTGRESQL_DEFAULT_PORT;
        }
        String url = connection.getString("connectionString");
        int port = URI.create(url.substring("jdbc:".length())).getPort();
        return port > 0 ? port : POSTGRESQL_DEFAULT_PORT;
    }

    public String getLogDir() {
        return PathLocator.getDefaultLogHomeDir();
    }
}
