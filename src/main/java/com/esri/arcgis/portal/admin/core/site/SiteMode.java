package com.esri.arcgis.portal.admin.core.site;

/**
 * How a machine becomes part of a site.
 */
public enum SiteMode {
    JOINSITE
}
