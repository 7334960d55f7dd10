/*
 * Wraps a server site's REST and administrative endpoints in blocking HTTP calls, for use by the
 * portal admin code. generateToken produces the AccessInfo that every other call needs, except
 * getServerRestInfo, which sends no token. The other calls follow one pattern: normalize the base
 * URL with withTrailingSlash, add a path, then build a parameter map (token plus a fixed
 * parameter) and a header map (request ID plus referer). After HttpClient sends the request, the
 * stream is read into a JSONObject, checked with HttpClient.assertResponseSuccess, and closed in a
 * finally block. Paths, parameter names and several values come from decode, which reads string
 * tables that the static initializer fills once when the class loads.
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
 * Instances have no fields. Each call builds fresh parameter and header maps, so calls on one
 * instance do not see each other's data; the only shared state is the static tables and the
 * logger.
 */
public class ServerClient {

  // URL constants
  public static final String GENERATE_TOKEN_URL = "tokens/getToken";
  /**
   * Each path is relative and has no leading slash. It can only be joined to a base URL after
   * withTrailingSlash has added the separator. The request methods below take their paths from
   * decode rather than from these constants.
   */
  public static final String ADMIN_GENERATE_TOKEN_URL = "admin/generateToken";
  public static final String REST_INFO_URL = "rest/info";
  public static final String REST_SELF_URL = "rest/self";
  public static final String ADMIN_INFO_URL = "admin/info";
  public static final String ADMIN_SITE_MODE_URL = "admin/mode";
  public static final String PUBLISHING_TOOL_STATUS_URL = "admin/services/system/PublishingTools.GPServer/status";
  public static final String SECURITY_CONFIG_URL = "admin/security/config";
  public static final String SECURITY_CONFIG_UPDATE_URL = "admin/security/config/update";
  public static final String CHANGE_SERVER_ROLE = "admin/security/config/changeServerRole";
  public static final String FIND_ITEMS_URL = "admin/data/findItems";
  public static final String VALIDATE_ITEM_URL = "admin/data/validateDataItem";
  public static final String LICENSES_URL = "admin/system/licenses";
  public static final String UPDATE_PORTAL_PROPERTIES = "admin/security/config/updatePortalProperties";
  /**
   * This path is built by joining ADMIN_SITE_MODE_URL with a suffix, so it always stays one level
   * below the site mode path if that constant changes.
   */
  public static final String UPDATE_ADMIN_SITE_MODE_URL = ADMIN_SITE_MODE_URL + "/update";
  public static final String SYSTEM_PROPERTIES_URL = "admin/system/properties";
  public static final String SYSTEM_PROPERTIES_UPDATE_URL = "admin/system/properties/update";
  public static final String LOG_QUERY_URL = "admin/logs/query";
  public static final String REFRESH_WEBHOOK_CONFIG_URL = "admin/system/webhooks/refresh";
  // machine api sytem call
  public static final String ADMIN_ABOUT_URL ="admin/about";
  public static final String ADMIN_MACHINES_URL ="admin/machines";
  /**
   * The $1 marks where a machine name goes. getServerMachine and getServerAdminMachineHardware do
   * the same kind of substitution with String.replace, which matches the token literally rather
   * than as a regular expression.
   */
  public static final String ADMIN_MACHINE_URL ="admin/machines/$1";
  public static final String ADMIN_MACHINE_HARDWARE_URL ="admin/machines/$1/hardware";
  public static final String ADMIN_DATASTORE_ABOUT_URL ="admin/data/items/about";

  /**
   * This list comes from Arrays.asList in the static initializer, so its size is fixed: add and
   * remove throw UnsupportedOperationException. validateLicense tests license names against it
   * with contains, which uses exact, case-sensitive equals.
   */
  public static final List<String> HOSTING_SERVER_LICENSES;

  private final static String identityKey, fieldName, apiName;
  /**
   * The logger is not final because it is assigned at the end of the static initializer. queryLogs
   * is the only method here that writes to it.
   */
  private static Logger logger;
  /**
   * encodedStrings holds the table built once at class load. decodedStrings is a cache of the same
   * size that decode fills one slot at a time on first use.
   */
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  static {
    // Builds the encoded string table read by decode(int, int)
    String[] table = new String[79];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // Only the first segment's length is fixed here. Each later segment's length is read from the
    // character that comes right after the previous segment.
    char partLength = '\u0011';
    int offset = -1;
    // The key is XORed with a position-dependent mask for every character in the segments of the
    // first data string. It changes once, when the loop moves to the second data string.
    int key = 35;
    boolean lastSegment = false;
    // Each pass cuts out one segment, unmasks it, and stores it as the next table entry. The loop
    // ends when both data strings are used up.
    while (dataLength > 0) {
      offset++;
      // offset starts at -1, so the increment puts the first cut at index 0. On later passes it
      // steps over the length character that was just read, so that character never ends up in an
      // entry.
      char[] chars = data.substring(offset, offset + partLength).toCharArray();
      int j = 0;
      do {
        int mask;
        // The mask repeats every 7 positions. For example, positions 0 and 7 both use 33, and
        // positions 3 and 10 both use 9.
        switch (j % 7) {
          case 0:
            mask = 33;
            break;
          case 1:
            mask = 40;
            break;
          case 2:
            mask = 74;
            break;
          case 3:
            mask = 9;
            break;
          case 4:
            mask = 35;
            break;
          case 5:
            mask = 28;
            break;
          default:
            mask = 44;
            break;
        }
        // The character is XORed with the key combined with the mask. Because XOR is its own
        // inverse, applying the same step twice gives back the original character.
        chars[j] = (char) (chars[j] ^ (key ^ mask));
        j++;
      } while (j < chars.length);
      // Entries are interned, so equal strings share one instance. count advances by exactly one
      // per segment.
      table[count++] = new String(chars).intern();
      // offset moves to the first character after the segment. If data remains, that character
      // becomes the next segment's length and the loop goes on without resetting anything.
      if ((offset += partLength) < dataLength) {
        partLength = data.charAt(offset);
        continue;
      }
      // lastSegment is set only after the switch to the second data string. Reaching this point a
      // second time therefore ends the loop instead of switching again.
      if (lastSegment) {
        break;
      }
      // Moves to the second data string with a new key and a new initial length. offset goes back
      // to -1 so that the increment at the top of the loop starts at index 0 again.
      data = "";
      dataLength = "".length();
      partLength = '\b';
      offset = -1;
      key = 107;
      lastSegment = true;
    }
    // Both arrays must be assigned before the first decode call below. decode reads them directly,
    // so moving any decode call above these two lines would throw NullPointerException during
    // class initialization.
    encodedStrings = table;
    decodedStrings = new String[79];
    // These three fields and the license list are filled from the table during class
    // initialization. A decode failure here would make the class fail to load.
    apiName = decode(9249, 21824);
    fieldName = decode(9318, 26636);
    identityKey = decode(9310, -32142);
    HOSTING_SERVER_LICENSES = Arrays.asList(new String[]{decode(9290, 7538), decode(9306, -11989)});
    // The logger is created with the default log, etc and stats directories from PathLocator.
    logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
  }

  /**
   * Uses an expiration value of 60, passed unchanged as the expiration parameter of the
   * four-argument overload.
   */
  public AccessInfo generateToken(String serverUrl, String username, String password) throws Exception {
    return generateToken(serverUrl, username, password, 60L);
  }

  /**
   * Sends credentials in a POST body to a token endpoint and returns an AccessInfo that pairs the
   * token with the default referer. The same referer must go along with later calls, which is why
   * the returned AccessInfo carries it.
   */
  public AccessInfo generateToken(final String serverUrl, final String username, final String password, long expiration) throws Exception {
    Map<String, String> params = new HashMap<String, String>();
    // Parameter names come from the table. The values are the caller's username and password, the
    // default referer, and the expiration as a decimal string; for example, 60 becomes "60".
    params.put(decode(9332, -15553), username);
    params.put(decode(9334, 11831), password);
    params.put(decode(9255, -22512), DefaultReferer.value);
    params.put(decode(9263, -22211), String.valueOf(expiration));
    // Adds the fixed parameter that almost every request in this class sends.
    // refreshWebhookConfigOnFederatedServer is the one method that uses a different table entry
    // for its value.
    params.put("", decode(9287, -15307));

    try {
      // The first endpoint path is appended to the normalized base URL.
      String url = withTrailingSlash(serverUrl) + decode(9302, 2068);
      String responseStr;
      // Any exception from the first endpoint, whether a network error or an error while reading
      // the stream, sends the request to the second endpoint with the same parameters. The first
      // exception is dropped.
      try { // Try generate token with a standard flow
        responseStr = StreamUtil.readStringFromStream(HttpClient.post(url, params, null));
      } catch (Exception e) {
        // Fall back to the alternate token endpoint
        url = withTrailingSlash(serverUrl) + decode(9339, -10813);
        responseStr = StreamUtil.readStringFromStream(HttpClient.post(url, params, null));
      }
      // The body must be JSON. A parse failure is not an HttpException, so the last catch block
      // wraps it.
      JSONObject resultJSON = new JSONObject(responseStr);

      // An HTTP 401 inside the JSON is turned into a BadRequestException with a credentials
      // message. Any other error is left for assertResponseSuccess.
      HttpException httpException = HttpClient.getHttpException(resultJSON);
      if (httpException != null && httpException.getErrorCode() == 401) {
        // The detail list holds the exception message first, then the server's details in their
        // original order.
        List<String> details = new ArrayList<String>();
        details.add(httpException.getMessage());
        details.addAll(httpException.getDetails());

        throw new BadRequestException(AdminMessages.SERVER_GENERATE_TOKEN_INVALID_CREDENTIALS.message(), httpException.getCause(), details.toArray(new String[details.size()]));
      }

      // This check runs only after the 401 case, so bad credentials produce the dedicated message
      // rather than the generic failure from this check.
      HttpClient.assertResponseSuccess(resultJSON, url);
      // The token is read from the response field named by its table entry. The referer stored
      // with it is DefaultReferer.value, the same value sent in the request.
      return new AccessInfo().setReferer(DefaultReferer.value).setToken(resultJSON.getString(decode(9299, -16366)));

    } catch (HttpException h) {
      throw h;
    } catch (Exception e) {
      throw new Exception(AdminMessages.FAILED_GENERATE_TOKEN_FOR_SERVER.getMessage(serverUrl, username,
          e.getLocalizedMessage()), e);
    }
  }

  /**
   * Sends an authenticated GET for the server's self resource and returns the checked response as
   * a ServerRestSelfJson built from its text.
   */
  public ServerRestSelfJson getServerRestSelf(String serverUrl, AccessInfo accessInfo) throws Exception {
    InputStream inputStream = null;
    try {
      String url = withTrailingSlash(serverUrl) + decode(9331, 8329);
      Map<String, String> params = new HashMap<String, String>();
      params.put(decode(9299, -16366), accessInfo.getToken());
      params.put("", decode(9287, -15307));
      Map<String, String> headers = requestHeaders();
      headers.put(decode(9255, -22512), accessInfo.getReferer());
      // A null stream from HttpClient.get is treated as a failure below rather than as an empty
      // result.
      inputStream = HttpClient.get(url, params, headers);

      if (inputStream != null) {
        String responseStr = StreamUtil.readStringFromStream(inputStream);
        JSONObject responseJSON = new JSONObject(responseStr);
        HttpClient.assertResponseSuccess(responseJSON, url);
        // The typed wrapper is built from the re-serialized JSON text, so it does not share the
        // JSONObject parsed here.
        return new ServerRestSelfJson(responseJSON.toString());
      } else {
        throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // do nothing
        }
      }
    }
  }

  /**
   * Uses the same GET pattern as getServerRestSelf against the security configuration path and
   * returns a ServerSecurityConfigJson.
   */
  public ServerSecurityConfigJson getSecurityConfig(String serverUrl, AccessInfo accessInfo) throws Exception {
    InputStream inputStream = null;
    try {
      String url = withTrailingSlash(serverUrl) + decode(9322, 5678);
      Map<String, String> params = new HashMap<String, String>();
      params.put(decode(9299, -16366), accessInfo.getToken());
      params.put("", decode(9287, -15307));
      Map<String, String> headers = requestHeaders();
      headers.put(decode(9255, -22512), accessInfo.getReferer());

      inputStream = HttpClient.get(url, params, headers);

      if (inputStream != null) {
        String responseStr = StreamUtil.readStringFromStream(inputStream);
        JSONObject responseJSON = new JSONObject(responseStr);
        HttpClient.assertResponseSuccess(responseJSON, url);
        return new ServerSecurityConfigJson(responseJSON.toString());
      } else {
        throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // do nothing
        }
      }
    }
  }

  /**
   * Uses the same GET pattern against the system properties path and returns a
   * ServerSystemPropertiesJson.
   */
  public ServerSystemPropertiesJson getSystemProperties(String serverUrl, AccessInfo accessInfo) throws Exception {
    InputStream inputStream = null;
    try {
      String url = withTrailingSlash(serverUrl) + decode(9343, -3914);
      Map<String, String> params = new HashMap<String, String>();
      params.put(decode(9299, -16366), accessInfo.getToken());
      params.put("", decode(9287, -15307));
      Map<String, String> headers = requestHeaders();
      headers.put(decode(9255, -22512), accessInfo.getReferer());

      inputStream = HttpClient.get(url, params, headers);

      if (inputStream != null) {
        String responseStr = StreamUtil.readStringFromStream(inputStream);
        JSONObject responseJSON = new JSONObject(responseStr);
        HttpClient.assertResponseSuccess(responseJSON, url);
        return new ServerSystemPropertiesJson(responseJSON.toString());
      } else {
        throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // do nothing
        }
      }
    }
  }

  /**
   * This request carries no token parameter, so it works before any token exists.
   */
  public ServerRestInfoJson getServerRestInfo(String serviceUrl) throws Exception {
    InputStream inputStream = null;
    try {
      String url = withTrailingSlash(serviceUrl) + decode(9314, -13370);
      Map<String, String> params = new HashMap<String, String>();
      params.put("", decode(9287, -15307));
      Map<String, String> headers = requestHeaders();
      // The referer header is the default value, not one taken from an AccessInfo, since this
      // method is given no AccessInfo.
      headers.put(decode(9255, -22512), DefaultReferer.value);

      inputStream = HttpClient.get(url, params, headers);

      if (inputStream != null) {
        String responseStr = StreamUtil.readStringFromStream(inputStream);
        JSONObject responseJSON = new JSONObject(responseStr);
        HttpClient.assertResponseSuccess(responseJSON, url);
        return new ServerRestInfoJson(responseJSON.toString());
      } else {
        throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // do nothing
        }
      }
    }
  }

  /**
   * Uses the same authenticated GET pattern against the admin info path and returns a
   * ServerAdminInfoJson.
   */
  public ServerAdminInfoJson getServerAdminInfo(String adminUrl, AccessInfo accessInfo) throws Exception {
    InputStream inputStream = null;
    try {
      String url = withTrailingSlash(adminUrl) + decode(9309, 3964);
      Map<String, String> params = new HashMap<String, String>();
      params.put(decode(9299, -16366), accessInfo.getToken());
      params.put("", decode(9287, -15307));
      Map<String, String> headers = requestHeaders();
      headers.put(decode(9255, -22512), accessInfo.getReferer());

      inputStream = HttpClient.get(url, params, headers);

      if (inputStream != null) {
        String responseStr = StreamUtil.readStringFromStream(inputStream);
        JSONObject responseJSON = new JSONObject(responseStr);
        HttpClient.assertResponseSuccess(responseJSON, url);
        return new ServerAdminInfoJson(responseJSON.toString());
      } else {
        throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // do nothing
        }
      }
    }
  }

  /**
   * The filter is a single parameter whose name and value both come from the table. getDataItems
   * merges it into the request.
   */
  public List<ServerDataItemJson> getManagedDataItems(String adminUrl, AccessInfo accessInfo) throws Exception {
    Map<String, String> extraParams = new HashMap<String, String>();
    extraParams.put(decode(9251, -7480), decode(9325, 25182));
    return getDataItems(adminUrl, accessInfo, extraParams);
  }

  /**
   * Filters by item type. The parameter name is the same table entry that
   * getRasterStoreTypeDataItems uses, and the value is the folder enum constant's name.
   */
  public List<ServerDataItemJson> getFolderTypeDataItems(String adminUrl, AccessInfo accessInfo) throws Exception {
    Map<String, String> extraParams = new HashMap<String, String>();
    extraParams.put(decode(9284, 29247), ServerDataItemJson.ItemType.folder.toString());
    return getDataItems(adminUrl, accessInfo, extraParams);
  }

  /**
   * The filter parameter name here comes from a different table entry than the one used for the
   * folder and raster store filters.
   */
  public List<ServerDataItemJson> getCloudStoreTypeDataItems(String adminUrl, AccessInfo accessInfo) throws Exception {
    Map<String, String> extraParams = new HashMap<String, String>();
    extraParams.put(decode(9305, -12578), ServerDataItemJson.ItemType.cloudStore.toString());
    return getDataItems(adminUrl, accessInfo, extraParams);
  }

  public List<ServerDataItemJson> getRasterStoreTypeDataItems(String adminUrl, AccessInfo accessInfo) throws Exception {
    Map<String, String> extraParams = new HashMap<String, String>();
    extraParams.put(decode(9284, 29247), ServerDataItemJson.ItemType.rasterStore.toString());
    return getDataItems(adminUrl, accessInfo, extraParams);
  }

  /**
   * Unlike the other fetch methods, this one never throws for request or parse problems. Any
   * exception is swallowed, and the list is returned with whatever items were added before the
   * failure, often none.
   */
  public List<ServerDataItemJson> getDataItems(String adminUrl, AccessInfo accessInfo,
      Map<String, String> filter) {
    InputStream inputStream = null;
    List<ServerDataItemJson> managedDataItems = new ArrayList<ServerDataItemJson>();
    try {
      String url = withTrailingSlash(adminUrl) + decode(9321, -26435);
      Map<String, String> params = new HashMap<String, String>();
      params.put(decode(9299, -16366), accessInfo.getToken());
      // The filter is merged after the token. A filter key equal to the token parameter's name
      // would replace the token, while the fixed parameter added next overrides any filter entry
      // with its key.
      if (filter != null) {
        params.putAll(filter);
      }
      params.put("", decode(9287, -15307));
      Map<String, String> headers = requestHeaders();
      headers.put(decode(9255, -22512), accessInfo.getReferer());

      inputStream = HttpClient.get(url, params, headers);

      if (inputStream != null) {
        String responseStr = StreamUtil.readStringFromStream(inputStream);
        JSONObject responseJSON = new JSONObject(responseStr);
        HttpClient.assertResponseSuccess(responseJSON, url);

        // items.length() sets how many times the loop runs. Each item is read again below through
        // a second table entry and wrapped as a ServerDataItemJson from its JSON text.
        JSONArray items = responseJSON.getJSONArray(decode(9329, -6677));
        for (int i=0; i < items.length(); i++) {
          ServerDataItemJson DataItem =
              new ServerDataItemJson(responseJSON.getJSONArray(decode(9340, -21868)).getJSONObject(i).toString());
          managedDataItems.add(DataItem);
        }
      }
    } catch (Exception e) {
      // do nothing
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // do nothing
        }
      }
    }
    // An empty list can mean the server has no matching items or that the request failed. Callers
    // cannot tell the two apart.
    return managedDataItems;
  }

  /**
   * Returns the first managed item whose type equals the egdb enum name, or null. Because
   * getManagedDataItems swallows failures, a request error also ends in null.
   */
  public ServerDataItemJson getEgdbManagedDataItem(String adminUrl, AccessInfo accessInfo) throws Exception {
    for (ServerDataItemJson managedDataItem : getManagedDataItems(adminUrl, accessInfo)) {
      try {
        if (managedDataItem.getType().equals(ServerDataItemJson.ItemType.egdb.toString())) {
          return managedDataItem;
        }
      } catch (Exception e) {
       // Rethrowing unchanged means an exception from getType, such as a NullPointerException when
       // an item has no type, ends the search instead of skipping that item.
       throw e;
      }
    }
    return null;
  }

  /**
   * Gets managed ArcGIS Data Store data item.
   * @param adminUrl - ArcGIS server site root URL.
   * @param accessInfo - User token.
   * @return ArcGIS Data Store managed data item.  Returns null if no ArcGIS Data Store is registered.
   */
  public ServerDataItemJson getArcGISDataStoreManagedDataItem(String adminUrl, AccessInfo accessInfo) throws Exception {
    for (ServerDataItemJson managedDataItem : getManagedDataItems(adminUrl, accessInfo)) {
      try {
        // Both checks must pass. The type is tested first, so getProvider is only called on egdb
        // items, and a null provider on such an item throws instead of counting as a mismatch.
        if (managedDataItem.getType().equals(ServerDataItemJson.ItemType.egdb.toString()) &&
            managedDataItem.getProvider().equals(decode(9315, 26663))) {
          return managedDataItem;
        }
      } catch (Exception e) {
        throw e;
      }
    }
    return null;
  }

  /**
   * Gets managed ArcGIS Object Data Store data item.
   * @param adminUrl - ArcGIS server site root URL.
   * @param accessInfo - User token.
   * @return ArcGIS Object Data Store managed data item.  Returns null if no object data store is registered.
   */
  public ServerDataItemJson getManagedObjectStoreDataItem(String adminUrl, AccessInfo accessInfo) throws Exception {
    for (ServerDataItemJson managedDataItem : getManagedDataItems(adminUrl, accessInfo)) {
      try {
        // Only the type is compared here, with no provider check. The first objectStore item found
        // is returned.
        if (managedDataItem.getType().equals(ServerDataItemJson.ItemType.objectStore.toString())) {
          return managedDataItem;
        }
      } catch (Exception e) {
        throw e;
      }
    }
    return null;
  }

  /**
   * Gets managed ArcGIS Big Data Store data item.
   * @param adminUrl - ArcGIS server site root URL.
   * @param accessInfo - User token.
   * @return ArcGIS Data Store managed data item.  Returns null if no spatiotemporal big data store is registered.
   */
  public ServerDataItemJson getSpatiotemporalBigDataStoreManagedDataItem(String adminUrl, AccessInfo accessInfo) throws Exception {
    // Three conditions must all hold, tested in order: the type is nosql, the provider matches a
    // table string, and the info's dsFeature equals the spatioTemporal store type. A null info or
    // feature throws rather than being skipped.
    for (ServerDataItemJson managedDataItem : getManagedDataItems(adminUrl, accessInfo)) {
      try {
        if (managedDataItem.getType().equals(ServerDataItemJson.ItemType.nosql.toString()) &&
            managedDataItem.getProvider().equals(decode(9285, 6708))) {
          try {
            if (managedDataItem.getInfo().getDsFeature().equals(ServerDataItemJson.DataItemStoreTypes.spatioTemporal.toString())) {
              return managedDataItem;
            }
          } catch (Exception e) {
            throw e;
          }
        }
      } catch (Exception e) {
        throw e;
      }
    }
    return null;
  }

  /**
   * Sends an authenticated GET through getJsonWithToken and wraps the result as ServerSiteModeJson
   * from its JSON text.
   */
  public ServerSiteModeJson getSiteMode(String adminUrl, AccessInfo accessInfo) throws Exception {
    String url = withTrailingSlash(adminUrl) + decode(9252, 19342);
    JSONObject resultJSON = getJsonWithToken(url, accessInfo);
    return new ServerSiteModeJson(resultJSON.toString());
  }

  /**
   * The status path is appended to the admin URL, and the checked response is wrapped as a
   * ServiceStatus.
   */
  public ServiceStatus getPublishingToolStatus(String adminUrl, AccessInfo accessInfo) throws Exception {
    String url = withTrailingSlash(adminUrl) + decode(9312, -4565);
    JSONObject jsonObject = getJsonWithToken(url, accessInfo);
    return new ServiceStatus(jsonObject.toString());
  }

  /**
   * Gets server about information.
   * @param adminUrl - server administration URL.
   * @param accessInfo - access information.
   * @return about information in JSON format.
   * @throws Exception
   */
  public JSONObject getServerAdminAboutInfo(String adminUrl, AccessInfo accessInfo) throws Exception {
    // Returns the raw checked JSON with no typed wrapper.
    String url = withTrailingSlash(adminUrl) + decode(9286, 14847);
    return getJsonWithToken(url, accessInfo);
  }

  /**
   * Gets server machine collection.
   * @param adminUrl - server administration URL.
   * @param accessInfo - access information.
   * @return machine collection in JSON format.
   * @throws Exception
   */
  public JSONObject getServerAdminMachines(String adminUrl, AccessInfo accessInfo) throws Exception {
    String url = withTrailingSlash(adminUrl) + decode(9289, -22243);
    return getJsonWithToken(url, accessInfo);
  }

  /**
   * Gets details of a server machine.
   * @param adminUrl - server administration URL.
   * @param machineName - machine name.
   * @param accessInfo - access information.
   * @return machine details in JSON format.
   * @throws Exception
   */
  public JSONObject getServerMachine(String adminUrl, String machineName, AccessInfo accessInfo) throws Exception {
    // The path template and the placeholder it contains both come from the table. String.replace
    // puts machineName in every place the placeholder appears, and inserts it as given.
    String url = withTrailingSlash(adminUrl);
    String path = decode(9308, 22197);
    path = path.replace(decode(9301, 21134), machineName);
    url += path;
    return getJsonWithToken(url, accessInfo);
  }

  /**
   * Gets hardware details of a server machine.
   * @param adminUrl - server administration URL.
   * @param machineName - machine name.
   * @param accessInfo - access information.
   * @return machine hardware details in JSON format.
   * @throws Exception
   */
  public JSONObject getServerAdminMachineHardware(String adminUrl, String machineName, AccessInfo accessInfo)
      throws Exception {
    String url = withTrailingSlash(adminUrl);
    String path = decode(9341, 18779);
    // Uses the same substitution as getServerMachine, with the hardware path template and its own
    // placeholder entry.
    path = path.replace(decode(9293, -31185), machineName);
    url += path;
    return getJsonWithToken(url, accessInfo);
  }

  /**
   * Gets server licenses.
   */
  public JSONObject getServerLicenses(String adminUrl, AccessInfo accessInfo) throws Exception {
    // Sends an authenticated GET for the licenses path. validateLicense reads the same kind of
    // list through a POST instead.
    String url = withTrailingSlash(adminUrl) + decode(9288, 18661);
    return getJsonWithToken(url, accessInfo);
  }

  /**
   * Gets server ArcGIS DataStore system information.
   * @param adminUrl - ArcGIS data store site root URL.
   * @param accessInfo - User token for the information getting operation.
   * @return JSON object containing ArcGIS Data Store information
   * @throws Exception
   */
  public JSONObject getServerAdminDataStoreAboutInfo(String adminUrl, AccessInfo accessInfo) throws Exception {
    String url = withTrailingSlash(adminUrl) + decode(9280, 1395);
    return getJsonWithToken(url, accessInfo);
  }

  /**
   * Gets JSON object from a REST service endpoint with a user token.
   * @param url - REST service endpoint URL.
   * @param accessInfo - User access information contain referer and token.
   * @return A JSON object from the service.
   * @throws Exception
   */
  private JSONObject getJsonWithToken(String url, AccessInfo accessInfo) throws Exception {
    // This is the shared GET helper for every typed getter from getSiteMode down. A change to its
    // parameter or header handling affects all of them.
    InputStream inputStream = null;
    try {
      Map<String, String> params = new HashMap<String, String>();
      params.put(decode(9299, -16366), accessInfo.getToken());
      params.put("", decode(9287, -15307));
      Map<String, String> headers = requestHeaders();
      headers.put(decode(9255, -22512), accessInfo.getReferer());
      // Token and fixed parameter go as query parameters through HttpClient.get. The referer goes
      // in a header next to the optional request ID.
      inputStream = HttpClient.get(url, params, headers);

      if (inputStream != null) {
        String responseStr = StreamUtil.readStringFromStream(inputStream);
        JSONObject responseJSON = new JSONObject(responseStr);
        HttpClient.assertResponseSuccess(responseJSON, url);
        return responseJSON;
      } else {
        throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // do nothing
        }
      }
    }
  }

  /**
   * Query log based on query parameters.
   * @param serverUrl - server administration site URL.
   * @param accessInfo - current user's access information.
   * @param params - Query parameters; a new map is used when null.
   * @return - The response as a JSON object.
   * @throws Exception
   */
  public JSONObject queryLogs(String serverUrl, AccessInfo accessInfo, Map<String, String> params) throws Exception {
    InputStream inputStream = null;
    try {
      String url = withTrailingSlash(serverUrl) + decode(9248, 20733);
      // If the caller passes a map, that same map is changed: the token and the fixed parameter
      // are added to it. A map reused across calls therefore keeps the token from the last call.
      if (params == null) {
        params = new HashMap<String, String>();
      }
      // These two puts come after the caller's entries, so they override any caller values under
      // the same keys.
      params.put(decode(9299, -16366), accessInfo.getToken());
      params.put("", decode(9287, -15307));
      Map<String, String> headers = requestHeaders();
      headers.put(decode(9255, -22512), accessInfo.getReferer());
      inputStream = HttpClient.get(url, params, headers);

      if (inputStream != null) {
        // Debug logging records the full URL before the body is read. The next debug line records
        // the whole parsed response before the success check, so failed responses are logged too.
        logger.debug(decode(9316, -13137) + url);
        String responseStr = StreamUtil.readStringFromStream(inputStream);
        JSONObject responseJSON = new JSONObject(responseStr);
        logger.debug(decode(9298, -21158) + responseJSON);
        HttpClient.assertResponseSuccess(responseJSON, url);
        return responseJSON;
      } else {
        throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // do nothing
        }
      }
    }
  }

  /**
   * POSTs the item's JSON to the validation path and returns a boolean taken from the response. A
   * transport or server error throws; a false result means the server answered without the
   * expected success value.
   */
  public boolean validateDataItem(String adminUrl, AccessInfo accessInfo, ServerDataItemJson item)
      throws Exception {
    InputStream inputStream = null;
    try {
      String url = withTrailingSlash(adminUrl) + decode(9292, -28831);
      Map<String, String> params = new HashMap<String, String>();
      params.put(decode(9299, -16366), accessInfo.getToken());
      // The item is sent as its toString form, which is expected to be its JSON text.
      params.put(decode(9300, 23068), item.toString());
      params.put("", decode(9287, -15307));
      Map<String, String> headers = requestHeaders();
      headers.put(decode(9255, -22512), accessInfo.getReferer());

      inputStream = HttpClient.post(url, params, headers);

      if (inputStream != null) {
        String responseStr = StreamUtil.readStringFromStream(inputStream);
        JSONObject responseJSON = new JSONObject(responseStr);
        // The IOException catch only rethrows, so any error reported by the success check reaches
        // the caller unchanged.
        try {
          HttpClient.assertResponseSuccess(responseJSON, url);
        } catch (IOException e) {
          throw e;
        }
        // Returns true only when the field checked by has() is present and the value read by get()
        // equals the expected table string. A missing field gives false.
        if (responseJSON.has(decode(9330, -924)) && responseJSON.get(decode(9295, -8327)).equals(decode(9250, 17057))) {
          return true;
        } else {
          return false;
        }
      } else {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // Do nothing
        }
      }
    }
  }

  /**
   * To check if the server has a hosting server license.
   * @param adminUrl - The server to check for hosting server license.
   * @param accessInfo - the user's access information.
   * @return true if the server has any one of the allowed hosting licenses in HOSTING_SERVER_LICENSES.
   * @throws Exception
   */
  public boolean validateLicense(String adminUrl, AccessInfo accessInfo) throws Exception {
    // The license list is fetched with a POST. The answer is true as soon as one license name
    // matches HOSTING_SERVER_LICENSES.
    InputStream inputStream = null;
    try {
      String url = withTrailingSlash(adminUrl) + decode(9326, -25079);

      Map<String, String> params = new HashMap<String, String>();
      params.put(decode(9299, -16366), accessInfo.getToken());
      params.put("", decode(9287, -15307));
      Map<String, String> headers = requestHeaders();
      headers.put(decode(9255, -22512), accessInfo.getReferer());

      inputStream = HttpClient.post(url, params, headers);

      if (inputStream != null) {
        String result = StreamUtil.readStringFromStream(inputStream);
        JSONObject json = new JSONObject(result);

        HttpClient.assertResponseSuccess(json, url);
        boolean hasLicense = false;
        // A missing license field, a null array or an empty array all leave hasLicense false
        // without raising an error.
        if (json.has(decode(9320, 10712))) {
          JSONArray licenses = json.getJSONArray(decode(9337, -15855));
          if (licenses != null && licenses.length() > 0) {
            for (int i = 0; i < licenses.length(); i++) {
              // optJSONObject gives null for entries that are not objects, so such entries and
              // entries without the name field are skipped rather than failing.
              JSONObject licenseObject = licenses.optJSONObject(i);
              if (licenseObject != null && licenseObject.has(decode(9319, -24450))) {
                String licenseName = licenseObject.getString(decode(9328, 28668));
                // The loop breaks on the first match, so later entries are never read. For
                // example, in an array of three licenses where the second matches, the third is
                // skipped.
                if (HOSTING_SERVER_LICENSES.contains(licenseName)) {
                  hasLicense = true;
                  break;
                }
              }
            }
          }
        }
        return hasLicense;
      } else {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // Do nothing
        }
      }
    }
  }

  /**
   * The caller supplies the complete URL. No trailing slash or path is added, and only the token
   * and the fixed parameter are posted.
   */
  public JSONObject urlPostToServer(String url, AccessInfo accessInfo) throws Exception {
    InputStream inputStream = null;
    try {
      Map<String, String> params = new HashMap<String, String>();
      params.put(decode(9299, -16366), accessInfo.getToken());
      params.put("", decode(9287, -15307));
      Map<String, String> headers = requestHeaders();
      headers.put(decode(9255, -22512), accessInfo.getReferer());

      inputStream = HttpClient.post(url, params, headers);

      if (inputStream != null) {
        String result = StreamUtil.readStringFromStream(inputStream);
        JSONObject json = new JSONObject(result);
        HttpClient.assertResponseSuccess(json, url);
        return json;
      } else {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // Do nothing
        }
      }
    }
  }

  public JSONObject changeServerRole(ServerRole serverRole, String serverFunction, String serverUrl, AccessInfo accessInfo)
      throws Exception {
    // Unlike most methods, the URL is built before the try block. A null serverUrl therefore
    // throws NullPointerException before any stream is opened.
    String url = withTrailingSlash(serverUrl) + decode(9342, -10119);

    InputStream inputStream = null;
    try {
      Map<String, String> params = new HashMap<String, String>();
      params.put(decode(9299, -16366), accessInfo.getToken());
      params.put("", decode(9287, -15307));
      // The role goes as its toString form, which for an enum is its constant name unless
      // ServerRole overrides it.
      params.put(decode(9254, 32350), serverRole.toString());
      // A null serverFunction leaves the parameter out of the request entirely rather than sending
      // an empty value.
      if (serverFunction != null) {
        params.put(decode(9281, 24497), serverFunction);
      }

      Map<String, String> headers = requestHeaders();
      headers.put(decode(9255, -22512), accessInfo.getReferer());
      inputStream = HttpClient.post(url, params, headers);

      if (inputStream != null) {
        String result = StreamUtil.readStringFromStream(inputStream);
        JSONObject json = new JSONObject(result);
        HttpClient.assertResponseSuccess(json, url);
        return json;
      } else {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // Do nothing
        }
      }
    }

  }

  /**
   * POSTs portal properties to the server. The properties go as JSON text under one table-named
   * parameter.
   */
  public JSONObject updatePortalProperties(String serverUrl, AccessInfo accessInfo, JSONObject portalPropsToUpdate)
      throws Exception {
    InputStream inputStream = null;
    try {
      String url = withTrailingSlash(serverUrl) + decode(9323, -12763);
      Map<String, String> params = new HashMap<String, String>();
      params.put(decode(9299, -16366), accessInfo.getToken());
      params.put("", decode(9287, -15307));
      // With null properties the request is still sent, with only the token and the fixed
      // parameter.
      if (portalPropsToUpdate != null) {
        params.put(decode(9261, 1491), portalPropsToUpdate.toString());
      }

      Map<String, String> headers = requestHeaders();
      headers.put(decode(9255, -22512), accessInfo.getReferer());
      inputStream = HttpClient.post(url, params, headers);

      if (inputStream != null) {
        String result = StreamUtil.readStringFromStream(inputStream);
        JSONObject json = new JSONObject(result);
        HttpClient.assertResponseSuccess(json, url);
        return json;
      } else {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // Do nothing
        }
      }
    }
  }

  /**
   * The configuration arrives as a string and is posted exactly as given. The only check on the
   * server's reply is assertResponseSuccess.
   */
  public JSONObject updateSecurityConfig(String serverUrl, AccessInfo accessInfo, String securityConfigJsonStr)
      throws Exception {
    InputStream inputStream = null;
    try {
      String url = withTrailingSlash(serverUrl) + decode(9291, -4615);
      Map<String, String> params = new HashMap<String, String>();
      params.put(decode(9299, -16366), accessInfo.getToken());
      params.put("", decode(9287, -15307));
      // A null string leaves the configuration parameter out, but the update call is still made.
      if (securityConfigJsonStr != null) {
        params.put(decode(9304, 30897), securityConfigJsonStr);
      }

      Map<String, String> headers = requestHeaders();
      headers.put(decode(9255, -22512), accessInfo.getReferer());
      inputStream = HttpClient.post(url, params, headers);

      if (inputStream != null) {
        String result = StreamUtil.readStringFromStream(inputStream);
        JSONObject json = new JSONObject(result);
        HttpClient.assertResponseSuccess(json, url);
        return json;
      } else {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // Do nothing
        }
      }
    }
  }
  /**
   * Updates system properties.
   * @param serverUrl - server administration URL.
   * @param accessInfo - User access information.
   * @param systemPropsToUpdate - System properties to be updated.
   * @return Resultant JSON object.
   * @throws Exception
   */
  public JSONObject updateSystemProperties(String serverUrl, AccessInfo accessInfo, JSONObject systemPropsToUpdate)
                                               throws Exception {
    // This follows the same POST pattern as updatePortalProperties against the system properties
    // update path. It returns the checked response.
    InputStream inputStream = null;
    try {
      String url = withTrailingSlash(serverUrl) + decode(9303, 11602);
      Map<String, String> params = new HashMap<String, String>();
      params.put(decode(9299, -16366), accessInfo.getToken());
      params.put("", decode(9287, -15307));
      if (systemPropsToUpdate != null) {
        // The properties object is sent as its JSON text. Leaving it null sends an update request
        // with no properties parameter.
        params.put(decode(9259, 30919), systemPropsToUpdate.toString());
      }
      Map<String, String> headers = requestHeaders();
      headers.put(decode(9255, -22512), accessInfo.getReferer());
      inputStream = HttpClient.post(url, params, headers);

      if (inputStream != null) {
        String result = StreamUtil.readStringFromStream(inputStream);
        JSONObject json = new JSONObject(result);
        HttpClient.assertResponseSuccess(json, url);
        return json;
      } else {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // Do nothing
        }
      }
    }
  }

  /**
   * Refresh web hook subscriber configuration on the federated server.
   */
  public JSONObject refreshWebhookConfigOnFederatedServer(String serverUrl,
                                                          AccessInfo federatedServerAccessInfo,
                                                          AccessInfo hostingServerAccessInfo,
                                                          boolean deleteConfigs) throws Exception {
    // This request is built differently from the others. It uses two AccessInfo values, its own
    // parameter names, and its own fixed value and header key, all taken from the table.
    InputStream inputStream = null;
    try {
      String url = withTrailingSlash(serverUrl) + decode(9335, 24114);
      Map<String, String> params = new HashMap<String, String>();
      // The federated server's token goes under this method's own parameter name, not the one used
      // by every other request in this class.
      params.put(decode(9313, -16280), federatedServerAccessInfo.getToken());
      // When a hosting server AccessInfo is given, its token is added along with one flag
      // parameter. Without it, a different flag parameter and value are sent instead.
      if (hostingServerAccessInfo != null) {
        params.put(decode(9333, 2928), hostingServerAccessInfo.getToken());
        params.put(decode(9283, -12627), decode(9324, -19758));
      } else {
        params.put(decode(9260, 368), decode(9253, 17124));
      }
      // deleteConfigs is sent as the literal text true or false.
      params.put(decode(9294, -12721), Boolean.toString(deleteConfigs));
      // This fixed parameter uses a different table value than every other method in this class.
      // Replacing it with the shared value would change the request.
      params.put("", decode(9257, -18337));

      Map<String, String> headers = requestHeaders();
      // The referer comes from the federated server's AccessInfo, and its header name comes from
      // its own table entry.
      headers.put(decode(9327, 583), federatedServerAccessInfo.getReferer());
      inputStream = HttpClient.post(url, params, headers);

      if (inputStream != null) {
        String result = StreamUtil.readStringFromStream(inputStream);
        JSONObject json = new JSONObject(result);
        HttpClient.assertResponseSuccess(json, url);
        return json;
      } else {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // Do nothing
        }
      }
    }
  }

  /**
   * Update server site mode API.
   * @param adminUrl -REST endpoint
   * @param accessInfo - Admin user access information.
   * @param enableSiteReadOnly - True to set the site to be read only, otherwise site is read/write.
   * @param isFeatureServicesEditable - whether feature services remain editable.
   * @return JSONObject
   * @throws Exception
   */
  public JSONObject updateSiteMode(String adminUrl, AccessInfo accessInfo, boolean enableSiteReadOnly,
      boolean isFeatureServicesEditable) throws Exception {
    // Posts the site-mode change to the update path. Every parameter except the token and the
    // feature-service flag is a fixed table string.
    InputStream inputStream = null;
    try {
      String url = withTrailingSlash(adminUrl) + decode(9317, 21097);
      Map<String, String> params = new HashMap<String, String>();
      params.put(decode(9299, -16366), accessInfo.getToken());
      params.put("", decode(9287, -15307));
      // If admin wants to set site read only
      if (enableSiteReadOnly) {
        params.put(decode(9256, 32390), decode(9336, 9347));
      } else {
        params.put(decode(9307, -7161), decode(9262, 11097));
      }
      // This parameter's value is the same table entry that getManagedDataItems uses as its filter
      // value.
      params.put(decode(9311, -645), decode(9325, 25182));
      // The editable flag is sent as true or false, whichever way the read-only branch went.
      params.put(decode(9297, -19414), Boolean.toString(isFeatureServicesEditable));
      params.put(decode(9338, 10560), decode(9296, -15580));

      Map<String, String> headers = requestHeaders();
      headers.put(decode(9255, -22512), accessInfo.getReferer());
      inputStream = HttpClient.post(url, params, headers);

      if (inputStream != null) {
        String result = StreamUtil.readStringFromStream(inputStream);
        JSONObject json = new JSONObject(result);
        HttpClient.assertResponseSuccess(json, url);
        return json;
      } else {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // Do nothing
        }
      }
    }
  }

  /**
   * Gets HTTP request headers carrying the current request ID, if any.
   * @return - Key value map of request headers.
   */
  private Map<String, String> requestHeaders() {
    // A new map is made on each call, so the referer that callers add never leaks into another
    // request.
    Map<String, String> headers = new HashMap<String, String>();

    // The current logging request ID is forwarded when one is set. A null or empty ID adds no
    // header.
    String requestID = Logger.getRequestID();
    if (requestID != null && !requestID.isEmpty()) {
      headers.put(decode(9282, -11289), requestID);
    }

    return headers;
  }

  private static String withTrailingSlash(String url) {
    String customUrl = url;

    if (!customUrl.endsWith("/")) {
      customUrl += "/";
    }

    return customUrl;
  }

  /**
   * Decodes an entry of the string table, caching the result.
   */
  private static String decode(int id, int key) {
    // The id is XORed with 0x2465 and kept to 16 bits to pick a table slot. For example, id 9317
    // (0x2465) maps to slot 0, and id 9316 maps to slot 1. The key argument only seeds the
    // unmasking.
    int index = (id ^ 0x2465) & 0xffff;
    // Each slot is decoded only on its first request, and the cached string is returned after
    // that. Two threads racing on the same slot both compute it and store equal interned strings.
    if (decodedStrings[index] == null) {
      // A null table slot becomes a zero-length array. The length check in the switch then routes
      // that case to seed 135 instead of reading chars[0].
      char[] chars = java.util.Objects.toString(encodedStrings[index], "").toCharArray();
      int seed;
      // The low byte of the first stored character picks a seed from this fixed 256-entry mapping.
      // Values 0 to 254 have explicit cases, so only 255 reaches default.
      switch (chars.length == 0 ? 0 : chars[0] & 0xff) {
        case 0: seed = 135; break;
        case 1: seed = 130; break;
        case 2: seed = 231; break;
        case 3: seed = 12; break;
        case 4: seed = 58; break;
        case 5: seed = 78; break;
        case 6: seed = 68; break;
        case 7: seed = 19; break;
        case 8: seed = 48; break;
        case 9: seed = 149; break;
        case 10: seed = 132; break;
        case 11: seed = 193; break;
        case 12: seed = 80; break;
        case 13: seed = 166; break;
        case 14: seed = 233; break;
        case 15: seed = 79; break;
        case 16: seed = 95; break;
        case 17: seed = 30; break;
        case 18: seed = 216; break;
        case 19: seed = 24; break;
        case 20: seed = 163; break;
        case 21: seed = 183; break;
        case 22: seed = 200; break;
        case 23: seed = 161; break;
        case 24: seed = 185; break;
        case 25: seed = 241; break;
        case 26: seed = 215; break;
        case 27: seed = 55; break;
        case 28: seed = 82; break;
        case 29: seed = 204; break;
        case 30: seed = 99; break;
        case 31: seed = 103; break;
        case 32: seed = 63; break;
        case 33: seed = 10; break;
        case 34: seed = 33; break;
        case 35: seed = 16; break;
        case 36: seed = 222; break;
        case 37: seed = 141; break;
        case 38: seed = 170; break;
        case 39: seed = 139; break;
        case 40: seed = 113; break;
        case 41: seed = 211; break;
        case 42: seed = 87; break;
        case 43: seed = 122; break;
        case 44: seed = 212; break;
        case 45: seed = 42; break;
        case 46: seed = 5; break;
        case 47: seed = 84; break;
        case 48: seed = 15; break;
        case 49: seed = 229; break;
        case 50: seed = 7; break;
        case 51: seed = 203; break;
        case 52: seed = 6; break;
        case 53: seed = 29; break;
        case 54: seed = 75; break;
        case 55: seed = 169; break;
        case 56: seed = 45; break;
        case 57: seed = 151; break;
        case 58: seed = 156; break;
        case 59: seed = 237; break;
        case 60: seed = 213; break;
        case 61: seed = 247; break;
        case 62: seed = 100; break;
        case 63: seed = 112; break;
        case 64: seed = 127; break;
        case 65: seed = 105; break;
        case 66: seed = 239; break;
        case 67: seed = 174; break;
        case 68: seed = 13; break;
        case 69: seed = 128; break;
        case 70: seed = 52; break;
        case 71: seed = 90; break;
        case 72: seed = 43; break;
        case 73: seed = 164; break;
        case 74: seed = 167; break;
        case 75: seed = 178; break;
        case 76: seed = 9; break;
        case 77: seed = 46; break;
        case 78: seed = 194; break;
        case 79: seed = 74; break;
        case 80: seed = 133; break;
        case 81: seed = 205; break;
        case 82: seed = 165; break;
        case 83: seed = 37; break;
        case 84: seed = 125; break;
        case 85: seed = 181; break;
        case 86: seed = 117; break;
        case 87: seed = 172; break;
        case 88: seed = 246; break;
        case 89: seed = 2; break;
        case 90: seed = 177; break;
        case 91: seed = 39; break;
        case 92: seed = 131; break;
        case 93: seed = 47; break;
        case 94: seed = 111; break;
        case 95: seed = 155; break;
        case 96: seed = 206; break;
        case 97: seed = 153; break;
        case 98: seed = 236; break;
        case 99: seed = 220; break;
        case 100: seed = 107; break;
        case 101: seed = 61; break;
        case 102: seed = 41; break;
        case 103: seed = 114; break;
        case 104: seed = 93; break;
        case 105: seed = 116; break;
        case 106: seed = 192; break;
        case 107: seed = 221; break;
        case 108: seed = 189; break;
        case 109: seed = 134; break;
        case 110: seed = 245; break;
        case 111: seed = 54; break;
        case 112: seed = 195; break;
        case 113: seed = 188; break;
        case 114: seed = 224; break;
        case 115: seed = 210; break;
        case 116: seed = 53; break;
        case 117: seed = 8; break;
        case 118: seed = 101; break;
        case 119: seed = 254; break;
        case 120: seed = 66; break;
        case 121: seed = 190; break;
        case 122: seed = 126; break;
        case 123: seed = 62; break;
        case 124: seed = 208; break;
        case 125: seed = 69; break;
        case 126: seed = 59; break;
        case 127: seed = 196; break;
        case 128: seed = 56; break;
        case 129: seed = 175; break;
        case 130: seed = 27; break;
        case 131: seed = 34; break;
        case 132: seed = 240; break;
        case 133: seed = 20; break;
        case 134: seed = 49; break;
        case 135: seed = 110; break;
        case 136: seed = 14; break;
        case 137: seed = 0; break;
        case 138: seed = 242; break;
        case 139: seed = 158; break;
        case 140: seed = 201; break;
        case 141: seed = 86; break;
        case 142: seed = 218; break;
        case 143: seed = 137; break;
        case 144: seed = 250; break;
        case 145: seed = 202; break;
        case 146: seed = 89; break;
        case 147: seed = 109; break;
        case 148: seed = 115; break;
        case 149: seed = 118; break;
        case 150: seed = 121; break;
        case 151: seed = 191; break;
        case 152: seed = 230; break;
        case 153: seed = 123; break;
        case 154: seed = 119; break;
        case 155: seed = 140; break;
        case 156: seed = 32; break;
        case 157: seed = 57; break;
        case 158: seed = 150; break;
        case 159: seed = 197; break;
        case 160: seed = 44; break;
        case 161: seed = 243; break;
        case 162: seed = 147; break;
        case 163: seed = 85; break;
        case 164: seed = 22; break;
        case 165: seed = 94; break;
        case 166: seed = 1; break;
        case 167: seed = 102; break;
        case 168: seed = 145; break;
        case 169: seed = 143; break;
        case 170: seed = 199; break;
        case 171: seed = 97; break;
        case 172: seed = 98; break;
        case 173: seed = 138; break;
        case 174: seed = 108; break;
        case 175: seed = 91; break;
        case 176: seed = 248; break;
        case 177: seed = 235; break;
        case 178: seed = 35; break;
        case 179: seed = 88; break;
        case 180: seed = 36; break;
        case 181: seed = 73; break;
        case 182: seed = 180; break;
        case 183: seed = 228; break;
        case 184: seed = 252; break;
        case 185: seed = 179; break;
        case 186: seed = 25; break;
        case 187: seed = 67; break;
        case 188: seed = 209; break;
        case 189: seed = 23; break;
        case 190: seed = 148; break;
        case 191: seed = 173; break;
        case 192: seed = 234; break;
        case 193: seed = 214; break;
        case 194: seed = 77; break;
        case 195: seed = 3; break;
        case 196: seed = 136; break;
        case 197: seed = 223; break;
        case 198: seed = 76; break;
        case 199: seed = 26; break;
        case 200: seed = 64; break;
        case 201: seed = 72; break;
        case 202: seed = 142; break;
        case 203: seed = 50; break;
        case 204: seed = 120; break;
        case 205: seed = 92; break;
        case 206: seed = 186; break;
        case 207: seed = 70; break;
        case 208: seed = 65; break;
        case 209: seed = 152; break;
        case 210: seed = 31; break;
        case 211: seed = 51; break;
        case 212: seed = 96; break;
        case 213: seed = 157; break;
        case 214: seed = 144; break;
        case 215: seed = 83; break;
        case 216: seed = 219; break;
        case 217: seed = 251; break;
        case 218: seed = 225; break;
        case 219: seed = 168; break;
        case 220: seed = 207; break;
        case 221: seed = 38; break;
        case 222: seed = 171; break;
        case 223: seed = 249; break;
        case 224: seed = 184; break;
        case 225: seed = 17; break;
        case 226: seed = 11; break;
        case 227: seed = 60; break;
        case 228: seed = 18; break;
        case 229: seed = 104; break;
        case 230: seed = 182; break;
        case 231: seed = 129; break;
        case 232: seed = 159; break;
        case 233: seed = 162; break;
        case 234: seed = 124; break;
        case 235: seed = 40; break;
        case 236: seed = 176; break;
        case 237: seed = 198; break;
        case 238: seed = 106; break;
        case 239: seed = 160; break;
        case 240: seed = 21; break;
        case 241: seed = 253; break;
        case 242: seed = 244; break;
        case 243: seed = 217; break;
        case 244: seed = 146; break;
        case 245: seed = 28; break;
        case 246: seed = 255; break;
        case 247: seed = 187; break;
        case 248: seed = 71; break;
        case 249: seed = 232; break;
        case 250: seed = 4; break;
        case 251: seed = 81; break;
        case 252: seed = 226; break;
        case 253: seed = 154; break;
        case 254: seed = 227; break;
        default: seed = 238; break;
      }
      // The low byte of key, minus the seed and wrapped into 0..255, is the starting key for even
      // positions. For example, a low byte of 52 with seed 135 gives 52 - 135 + 256 = 173.
      int evenKey = (key & 0xff) - seed;
      if (evenKey < 0) {
        evenKey += 256;
      }
      // The key's second byte, taken from its low 16 bits so that negative keys work, gives the
      // starting key for odd positions after the same subtract-and-wrap step.
      int oddKey = ((key & 0xffff) >>> 8) - seed;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions each keep their own running key and alternate. Position 0 uses the
      // even key, position 1 the odd key, position 2 the updated even key, and so on.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          // After each character the key is rotated right by 3 within 8 bits and mixed with the
          // newly unmasked character. Every output therefore depends on all earlier characters at
          // the same parity. For example, a key of 1 rotates to 32 before the XOR.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      // The interned result is cached in its slot, so later calls with the same id return the same
      // instance, whatever key they pass.
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }

}
