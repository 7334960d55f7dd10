/*
 * Declares an enum with two constants, Private and Public.
 */
package com.esri.gw.data;

public enum GWAccountAccess {

  Private, Public;
}
