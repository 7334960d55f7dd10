package com.esri.arcgis.portal.admin.core.system;

/**
 * The kinds of directory a portal machine registers.
 */
public enum ServerDirectoryType {
    DB, INDEX, CONTENT
}
