/*
 * Lists listing access levels; PUBLIC is the only one.
 */
package com.esri.gw.data;

public enum GWListingAccess {

  PUBLIC;
}
