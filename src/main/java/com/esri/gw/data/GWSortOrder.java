/*
 * Lists the two sort directions, asc and desc.
 */
package com.esri.gw.data;

public enum GWSortOrder {

  asc, desc;
}
