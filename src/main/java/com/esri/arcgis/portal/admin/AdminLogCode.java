package com.esri.arcgis.portal.admin;

public class AdminLogCode {
}
