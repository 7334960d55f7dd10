package com.esri.arcgis.portal.admin.core.system.asyncjobs;

public class AdminJob {
}
