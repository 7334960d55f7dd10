package com.esri.gw.webhooks;

/**
 * The properties of a webhook's configuration: those of the federated server it calls.
 */
public class WebhookConfigProperties {

  private WebhookConfigFederatedServerProperties federatedServerProperties;

  public WebhookConfigFederatedServerProperties getFederatedServerProperties() {
    return federatedServerProperties;
  }

  public void setFederatedServerProperties(WebhookConfigFederatedServerProperties federatedServerProperties) {
    this.federatedServerProperties = federatedServerProperties;
  }
}
