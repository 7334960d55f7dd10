package com.esri.arcgis.portal.admin;

/**
 * The portal administration's properties: the same portal-admin.properties the discovery
 * administration reads.
 */
public class AdminProperties extends com.esri.arcgis.discovery.admin.AdminProperties {
}
