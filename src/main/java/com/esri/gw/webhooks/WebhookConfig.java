package com.esri.gw.webhooks;

import com.esri.gw.util.json.JSONObject;

public class WebhookConfig {

  private String properties;

  public String getProperties() {
    return properties;
  }

  public JSONObject toJson() {
    return null;
  }
}
