/*
 * Holds the token settings a webhook config uses for a federated server, plus an item id; setters
 * return this so they chain.
 */
package com.esri.gw.webhooks;

public class WebhookConfigFederatedServerProperties {

  private String tokenTypeToSend;
  /**
   * An int, so it reads 0 until set; no range is checked.
   */
  private int tokenExpirationTimeMinutes;
  private String itemId;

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

  public WebhookConfigFederatedServerProperties setTokenTypeToSend(String tokenTypeToSend) {
    this.tokenTypeToSend = tokenTypeToSend;
    return this;
  }

  public String getItemId() {
    return itemId;
  }
}
