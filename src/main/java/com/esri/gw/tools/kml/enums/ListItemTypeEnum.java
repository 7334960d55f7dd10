/*
 * KML listItemType values, which set how a folder's children list.
 */
package com.esri.gw.tools.kml.enums;

public enum ListItemTypeEnum {
    check, checkOffOnly, checkHideChildren, radioFolder
}
