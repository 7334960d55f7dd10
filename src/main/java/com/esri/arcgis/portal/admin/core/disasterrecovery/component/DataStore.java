package com.esri.arcgis.portal.admin.core.disasterrecovery.component;

public class DataStore {
}
