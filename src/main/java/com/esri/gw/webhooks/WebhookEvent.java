/*
 * Holds one event's URI; setUri returns this so calls chain.
 */
package com.esri.gw.webhooks;

public class WebhookEvent {

  private String uri;

  public String getUri() {
    return uri;
  }

  public WebhookEvent setUri(String uri) {
    this.uri = uri;
    return this;
  }
}
