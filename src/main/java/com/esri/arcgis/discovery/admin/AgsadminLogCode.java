/*
 * Enumerates the administration log codes 7001 and 7002 with their MessageFormat-style patterns,
 * exposed through LogCode as value() and message() in the same shape as CommonLogCode.
 */
package com.esri.arcgis.discovery.admin;

import com.esri.arcgis.discovery.logging.LogCode;

/**
 * Log codes and messages of the administration libraries.
 */
public enum AgsadminLogCode implements LogCode {
    ADMIN_PROP_FILE_NOT_FOUND(7001, "The administration properties file ''{0}'' was not found."),
    ADMIN_MISSING_KEY_PROP(7002, "The administration property ''{0}'' is not set.");

    private final int code;
    private final String text;

    AgsadminLogCode(int code, String text) {
        this.code = code;
        this.text = text;
    }

    @Override
    public int value() {
        return code;
    }

    @Override
    public String message() {
        return text;
    }
}
