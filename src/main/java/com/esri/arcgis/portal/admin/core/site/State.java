package com.esri.arcgis.portal.admin.core.site;

/**
 * The state of the site before its first stage runs.
 */
public enum State {
    not_started
}
