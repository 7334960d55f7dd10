/*
 * Style states a StyleMap Pair can key on.
 */
package com.esri.gw.tools.kml.enums;

public enum StyleStateEnum {
    normal, highlight
}
