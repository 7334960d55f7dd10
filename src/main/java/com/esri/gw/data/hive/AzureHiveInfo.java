/*
 * Holds the csmUrl, pubUrl, tilesUrl and featuresUrl strings behind read-only getters; no method
 * in the class assigns any of them.
 */
package com.esri.gw.data.hive;

public class AzureHiveInfo {

  private String csmUrl;
  private String pubUrl;
  private String tilesUrl;
  private String featuresUrl;

  public String getCsmUrl() {
    return csmUrl;
  }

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
