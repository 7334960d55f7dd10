package com.esri.gw.data;

import com.esri.gw.data.GWItemStatus.GWItemStatusProperties;

public class GWItemStatus {

  private GWItemStatusType status;
  private String statusMessage;
  private String filename;
  private String uploadId;

  public GWItemStatus setStatus(GWItemStatusType status) {
    this.status = status;
    return this;
  }

  public static GWItemStatus setItemId(String itemId) {
    return null;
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

  public static GWItemStatus setStatusProperties(GWItemStatusProperties statusProperties) {
    return null;
  }

  public static GWItemStatus setAccountId(String accountId) {
    return null;
  }

  public static GWItemStatus setOwner(String owner) {
    return null;
  }

  public static GWItemStatus setItemInfoType(String itemInfoType) {
    return null;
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
