package com.esri.gw.webhooks;

public class WebhookRegistry {

  private String name;
  private String webhookId;
  private String created;
  private String modified;
  private WebhookDeactivationPolicy deactivationPolicy;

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

  public static boolean isActive() {
    return false;
  }

  public static Object getPayloadUrl() {
    return null;
  }

  public static Object getSecret() {
    return null;
  }

  public static Object getConfig() {
    return null;
  }

  public static Object getTargetSystem() {
    return null;
  }

  public static Object getOwnerId() {
    return null;
  }

  public static WebhookRegistry setName(String name) {
    return null;
  }

  public static WebhookRegistry setPayloadUrl(String payloadUrl) {
    return null;
  }

  public static WebhookRegistry setSecret(String secret) {
    return null;
  }

  public static WebhookRegistry setTargetSystem(String targetSystem) {
    return null;
  }

  public static WebhookRegistry setOwnerId(String ownerId) {
    return null;
  }

  public static WebhookRegistry setConfig(WebhookConfig config) {
    return null;
  }

  public static WebhookRegistry setModifiedId(String modifiedId) {
    return null;
  }

  public static Object getAccountId() {
    return null;
  }
}
