/*
 * Holds one webhook: its registry entry, the events it fires on, their URIs, and created and
 * modified stamps kept as strings. Setters return this so they chain, and toJson flattens the
 * fields into a JSONObject.
 */
package com.esri.gw.webhooks;

import com.esri.gw.util.json.JSONObject;
import java.util.Date;
import java.util.List;

public class Webhook {

  private WebhookRegistry webhookRegistry;
  private List<WebhookEvent> webhookEventList;
  private List<String> webhookEventsUriList;
  private String created;
  private String modified;

  public Webhook setWebhookRegistry(WebhookRegistry webhookRegistry) {
    this.webhookRegistry = webhookRegistry;
    return this;
  }

  /**
   * The registry and both lists go in as their String.valueOf text rather than as nested JSON, so
   * a two-URI list is read back as a string such as "[a, b]"; a null field is passed as null.
   */
  public JSONObject toJson() {
    JSONObject obj = new JSONObject();
    obj.put("webhookRegistry", webhookRegistry == null ? null : String.valueOf(webhookRegistry));
    obj.put("webhookEventList", webhookEventList == null ? null : String.valueOf(webhookEventList));
    obj.put("webhookEventsUriList", webhookEventsUriList == null ? null : String.valueOf(webhookEventsUriList));
    obj.put("created", created);
    obj.put("modified", modified);
    return obj;
  }

  public WebhookRegistry getWebhookRegistry() {
    return webhookRegistry;
  }

  public List<WebhookEvent> getWebhookEventList() {
    return webhookEventList;
  }

  public List<String> getWebhookEventsUriList() {
    return webhookEventsUriList;
  }

  public Webhook setCreated(String created) {
    this.created = created;
    return this;
  }

  public Webhook setModified(String modified) {
    this.modified = modified;
    return this;
  }

  public String getModified() {
    return modified;
  }

  public Webhook setWebhookEventList(List<WebhookEvent> webhookEventList) {
    this.webhookEventList = webhookEventList;
    return this;
  }

  public Webhook setWebhookEventsUriList(List<String> webhookEventsUriList) {
    this.webhookEventsUriList = webhookEventsUriList;
    return this;
  }
}
