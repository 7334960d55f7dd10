/*
 * Records an imported package: a package id, package item id, status string, job id, account id,
 * schedule id, and import, modified and created times. Setters return this for chaining. Getters
 * exist for the six string fields; the three Date fields have setters but no getters.
 */
package com.esri.gw.data;

import java.util.Date;

public class GWImportedPackageInfo {

  private String packageId;
  private String packageItemId;
  /**
   * status is free text, and nothing here limits which values it may take.
   */
  private String status;
  private String jobId;
  private String accountId;
  private String scheduleId;
  private Date importDateTime;
  private Date modified;
  private Date created;

  public String getPackageId() {
    return packageId;
  }

  public String getPackageItemId() {
    return packageItemId;
  }

  public String getStatus() {
    return status;
  }

  public String getJobId() {
    return jobId;
  }

  public String getAccountId() {
    return accountId;
  }

  /**
   * Each setter overwrites one field without checks, so passing null clears a value.
   */
  public GWImportedPackageInfo setAccountId(String accountId) {
    this.accountId = accountId;
    return this;
  }

  public GWImportedPackageInfo setScheduleId(String scheduleId) {
    this.scheduleId = scheduleId;
    return this;
  }

  public GWImportedPackageInfo setJobId(String jobId) {
    this.jobId = jobId;
    return this;
  }

  public GWImportedPackageInfo setImportDateTime(Date importDateTime) {
    this.importDateTime = importDateTime;
    return this;
  }

  public GWImportedPackageInfo setStatus(String status) {
    this.status = status;
    return this;
  }

  public GWImportedPackageInfo setModified(Date modified) {
    this.modified = modified;
    return this;
  }

  public GWImportedPackageInfo setCreated(Date created) {
    this.created = created;
    return this;
  }

  public String getScheduleId() {
    return scheduleId;
  }

  public GWImportedPackageInfo setPackageId(String packageId) {
    this.packageId = packageId;
    return this;
  }

  public GWImportedPackageInfo setPackageItemId(String packageItemId) {
    this.packageItemId = packageItemId;
    return this;
  }
}
