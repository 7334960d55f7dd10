package com.esri.gw.publish;

import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWUser;
import java.util.Map;

public class CloudServiceManager {

  private String agsServicePublisher;
  public static Object ACS;
  public static Object HTTP_RESOURCE_MAX_RETRY;

  public void deleteServer(GWUser v0, GWAccount v1) {
  }

  public Object getReports(String v0, Map<String,String> v1) {
    return null;
  }

  public static String getServiceNameFromURL(String v0) {
    return null;
  }

  public static ServerType getServerTypeFromURL(String v0) {
    return null;
  }

  public Object retrieveServiceUrls(String v0, boolean v1) {
    return null;
  }

  public String getAgsServicePublisher() {
    return agsServicePublisher;
  }

  public Object retrieveProviderHive(String v0, ServerType v1) {
    return null;
  }

  public static Object getJsonErrorString(String v0) {
    return null;
  }

  public static boolean isTileServerType(ServerType v0) {
    return false;
  }

  public Object getDatabaseInfo(String v0, Object v1) {
    return null;
  }

  public String generatePortalPublishToken(String v0, Object v1) {
    return null;
  }
}
