package com.esri.arcgis.portal.admin.core.about;

public class AboutInfo {
}
