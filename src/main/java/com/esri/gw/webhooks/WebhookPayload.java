/*
 * Builds the JSON body a webhook sends: an info object naming the webhook, its portal URL and
 * firing time, plus an events array with one entry per EventPayload, in the order they were added.
 * Events are kept in the payload's own list, and toJson renders each one with its own toJson.
 */
package com.esri.gw.webhooks;

import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The body a webhook posts to its consumer: which webhook fired, when, and the events it carries.
 */
public class WebhookPayload {

  /** One event of a payload. */
  public static class EventPayload {
    private final String userId;
    private final String operation;
    private final String source;
    private final String id;
    private final Date when;
    private final JSONObject properties;
    private final String username;

    public EventPayload(String userId, String operation, String source, String id, Date when, JSONObject properties, String username) {
      this.userId = userId;
      this.operation = operation;
      this.source = source;
      this.id = id;
      this.when = when;
      this.properties = properties;
      this.username = username;
    }

    public JSONObject toJson() {
      JSONObject obj = new JSONObject();
      obj.put("userId", userId);
      obj.put("username", username);
      obj.put("operation", operation);
      obj.put("source", source);
      obj.put("id", id);
      // Dates become epoch milliseconds through getTime; for example, a Date 1.5 seconds after the
      // epoch gives 1500, and null stays null.
      obj.put("when", when == null ? null : Long.valueOf(when.getTime()));
      obj.put("properties", properties);
      return obj;
    }
  }

  private final String webhookId;
  private final String name;
  private final String portalUrl;
  private final Date when;
  private final List<EventPayload> events;

  public WebhookPayload(String webhookId, String name, String portalUrl, Date when) {
    this(webhookId, name, portalUrl, when, new ArrayList<EventPayload>());
  }

  public WebhookPayload(String webhookId, String name, String portalUrl, Date when, List<EventPayload> events) {
    this.webhookId = webhookId;
    this.name = name;
    this.portalUrl = portalUrl;
    this.when = when;
    // The caller's list is copied, so later changes to it do not reach this payload; null yields
    // an empty list.
    this.events = events == null ? new ArrayList<EventPayload>() : new ArrayList<EventPayload>(events);
  }

  public void addEventPayload(EventPayload event) {
    events.add(event);
  }

  /**
   * Returns the internal list itself, so adding to it changes what toJson writes.
   */
  public List<EventPayload> getEvents() {
    return events;
  }

  public JSONObject toJson() {
    JSONObject info = new JSONObject();
    info.put("webhookId", webhookId);
    // Keys differ from the field names: name is written as webhookName and portalUrl as portalURL.
    info.put("webhookName", name);
    info.put("portalURL", portalUrl);
    info.put("when", when == null ? null : Long.valueOf(when.getTime()));
    JSONArray arr = new JSONArray();
    for (EventPayload e : events) {
      arr.put(e.toJson());
    }
    JSONObject obj = new JSONObject();
    obj.put("info", info);
    obj.put("events", arr);
    return obj;
  }
}
