/*
 * Holds the processing state of one item: its status type, a message, the file name and upload id
 * it came from, the account and owner, an info type, a job progress JSON object and extra
 * properties such as a title and report type. Each setter returns the same object so calls can be
 * chained. Nothing is checked or copied, so the object keeps whatever references it is given, and
 * any field never set stays null.
 */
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
  /**
   * Kept by reference, so changes the caller later makes to the passed JSON object show through
   * getJobProgress.
   */
  private JSONObject jobProgress;

  /**
   * Leaves every field null; fill it with the chained setters.
   */
  public GWItemStatus() {
  }

  /**
   * Sets five of the fields; filename, uploadId, accountId, owner and itemInfoType stay null until
   * their setters are called.
   */
  public GWItemStatus(String itemId, GWItemStatusType status, String statusMessage, JSONObject jobProgress, GWItemStatusProperties statusProperties) {
    this.itemId = itemId;
    this.status = status;
    this.statusMessage = statusMessage;
    this.jobProgress = jobProgress;
    this.statusProperties = statusProperties;
  }

  /**
   * Returns this, so for example new
   * GWItemStatus().setItemId(id).setStatus(GWItemStatusType.processing) builds a status in one
   * expression.
   */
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

  public String getItemId() {
    return itemId;
  }

  public String getStatusMessage() {
    return statusMessage;
  }

  public String getAccountId() {
    return accountId;
  }

  public String getOwner() {
    return owner;
  }

  public String getItemInfoType() {
    return itemInfoType;
  }

  public JSONObject getJobProgress() {
    return jobProgress;
  }

  public GWItemStatus setFilename(String filename) {
    this.filename = filename;
    return this;
  }

  public GWItemStatus setUploadId(String uploadId) {
    this.uploadId = uploadId;
    return this;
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
    /**
     * Report type as a free string, kept next to reportSubType, which is typed.
     */
    private String reportType;
    private com.esri.gw.report.GWReportSubType reportSubType;

    public GWItemStatusProperties setReportType(String reportType) {
      this.reportType = reportType;
      return this;
    }

    public String getReportType() {
      return reportType;
    }

    public GWItemStatusProperties setReportSubType(com.esri.gw.report.GWReportSubType reportSubType) {
      this.reportSubType = reportSubType;
      return this;
    }

    public com.esri.gw.report.GWReportSubType getReportSubType() {
      return reportSubType;
    }

    public GWItemStatusProperties setTitle(String title) {
      this.title = title;
      return this;
    }

    public String getTitle() {
      return title;
    }
  }
}
