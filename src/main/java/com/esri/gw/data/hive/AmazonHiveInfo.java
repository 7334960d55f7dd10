/*
 * Holds the pubUrl, tilesUrl and featuresUrl strings behind getters; no method in this class
 * assigns them.
 */
package com.esri.gw.data.hive;

public class AmazonHiveInfo {

  private String pubUrl;
  private String tilesUrl;
  private String featuresUrl;

  public String getPubUrl() {
    return pubUrl;
  }

  public String getTilesUrl() {
    return tilesUrl;
  }

  public String getFeaturesUrl() {
    return featuresUrl;
  }
}
