/*
 * Collects usage counters for users, feature, file and tile storage, data transfer and geocodes,
 * together with an id and a quota object. Values go in through setters that each return this, so a
 * caller can chain them in one expression. The class declares no getters.
 */
package com.esri.gw.data;

public class GWAccountUsage {

  private GWAccountQuota quotas;
  private String id;
  /**
   * usersUsed is an int while the other counters are long, so it holds at most Integer.MAX_VALUE,
   * 2,147,483,647.
   */
  private int usersUsed;
  private long featureStorageUsed;
  private long fileStorageUsed;
  private long dataTransferUsed;
  private long geocodesUsed;
  private long tileStorageUsed;

  public GWAccountUsage setQuotas(GWAccountQuota quotas) {
    this.quotas = quotas;
    return this;
  }

  public GWAccountUsage setId(String id) {
    this.id = id;
    return this;
  }

  public GWAccountUsage setUsersUsed(int usersUsed) {
    this.usersUsed = usersUsed;
    return this;
  }

  public GWAccountUsage setFeatureStorageUsed(long featureStorageUsed) {
    this.featureStorageUsed = featureStorageUsed;
    return this;
  }

  public GWAccountUsage setFileStorageUsed(long fileStorageUsed) {
    this.fileStorageUsed = fileStorageUsed;
    return this;
  }

  public GWAccountUsage setDataTransferUsed(long dataTransferUsed) {
    this.dataTransferUsed = dataTransferUsed;
    return this;
  }

  public GWAccountUsage setGeocodesUsed(long geocodesUsed) {
    this.geocodesUsed = geocodesUsed;
    return this;
  }

  public GWAccountUsage setTileStorageUsed(long tileStorageUsed) {
    this.tileStorageUsed = tileStorageUsed;
    return this;
  }
}
