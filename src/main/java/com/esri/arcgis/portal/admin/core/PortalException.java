package com.esri.arcgis.portal.admin.core;

public class PortalException extends Exception {

    private static final long serialVersionUID = 1L;
}
