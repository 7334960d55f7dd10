/*
 * Lists three user types: arcgisonly, both and esrionly.
 */
package com.esri.gw.data;

public enum GWUserType {

  arcgisonly, both, esrionly;
}
