package com.esri.gw.tools.kml.enums;

/** KML displayMode values; "default" is a Java keyword, so it stands as defaultA. */
public enum DisplayModeEnum {
    defaultA, hide
}
