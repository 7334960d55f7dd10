/*
 * Holds one job event as a mutable record: the constructors and chained setters fill its fields,
 * and toJson copies them into a JSONObject under eleven keys. Enum and list fields are turned into
 * text on the way out, and two static checks tell whether a text names a known type or status.
 * Apart from toJson, the account id is the only value that can be read back.
 */
package com.esri.gw.jobevents;

import com.esri.gw.jobevents.GWJobEvent.JobEventStatus;
import com.esri.gw.jobevents.GWJobEvent.JobEventType;
import com.esri.gw.util.json.JSONObject;
import java.util.ArrayList;

public class GWJobEvent {

  private String id;
  private String user;
  private String itemId;
  private String itemTitle;
  private String accountId;
  private String detailedUrl;
  private String message;
  private ArrayList<Object> jobMessages;
  private long modifiedTime;
  private JobEventType type;
  private JobEventStatus status;

  public GWJobEvent() {
  }

  /**
   * Leaves itemId, itemTitle, detailedUrl and jobMessages null, and modifiedTime 0, until their
   * setters run.
   */
  public GWJobEvent(String id, String user, String accountId, JobEventType type, JobEventStatus status, String message) {
    this.id = id;
    this.user = user;
    this.accountId = accountId;
    this.type = type;
    this.status = status;
    this.message = message;
  }

  /**
   * Each setter returns this so calls chain, e.g. new
   * GWJobEvent().setId(...).setStatus(JobEventStatus.Completed).
   */
  public GWJobEvent setId(String id) {
    this.id = id;
    return this;
  }

  public GWJobEvent setUser(String user) {
    this.user = user;
    return this;
  }

  public GWJobEvent setItemId(String itemId) {
    this.itemId = itemId;
    return this;
  }

  public GWJobEvent setItemTitle(String itemTitle) {
    this.itemTitle = itemTitle;
    return this;
  }

  public GWJobEvent setAccountId(String accountId) {
    this.accountId = accountId;
    return this;
  }

  public GWJobEvent setDetailedUrl(String detailedUrl) {
    this.detailedUrl = detailedUrl;
    return this;
  }

  public GWJobEvent setMessage(String message) {
    this.message = message;
    return this;
  }

  public GWJobEvent setJobMessages(ArrayList<Object> jobMessages) {
    this.jobMessages = jobMessages;
    return this;
  }

  public JSONObject toJson() {
    JSONObject obj = new JSONObject();
    obj.put("id", id);
    obj.put("user", user);
    obj.put("itemId", itemId);
    obj.put("itemTitle", itemTitle);
    obj.put("accountId", accountId);
    obj.put("detailedUrl", detailedUrl);
    obj.put("message", message);
    // The ternaries keep a null as null; String.valueOf on a null object would give the text
    // "null". A list is written as its toString, e.g. [a, b], not as a JSON array.
    obj.put("jobMessages", jobMessages == null ? null : String.valueOf(jobMessages));
    // Written as 0 when setModifiedTime was never called.
    obj.put("modifiedTime", modifiedTime);
    // Enums are written by name, e.g. AddItem or Completed.
    obj.put("type", type == null ? null : String.valueOf(type));
    obj.put("status", status == null ? null : String.valueOf(status));
    return obj;
  }

  public GWJobEvent setModifiedTime(long modifiedTime) {
    this.modifiedTime = modifiedTime;
    return this;
  }

  public String getAccountId() {
    return accountId;
  }

  public GWJobEvent setType(JobEventType type) {
    this.type = type;
    return this;
  }

  public GWJobEvent setStatus(JobEventStatus status) {
    this.status = status;
    return this;
  }

  public enum JobEventType {
    AddItem;
  }

  public enum JobEventStatus {
    Submitted, Completed, Failed;
  }

  /**
   * Compares names ignoring case, so "additem" gives true. Null or an empty text matches no name
   * and gives false, whereas JobEventType.valueOf is case-sensitive and throws on a bad name.
   */
  public static boolean isValidType(String type) {
    for (JobEventType t : JobEventType.values()) {
      if (t.name().equalsIgnoreCase(type)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Applies the same case-insensitive check against Submitted, Completed and Failed, e.g. "FAILED"
   * gives true.
   */
  public static boolean isValidStatus(String status) {
    for (JobEventStatus s : JobEventStatus.values()) {
      if (s.name().equalsIgnoreCase(status)) {
        return true;
      }
    }
    return false;
  }
}
