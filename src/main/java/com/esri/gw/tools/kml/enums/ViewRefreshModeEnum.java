/*
 * KML viewRefreshMode values, which set when a Link refetches.
 */
package com.esri.gw.tools.kml.enums;

public enum ViewRefreshModeEnum {
    never, onRequest, onStop, onRegion
}
