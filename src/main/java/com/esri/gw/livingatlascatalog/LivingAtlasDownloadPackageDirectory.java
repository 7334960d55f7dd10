package com.esri.gw.livingatlascatalog;

import com.esri.gw.util.json.JSONObject;
import java.util.Date;

public class LivingAtlasDownloadPackageDirectory {

  private Date updatedDate;
  private String packageInfoList;

  public static LivingAtlasDownloadPackageDirectory fromJson(JSONObject v0) {
    return null;
  }

  public Date getUpdatedDate() {
    return updatedDate;
  }

  public String getPackageInfoList() {
    return packageInfoList;
  }
}
