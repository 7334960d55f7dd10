package com.esri.gw.admin.common;

/**
 * The settings of a bulk item operation.
 */
public interface BulkOperationConfig {

    boolean isPortal();
}
