/*
 * Holds one registered webhook's settings: identity and ownership ids, created and modified stamps
 * as strings, the active flag, the payload URL and secret, the target system, its config and its
 * deactivation policy. Each setter returns this, so a registry can be filled in one chained
 * expression.
 */
package com.esri.gw.webhooks;

public class WebhookRegistry {

  private String name;
  private String webhookId;
  private String created;
  private String modified;
  /**
   * Never null on a new registry: it starts as a policy whose two counts are 0, and no setter
   * replaces it.
   */
  private WebhookDeactivationPolicy deactivationPolicy = new WebhookDeactivationPolicy();
  /**
   * False until setActive(true) is called.
   */
  private boolean active;
  private String payloadUrl;
  /**
   * Kept and returned as a plain string; getSecret hands it out unchanged.
   */
  private String secret;
  private WebhookConfig config;
  private String targetSystem;
  private String ownerId;
  private String modifiedId;
  private String accountId;

  public String getName() {
    return name;
  }

  public String getWebhookId() {
    return webhookId;
  }

  public String getCreated() {
    return created;
  }

  public String getModified() {
    return modified;
  }

  public WebhookDeactivationPolicy getDeactivationPolicy() {
    return deactivationPolicy;
  }

  public boolean isActive() {
    return active;
  }

  public String getPayloadUrl() {
    return payloadUrl;
  }

  public String getSecret() {
    return secret;
  }

  public WebhookConfig getConfig() {
    return config;
  }

  public String getTargetSystem() {
    return targetSystem;
  }

  public String getOwnerId() {
    return ownerId;
  }

  /**
   * Setters return this so calls chain, for example new
   * WebhookRegistry().setName(n).setActive(true).
   */
  public WebhookRegistry setName(String name) {
    this.name = name;
    return this;
  }

  public WebhookRegistry setPayloadUrl(String payloadUrl) {
    this.payloadUrl = payloadUrl;
    return this;
  }

  public WebhookRegistry setSecret(String secret) {
    this.secret = secret;
    return this;
  }

  public WebhookRegistry setTargetSystem(String targetSystem) {
    this.targetSystem = targetSystem;
    return this;
  }

  public WebhookRegistry setOwnerId(String ownerId) {
    this.ownerId = ownerId;
    return this;
  }

  public WebhookRegistry setConfig(WebhookConfig config) {
    this.config = config;
    return this;
  }

  public WebhookRegistry setModifiedId(String modifiedId) {
    this.modifiedId = modifiedId;
    return this;
  }

  public String getAccountId() {
    return accountId;
  }

  /**
   * The id is not generated here; it stays null until set.
   */
  public WebhookRegistry setWebhookId(String webhookId) {
    this.webhookId = webhookId;
    return this;
  }

  public WebhookRegistry setActive(boolean active) {
    this.active = active;
    return this;
  }

  public WebhookRegistry setAccountId(String accountId) {
    this.accountId = accountId;
    return this;
  }

  public WebhookRegistry setCreated(String created) {
    this.created = created;
    return this;
  }

  public WebhookRegistry setModified(String modified) {
    this.modified = modified;
    return this;
  }

  public String getModifiedId() {
    return modifiedId;
  }
}
