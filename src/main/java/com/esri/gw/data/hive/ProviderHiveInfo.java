/*
 * Holds one featuresUrl string behind a getter; no method here assigns it.
 */
package com.esri.gw.data.hive;

public class ProviderHiveInfo {

  private String featuresUrl;

  public String getFeaturesUrl() {
    return featuresUrl;
  }
}
