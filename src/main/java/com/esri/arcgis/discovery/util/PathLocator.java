package com.esri.arcgis.discovery.util;

import java.io.File;

/**
 * Locates the directories of an installation. The installation directory is named by the
 * system property or environment variable AGSPORTAL; without either, a folder
 * "arcgisportal" under the system's temporary directory.
 */
public final class PathLocator {
    public static final String INSTALL_DIR_VARIABLE = "AGSPORTAL";

    private PathLocator() {
    }

    /** The installation directory. */
    public static String getInstallDir() {
        String dir = System.getProperty(INSTALL_DIR_VARIABLE);
        if (dir == null || dir.isEmpty()) {
            dir = System.getenv(INSTALL_DIR_VARIABLE);
        }
        if (dir == null || dir.isEmpty()) {
            dir = System.getProperty("java.io.tmpdir") + File.separator + "arcgisportal";
        }
        return new File(dir).getAbsolutePath();
    }

    /** The framework directory of the installation. */
    public static String getFrameworkDir() {
        return getInstallDir() + File.separator + "framework";
    }

    /**
     * The directory of the machine's configuration (JMX connector, keys).
     *
     * @param create whether to create the directory when it does not exist
     */
    public static String getEtcDir(boolean create) {
        return dir(getFrameworkDir() + File.separator + "etc", create);
    }

    /** The directory logs are written to when the log configuration names none. */
    public static String getDefaultLogHomeDir() {
        return getInstallDir() + File.separator + "logs";
    }

    /** The directory statistics are written to when no statistics configuration is set. */
    public static String getDefaultStatsDir() {
        return getDefaultLogHomeDir() + File.separator + "stats";
    }

    private static String dir(String path, boolean create) {
        if (create) {
            new File(path).mkdirs();
        }
        return path;
    }
}
