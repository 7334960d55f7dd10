package com.esri.arcgis.portal.admin.core.log;

import com.esri.arcgis.discovery.logging.LogConfig;
import com.esri.arcgis.discovery.util.PathLocator;
import com.esri.arcgis.portal.admin.core.ResourceManager;
import com.esri.arcgis.portal.admin.core.store.ConfigStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The portal administration's log settings (kept in the config store) and its log files.
 */
public class LogManager implements ResourceManager {
    private static final LogManager INSTANCE = new LogManager();

    private ConfigStore configStore;

    public static LogManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void initialize(ConfigStore configStore) {
        this.configStore = configStore;
    }

    private String logDir() {
        LogConfig config = configStore == null ? null : configStore.getLogConfig();
        return config != null && config.getLogDir() != null ? config.getLogDir() : PathLocator.getDefaultLogHomeDir();
    }

    public void updateLogConfigurationLocal(LogConfig config) {
        if (configStore != null) {
            configStore.putLogConfig(config);
        }
    }

    /** Deletes the log files and folders under the log directory. */
    public void cleanAllLogsLocal() throws IOException {
        File[] entries = new File(logDir()).listFiles();
        if (entries != null) {
            for (File entry : entries) {
                try (Stream<Path> paths = Files.walk(entry.toPath())) {
                    paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
        }
    }
}
