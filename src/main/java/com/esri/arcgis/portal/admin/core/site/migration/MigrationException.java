/*
 * Checked exception for a failed upgrade, built with a message and, when there is one, the
 * exception that caused it.
 */
package com.esri.arcgis.portal.admin.core.site.migration;

/**
 * Upgrading the site failed.
 */
public class MigrationException extends Exception {

    private static final long serialVersionUID = 1L;

    public MigrationException(String message) {
        super(message);
    }

    public MigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
