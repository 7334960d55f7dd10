package com.esri.arcgis.portal.admin.core.federation;

public class Server {
}
