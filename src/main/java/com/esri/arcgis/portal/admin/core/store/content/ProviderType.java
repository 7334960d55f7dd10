package com.esri.arcgis.portal.admin.core.store.content;

public class ProviderType {
}
