package com.esri.gw.util;

import java.util.Locale;

/**
 * Case normalization of names, hosts and URLs, independent of the default locale.
 */
public final class StringUtil {

    /** The case a string is normalized to. */
    public enum NormalizationType { LOWER, UPPER }

    public static final NormalizationType LOWER = NormalizationType.LOWER;
    public static final NormalizationType UPPER = NormalizationType.UPPER;

    private StringUtil() {
    }

    /** The string in lower case; null stays null. */
    public static String normalize(String s) {
        return normalize(s, LOWER);
    }

    public static String normalize(String s, NormalizationType type) {
        if (s == null) {
            return null;
        }
        return type == UPPER ? s.toUpperCase(Locale.ENGLISH) : s.toLowerCase(Locale.ENGLISH);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
