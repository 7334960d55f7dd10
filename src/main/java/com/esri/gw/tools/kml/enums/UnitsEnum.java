/*
 * KML units of an x or y value, such as hotSpot.
 */
package com.esri.gw.tools.kml.enums;

public enum UnitsEnum {
    pixels, fraction, insetPixels
}
