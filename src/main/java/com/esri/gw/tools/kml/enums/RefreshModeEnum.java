/*
 * KML refreshMode values, which set when a Link refetches.
 */
package com.esri.gw.tools.kml.enums;

public enum RefreshModeEnum {
    onChange, onInterval, onExpire
}
