/*
 * KML gx:option names of a view, plus undefined.
 */
package com.esri.gw.tools.kml.enums;

public enum OptionEnum {
    streetView, historicalImagery, sunlight, groundNavigation, undefined
}
