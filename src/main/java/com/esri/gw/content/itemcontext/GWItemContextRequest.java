/*
 * Holds six strings for a generate-item-context job. The request has no setters: only the nested
 * Builder fills its fields, writing them directly, and callers read them back through the getters.
 */
package com.esri.gw.content.itemcontext;

/**
 * What a generate-item-context job asks for: the item, its account, the requesting user, the job and filters.
 */
public class GWItemContextRequest {

  private String itemId;
  private String accountId;
  private String requestUsername;
  private String jobId;
  private String contextFilterJsonString;
  private String referer;

  /**
   * Each call starts a new, empty request.
   */
  public static Builder builder() {
    return new Builder();
  }

  public String getItemId() {
    return itemId;
  }

  public String getAccountId() {
    return accountId;
  }

  public String getRequestUsername() {
    return requestUsername;
  }

  public String getJobId() {
    return jobId;
  }

  public String getContextFilterJsonString() {
    return contextFilterJsonString;
  }

  public String getReferer() {
    return referer;
  }

  /** Builds a request field by field. */
  public static class Builder {
    /**
     * Builder and request are one object: build returns this same instance, not a copy. Setters
     * called after build therefore change the request already handed out, and a second build
     * returns the same object.
     */
    private final GWItemContextRequest r = new GWItemContextRequest();

    /**
     * Each setter overwrites its field, so a repeated call keeps the last value; fields never set
     * stay null.
     */
    public Builder itemId(String v) { r.itemId = v; return this; }
    public Builder accountId(String v) { r.accountId = v; return this; }
    public Builder requestUsername(String v) { r.requestUsername = v; return this; }
    public Builder jobId(String v) { r.jobId = v; return this; }
    public Builder contextFilterJsonString(String v) { r.contextFilterJsonString = v; return this; }
    public Builder referer(String v) { r.referer = v; return this; }

    public GWItemContextRequest build() {
      return r;
    }
  }
}
