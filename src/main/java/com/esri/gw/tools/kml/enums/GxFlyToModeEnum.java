/*
 * KML gx:flyToMode values bounce and smooth, plus undefined.
 */
package com.esri.gw.tools.kml.enums;

public enum GxFlyToModeEnum {
    bounce, smooth, undefined
}
