package com.esri.arcgis.portal.admin.core.client;

public class ServerSiteModeJson {
}
