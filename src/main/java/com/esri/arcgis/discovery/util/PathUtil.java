package com.esri.arcgis.discovery.util;

import java.io.File;

/**
 * Path helpers.
 */
public final class PathUtil {
    private PathUtil() {
    }

    /** The path with its separators turned into this system's separator. */
    public static String toNativePath(String path) {
        if (path == null) {
            return null;
        }
        return path.replace('\\', File.separatorChar).replace('/', File.separatorChar);
    }
}
