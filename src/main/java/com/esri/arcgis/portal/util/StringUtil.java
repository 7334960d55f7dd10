package com.esri.arcgis.portal.util;

import java.util.Locale;

/**
 * String helpers of the portal that do not depend on the default locale.
 */
public final class StringUtil {
    public enum NormalizationType {
        LOWER, UPPER
    }

    public static final NormalizationType LOWER = NormalizationType.LOWER;
    public static final NormalizationType UPPER = NormalizationType.UPPER;

    private StringUtil() {
    }

    /** The string in lower or upper case, converted with a fixed locale; null stays null. */
    public static String normalize(String s, NormalizationType type) {
        if (s == null) {
            return null;
        }
        return type == NormalizationType.UPPER ? s.toUpperCase(Locale.ENGLISH) : s.toLowerCase(Locale.ENGLISH);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
