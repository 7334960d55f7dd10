package com.esri.arcgis.portal.admin.core;

/**
 * The status of an administrative operation's response.
 */
public enum ResponseStatus {
    success, warnings, failure;

    public String getName() {
        return name();
    }
}
