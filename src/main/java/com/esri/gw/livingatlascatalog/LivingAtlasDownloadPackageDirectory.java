/*
 * Exposes an updated date and a list of export package infos through getters that return the held
 * references, or null when unset; fromJson throws UnsupportedOperationException.
 */
package com.esri.gw.livingatlascatalog;

import com.esri.gw.data.GWExportPackageInfo;
import com.esri.gw.util.json.JSONObject;
import java.util.Date;
import java.util.List;

public class LivingAtlasDownloadPackageDirectory {

  private Date updatedDate;
  private List<GWExportPackageInfo> packageInfoList;

  public static LivingAtlasDownloadPackageDirectory fromJson(JSONObject jsonObj) {
    throw new UnsupportedOperationException("fromJson");
  }

  public Date getUpdatedDate() {
    return updatedDate;
  }

  public List<GWExportPackageInfo> getPackageInfoList() {
    return packageInfoList;
  }
}
