package com.esri.arcgis.portal.util;

import com.esri.arcgis.discovery.util.OSUtil;
import com.esri.arcgis.discovery.util.PathLocator;

import java.io.File;

/**
 * Locates the directories and files of a portal installation. The installation (portal
 * home) directory is the one {@link PathLocator#getInstallDir()} names (AGSPORTAL).
 */
public final class PathFinder {
    public static int flowFlag;

    private PathFinder() {
    }

    /** The portal's installation directory. */
    public static String getPortalHomeDir() {
        return PathLocator.getInstallDir();
    }

    public static String getFrameworkDir() {
        return PathLocator.getFrameworkDir();
    }

    public static String getRuntimeDir() {
        return getFrameworkDir() + File.separator + "runtime";
    }

    /** The directory of the portal's configuration files. */
    public static String getConfigDir() {
        return getFrameworkDir() + File.separator + "etc";
    }

    public static String getSSLDir() {
        return getConfigDir() + File.separator + "ssl";
    }

    public static String getTemplateDir() {
        return getFrameworkDir() + File.separator + "templates";
    }

    public static String getTemplateSQLDir() {
        return getTemplateDir() + File.separator + "sql";
    }

    /** The home of the PostgreSQL binaries the portal runs. */
    public static String getDBHomeDir() {
        return getRuntimeDir() + File.separator + "pgsql";
    }

    /** The home of the web server (Tomcat) the portal runs in. */
    public static String getWebServerHomeDir() {
        return getRuntimeDir() + File.separator + "tomcat";
    }

    public static String getElasticNodeConfigDir() {
        return getRuntimeDir() + File.separator + "elasticsearch" + File.separator + "config";
    }

    public static String getElasticNodeDataDir() {
        return getRuntimeDir() + File.separator + "elasticsearch" + File.separator + "data";
    }

    public static String getGwConfigPropertiesFilePath() {
        return getConfigDir() + File.separator + "gwconfig.properties";
    }

    public static String getGWConfigPortalXmlFilePath() {
        return getConfigDir() + File.separator + "gwconfig-portal.xml";
    }

    /**
     * The directory of the files made from templates.
     *
     * @param create whether to create it when it does not exist
     */
    public static String getTokenizedFilesDir(boolean create) {
        return dir(getFrameworkDir() + File.separator + "tokenized", create);
    }

    /**
     * The directory of the process id files.
     *
     * @param create whether to create it when it does not exist
     */
    public static String getPidsDir(boolean create) {
        return dir(getFrameworkDir() + File.separator + "pids", create);
    }

    /** The file whose presence asks the portal's processes to end. */
    public static File getProcessTerminationFile() {
        return new File(getPidsDir(false), "terminate");
    }

    /** The file that marks an upgrade in progress. */
    public static File getUpgradeFile() {
        return new File(getConfigDir(), "upgrade");
    }

    /** The script's name with this system's script extension. */
    public static String addScriptExtension(String script) {
        return script + (OSUtil.isWindows() ? ".bat" : ".sh");
    }

    private static String dir(String path, boolean create) {
        if (create) {
            new File(path).mkdirs();
        }
        return path;
    }
}
