package com.esri.gw.publish;

import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.hive.ProviderHiveInfo;
import com.esri.gw.util.json.JSONObject;
import java.util.Map;

public class CloudServiceManager {

  private AgsServicePublisher agsServicePublisher = new AgsServicePublisher();
  public static boolean ACS;
  public static Integer HTTP_RESOURCE_MAX_RETRY;

  public void deleteServer(GWUser v0, GWAccount v1) {
  }

  public String getReports(String v0, Map<String,String> v1) {
    return null;
  }

  public static String getServiceNameFromURL(String v0) {
    return null;
  }

  public static ServerType getServerTypeFromURL(String v0) {
    return null;
  }

  public JSONObject retrieveServiceUrls(String v0, boolean v1) {
    return null;
  }

  public AgsServicePublisher getAgsServicePublisher() {
    return agsServicePublisher;
  }

  public ProviderHiveInfo retrieveProviderHive(String v0, ServerType v1) {
    return null;
  }

  public static JSONObject getJsonErrorString(String v0) {
    JSONObject error = new JSONObject();
    error.put("message", v0);
    JSONObject obj = new JSONObject();
    obj.put("error", error);
    return obj;
  }

  public static boolean isTileServerType(ServerType v0) {
    return false;
  }

  public DBInfo getDatabaseInfo(String v0, Object v1) {
    return null;
  }

  public String generateUserToken(String v0) {
    return null;
  }

  public String generatePortalPublishToken(String v0, Object v1) {
    return null;
  }
}
