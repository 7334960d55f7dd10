package com.esri.arcgis.portal.admin.core.site;

/**
 * The part a machine plays in a highly available site.
 */
public enum MachineMode {
    PRIMARY, STANDBY
}
