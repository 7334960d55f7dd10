package com.esri.arcgis.discovery.util;

import java.util.Locale;

/**
 * String helpers that do not depend on the default locale.
 */
public final class StringUtil {
    public static final int LOWER = 0;
    public static final int UPPER = 1;

    private StringUtil() {
    }

    /**
     * The string in lower or upper case, converted with a fixed locale.
     *
     * @param s the string, may be null
     * @param caseType {@link #LOWER} or {@link #UPPER}
     */
    public static String normalize(String s, int caseType) {
        if (s == null) {
            return null;
        }
        return caseType == UPPER ? s.toUpperCase(Locale.ENGLISH) : s.toLowerCase(Locale.ENGLISH);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
