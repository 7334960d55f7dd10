package com.esri.arcgis.portal.admin.rest.log;

public class LogResource {
}
