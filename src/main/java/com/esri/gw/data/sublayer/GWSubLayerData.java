/*
 * Declares an empty class; GWDatabaseImpl.getSublayerItemInfo names it as its return type.
 */
package com.esri.gw.data.sublayer;

public class GWSubLayerData {
}
