/*
 * Lists two privacy values, Private and Public.
 */
package com.esri.gw.data;

public enum GWPrivacy {

  Private, Public;
}
