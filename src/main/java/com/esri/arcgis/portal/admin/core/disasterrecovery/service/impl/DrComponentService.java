package com.esri.arcgis.portal.admin.core.disasterrecovery.service.impl;

public class DrComponentService {
}
