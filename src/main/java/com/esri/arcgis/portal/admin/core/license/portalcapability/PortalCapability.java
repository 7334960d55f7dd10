package com.esri.arcgis.portal.admin.core.license.portalcapability;

public class PortalCapability {
}
