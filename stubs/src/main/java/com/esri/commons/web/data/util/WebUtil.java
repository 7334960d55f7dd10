/*
 * Stand-in for the maker's web library (com.esri.commons.web.data.util): string helpers.
 */
package com.esri.commons.web.data.util;

public final class WebUtil {
    private WebUtil() {
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
