/*
 * Enum with two constants, Denied and Suspect, in that declaration order.
 */
package com.esri.gw.community.dp;

public enum DpStatus {

  Denied, Suspect;
}
