package com.esri.arcgis.portal.impl;

public class ConfigManager {
}
