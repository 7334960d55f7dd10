/*
 * Reports whether the JVM runs on Windows or Linux by matching the os.name property, lowercased
 * with an English locale.
 */
package com.esri.arcgis.discovery.util;

import java.util.Locale;

/**
 * Facts about the operating system the program runs on.
 */
public final class OSUtil {
    /**
     * Computed once when the class loads; isLinux instead rereads the property on each call.
     */
    private static final boolean WINDOWS = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("windows");

    private OSUtil() {
    }

    public static boolean isWindows() {
        return WINDOWS;
    }

    public static boolean isLinux() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).contains("linux");
    }
}
