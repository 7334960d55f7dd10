/*
 * KML shape values a PhotoOverlay can take.
 */
package com.esri.gw.tools.kml.enums;

public enum ShapeEnum {
    rectangle, cylinder, sphere
}
