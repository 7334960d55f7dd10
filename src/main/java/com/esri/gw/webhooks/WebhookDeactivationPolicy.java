/*
 * A pair of int settings, daysInPast and numberOfFailures, each 0 by default and read through
 * getters only.
 */
package com.esri.gw.webhooks;

public class WebhookDeactivationPolicy {

  private int daysInPast;
  private int numberOfFailures;

  public int getDaysInPast() {
    return daysInPast;
  }

  public int getNumberOfFailures() {
    return numberOfFailures;
  }
}
