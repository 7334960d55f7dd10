package com.esri.gw.util;

/**
 * String checks of the storage settings.
 */
public final class GWStringUtil {

    private GWStringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
