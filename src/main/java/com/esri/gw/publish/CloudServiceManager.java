/*
 * Groups server deletion, reporting, service URL lookup, provider hive and database info, and
 * token generation for accounts. Each instance owns one AgsServicePublisher. getJsonErrorString
 * builds the same error shape that AgsBaseClient.checkResponse reads, so passing its result there
 * throws an IOException carrying the message. Two public static fields hold process-wide values
 * shared by every instance.
 */
package com.esri.gw.publish;

import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.hive.ProviderHiveInfo;
import com.esri.gw.util.json.JSONObject;
import java.util.Map;

public class CloudServiceManager {

  /**
   * Created along with the manager and never reassigned in this class, so getAgsServicePublisher
   * does not return null.
   */
  private AgsServicePublisher agsServicePublisher = new AgsServicePublisher();
  /**
   * Public, static and mutable: a value set anywhere applies to every instance, and it is false
   * until set.
   */
  public static boolean ACS;
  /**
   * An Integer rather than an int, so it is null until assigned, and unboxing it before then
   * throws NullPointerException.
   */
  public static Integer HTTP_RESOURCE_MAX_RETRY;

  public void deleteServer(GWUser adminUser, GWAccount acct) {
    throw new UnsupportedOperationException("deleteServer");
  }

  public String getReports(String accountId, Map<String,String> params) {
    throw new UnsupportedOperationException("getReports");
  }

  public static String getServiceNameFromURL(String url) {
    throw new UnsupportedOperationException("getServiceNameFromURL");
  }

  public static ServerType getServerTypeFromURL(String item) {
    throw new UnsupportedOperationException("getServerTypeFromURL");
  }

  public JSONObject retrieveServiceUrls(String accountId, boolean enableTilesFromFeatures) {
    throw new UnsupportedOperationException("retrieveServiceUrls");
  }

  public AgsServicePublisher getAgsServicePublisher() {
    return agsServicePublisher;
  }

  public ProviderHiveInfo retrieveProviderHive(String accountId, ServerType serverType) {
    throw new UnsupportedOperationException("retrieveProviderHive");
  }

  /**
   * Example: the message "bad id" gives {"error":{"message":"bad id"}}; a null message leaves the
   * inner object without a message key if put drops nulls, so checkResponse then falls back to the
   * error JSON text.
   */
  public static JSONObject getJsonErrorString(String message) {
    JSONObject error = new JSONObject();
    error.put("message", message);
    JSONObject obj = new JSONObject();
    obj.put("error", error);
    return obj;
  }

  public static boolean isTileServerType(ServerType serverType) {
    throw new UnsupportedOperationException("isTileServerType");
  }

  public DBInfo getDatabaseInfo(String id, Object argument) {
    throw new UnsupportedOperationException("getDatabaseInfo");
  }

  public String generateUserToken(String username) {
    throw new UnsupportedOperationException("generateUserToken");
  }

  public String generatePortalPublishToken(String username, Object argument) {
    throw new UnsupportedOperationException("generatePortalPublishToken");
  }
}
