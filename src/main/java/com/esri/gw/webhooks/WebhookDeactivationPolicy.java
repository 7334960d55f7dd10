package com.esri.gw.webhooks;

public class WebhookDeactivationPolicy {

  private String daysInPast;
  private String numberOfFailures;

  public String getDaysInPast() {
    return daysInPast;
  }

  public String getNumberOfFailures() {
    return numberOfFailures;
  }
}
