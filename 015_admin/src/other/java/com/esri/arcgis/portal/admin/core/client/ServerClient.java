/*
 * Talks to a remote server's REST and admin endpoints on behalf of the admin tooling.
 * generateToken trades credentials for an AccessInfo holding a token and a referer, and the other
 * methods send that pair on GET or POST calls that read info, security config, site mode, data
 * items and licenses, or change the role, portal properties and security config. Each request
 * builds a parameter map and a header map, calls HttpClient, parses the stream into a JSONObject,
 * checks it with HttpClient.assertResponseSuccess and closes the stream in a finally block.
 * Request keys and path suffixes come from decode, which reads static tables the static
 * initializer fills, so that initializer must finish before any method runs.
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
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances carry no fields, so every call is independent. Each method opens and closes its own
 * stream, and nothing is kept between calls except the static decode cache.
 */
public class ServerClient {

  /**
   * Public relative paths with no leading slash. They are meant to follow a base url that ends in
   * a slash, which is what withTrailingSlash produces.
   */
  public final static String GENERATE_TOKEN_URL =                     "tokens/getToken";
  public final static String ADMIN_GENERATE_TOKEN_URL =               "admin/generateToken";
  public final static String REST_INFO_URL =                          "rest/info";
  public final static String REST_SELF_URL =                          "rest/self";
  public final static String ADMIN_INFO_URL =                         "admin/info";
  public final static String ADMIN_SITE_MODE_URL =                    "admin/mode";
  public final static String PUBLISHING_TOOL_STATUS_URL =             "admin/services/system/PublishingTools.GPServer/status";
  public final static String SECURITY_CONFIG_URL =                    "admin/security/config";
  public final static String SECURITY_CONFIG_UPDATE_URL =             "admin/security/config/update";
  public final static String CHANGE_SERVER_ROLE =                     "admin/security/config/changeServerRole";
  public final static String FIND_ITEMS_URL =                         "admin/data/findItems";
  public final static String VALIDATE_ITEM_URL =                      "admin/data/validateDataItem";
  public final static String LICENSES_URL =                           "admin/system/licenses";
  public final static String UPDATE_PORTAL_PROPERTIES =               "admin/security/config/updatePortalProperties";

  /**
   * License names that count as hosting-capable. validateLicense returns true when a license name
   * from the server equals one entry exactly. Arrays.asList gives a fixed-size list, so add or
   * remove on it throws UnsupportedOperationException.
   */
  public final static List<String> HOSTING_SERVER_LICENSES;

  private final static String UNUSED_STRING_1;
  private final static String UNUSED_STRING_2;

  private static Logger logger;

  // Encoded string table, filled once by the static initializer
  private final static String[] encodedStrings;
  // Cache of already decoded strings, indexed like encodedStrings
  private final static String[] decodedStrings;

  static {
    // Builds the encoded string table by walking the blob one segment at a time. The first
    // segment's length is fixed. Each later segment is preceded by one char that holds its length.
    // Every segment is XOR-transformed and interned into the table, which holds at most 47
    // entries.
    String[] table = new String[47];
    int count = 0;
    String blob = "";
    int blobLength = blob.length();
    // This is the length of the first segment of the first blob. After each segment, the length
    // char that follows it replaces this value.
    int segmentLength = 10;
    int pos = -1;
    // Each char at position j inside a segment is XORed with key ^ segmentMask(j). j restarts at 0
    // for every segment. For example, at j = 3 the mask is 39, so the char is XORed with 49 ^ 39 =
    // 22.
    int key = 49;
    boolean secondBlob = false;
    while (true) {
      // pos starts at -1, so for the first segment this increment lands on 0. For later segments
      // it steps past the length char read at the end of the previous segment.
      pos++;
      String segment = blob.substring(pos, pos + segmentLength);
      char[] chars = segment.toCharArray();
      for (int j = 0; j < chars.length; j++) {
        chars[j] = (char) (chars[j] ^ (key ^ segmentMask(j)));
      }
      table[count++] = new String(chars).intern();
      // pos now points just past the segment. That position holds either the next segment's length
      // char or the end of the blob.
      pos += segmentLength;
      if (pos < blobLength) {
        // Each following segment is prefixed by its length
        segmentLength = blob.charAt(pos);
        continue;
      }
      // The end of the second blob ends the loop. The end of the first blob instead resets the
      // blob, position, first-segment length (8) and key (35) for a second pass.
      if (secondBlob) {
        break;
      }
      blob = "";
      blobLength = blob.length();
      segmentLength = 8;
      pos = -1;
      key = 35;
      secondBlob = true;
    }
    // The cache has the same size as the table, so decode can index both arrays with one computed
    // index.
    encodedStrings = table;
    decodedStrings = new String[47];
    // These calls must come after both arrays are assigned, because decode reads encodedStrings
    // and writes into decodedStrings.
    UNUSED_STRING_2 = decode(3988, -22727);
    UNUSED_STRING_1 = decode(4008, 14548);
    HOSTING_SERVER_LICENSES = Arrays.asList(decode(3979, -16039), decode(3982, -11291));
    // The logger is created once per class load, from the default log home, etc and stats
    // directories that PathLocator reports.
    logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
  }

  /**
   * Generates a token for the server with an expiration of 60.
   * @param serverUrl
   * @param username
   * @param password
   * @return access info generated from the specified server.
   * @throws Exception
   */
  public AccessInfo generateToken(String serverUrl, String username, String password) throws Exception {
    // Passes 60 as the expiration. The four-argument overload sends it to the server as the
    // decimal text "60".
    return generateToken(serverUrl, username, password, 60L);
  }

  /**
   * Generates a token for the server.
   * @param serverUrl
   * @param username
   * @param password
   * @param expiration the token expiration.
   * @return access info generated from the specified server.
   * @throws Exception
   */
  public AccessInfo generateToken(String serverUrl, String username, String password, long expiration) throws Exception {
    // The request carries the username, the password, the shared default referer, the expiration
    // as text and one fixed extra entry. The same referer is stored in the returned AccessInfo, so
    // later calls send a matching referer header.
    Map<String, String> params = new HashMap<String, String>();
    params.put(decode(4014, 7386), username);
    params.put(decode(3980, -9934), password);
    params.put(decode(4003, 31922), DefaultReferer.value);
    params.put(decode(3971, -27813), String.valueOf(expiration));
    params.put("", decode(3981, -5336));

    try {
      // The first endpoint is tried first. Any exception from posting to it or reading its reply,
      // including a network failure, switches to a second endpoint on the same base. An exception
      // from the fallback is not caught here and goes to the outer handlers.
      String requestUrl = withTrailingSlash(serverUrl) + decode(3970, 5235);
      String jsonString;
      try {
        // Headers are null here, so the referer travels only as a form parameter on token
        // requests.
        jsonString = StreamUtil.readStringFromStream( HttpClient.post(requestUrl, params, null) );
      }
      catch(Exception ex) {
        // Fall back to the second token endpoint
        requestUrl = withTrailingSlash(serverUrl) + decode(3983, -30975);
        jsonString = StreamUtil.readStringFromStream( HttpClient.post(requestUrl, params, null) );
      }
      // A reply that is not valid JSON throws here. The final catch then wraps it with the server
      // url, the username and the cause text.
      JSONObject json = new JSONObject(jsonString);
      // An HTTP 401 error in the body becomes a BadRequestException. Its details list the server's
      // message first, then the server's own details. toException returns its argument unchanged,
      // so this catch rethrows that exception as it is.
      try {
        // Report rejected credentials as a BadRequestException
        HttpException ex = HttpClient.getHttpException(json);
        // Only 401 gets this treatment. Any other error code falls through to
        // assertResponseSuccess below.
        if((ex != null) && (ex.getErrorCode() == HttpURLConnection.HTTP_UNAUTHORIZED)) {
          List<String> details = new ArrayList<String>();
          details.add(ex.getMessage());
          details.addAll(ex.getDetails());
          throw new BadRequestException(AdminMessages.SERVER_GENERATE_TOKEN_INVALID_CREDENTIALS.message(), ex.getCause(), details.toArray(new String[details.size()]));
        }
      }
      catch(Exception ex) {
        throw toException(ex);
      }
      // Try to throw detailed error message if request unsuccessful
      HttpClient.assertResponseSuccess(json, requestUrl);
      // getString throws when the token key is missing, and the final catch wraps that as a
      // generation failure.
      String token = json.getString(decode(3998, 4951));
      return (new AccessInfo()).setReferer(DefaultReferer.value).setToken(token);
    } 
    catch(HttpException ex) {
      throw ex;
    }
    catch(Exception ex) {
      // The message contains the server url, the username and the cause text. The password is not
      // part of it.
      throw new Exception(AdminMessages.FAILED_GENERATE_TOKEN_FOR_SERVER.getMessage(serverUrl, username, ex.getLocalizedMessage()), ex);
    }
  }

  /**
   * Retrieves the ArcGIS Server's REST self information.
   * @param serverUrl
   * @param accessInfo
   * @return ServerRestSelfJson object.
   * @throws Exception
   */
  public ServerRestSelfJson getServerRestSelf(String serverUrl, AccessInfo accessInfo) throws Exception {
    // Authenticated GET: the token goes in as a parameter and the referer as a header, both taken
    // from accessInfo. A null stream from HttpClient.get becomes an exception naming the url. The
    // body is checked for an error before it is re-serialized into the wrapper type. closeQuietly
    // releases the stream on every path, including when parsing throws.
    InputStream in = null;
    try {
      String requestUrl = withTrailingSlash(serverUrl) + decode(3990, -25618);
      Map<String, String> params = new HashMap<String, String>();
      params.put(decode(3998, 4951), accessInfo.getToken());
      params.put("", decode(3981, -5336));
      Map<String,String> headers = new HashMap<String, String>();
      headers.put(decode(4003, 31922), accessInfo.getReferer());
      in = HttpClient.get(requestUrl, params, headers);
      if(in == null) {
        throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(requestUrl));
      }
      String jsonStr = StreamUtil.readStringFromStream(in);
      JSONObject json = new JSONObject(jsonStr);
      HttpClient.assertResponseSuccess(json, requestUrl);
      return new ServerRestSelfJson(json.toString());
    }
    finally {
      closeQuietly(in);
    }
  }

  /**
   * Retrieves the ArcGIS Server's security configuration JSON object.
   * @param serverUrl
   * @param accessInfo
   * @return ServerSecurityConfigJson object.
   * @throws Exception
   */
  public ServerSecurityConfigJson getSecurityConfig(String serverUrl, AccessInfo accessInfo) throws Exception {
    // Same request shape and error handling as getServerRestSelf. Only the path suffix and the
    // wrapper type differ.
    InputStream in = null;
    try {
      String requestUrl = withTrailingSlash(serverUrl) + decode(3972, -26996);
      Map<String, String> params = new HashMap<String, String>();
      params.put(decode(3998, 4951), accessInfo.getToken());
      params.put("", decode(3981, -5336));
      Map<String,String> headers = new HashMap<String, String>();
      headers.put(decode(4003, 31922), accessInfo.getReferer());
      in = HttpClient.get(requestUrl, params, headers);
      if(in == null) {
        throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(requestUrl));
      }
      String jsonStr = StreamUtil.readStringFromStream(in);
      JSONObject json = new JSONObject(jsonStr);
      HttpClient.assertResponseSuccess(json, requestUrl);
      return new ServerSecurityConfigJson(json.toString());
    }
    finally {
      closeQuietly(in);
    }
  }

  /**
   * Retrieves the ArcGIS Server's REST info.
   * @param serviceUrl
   * @return ServerRestInfoJson object.
   * @throws Exception
   */
  public ServerRestInfoJson getServerRestInfo(String serviceUrl) throws Exception {
    // Sends no token, and the referer header uses DefaultReferer.value directly, so this call
    // needs no AccessInfo and can run before generateToken.
    InputStream in = null;
    try {
      String requestUrl = withTrailingSlash(serviceUrl) + decode(3975, 7106);
      Map<String, String> params = new HashMap<String, String>();
      params.put("", decode(3981, -5336));
      Map<String,String> headers = new HashMap<String, String>();
      headers.put(decode(4003, 31922), DefaultReferer.value);
      in = HttpClient.get(requestUrl, params, headers);
      if(in == null) {
        throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(requestUrl));
      }
      String jsonStr = StreamUtil.readStringFromStream(in);
      JSONObject json = new JSONObject(jsonStr);
      HttpClient.assertResponseSuccess(json, requestUrl);
      return new ServerRestInfoJson(json.toString());
    }
    finally {
      closeQuietly(in);
    }
  }

  /**
   * Retrieves the ArcGIS Server's ArcGIS Server Administrator Directory Information.
   * @param adminUrl
   * @param accessInfo
   * @return ServerAdminInfoJson object.
   * @throws Exception
   */
  public ServerAdminInfoJson getServerAdminInfo(String adminUrl, AccessInfo accessInfo) throws Exception {
    // Same flow as getSecurityConfig, but the suffix is appended to an admin base url instead of a
    // server url.
    InputStream in = null;
    try {
      String requestUrl = withTrailingSlash(adminUrl) + decode(3996, -35);
      Map<String, String> params = new HashMap<String, String>();
      params.put(decode(3998, 4951), accessInfo.getToken());
      params.put("", decode(3981, -5336));
      Map<String,String> headers = new HashMap<String, String>();
      headers.put(decode(4003, 31922), accessInfo.getReferer());
      in = HttpClient.get(requestUrl, params, headers);
      if(in == null) {
        throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(requestUrl));
      }
      String jsonStr = StreamUtil.readStringFromStream(in);
      JSONObject json = new JSONObject(jsonStr);
      HttpClient.assertResponseSuccess(json, requestUrl);
      return new ServerAdminInfoJson(json.toString());
    }
    finally {
      closeQuietly(in);
    }
  }

  /**
   * Retrieves the ArcGIS Server's managed registered types data items information.
   * @param adminUrl
   * @param accessInfo
   * @return List of ServerDataItemJson objects.
   * @throws Exception
   */
  public List<ServerDataItemJson> getManagedDataItems(String adminUrl, AccessInfo accessInfo) throws Exception {
    // Supplies one filter parameter. getDataItems swallows failures, so an error comes back as an
    // empty list rather than an exception, even though this method declares throws Exception.
    Map<String, String> params = new HashMap<String, String>();
    params.put(decode(3974, -31424), decode(4011, -27500));
    return getDataItems(adminUrl, accessInfo, params);
  }

  /**
   * Retrieves the ArcGIS Server's managed folder registered types data items information. 
   * @param adminUrl
   * @param accessInfo
   * @return List of ServerDataItemJson objects.
   * @throws Exception
   */
  public List<ServerDataItemJson> getFolderTypeDataItems(String adminUrl, AccessInfo accessInfo) throws Exception {
    Map<String, String> params = new HashMap<String, String>();
    // The item type is sent as the enum constant's toString text.
    params.put(decode(3997, 834), ServerDataItemJson.ItemType.folder.toString());
    return getDataItems(adminUrl, accessInfo, params);
  }

  /**
   * Retrieves the ArcGIS Server's managed cloudStore registered types data items information.
   * @param adminUrl
   * @param accessInfo
   * @return List of ServerDataItemJson objects.
   * @throws Exception
   */
  public List<ServerDataItemJson> getCloudStoreTypeDataItems(String adminUrl, AccessInfo accessInfo) throws Exception {
    Map<String, String> params = new HashMap<String, String>();
    // Same pattern as getFolderTypeDataItems, with the cloudStore constant as the filter value.
    params.put(decode(4005, 21115), ServerDataItemJson.ItemType.cloudStore.toString());
    return getDataItems(adminUrl, accessInfo, params);
  }

  /**
   * Retrieves the ArcGIS Server's managed rasterStore registered types data items information.
   * @param adminUrl
   * @param accessInfo
   * @return List of ServerDataItemJson objects.
   * @throws Exception
   */
  public List<ServerDataItemJson> getRasterStoreTypeDataItems(String adminUrl, AccessInfo accessInfo) throws Exception {
    Map<String, String> params = new HashMap<String, String>();
    // Same pattern again, with the rasterStore constant as the filter value.
    params.put(decode(3997, 834), ServerDataItemJson.ItemType.rasterStore.toString());
    return getDataItems(adminUrl, accessInfo, params);
  }

  /**
   * Retrieves the ArcGIS Server's managed registered types data items information.
   * Failures are not reported; the items collected so far are returned instead.
   * @param adminUrl
   * @param accessInfo
   * @param filter When specified, it contains parameters as part of the data items search criteria.
   * @return List of ServerDataItemJson objects.
   */
  public List<ServerDataItemJson> getDataItems(String adminUrl, AccessInfo accessInfo, Map<String, String> filter) {
    // Items are added one by one as each is parsed. Any exception, from a missing accessInfo, the
    // network, an error body or a bad element, stops the work and returns whatever was collected,
    // which may be an empty list.
    InputStream in = null;
    List<ServerDataItemJson> items = new ArrayList<ServerDataItemJson>();
    try {
      String requestUrl = withTrailingSlash(adminUrl) + decode(3978, 4195);
      Map<String, String> reqParams = new HashMap<String, String>();
      // toException returns its argument unchanged. This inner catch only hands the exception to
      // the outer catch, which turns it into a partial result.
      try {
        reqParams.put(decode(3998, 4951), accessInfo.getToken());
        if(filter != null) {
          reqParams.putAll(filter);
        }
      } 
      catch (Exception ex) {
        throw toException(ex);
      }
      // This entry is put after the filter, so it replaces any filter entry that uses the same
      // key.
      reqParams.put("", decode(3981, -5336));
      Map<String,String> reqHeaders = new HashMap<String, String>();
      reqHeaders.put(decode(4003, 31922), accessInfo.getReferer());
      in = HttpClient.get(requestUrl, reqParams, reqHeaders);
      // A null stream is not treated as an error here. It simply yields the empty list.
      if(in != null) {
        String result = StreamUtil.readStringFromStream(in);
        JSONObject json = new JSONObject(result);
        HttpClient.assertResponseSuccess(json, requestUrl);
        JSONArray itemsArr = json.getJSONArray(decode(4001, -15500));
        for(int i=0; i<itemsArr.length(); ++i) {
          // Each element is re-serialized to text and parsed by the ServerDataItemJson
          // constructor. A malformed element throws and ends the loop, keeping the items added
          // before it.
          ServerDataItemJson item = new ServerDataItemJson(json.getJSONArray(decode(3985, -20129)).getJSONObject(i).toString());
          items.add(item);
        }
      }
    }
    catch (Exception ex) {
      // The finally block still closes the stream before this partial list is returned.
      return items;
    }
    finally {
      closeQuietly(in);
    }
    return items;
  }

  /**
   * Returns the EGDB managed data item from the ArcGIS Server registered types.
   * @param adminUrl
   * @param accessInfo
   * @return ServerDataItemJson object.
   * @throws Exception
   */
  public ServerDataItemJson getEgdbManagedDataItem(String adminUrl, AccessInfo accessInfo) throws Exception {
    // Returns the first managed item whose type equals the egdb constant's text. It returns null
    // when nothing matches, and also when getDataItems returned an empty list after a failure. A
    // null type throws NullPointerException, and toException rethrows it unchanged.
    List<ServerDataItemJson> managedDataItems = getManagedDataItems(adminUrl, accessInfo);
    for (ServerDataItemJson item : managedDataItems) {
      try {
        if(item.getType().equals(ServerDataItemJson.ItemType.egdb.toString())) {
          return item;
        }
      }
      catch(Exception ex) {
        throw toException(ex);
      }
    }
    return null;
  }

  /**
   * Returns the ArcGIS Data Store managed data item from the ArcGIS Server registered types.
   * @param adminUrl
   * @param accessInfo
   * @return ServerDataItemJson object.
   * @throws Exception
   */
  public ServerDataItemJson getArcGISDataStoreManagedDataItem(String adminUrl, AccessInfo accessInfo) throws Exception {
    // Like getEgdbManagedDataItem, but the provider must also match exactly. List order decides
    // which match is returned, and a null provider on an egdb item throws instead of being
    // skipped.
    List<ServerDataItemJson> managedDataItems = getManagedDataItems(adminUrl, accessInfo);
    for (ServerDataItemJson item : managedDataItems) {
      try {
        if(item.getType().equals(ServerDataItemJson.ItemType.egdb.toString()) && item.getProvider().equals(decode(3989, 13442))) {
          return item;
        }
      }
      catch(Exception ex) {
        throw toException(ex);
      }
    }
    return null;
  }

  /**
   * Returns the ArcGIS Data Store Spatiotemporal BigDataStore managed data item from the ArcGIS Server registered types.
   * @param adminUrl
   * @param accessInfo
   * @return ServerDataItemJson object.
   * @throws Exception
   */
  public ServerDataItemJson getSpatiotemporalBigDataStoreManagedDataItem(String adminUrl, AccessInfo accessInfo) throws Exception {
    // Checks three conditions in order: the nosql type, a provider match, then the info's
    // data-store feature equal to the spatioTemporal constant. Both nested catches rethrow the
    // same exception, so a null info or feature ends the whole search with that exception instead
    // of moving on to the next item.
    List<ServerDataItemJson> managedDataItems = getManagedDataItems(adminUrl, accessInfo);
    for (ServerDataItemJson item : managedDataItems) {
      try {
        if(item.getType().equals(ServerDataItemJson.ItemType.nosql.toString()) && item.getProvider().equals(decode(4015, 13783))) {
          try {
            if(item.getInfo().getDsFeature().equals(ServerDataItemJson.DataItemStoreTypes.spatioTemporal.toString())) {
              return item;
            }
          }  
          catch(Exception ex) {
            throw toException(ex);
          }
        }
      }
      catch(Exception ex) {
        throw toException(ex);
      }
    }
    return null;
  }

  /**
   * Retrieves the ArcGIS Server's site mode.
   * @param adminUrl
   * @param accessInfo
   * @return ServerSiteModeJson object.
   * @throws Exception
   */
  public ServerSiteModeJson getSiteMode(String adminUrl, AccessInfo accessInfo) throws Exception {
    // Delegates the authenticated GET to getJsonObject, then rewraps the checked body as a site
    // mode object.
    JSONObject obj = getJsonObject(withTrailingSlash(adminUrl) + decode(4006, 5699), accessInfo);
    return new ServerSiteModeJson(obj.toString());
  }

  /**
   * Returns the ArcGIS Server's publishing tool status.
   * @param adminUrl
   * @param accessInfo
   * @return ServiceStatus object.
   * @throws Exception
   */
  public ServiceStatus getPublishingToolStatus(String adminUrl, AccessInfo accessInfo) throws Exception {
    // Same delegation as getSiteMode. The suffix is appended to the admin base, and the body is
    // wrapped as a ServiceStatus.
    JSONObject obj = getJsonObject(withTrailingSlash(adminUrl) + decode(3999, -8920), accessInfo);
    return new ServiceStatus(obj.toString());
  }

  /**
   * Performs an authenticated GET to a url the caller has already completed. It returns the parsed
   * body only after assertResponseSuccess passes, so callers never receive an error body.
   */
  private JSONObject getJsonObject(String url, AccessInfo accessInfo) throws Exception {
    InputStream in = null;
    try {
      Map<String, String> params = new HashMap<String, String>();
      params.put(decode(3998, 4951), accessInfo.getToken());
      params.put("", decode(3981, -5336));
      Map<String, String> headers = new HashMap<String, String>();
      headers.put(decode(4003, 31922), accessInfo.getReferer());
      in = HttpClient.get(url, params, headers);
      if(in == null) {
        throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
      }
      String jsonStr = StreamUtil.readStringFromStream(in);
      JSONObject json = new JSONObject(jsonStr);
      HttpClient.assertResponseSuccess(json, url);
      return json;
    }
    finally {
      closeQuietly(in);
    }
  }

  /**
   * Validates the specified data item.
   * @param adminUrl
   * @param accessInfo
   * @param item
   * @return true if the validation succeeded.
   * @throws Exception
   */
  public boolean validateDataItem(String adminUrl, AccessInfo accessInfo, ServerDataItemJson item) throws Exception {
    // POSTs the item's JSON text along with the token. It returns true only when the body has a
    // particular key and a value equals a fixed string. Any other successful body gives false,
    // while an error body or a missing value throws.
    InputStream in = null;
    try {
      String requestUrl = withTrailingSlash(adminUrl) + decode(4010, 23420);
      Map<String, String> params = new HashMap<String, String>();
      params.put(decode(3995, -2388), accessInfo.getToken());
      params.put(decode(3968, -31620), item.toString());
      params.put("",decode(3977, 14643));
      Map<String,String> headers = new HashMap<String, String>();
      headers.put(decode(3987, 32665), accessInfo.getReferer());
      in = HttpClient.post(requestUrl, params, headers);
      if(in == null) {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(requestUrl));
      }
      String result = StreamUtil.readStringFromStream(in);
      JSONObject json = new JSONObject(result);
      try{
        HttpClient.assertResponseSuccess(json, requestUrl);
        if(json.has(decode(3991, 3434)) && (json.get(decode(3993, -9405)).equals(decode(4007, -30073)))) {
          return true;
        }
        return false;
      }
      catch(Exception ex) {
        throw toException(ex);
      }
    }
    finally { 
      closeQuietly(in);
    }
  }

  /**
   * Returns true if any server license supports hosting server functionality.
   * @param adminUrl
   * @param accessInfo
   * @return true if a license listed in HOSTING_SERVER_LICENSES is found.
   * @throws Exception
   */
  public boolean validateLicense(String adminUrl, AccessInfo accessInfo) throws Exception {
    // Uses POST rather than GET. It returns true at the first license whose name is in
    // HOSTING_SERVER_LICENSES. A missing array key, an empty array, non-object elements
    // (optJSONObject gives null) or entries without the name key all lead to false.
    InputStream in = null;
    try {
      String requestUrl = withTrailingSlash(adminUrl) + decode(3969, 14423);
      Map<String, String> params = new HashMap<String, String>();
      params.put(decode(3998, 4951), accessInfo.getToken());
      params.put("", decode(3981, -5336));
      Map<String,String> headers = new HashMap<String, String>();
      headers.put(decode(4003, 31922), accessInfo.getReferer());
      in = HttpClient.post(requestUrl, params, headers);
      if(in == null) {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(requestUrl));
      }
      String result = StreamUtil.readStringFromStream(in);
      JSONObject json = new JSONObject(result);
      HttpClient.assertResponseSuccess(json, requestUrl);
      // Without the licenses key the method returns false rather than throwing.
      if(json.has(decode(4000, -24558))) {
        JSONArray licenses = json.getJSONArray(decode(4004, 28167));
        try {
          if(licenses != null && licenses.length() > 0) {
            for(int i=0; i<licenses.length(); ++i) {
              JSONObject licenseJsonObj = licenses.optJSONObject(i);
              try {
                if(licenseJsonObj != null && licenseJsonObj.has(decode(3992, 16304))) {
                  String licenseName = licenseJsonObj.getString(decode(4013, 2215));
                  if(HOSTING_SERVER_LICENSES.contains(licenseName)) {
                    return true;
                  }
                }
              }
              catch(Exception ex) {
                throw toException(ex);
              }
            }
          }
        } 
        catch(Exception ex) {
          throw toException(ex);
        }
      }
      return false;
    }
    finally {
      closeQuietly(in);
    }
  }

  /**
   * Posts a request carrying the access token to the specified url and returns the response as a JSON object.
   * @param url
   * @param accessInfo
   * @return the jsonObj from the post call.
   * @throws Exception
   */
  public JSONObject urlPostToServer(String url, AccessInfo accessInfo) throws Exception {
    // A generic authenticated POST to a url the caller builds. It returns the body once
    // assertResponseSuccess passes.
    InputStream in = null;
    try {
      Map<String, String> params = new HashMap<String, String>();
      params.put(decode(3998, 4951), accessInfo.getToken());
      params.put("", decode(3981, -5336));
      Map<String, String> headers = new HashMap<String, String>();
      headers.put(decode(4003, 31922), accessInfo.getReferer());
      in = HttpClient.post(url, params, headers);
      if(in == null) {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
      }
      String jsonStr = StreamUtil.readStringFromStream(in);
      JSONObject json = new JSONObject(jsonStr);
      HttpClient.assertResponseSuccess(json, url);
      return json;
    }
    finally {
      closeQuietly(in);
    }
  }

  /**
   * Changes the server role from the specified server url.
   * @param serverRole
   * @param serverFunction
   * @param serverUrl
   * @param accessInfo
   * @return the jsonObj from the post call.
   * @throws Exception
   */
  public JSONObject changeServerRole(ServerRole serverRole, String serverFunction, String serverUrl, AccessInfo accessInfo) throws Exception {
    // Sends the role as its toString text. The function parameter is added only when
    // serverFunction is not null, so otherwise the key is absent rather than empty. A null
    // serverRole or accessInfo throws before any request is made.
    InputStream in = null;
    try {
      String requestUrl = withTrailingSlash(serverUrl) + decode(4009, -11278);
      Map<String, String> params = new HashMap<String, String>();
      try {
        params.put(decode(3998, 4951), accessInfo.getToken());
        params.put("", decode(3981, -5336));
        params.put(decode(3984, -1810), serverRole.toString());
        if(serverFunction != null) {
          params.put(decode(3986, -20945), serverFunction);
        }
      } 
      catch (Exception ex) {
        throw toException(ex);
      }
      Map<String, String> headers = new HashMap<String, String>();
      headers.put(decode(4003, 31922), accessInfo.getReferer());
      in = HttpClient.post(requestUrl, params, headers);
      if(in == null) {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(requestUrl));
      }
      String jsonStr = StreamUtil.readStringFromStream(in);
      JSONObject json = new JSONObject(jsonStr);
      HttpClient.assertResponseSuccess(json, requestUrl);
      return json;
    }
    finally {
      closeQuietly(in);
    }
  }

  /**
   * Updates the specified ArcGIS Server's Portal Properties with a populated JSONObject.
   * @param serverUrl
   * @param accessInfo
   * @param portalPropsToUpdate
   * @return the jsonObj from the post call.
   * @throws Exception
   */
  public JSONObject updatePortalProperties(String serverUrl, AccessInfo accessInfo, JSONObject portalPropsToUpdate) throws Exception {
    // The properties object is sent as its JSON text. When it is null, the request carries only
    // the token and the fixed entry.
    InputStream in = null;
    try {
      String requestUrl = withTrailingSlash(serverUrl) + decode(3976, 9348);
      Map<String, String> params = new HashMap<String, String>();
      try {
        params.put(decode(3998, 4951), accessInfo.getToken());
        params.put("", decode(3981, -5336));
        if(portalPropsToUpdate != null) {
          params.put(decode(3994, -14071), portalPropsToUpdate.toString());
        }
      }
      catch (Exception ex) {
        throw toException(ex);
      }
      Map<String, String> headers = new HashMap<String, String>();
      headers.put(decode(4003, 31922), accessInfo.getReferer());
      in = HttpClient.post(requestUrl, params, headers);
      if(in == null) {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(requestUrl));
      }
      String jsonStr = StreamUtil.readStringFromStream(in);
      JSONObject json = new JSONObject(jsonStr);
      HttpClient.assertResponseSuccess(json, requestUrl);
      return json;
    }
    finally {
      closeQuietly(in);
    }
  }

  /**
   * Updates the specified ArcGIS Server's Security Config with a populated JSON string.
   * @param serverUrl
   * @param accessInfo
   * @param securityConfigJsonStr
   * @return the jsonObj from the post call.
   * @throws Exception
   */
  public JSONObject updateSecurityConfig(String serverUrl, AccessInfo accessInfo, String securityConfigJsonStr) throws Exception {
    // Takes the configuration already serialized to a string. A null value leaves the parameter
    // out, just as in updatePortalProperties.
    InputStream in = null;
    try {
      String requestUrl = withTrailingSlash(serverUrl) + decode(4002, 12788);
      Map<String, String> params = new HashMap<String, String>();
      try {
        params.put(decode(3998, 4951), accessInfo.getToken());
        params.put("", decode(3981, -5336));
        if(securityConfigJsonStr != null) {
          params.put(decode(3973, 26262), securityConfigJsonStr);
        }
      }
      catch (Exception ex) {
        throw toException(ex);
      }
      Map<String, String> headers = new HashMap<String, String>();
      headers.put(decode(4003, 31922), accessInfo.getReferer());
      in = HttpClient.post(requestUrl, params, headers);
      if(in == null) {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(requestUrl));
      }
      String jsonStr = StreamUtil.readStringFromStream(in);
      JSONObject json = new JSONObject(jsonStr);
      HttpClient.assertResponseSuccess(json, requestUrl);
      return json;
    }
    finally {
      closeQuietly(in);
    }
  }

  /**
   * Adds a slash only when one is missing, so "a/b" and "a/b/" both become "a/b/". A suffix
   * without a leading slash then joins with exactly one separator. A null url throws
   * NullPointerException.
   */
  private static String withTrailingSlash(String url) {
    return url + (url.endsWith("/") ? "" : "/");
  }

  /**
   * Returns its argument unchanged. Each catch that calls it therefore rethrows the original
   * exception with its type and stack trace intact.
   */
  private static Exception toException(Exception e) {
    return e;
  }

  /**
   * Ignores an IOException from close, so a failure to close never replaces the request's result
   * or its exception. A null stream, left when a request failed before opening one, is skipped.
   */
  private static void closeQuietly(InputStream in) {
    if(in != null) {
      try {
        in.close();
      }
      catch(IOException ex) {
      }
    }
  }

  /**
   * The mask repeats every 7 positions: index 7 gets the same value as 0, and index 8 the same as
   * 1. Only the static initializer calls it, with the position inside a segment.
   */
  private static int segmentMask(int index) {
    switch (index % 7) {
      case 0: return 108;
      case 1: return 111;
      case 2: return 101;
      case 3: return 39;
      case 4: return 36;
      case 5: return 34;
      default: return 17;
    }
  }

  /**
   * Decodes the string table entry selected by id, using seed for the two alternating key streams,
   * and caches the result.
   */
  private static String decode(int id, int seed) {
    // XORing with 0xf83 maps the ids used here to small table indexes. For example, id 3998 gives
    // 3998 ^ 3971 = 29. Masking with 0xffff keeps the result non-negative.
    int index = (id ^ 0xf83) & 0xffff;
    if (decodedStrings[index] == null) {
      char[] chars = encodedStrings[index].toCharArray();
      // The first encoded char, masked to a byte, selects a base from keyFor. The seed's low byte
      // minus the base gives the even-position key, and its second byte minus the base gives the
      // odd-position key. Each result is wrapped into 0..255. For seed 4951 the bytes are 87 and
      // 19. Masking with 0xffff lets negative seeds work too: -35 yields bytes 221 and 255.
      int base = keyFor(chars[0] & 0xff);
      int evenKey = (seed & 0xff) - base;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((seed & 0xffff) >>> 8) - base;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions keep separate running keys. After a char is decoded, its key is
      // rotated right by 3 within 8 bits and XORed with the decoded char, so each output depends
      // on every earlier output of the same parity. The & 0xff keeps each key in one byte.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      // Later calls with the same id return this cached string without decoding again. A different
      // seed passed for an id that is already cached therefore has no effect, and each id here is
      // always used with one seed.
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }

  /**
   * Maps a byte value to a base for decode. Any value not listed, including 255, falls to the
   * default. decode masks its argument to a byte, so only 0..255 ever arrive here.
   */
  private static int keyFor(int value) {
    switch (value) {
      case 0: return 74;    case 1: return 120;   case 2: return 0;     case 3: return 168;
      case 4: return 220;   case 5: return 32;    case 6: return 115;   case 7: return 29;
      case 8: return 8;     case 9: return 144;   case 10: return 44;   case 11: return 84;
      case 12: return 212;  case 13: return 149;  case 14: return 100;  case 15: return 245;
      case 16: return 224;  case 17: return 41;   case 18: return 193;  case 19: return 1;
      case 20: return 14;   case 21: return 186;  case 22: return 182;  case 23: return 208;
      case 24: return 147;  case 25: return 223;  case 26: return 25;   case 27: return 183;
      case 28: return 72;   case 29: return 99;   case 30: return 192;  case 31: return 117;
      case 32: return 153;  case 33: return 21;   case 34: return 195;  case 35: return 204;
      case 36: return 22;   case 37: return 176;  case 38: return 251;  case 39: return 106;
      case 40: return 148;  case 41: return 140;  case 42: return 95;   case 43: return 11;
      case 44: return 211;  case 45: return 89;   case 46: return 234;  case 47: return 228;
      case 48: return 161;  case 49: return 235;  case 50: return 241;  case 51: return 143;
      case 52: return 2;    case 53: return 131;  case 54: return 214;  case 55: return 242;
      case 56: return 116;  case 57: return 104;  case 58: return 130;  case 59: return 71;
      case 60: return 93;   case 61: return 119;  case 62: return 50;   case 63: return 221;
      case 64: return 60;   case 65: return 69;   case 66: return 30;   case 67: return 159;
      case 68: return 167;  case 69: return 105;  case 70: return 185;  case 71: return 124;
      case 72: return 129;  case 73: return 128;  case 74: return 79;   case 75: return 113;
      case 76: return 216;  case 77: return 141;  case 78: return 39;   case 79: return 171;
      case 80: return 16;   case 81: return 125;  case 82: return 166;  case 83: return 20;
      case 84: return 169;  case 85: return 56;   case 86: return 81;   case 87: return 103;
      case 88: return 58;   case 89: return 199;  case 90: return 133;  case 91: return 243;
      case 92: return 238;  case 93: return 170;  case 94: return 45;   case 95: return 132;
      case 96: return 87;   case 97: return 233;  case 98: return 49;   case 99: return 136;
      case 100: return 160; case 101: return 249; case 102: return 82;  case 103: return 173;
      case 104: return 23;  case 105: return 210; case 106: return 76;  case 107: return 179;
      case 108: return 94;  case 109: return 53;  case 110: return 158; case 111: return 200;
      case 112: return 213; case 113: return 97;  case 114: return 206; case 115: return 165;
      case 116: return 46;  case 117: return 244; case 118: return 78;  case 119: return 175;
      case 120: return 111; case 121: return 90;  case 122: return 163; case 123: return 70;
      case 124: return 98;  case 125: return 55;  case 126: return 34;  case 127: return 40;
      case 128: return 252; case 129: return 151; case 130: return 73;  case 131: return 126;
      case 132: return 48;  case 133: return 162; case 134: return 43;  case 135: return 112;
      case 136: return 42;  case 137: return 13;  case 138: return 36;  case 139: return 227;
      case 140: return 47;  case 141: return 137; case 142: return 232; case 143: return 88;
      case 144: return 146; case 145: return 12;  case 146: return 108; case 147: return 218;
      case 148: return 68;  case 149: return 209; case 150: return 38;  case 151: return 215;
      case 152: return 28;  case 153: return 31;  case 154: return 7;   case 155: return 118;
      case 156: return 127; case 157: return 156; case 158: return 247; case 159: return 96;
      case 160: return 10;  case 161: return 109; case 162: return 201; case 163: return 154;
      case 164: return 196; case 165: return 202; case 166: return 85;  case 167: return 240;
      case 168: return 194; case 169: return 190; case 170: return 177; case 171: return 4;
      case 172: return 172; case 173: return 174; case 174: return 59;  case 175: return 37;
      case 176: return 184; case 177: return 145; case 178: return 24;  case 179: return 75;
      case 180: return 178; case 181: return 229; case 182: return 63;  case 183: return 3;
      case 184: return 203; case 185: return 107; case 186: return 253; case 187: return 139;
      case 188: return 17;  case 189: return 91;  case 190: return 110; case 191: return 51;
      case 192: return 92;  case 193: return 248; case 194: return 61;  case 195: return 6;
      case 196: return 67;  case 197: return 52;  case 198: return 246; case 199: return 222;
      case 200: return 5;   case 201: return 239; case 202: return 219; case 203: return 27;
      case 204: return 157; case 205: return 35;  case 206: return 101; case 207: return 83;
      case 208: return 191; case 209: return 181; case 210: return 164; case 211: return 122;
      case 212: return 187; case 213: return 189; case 214: return 64;  case 215: return 114;
      case 216: return 250; case 217: return 123; case 218: return 231; case 219: return 255;
      case 220: return 207; case 221: return 54;  case 222: return 197; case 223: return 57;
      case 224: return 225; case 225: return 77;  case 226: return 134; case 227: return 9;
      case 228: return 230; case 229: return 180; case 230: return 150; case 231: return 26;
      case 232: return 138; case 233: return 205; case 234: return 86;  case 235: return 18;
      case 236: return 217; case 237: return 19;  case 238: return 237; case 239: return 152;
      case 240: return 66;  case 241: return 155; case 242: return 135; case 243: return 188;
      case 244: return 142; case 245: return 254; case 246: return 102; case 247: return 236;
      case 248: return 80;  case 249: return 33;  case 250: return 226; case 251: return 15;
      case 252: return 62;  case 253: return 65;  case 254: return 198;
      default: return 121;
    }
  }

}
