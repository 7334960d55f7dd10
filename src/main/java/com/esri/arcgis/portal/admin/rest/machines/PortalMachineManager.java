package com.esri.arcgis.portal.admin.rest.machines;

public class PortalMachineManager {
}
