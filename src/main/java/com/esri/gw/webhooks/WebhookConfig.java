/*
 * Wraps a webhook's configuration properties; toJson stores them under "properties" as
 * String.valueOf text, or as null when unset.
 */
package com.esri.gw.webhooks;

import com.esri.gw.util.json.JSONObject;

public class WebhookConfig {

  private WebhookConfigProperties properties;

  public WebhookConfigProperties getProperties() {
    return properties;
  }

  public JSONObject toJson() {
    JSONObject obj = new JSONObject();
    obj.put("properties", properties == null ? null : String.valueOf(properties));
    return obj;
  }
}
