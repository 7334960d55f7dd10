/*
 * Enum of six server type names in the print package; only wmts is lower-case.
 */
package com.esri.gw.print;

public enum ServerTypeEnum {

  BingMapsAerial, BingMapsHybrid, BingMapsRoad, OpenStreetMap, Tiled, wmts;
}
