package com.esri.gw.webhooks;

import java.util.Date;

/** One delivery of a webhook's payload, as GWDatabase.addWebhookStatus records it. */
public class WebhookStatus {

  private final String id;
  private final String webhookId;
  private final boolean success;
  private final Date timestamp;
  private final String message;
  private final String payload;
  private final String response;

  public WebhookStatus(String id, String webhookId, boolean success, Date timestamp, String message, String payload,
      String response) {
    this.id = id;
    this.webhookId = webhookId;
    this.success = success;
    this.timestamp = timestamp;
    this.message = message;
    this.payload = payload;
    this.response = response;
  }

  public String getId() {
    return id;
  }

  public boolean isSuccess() {
    return success;
  }
}
