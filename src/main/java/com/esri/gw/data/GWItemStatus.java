package com.esri.gw.data;

import com.esri.gw.data.GWItemStatus.GWItemStatusProperties;
import com.esri.gw.util.json.JSONObject;

public class GWItemStatus {

  private GWItemStatusType status;
  private String itemId;
  private String statusMessage;
  private String filename;
  private String uploadId;
  private GWItemStatusProperties statusProperties;
  private String accountId;
  private String owner;
  private String itemInfoType;
  private JSONObject jobProgress;

  public GWItemStatus setStatus(GWItemStatusType status) {
    this.status = status;
    return this;
  }

  public GWItemStatus setItemId(String itemId) {
    this.itemId = itemId;
    return this;
  }

  public GWItemStatus setStatusMessage(String statusMessage) {
    this.statusMessage = statusMessage;
    return this;
  }

  public GWItemStatusType getStatus() {
    return status;
  }

  public String getFilename() {
    return filename;
  }

  public String getUploadId() {
    return uploadId;
  }

  public GWItemStatus setStatusProperties(GWItemStatusProperties statusProperties) {
    this.statusProperties = statusProperties;
    return this;
  }

  public GWItemStatus setAccountId(String accountId) {
    this.accountId = accountId;
    return this;
  }

  public GWItemStatus setOwner(String owner) {
    this.owner = owner;
    return this;
  }

  public GWItemStatus setItemInfoType(String itemInfoType) {
    this.itemInfoType = itemInfoType;
    return this;
  }

  public GWItemStatus setJobProgress(JSONObject jobProgress) {
    this.jobProgress = jobProgress;
    return this;
  }

  /** Extra properties of an item's status: the title of what is being made. */
  public static class GWItemStatusProperties {
    private String title;

    public GWItemStatusProperties setTitle(String title) {
      this.title = title;
      return this;
    }

    public String getTitle() {
      return title;
    }
  }
}
