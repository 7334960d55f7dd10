package com.esri.arcgis.portal.admin.core.store;

public class ConfigStoreConnection {
}
