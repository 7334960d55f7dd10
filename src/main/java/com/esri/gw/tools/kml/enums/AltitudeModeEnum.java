/*
 * KML altitude modes; undefined is LatLonAltBox's default value.
 */
package com.esri.gw.tools.kml.enums;

public enum AltitudeModeEnum {
    clampToGround, relativeToGround, absolute, clampToSeaFloor, relativeToSeaFloor, undefined
}
