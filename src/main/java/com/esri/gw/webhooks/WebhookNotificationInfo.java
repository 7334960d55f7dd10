/*
 * Holds one webhook notification for reading: the event's operation, prefix and time, an id, the
 * user's id and name, the source and its URL, and the properties. Each field has only a getter.
 */
package com.esri.gw.webhooks;

import com.esri.gw.util.json.JSONObject;
import java.util.Date;
import java.util.Map;

public class WebhookNotificationInfo {

  private String eventOperation;
  private String id;
  private String eventPrefix;
  private String userId;
  private String source;
  private Date eventTime;
  /**
   * Properties are kept both as a JSONObject and as a map; nothing here keeps the two in step.
   */
  private JSONObject jsonProperties;
  private String userName;
  private String sourceURL;
  private Map<String, Object> propertiesMap;

  public String getEventOperation() {
    return eventOperation;
  }

  public String getId() {
    return id;
  }

  public String getEventPrefix() {
    return eventPrefix;
  }

  public String getUserId() {
    return userId;
  }

  public String getSource() {
    return source;
  }

  public Date getEventTime() {
    return eventTime;
  }

  public JSONObject getJsonProperties() {
    return jsonProperties;
  }

  public String getUserName() {
    return userName;
  }

  public String getSourceURL() {
    return sourceURL;
  }

  public Map<String, Object> getPropertiesMap() {
    return propertiesMap;
  }
}
