/*
 * Carries one disconnected flag, read through isDisconnected, with no setter.
 */
package com.esri.gw.data;

public class GWItemUserEntitlements {

  private boolean disconnected;

  public boolean isDisconnected() {
    return disconnected;
  }
}
