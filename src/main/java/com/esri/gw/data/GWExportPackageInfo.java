/*
 * Describes one export package: an id, name, exporter version, size in bytes, region, source
 * group, release, checksum and export time. Values come in through the nine-argument constructor,
 * whose parameter order matches the field order, and are read through getters. There are no
 * setters.
 */
package com.esri.gw.data;

import com.esri.gw.util.json.JSONObject;
import java.util.Date;

public class GWExportPackageInfo {

  private String packageId;
  private String packageName;
  private String exporterVersion;
  /**
   * packageSizeInBytes is an int, so it holds at most Integer.MAX_VALUE, 2,147,483,647 bytes; a
   * larger size cannot be passed to the constructor without first being narrowed.
   */
  private int packageSizeInBytes;
  private String region;
  private String sourceGroup;
  private String release;
  private String packageChecksum;
  private Date exportDateTime;

  /**
   * Leaves every object field null and the size at zero.
   */
  public GWExportPackageInfo() {
  }

  public GWExportPackageInfo(String packageId, String packageName, String exporterVersion, int packageSizeInBytes,
      String region, String sourceGroup, String release, String packageChecksum, Date exportDateTime) {
    this.packageId = packageId;
    this.packageName = packageName;
    this.exporterVersion = exporterVersion;
    this.packageSizeInBytes = packageSizeInBytes;
    this.region = region;
    this.sourceGroup = sourceGroup;
    this.release = release;
    this.packageChecksum = packageChecksum;
    this.exportDateTime = exportDateTime;
  }

  public String getPackageId() {
    return packageId;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getExporterVersion() {
    return exporterVersion;
  }

  public int getPackageSizeInBytes() {
    return packageSizeInBytes;
  }

  public String getRegion() {
    return region;
  }

  public String getSourceGroup() {
    return sourceGroup;
  }

  public String getRelease() {
    return release;
  }

  public String getPackageChecksum() {
    return packageChecksum;
  }

  public Date getExportDateTime() {
    return exportDateTime;
  }

  public static GWExportPackageInfo fromJSON(JSONObject json) {
    throw new UnsupportedOperationException("fromJSON");
  }
}
