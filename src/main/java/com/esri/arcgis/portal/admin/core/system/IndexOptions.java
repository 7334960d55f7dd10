package com.esri.arcgis.portal.admin.core.system;

/**
 * What a reindex covers.
 */
public enum IndexOptions {
    FULL_MODE, SEARCH_MODE, FILE_MODE
}
