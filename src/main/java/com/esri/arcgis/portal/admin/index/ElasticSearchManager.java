package com.esri.arcgis.portal.admin.index;

public class ElasticSearchManager {
}
