/*
 * KML color modes; ColorStyleNode starts each style at normal.
 */
package com.esri.gw.tools.kml.enums;

public enum ColorModeEnum {
    normal, random
}
