package com.esri.gw.webhooks;

public class WebhookEvent {

  private String uri;

  public String getUri() {
    return uri;
  }
}
