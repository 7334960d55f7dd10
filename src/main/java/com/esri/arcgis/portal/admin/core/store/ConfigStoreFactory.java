package com.esri.arcgis.portal.admin.core.store;

import com.esri.arcgis.portal.util.PathFinder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Finds the config store: its connection is kept on disk in the portal's config directory.
 */
public class ConfigStoreFactory {
    public static final String CONNECTION_FILE = "config-store-connection.json";

    private static ConfigStore configStore;

    private static String connectionFilePath() {
        return PathFinder.getConfigDir() + File.separator + CONNECTION_FILE;
    }

    /** The site's config store connection, or null when the site has none yet. */
    public static ConfigStoreConnection getConfigStoreConnection() {
        File file = new File(connectionFilePath());
        return file.exists() ? readConnectionFromDisk(file.getAbsolutePath()) : null;
    }

    public static ConfigStoreConnection readConnectionFromDisk(String path) {
        try {
            return new ConfigStoreConnection(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the config store connection " + path, e);
        }
    }

    public static void writeConnectionToDisk(ConfigStoreConnection connection) throws IOException {
        writeConnectionToDisk(connection, connectionFilePath());
    }

    public static void writeConnectionToDisk(ConfigStoreConnection connection, String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Files.write(file.toPath(), connection.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The site's config store, connected on first use; null when the site has no connection. */
    public static synchronized ConfigStore getConfigStore() {
        if (configStore == null) {
            ConfigStoreConnection connection = getConfigStoreConnection();
            if (connection == null) {
                return null;
            }
            configStore = getConfigStore(connection, false);
        }
        return configStore;
    }

    public static ConfigStore getConfigStore(boolean useOnDemandDBConnection) {
        if (!useOnDemandDBConnection) {
            return getConfigStore();
        }
        ConfigStoreConnection connection = getConfigStoreConnection();
        return connection == null ? null : getConfigStore(connection, true);
    }

    public static ConfigStore getConfigStore(ConfigStoreConnection connection, boolean useOnDemandDBConnection) {
        ConfigStore store = new DBConfigStore();
        store.connect(connection, useOnDemandDBConnection);
        return store;
    }

    /** Drops the connected store, so that the next use reads the connection again. */
    public static synchronized void reset() {
        if (configStore != null) {
            configStore.disconnect();
            configStore = null;
        }
    }
}
