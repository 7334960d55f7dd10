/*
 * Admin response whose status is set once, at construction: true maps to success and false to
 * failure.
 */
package com.esri.arcgis.portal.admin.core.site.migration;

import com.esri.arcgis.portal.admin.core.AdminResponse;
import com.esri.arcgis.portal.admin.core.ResponseStatus;

/**
 * The outcome of upgrading a machine.
 */
public class MigrationResponse extends AdminResponse {

    public MigrationResponse(boolean success) {
        setStatus(success ? ResponseStatus.success : ResponseStatus.failure);
    }
}
