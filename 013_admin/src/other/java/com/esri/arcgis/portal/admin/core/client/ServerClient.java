/*
 * Wraps the HTTP calls that a portal admin component makes to a GIS server's REST and admin
 * endpoints. It generates tokens, reads site, security, license and data-item information, and
 * posts role, property and security changes. Nearly every call follows one pattern: build the URL
 * from the caller's base URL through withSuffix plus a path taken from the private Strings table,
 * put the token and a fixed format value in the parameters, and send the AccessInfo referer as a
 * header. The response body is then parsed as JSON and checked with
 * HttpClient.assertResponseSuccess before it is wrapped or returned. generateToken produces the
 * AccessInfo that most other methods need, so it runs first. The class has no instance fields, and
 * its shared tables are static.
 */
package com.esri.arcgis.portal.admin.core.client;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.util.PathLocator;
import com.esri.arcgis.discovery.util.StreamUtil;
import com.esri.arcgis.portal.admin.AdminMessages;
import com.esri.arcgis.portal.admin.core.AccessInfo;
import com.esri.arcgis.portal.admin.core.federation.ServerRole;
import com.esri.arcgis.portal.admin.core.site.BadRequestException;
import com.esri.arcgis.portal.admin.core.util.HttpClient;
import com.esri.commons.web.rest.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no instance fields, so each call depends only on its arguments and the static tables below.
 */
public class ServerClient {
  
  /**
   * Convenience overload that passes 60 as the expiration; the four-argument form sends it as text
   * in the expiration parameter.
   */
  public AccessInfo generateToken(String url, String username, String password) throws Exception {
    return generateToken(url, username, password, 60); 
  }
  
  /**
   * Posts the credentials, the default referer and the expiration to the token endpoint, and
   * returns an AccessInfo holding that referer and the returned token. The other methods send
   * accessInfo.getReferer() as a header next to the token, which is why the referer is stored with
   * it.
   */
  public AccessInfo generateToken(String url, String username, String password, long expiration) throws Exception {
    Map<String, String> params = new HashMap<String, String>();
    params.put(Strings[1], username);
    params.put(Strings[2], password);
    params.put(Strings[3], DefaultReferer.value);
    params.put(Strings[5], String.valueOf(expiration));
    params.put("", Strings[0]);
    
    // Built once and reused both for the request and for the error message that
    // assertResponseSuccess reports.
    String fullRequestUrl = withSuffix(url) + Strings[4];
    try {
      InputStream inputStream = HttpClient.post(fullRequestUrl, params, null);
      JSONObject portalJson = new JSONObject(StreamUtil.readStringFromStream(inputStream));
      HttpException ex = HttpClient.getHttpException(portalJson);
      // A 401 error payload becomes an invalid-credentials BadRequestException carrying the
      // server's message followed by its detail lines. For example, message M with details D1 and
      // D2 yields [M, D1, D2]. Any other payload is left to assertResponseSuccess.
      if (ex != null && ex.getErrorCode() == 401) {
        List<String> messages = new ArrayList<String>();
        messages.add(ex.getMessage());
        messages.addAll(ex.getDetails());
        throw new BadRequestException(
            AdminMessages.SERVER_GENERATE_TOKEN_INVALID_CREDENTIALS.message(),
            ex.getCause(), messages.toArray(new String[] {}));
      } else {
        // The success check runs before getString, so an error payload is reported as an error
        // instead of as a missing-token lookup failure.
        HttpClient.assertResponseSuccess(portalJson, fullRequestUrl);
        return new AccessInfo().setReferer(DefaultReferer.value)
            .setToken(portalJson.getString(Strings[6]));
      }
    } catch (HttpException httpEx) {
      // An HttpException propagates unchanged so its error code survives; the BadRequestException
      // thrown above also reaches these handlers and escapes unwrapped only if it is an
      // HttpException.
      throw httpEx;
    } catch (Exception e) {
      // Other failures are wrapped with the URL, the username and the cause's localized message;
      // the password is not passed into the message.
      throw new Exception(AdminMessages.FAILED_GENERATE_TOKEN_FOR_SERVER.getMessage(url, username,
          e.getLocalizedMessage()), e);
    }
  }
  
  /**
   * Reads the server's REST self resource using the caller's token and referer; the wrapper is
   * built from the re-serialized JSON text once the success check has passed.
   */
  public ServerRestSelfJson getServerRestSelf(String requestUrl, AccessInfo accessInfo) throws Exception {
    InputStream inputStream = null;
    try {
      String fullRequestUrl = withSuffix(requestUrl) + Strings[69];
      Map<String, String> params = new HashMap<String, String>();
      params.put(Strings[70], accessInfo.getToken());
      params.put("", Strings[67]);
      Map<String, String> headers = new HashMap<String, String>();
      headers.put(Strings[68], accessInfo.getReferer());
      inputStream = HttpClient.get(fullRequestUrl, params, headers);
      // A null stream from HttpClient.get becomes a FAILED_TO_GET_URL error naming the full URL
      // instead of a failure inside the stream reader.
      if (inputStream != null) {
        JSONObject json = new JSONObject(StreamUtil.readStringFromStream(inputStream));
        HttpClient.assertResponseSuccess(json, fullRequestUrl);
        return new ServerRestSelfJson(json.toString());
      } else {
        throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(fullRequestUrl));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
        }
      }
    }
  }
  
  /**
   * Same GET pattern as getServerRestSelf, but against the security configuration path, wrapped as
   * ServerSecurityConfigJson.
   */
  public ServerSecurityConfigJson getSecurityConfig(String requestUrl, AccessInfo accessInfo) throws Exception {
    InputStream inputStream = null;
    try {
      String fullRequestUrl = withSuffix(requestUrl) + Strings[55];
      Map<String, String> params = new HashMap<String, String>();
      params.put(Strings[58], accessInfo.getToken());
      params.put("", Strings[57]);
      Map<String, String> headers = new HashMap<String, String>();
      headers.put(Strings[56], accessInfo.getReferer());
      inputStream = HttpClient.get(fullRequestUrl, params, headers);
      if (inputStream != null) {
        JSONObject json = new JSONObject(StreamUtil.readStringFromStream(inputStream));
        HttpClient.assertResponseSuccess(json, fullRequestUrl);
        return new ServerSecurityConfigJson(json.toString());
      } else {
        throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(fullRequestUrl));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
        }
      }
    }
  }
  
  /**
   * Unlike its neighbours, this sends no token: only the format value and the default referer, so
   * it can be called before any AccessInfo exists.
   */
  public ServerRestInfoJson getServerRestInfo(String requestUrl) throws Exception {
    InputStream inputStream = null;
    try {
      String fullRequestUrl = withSuffix(requestUrl) + Strings[38];
      Map<String, String> params = new HashMap<String, String>();
      params.put("", Strings[39]);
      Map<String, String> headers = new HashMap<String, String>();
      headers.put(Strings[40], DefaultReferer.value);
      inputStream = HttpClient.get(fullRequestUrl, params, headers);
      if (inputStream != null) {
        JSONObject json = new JSONObject(StreamUtil.readStringFromStream(inputStream));
        HttpClient.assertResponseSuccess(json, fullRequestUrl);
        return new ServerRestInfoJson(json.toString());
      } else {
        throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(fullRequestUrl));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
        }
      }
    }
  }
  
  /**
   * Same authenticated GET pattern, returning the admin info resource as ServerAdminInfoJson.
   */
  public ServerAdminInfoJson getServerAdminInfo(String requestUrl, AccessInfo accessInfo) throws Exception {
    InputStream inputStream = null;
    try {
      String fullRequestUrl = withSuffix(requestUrl) + Strings[74];
      Map<String, String> params = new HashMap<String, String>();
      params.put(Strings[73], accessInfo.getToken());
      params.put("", Strings[72]);
      Map<String, String> headers = new HashMap<String, String>();
      headers.put(Strings[71], accessInfo.getReferer());
      inputStream = HttpClient.get(fullRequestUrl, params, headers);
      if (inputStream != null) {
        JSONObject json = new JSONObject(StreamUtil.readStringFromStream(inputStream));
        HttpClient.assertResponseSuccess(json, fullRequestUrl);
        return new ServerAdminInfoJson(json.toString());
      } else {
        throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(fullRequestUrl));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
        }
      }
    }
  }
  
  /**
   * Restricts the data-item search with one fixed query parameter and value from the Strings
   * table; the filtered getters below build on this list.
   */
  public List<ServerDataItemJson> getManagedDataItems(String requestUrl, AccessInfo accessInfo) throws Exception {
    Map<String, String> params = new HashMap<String, String>();
    params.put(Strings[27], Strings[26]);
    return getDataItems(requestUrl, accessInfo, params);
  }
  
  /**
   * Filters by the folder item type, sending the enum constant's toString form as the value.
   */
  public List<ServerDataItemJson> getFolderTypeDataItems(String requestUrl, AccessInfo accessInfo) throws Exception {
    Map<String, String> params = new HashMap<String, String>();
    params.put(Strings[37], ServerDataItemJson.ItemType.folder.toString());
    return getDataItems(requestUrl, accessInfo, params);
  }
  
  /**
   * Filters by the cloudStore item type in the same way.
   */
  public List<ServerDataItemJson> getCloudStoreTypeDataItems(String requestUrl, AccessInfo accessInfo)
      throws Exception {
    Map<String, String> params = new HashMap<String, String>();
    params.put(Strings[49], ServerDataItemJson.ItemType.cloudStore.toString());
    return getDataItems(requestUrl, accessInfo, params);
  }
  
  /**
   * Filters by the rasterStore item type in the same way.
   */
  public List<ServerDataItemJson> getRasterStoreTypeDataItems(String requestUrl, AccessInfo accessInfo)
      throws Exception {
    Map<String, String> params = new HashMap<String, String>();
    params.put(Strings[35], ServerDataItemJson.ItemType.rasterStore.toString());
    return getDataItems(requestUrl, accessInfo, params);
  }
  
  /**
   * Shared search behind the filtered getters. The caller's queryString is merged after the token,
   * so a caller key equal to the token parameter name would replace the token. The format entry is
   * put last and therefore wins over any caller entry with the same key.
   */
  public List<ServerDataItemJson> getDataItems(String requestUrl, AccessInfo accessInfo,
      Map<String, String> queryString) throws Exception {
    InputStream inputStream = null;
    try {
      String fullRequestUrl = withSuffix(requestUrl) + Strings[11];
      Map<String, String> params = new HashMap<String, String>();
      params.put(Strings[15], accessInfo.getToken());
      // A null queryString sends the search unfiltered.
      if (queryString != null) {
        params.putAll(queryString);
      }
      params.put("", Strings[14]);
      Map<String, String> headers = new HashMap<String, String>();
      headers.put(Strings[16], accessInfo.getReferer());
      inputStream = HttpClient.get(fullRequestUrl, params, headers);
      if (inputStream != null) {
        JSONObject json = new JSONObject(StreamUtil.readStringFromStream(inputStream));
        HttpClient.assertResponseSuccess(json, fullRequestUrl);
        List<ServerDataItemJson> result = new ArrayList<ServerDataItemJson>();
        // The loop count comes from the array under one key, while each element is read by index
        // from the array under another key, fetched again on every pass. That second array must
        // hold at least as many objects, or getJSONObject throws.
        JSONArray items = json.getJSONArray(Strings[13]);
        for (int i = 0; i < items.length(); i++) {
          JSONArray items2 = json.getJSONArray(Strings[12]);
          JSONObject item = items2.getJSONObject(i);
          // Order follows the response, and an empty array yields an empty list rather than null.
          result.add(new ServerDataItemJson(item.toString()));
        }
        return result;
      } else {
        throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(fullRequestUrl));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
        }
      }
    }
  }
  
  /**
   * Returns the first managed item whose type equals the egdb enum name, or null when none
   * matches; each item's type must be non-null because equals is called on it.
   */
  public ServerDataItemJson getEgdbManagedDataItem(String requestUrl, AccessInfo accessInfo) throws Exception {
    List<ServerDataItemJson> items = getManagedDataItems(requestUrl, accessInfo);
    for (ServerDataItemJson item : items) {
      if (item.getType().equals(ServerDataItemJson.ItemType.egdb.toString())) {
        return item;
      }
    }
    return null;
  }
  
  /**
   * Like getEgdbManagedDataItem, but the provider must also equal a fixed string; the first item
   * passing both checks wins.
   */
  public ServerDataItemJson getArcGISDataStoreManagedDataItem(String requestUrl, AccessInfo accessInfo)
      throws Exception {
    List<ServerDataItemJson> items = getManagedDataItems(requestUrl, accessInfo);
    for (ServerDataItemJson item : items) {
      if (item.getType().equals(ServerDataItemJson.ItemType.egdb.toString())
          && item.getProvider().equals(Strings[28])) {
        return item;
      }
    }
    return null;
  }
  
  /**
   * All three conditions must hold; because && short-circuits, getInfo is only reached for nosql
   * items whose provider already matched.
   */
  public ServerDataItemJson getSpatiotemporalBigDataStoreManagedDataItem(String requestUrl,
      AccessInfo accessInfo) throws Exception {
    List<ServerDataItemJson> items = getManagedDataItems(requestUrl, accessInfo);
    for (ServerDataItemJson item : items) {
      if (item.getType().equals(ServerDataItemJson.ItemType.nosql.toString())
          && item.getProvider().equals(Strings[36])
          && item.getInfo().getDsFeature()
              .equals(ServerDataItemJson.DataItemStoreTypes.spatioTemporal.toString())) {
        return item;
      }
    }
    return null;
  }
  
  /**
   * Appends the site-mode path and delegates the authenticated GET to getJsonResponse.
   */
  public ServerSiteModeJson getSiteMode(String requestUrl, AccessInfo accessInfo) throws Exception {
    String fullRequestUrl = withSuffix(requestUrl) + Strings[7];
    JSONObject json = getJsonResponse(fullRequestUrl, accessInfo);
    return new ServerSiteModeJson(json.toString());
  }
  
  /**
   * Appends the publishing-tool status path and delegates to getJsonResponse in the same way.
   */
  public ServiceStatus getPublishingToolStatus(String requestUrl, AccessInfo accessInfo) throws Exception {
    String fullRequestUrl = withSuffix(requestUrl) + Strings[34];
    JSONObject json = getJsonResponse(fullRequestUrl, accessInfo);
    return new ServiceStatus(json.toString());
  }
  
  /**
   * Shared authenticated GET for callers that have already appended their path; it does not call
   * withSuffix itself, so requestUrl must be complete.
   */
  private JSONObject getJsonResponse(String requestUrl, AccessInfo accessInfo) throws Exception {
    InputStream inputStream = null;
    try {
      Map<String, String> params = new HashMap<String, String>();
      params.put(Strings[17], accessInfo.getToken());
      params.put("", Strings[19]);
      Map<String, String> headers = new HashMap<String, String>();
      headers.put(Strings[18], accessInfo.getReferer());
      inputStream = HttpClient.get(requestUrl, params, headers);
      if (inputStream != null) {
        JSONObject json = new JSONObject(StreamUtil.readStringFromStream(inputStream));
        HttpClient.assertResponseSuccess(json, requestUrl);
        return json;
      } else {
        throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(requestUrl));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
        }
      }
    }
  }
  
  /**
   * Posts the data item's JSON text for validation. It returns true only when the response has one
   * key and the value under another key equals a fixed string. Any other successful response
   * returns false, while an error payload throws from assertResponseSuccess.
   */
  public boolean validateDataItem(String requestUrl, AccessInfo accessInfo,
      ServerDataItemJson dataItem) throws Exception {
    InputStream inputStream = null;
    try {
      String fullRequestUrl = withSuffix(requestUrl) + Strings[64];
      Map<String, String> params = new HashMap<String, String>();
      params.put(Strings[63], accessInfo.getToken());
      params.put(Strings[62], dataItem.toString());
      params.put("", Strings[65]);
      Map<String, String> headers = new HashMap<String, String>();
      headers.put(Strings[66], accessInfo.getReferer());
      inputStream = HttpClient.post(fullRequestUrl, params, headers);
      if (inputStream != null) {
        JSONObject json = new JSONObject(StreamUtil.readStringFromStream(inputStream));
        HttpClient.assertResponseSuccess(json, fullRequestUrl);
        if (json.has(Strings[59]) && json.get(Strings[61]).equals(Strings[60])) {
          return true;
        } else {
          return false;
        }
      } else {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(fullRequestUrl));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
        }
      }
    }
  }
  
  /**
   * Posts to the licenses endpoint and reports whether any returned license is one of
   * HOSTING_SERVER_LICENSES.
   */
  public boolean validateLicense(String requestUrl, AccessInfo accessInfo) throws Exception {
    InputStream inputStream = null;
    try {
      String fullRequestUrl = withSuffix(requestUrl) + Strings[47];
      Map<String, String> params = new HashMap<String, String>();
      params.put(Strings[46], accessInfo.getToken());
      params.put("", Strings[43]);
      Map<String, String> headers = new HashMap<String, String>();
      headers.put(Strings[48], accessInfo.getReferer());
      inputStream = HttpClient.post(fullRequestUrl, params, headers);
      if (inputStream != null) {
        JSONObject json = new JSONObject(StreamUtil.readStringFromStream(inputStream));
        HttpClient.assertResponseSuccess(json, fullRequestUrl);
        // A missing marker key or an empty array leads to false, and entries that are not objects
        // or lack the checked key are skipped. The first entry whose license string is in
        // HOSTING_SERVER_LICENSES returns true at once.
        if (json.has(Strings[44])) {
          JSONArray infoArray = json.getJSONArray(Strings[41]);
          if (infoArray != null && infoArray.length() > 0) {
            for (int i = 0; i < infoArray.length(); i++) {
              JSONObject info = infoArray.optJSONObject(i);
              if (info != null && info.has(Strings[45])) {
                String license = info.getString(Strings[42]);
                if (HOSTING_SERVER_LICENSES.contains(license)) {
                  return true;
                }
              }
            }
          }
        }
      } else {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(fullRequestUrl));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
        }
      }
    }
    // Reached only when no entry matched; the finally block has already closed the stream by then.
    return false;
  }
  
  /**
   * Posts to a complete caller-supplied URL with only token, format and referer, and returns the
   * checked JSON as is; no path is appended.
   */
  public JSONObject urlPostToServer(String requestUrl, AccessInfo accessInfo) throws Exception {
    InputStream inputStream = null;
    try {
      Map<String, String> params = new HashMap<String, String>();
      params.put(Strings[10], accessInfo.getToken());
      params.put("", Strings[8]);
      Map<String, String> headers = new HashMap<String, String>();
      headers.put(Strings[9], accessInfo.getReferer());
      inputStream = HttpClient.post(requestUrl, params, headers);
      if (inputStream != null) {
        JSONObject json = new JSONObject(StreamUtil.readStringFromStream(inputStream));
        HttpClient.assertResponseSuccess(json, requestUrl);
        return json;
      } else {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(requestUrl));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
        }
      }
    }
  }
  
  /**
   * Posts the role's toString form to the change-role path. functionName is optional and is sent
   * only when non-null, so the server sees no function parameter otherwise.
   */
  public JSONObject changeServerRole(ServerRole serverRole, String functionName, String requestUrl,
      AccessInfo accessInfo) throws Exception {
    InputStream inputStream = null;
    try {
      String fullRequestUrl = withSuffix(requestUrl) + Strings[21];
      Map<String, String> params = new HashMap<String, String>();
      params.put(Strings[20], accessInfo.getToken());
      params.put("", Strings[24]);
      params.put(Strings[23], serverRole.toString());
      if (functionName != null) {
        params.put(Strings[25], functionName);
      }
      Map<String, String> headers = new HashMap<String, String>();
      headers.put(Strings[22], accessInfo.getReferer());
      inputStream = HttpClient.post(fullRequestUrl, params, headers);
      if (inputStream != null) {
        JSONObject json = new JSONObject(StreamUtil.readStringFromStream(inputStream));
        HttpClient.assertResponseSuccess(json, fullRequestUrl);
        return json;
      } else {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(fullRequestUrl));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
        }
      }
    }
  }
  
  /**
   * The properties are sent as serialized JSON text; when portalPropsToUpdate is null, the
   * parameter is omitted and only the token and format go out.
   */
  public JSONObject updatePortalProperties(String requestUrl, AccessInfo accessInfo,
      JSONObject portalPropsToUpdate) throws Exception {
    InputStream inputStream = null;
    try {
      String fullRequestUrl = withSuffix(requestUrl) + Strings[30];
      Map<String, String> params = new HashMap<String, String>();
      params.put(Strings[32], accessInfo.getToken());
      params.put("", Strings[31]);
      if (portalPropsToUpdate != null) {
        params.put(Strings[29], portalPropsToUpdate.toString());
      }
      Map<String, String> headers = new HashMap<String, String>();
      headers.put(Strings[33], accessInfo.getReferer());
      inputStream = HttpClient.post(fullRequestUrl, params, headers);
      if (inputStream != null) {
        JSONObject json = new JSONObject(StreamUtil.readStringFromStream(inputStream));
        HttpClient.assertResponseSuccess(json, fullRequestUrl);
        return json;
      } else {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(fullRequestUrl));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
        }
      }
    }
  }
  
  /**
   * The caller supplies already-serialized JSON, which is forwarded without parsing. When it is
   * null, the parameter is omitted.
   */
  public JSONObject updateSecurityConfig(String requestUrl, AccessInfo accessInfo,
      String securityConfigJsonStr) throws Exception {
    InputStream inputStream = null;
    try {
      String fullRequestUrl = withSuffix(requestUrl) + Strings[53];
      Map<String, String> params = new HashMap<String, String>();
      params.put(Strings[50], accessInfo.getToken());
      params.put("", Strings[51]);
      if (securityConfigJsonStr != null) {
        params.put(Strings[54], securityConfigJsonStr);
      }
      Map<String, String> headers = new HashMap<String, String>();
      headers.put(Strings[52], accessInfo.getReferer());
      inputStream = HttpClient.post(fullRequestUrl, params, headers);
      if (inputStream != null) {
        JSONObject json = new JSONObject(StreamUtil.readStringFromStream(inputStream));
        HttpClient.assertResponseSuccess(json, fullRequestUrl);
        return json;
      } else {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(fullRequestUrl));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
        }
      }
    }
  }
  
  /**
   * Every method that builds a path joins it through here, so URL joining is defined in one place;
   * url must be non-null, or endsWith throws a NullPointerException.
   */
  private static String withSuffix(String url) {
    return url + (url.endsWith("") ? "" : "");
  }
  
  public static final String GENERATE_TOKEN_URL = "";
  
  public static final String REST_INFO_URL = "";
  
  public static final String REST_SELF_URL = "";
  
  public static final String ADMIN_INFO_URL = "";
  
  public static final String ADMIN_SITE_MODE_URL = "";
  
  public static final String PUBLISHING_TOOL_STATUS_URL = "";
  
  public static final String SECURITY_CONFIG_URL = "";
  
  public static final String SECURITY_CONFIG_UPDATE_URL = "";
  
  public static final String CHANGE_SERVER_ROLE = "";
  
  public static final String FIND_ITEMS_URL = "";
  
  public static final String VALIDATE_ITEM_URL = "";
  
  public static final String LICENSES_URL = "";
  
  public static final String UPDATE_PORTAL_PROPERTIES = "";
  
  /**
   * Lookup table of parameter names, header names, path suffixes and fixed values, with 75 entries
   * at indices 0 to 74. Each method reads its own indices, so changing an entry affects only the
   * methods that index it.
   */
  private static final String[] Strings = {
      "",
      "", "", "", "", "", "", "",
      "", "", "", "", "", "", "",
      "", "", "", "", "", "", "",
      "", "", "", "", "", "", "",
      "", "", "", "", "", "", "",
      "", "", "", "", "", "", "",
      "", "", "", "", "", "", "",
      "", "", "", "", "", "", "",
      "", "", "", "", "", "", "",
      "", "", "", "", "", "", "",
      "", "", "", "" };
  
  /**
   * Fixed-size list from Arrays.asList; validateLicense matches a license through contains, which
   * compares with exact, case-sensitive String.equals.
   */
  public static final List<String> HOSTING_SERVER_LICENSES = Arrays.asList(new String[] { "",
      "" });
  
  /**
   * Created once when the class loads, from PathLocator's default log home, etc and stats
   * directories; an exception here fails class initialization, so no method of this class could
   * then be used.
   */
  private static Logger logger = LoggerFactory.getPortalAdminLogger(
      PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
  
}
