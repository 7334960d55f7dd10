package com.esri.gw.webhooks;

import com.esri.gw.util.json.JSONObject;

public class ServiceWebhook {

  private String ownerId;

  public static ServiceWebhook fromJson(JSONObject v0) {
    return null;
  }

  public String getOwnerId() {
    return ownerId;
  }
}
