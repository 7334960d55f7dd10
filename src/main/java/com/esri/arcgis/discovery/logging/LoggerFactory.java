/*
 * Caches one Logger per source name in a shared concurrent map, built on the first request with
 * the given log home, etc and statistics directories; later calls for that name return the cached
 * logger and ignore their directory arguments.
 */
package com.esri.arcgis.discovery.logging;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Hands out one {@link Logger} per source name.
 */
public final class LoggerFactory {
    public static final String PORTAL_ADMIN = "Portal Admin";

    private static final ConcurrentMap<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

    private LoggerFactory() {
    }

    /**
     * The logger of the portal's administration, writing under the given log home.
     */
    public static Logger getPortalAdminLogger(String defaultLogHomeDir, String etcDir, String defaultStatsDir) {
        return getLogger(PORTAL_ADMIN, defaultLogHomeDir, etcDir, defaultStatsDir);
    }

    public static Logger getLogger(String name, String defaultLogHomeDir, String etcDir, String defaultStatsDir) {
        Logger logger = loggers.get(name);
        if (logger == null) {
            Logger created = new Logger(name, defaultLogHomeDir, etcDir, defaultStatsDir);
            // If another thread stored a logger first, putIfAbsent returns it, so both callers
            // share that one and this spare is dropped.
            logger = loggers.putIfAbsent(name, created);
            if (logger == null) {
                logger = created;
            }
        }
        return logger;
    }
}
