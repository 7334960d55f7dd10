package com.esri.arcgis.discovery.util;

/**
 * Facts about the running process.
 */
public final class ProcessUtil {
    private ProcessUtil() {
    }

    /** The id of this process. */
    public static long getProcessID() {
        return ProcessHandle.current().pid();
    }
}
