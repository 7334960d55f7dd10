/*
 * KML gx:playMode values: pause, or undefined.
 */
package com.esri.gw.tools.kml.enums;

public enum PlayModeEnum {
    pause, undefined
}
