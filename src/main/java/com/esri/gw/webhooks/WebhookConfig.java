package com.esri.gw.webhooks;

public class WebhookConfig {

  private String properties;

  public String getProperties() {
    return properties;
  }

  public Object toJson() {
    return null;
  }
}
