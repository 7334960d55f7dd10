package com.esri.gw.webhooks;

public class WebhookConfigFederatedServerProperties {

  private String tokenTypeToSend;
  private int tokenExpirationTimeMinutes;

  public String getTokenTypeToSend() {
    return tokenTypeToSend;
  }

  public int getTokenExpirationTimeMinutes() {
    return tokenExpirationTimeMinutes;
  }

  public WebhookConfigFederatedServerProperties setTokenExpirationTimeMinutes(int tokenExpirationTimeMinutes) {
    this.tokenExpirationTimeMinutes = tokenExpirationTimeMinutes;
    return this;
  }
}
