package com.esri.arcgis.portal.util;

/**
 * Facts about the operating system the portal runs on.
 */
public final class OSUtil {
    private OSUtil() {
    }

    public static boolean isWindows() {
        return com.esri.arcgis.discovery.util.OSUtil.isWindows();
    }
}
