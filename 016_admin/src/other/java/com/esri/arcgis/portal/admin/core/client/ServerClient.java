/*
 * Acts as an HTTP client for a server's REST and admin endpoints: it obtains a token, then uses it
 * to read site info, security configuration, data items, site mode and publishing tool status, and
 * to post data item and license checks, role changes and configuration updates. Most request
 * methods append a relative path to a caller-supplied base URL through appendSlash, send the token
 * as a form parameter and the referer as a header, parse the reply with JSONObject and check it
 * with HttpClient.assertResponseSuccess before wrapping it in a typed object. generateToken has to
 * run first, because the AccessInfo it returns supplies the token and referer for every other
 * request except getServerRestInfo. Parameter names, paths and expected values come from a string
 * table that the static initializer unpacks and decode turns into text on first use, caching each
 * result in a shared static array.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance fields; every method works only from its arguments and the static tables, so
 * one instance can serve requests to any number of servers.
 */
public class ServerClient
{
  public static final String GENERATE_TOKEN_URL = "tokens/getToken";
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
   * Two license names, decoded at class load; validateLicense reports success when any license in
   * the server's response matches one of them. Arrays.asList gives a fixed-size list.
   */
  public static final List<String> HOSTING_SERVER_LICENSES;

  private static final String RESERVED_TEXT_A;

  private static final String RESERVED_TEXT_B;

  private static Logger logger;

  /**
   * Entries unpacked by the static initializer, still in encoded form; decode reads them by index.
   */
  private static final String[] ENCODED_STRINGS;

  /**
   * Lazily filled cache parallel to ENCODED_STRINGS; a null slot means that entry has not been
   * decoded yet.
   */
  private static final String[] DECODED_STRINGS;

  // Substitution values selected by the first character of an encoded entry
  private static final int[] KEY_SUBSTITUTION = {
      164, 247, 141, 83, 188, 221, 203, 183, 171, 40,
      229, 101, 32, 173, 159, 156, 246, 88, 125, 192,
      55, 147, 191, 5, 179, 21, 140, 123, 146, 54,
      151, 50, 52, 130, 167, 200, 117, 150, 225, 86,
      4, 199, 129, 194, 115, 104, 62, 182, 36, 80,
      131, 235, 61, 139, 60, 81, 47, 122, 53, 231,
      148, 143, 92, 233, 208, 243, 220, 236, 135, 196,
      213, 161, 58, 228, 87, 168, 37, 162, 241, 89,
      177, 234, 207, 15, 175, 137, 202, 114, 66, 201,
      7, 13, 108, 110, 142, 165, 126, 68, 244, 70,
      19, 2, 85, 187, 31, 253, 189, 172, 9, 133,
      65, 77, 224, 190, 227, 255, 17, 1, 219, 157,
      250, 134, 198, 73, 206, 118, 169, 106, 185, 195,
      28, 212, 197, 215, 111, 204, 18, 240, 124, 248,
      71, 10, 25, 238, 49, 56, 103, 223, 232, 252,
      45, 96, 43, 33, 230, 163, 158, 153, 57, 51,
      102, 144, 63, 120, 69, 116, 152, 184, 136, 23,
      209, 193, 105, 180, 226, 76, 14, 107, 222, 237,
      72, 38, 67, 216, 254, 127, 210, 90, 109, 29,
      48, 217, 82, 178, 145, 155, 170, 20, 75, 64,
      154, 16, 176, 211, 128, 34, 251, 84, 98, 249,
      149, 39, 113, 138, 181, 11, 26, 94, 78, 41,
      79, 44, 8, 132, 42, 59, 214, 205, 27, 121,
      186, 12, 95, 239, 97, 245, 100, 160, 93, 74,
      91, 166, 24, 46, 35, 99, 0, 112, 3, 30,
      242, 174, 218, 119, 6, 22 };

  /**
   * Order matters here: ENCODED_STRINGS and DECODED_STRINGS must both be assigned before the first
   * decode call below, or those calls would index null arrays.
   */
  static
  {
    // Unpack the encoded string table: two segments of length-prefixed entries
    int[] entryKey = { 90, 117, 7, 63, 117, 39, 80 };
    // Capacity of 47 has to match DECODED_STRINGS and cover every index that decode computes from
    // the ids used in this class.
    String[] entries = new String[47];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // Length of the first entry in the segment; each later entry's length is stored as the single
    // character just before it.
    int entryLength = 20;
    // Starts at -1 so the increment at the top of the loop lands on index 0 for the first entry,
    // and on the entry's first character after a length character for later ones.
    int pos = -1;
    // Per-segment value combined with the seven-value key; the second segment switches to a
    // different seed.
    int seed = 71;
    boolean lastSegment = false;
    // Walks both segments entry by entry and only leaves through the break once the second segment
    // has been consumed.
    while (true)
    {
      pos++;
      // Takes exactly entryLength characters starting after the current position.
      char[] chars = packed.substring(pos, pos + entryLength).toCharArray();
      int i = 0;
      do
      {
        // Each character is XORed with seed ^ entryKey[i % 7], so the key repeats every seven
        // characters; for example the ninth character (i = 8) uses entryKey[1].
        chars[i] = (char) (chars[i] ^ (seed ^ entryKey[i % 7]));
        i++;
      }
      while (i < chars.length);
      // Entries are stored in the order they appear, first segment before second, so each entry's
      // position in this array is the index decode later computes.
      entries[count++] = new String(chars).intern();
      // Moves to the character right after the entry, which is either the next entry's length or
      // the end of the segment.
      pos += entryLength;
      // More data remains in this segment: read the next length and loop, where pos++ steps past
      // the length character.
      if (pos < packedLength)
      {
        // The length is the character's numeric code, so an entry can be up to 65535 characters
        // long.
        entryLength = packed.charAt(pos);
        continue;
      }
      // End of a segment: stop after the second one, otherwise reset the state for it.
      if (lastSegment)
      {
        break;
      }
      lastSegment = true;
      packed = "";
      packedLength = packed.length();
      // The first entry of the second segment has its own fixed length, just as the first segment
      // started with 20.
      entryLength = 21;
      pos = -1;
      seed = 46;
    }
    ENCODED_STRINGS = entries;
    DECODED_STRINGS = new String[47];
    // These decode calls run during class initialization, so a failure in them prevents the class
    // from loading at all.
    RESERVED_TEXT_B = decode(-19311, 8759);
    RESERVED_TEXT_A = decode(-19302, 23205);
    HOSTING_SERVER_LICENSES = Arrays.asList(new String[] { decode(-19282, -14706),
        decode(-19308, -30206) });
    // The logger is built from the default log, etc and stats directories resolved by PathLocator.
    logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(),
        PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
  }

  /**
   * Convenience overload that asks for a token lifetime of 60.
   */
  public AccessInfo generateToken(String serverUrl, String username, String password) throws Exception
  {
    return generateToken(serverUrl, username, password, 60);
  }

  /**
   * Posts the credentials, referer and lifetime as form fields and builds an AccessInfo from the
   * token field of the JSON reply; the same referer is stored in the result so later requests send
   * a matching header.
   */
  public AccessInfo generateToken(String serverUrl, String username, String password, long lifeMinutes)
      throws Exception
  {
    Map<String, String> params = new HashMap();
    params.put(decode(-19326, 2515), username);
    params.put(decode(-19291, 5961), password);
    params.put(decode(-19303, -5491), DefaultReferer.value);
    // The lifetime travels as its decimal string, so 60 is sent as the text 60.
    params.put(decode(-19289, -6160), String.valueOf(lifeMinutes));
    params.put("", decode(-19316, 3773));
    try
    {
      String url = appendSlash(serverUrl) + decode(-19292, 13573);
      String response;
      try
      {
        // Any exception from the first endpoint, not only an HTTP error, triggers a single retry
        // against a second path under the same base URL; an exception from the retry goes on to
        // the outer handlers.
        response = StreamUtil.readStringFromStream(HttpClient.post(url, params, null));
      }
      catch (Exception ex)
      {
        // Retry against the alternate token endpoint
        url = appendSlash(serverUrl) + decode(-19298, -13260);
        response = StreamUtil.readStringFromStream(HttpClient.post(url, params, null));
      }
      JSONObject token = new JSONObject(response);
      HttpException httpException = HttpClient.getHttpException(token);
      // A 401 in the reply body is mapped to an invalid-credentials BadRequestException whose
      // details list starts with the server's message and then adds its own detail strings.
      if ((httpException != null) && (httpException.getErrorCode() == 401))
      {
        List<String> details = new ArrayList();
        details.add(httpException.getMessage());
        details.addAll(httpException.getDetails());
        throw new BadRequestException(
            AdminMessages.SERVER_GENERATE_TOKEN_INVALID_CREDENTIALS.message(), httpException
                .getCause(), (String[]) details.toArray(new String[details.size()]));
      }
      // Any other error reported in the reply is raised here before the token field is read.
      HttpClient.assertResponseSuccess(token, url);

      return new AccessInfo().setReferer(DefaultReferer.value).setToken(
          token.getString(decode(-19288, 23747)));
    }
    catch (HttpException ex)
    {

      // HttpException passes through unchanged so callers still see the HTTP status; every other
      // exception is wrapped with a message naming the server URL and user name.
      throw ex;
    }
    catch (Exception ex)
    {

      throw new Exception(
          AdminMessages.FAILED_GENERATE_TOKEN_FOR_SERVER.getMessage(serverUrl, username, ex
              .getLocalizedMessage()), ex);
    }
  }

  /**
   * Reads the server's self resource with the caller's token and referer and wraps the checked
   * JSON in ServerRestSelfJson; a null stream from HttpClient.get is turned into a failed-to-get
   * exception.
   */
  public ServerRestSelfJson getServerRestSelf(String serverUrl, AccessInfo accessInfo)
      throws Exception
  {
    ServerRestSelfJson sJson = null;
    InputStream in = null;
    try
    {
      String serverGetUrl = appendSlash(serverUrl) + decode(-19306, -23739);
      Map<String, String> params = new HashMap();
      params.put(decode(-19288, 23747), accessInfo.getToken());
      params.put("", decode(-19316, 3773));
      Map<String, String> headers = new HashMap();
      headers.put(decode(-19303, -5491), accessInfo.getReferer());

      in = HttpClient.get(serverGetUrl, params, headers);
      if (in == null)
      {
        throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(serverGetUrl));
      }
      String serverGetStrResponse = StreamUtil.readStringFromStream(in);

      JSONObject serverGetObj = new JSONObject(serverGetStrResponse);
      HttpClient.assertResponseSuccess(serverGetObj, serverGetUrl);

      sJson = new ServerRestSelfJson(serverGetObj.toString());
    }
    finally
    {
      // Closing in finally releases the connection on both success and failure; an IOException
      // from close is ignored so it cannot replace the result or the original exception.
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException localIOException)
        {
        }
      }
    }
    return sJson;
  }

  /**
   * Same request pattern as getServerRestSelf, aimed at the security configuration path; the
   * result wraps the checked JSON in ServerSecurityConfigJson.
   */
  public ServerSecurityConfigJson getSecurityConfig(String serverUrl, AccessInfo accessInfo)
      throws Exception
  {
    ServerSecurityConfigJson serverSecurityJson = null;
    InputStream in = null;
    try
    {
      String securityUrl = appendSlash(serverUrl) + decode(-19314, -21162);
      Map<String, String> params = new HashMap();
      params.put(decode(-19288, 23747), accessInfo.getToken());
      params.put("", decode(-19316, 3773));
      Map<String, String> headers = new HashMap();
      headers.put(decode(-19303, -5491), accessInfo.getReferer());
      in = HttpClient.get(securityUrl, params, headers);
      if (in == null)
      {
        throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(securityUrl));
      }
      String securityStrResponse = StreamUtil.readStringFromStream(in);

      JSONObject objSecurityConfig = new JSONObject(securityStrResponse);
      HttpClient.assertResponseSuccess(objSecurityConfig, securityUrl);

      serverSecurityJson = new ServerSecurityConfigJson(objSecurityConfig.toString());
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException localIOException)
        {
        }
      }
    }
    return serverSecurityJson;
  }

  /**
   * Needs no AccessInfo: no token is sent and the header uses DefaultReferer.value, so this can be
   * called before generateToken.
   */
  public ServerRestInfoJson getServerRestInfo(String serverUrl) throws Exception
  {
    ServerRestInfoJson serverInfoJson = null;

    InputStream in = null;
    try
    {
      String serverGetUrl = appendSlash(serverUrl) + decode(-19322, 28153);
      Map<String, String> params = new HashMap();
      params.put("", decode(-19316, 3773));
      Map<String, String> headers = new HashMap();
      headers.put(decode(-19303, -5491), DefaultReferer.value);

      in = HttpClient.get(serverGetUrl, params, headers);
      if (in == null)
      {
        throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(serverGetUrl));
      }
      String serverGetStrResponse = StreamUtil.readStringFromStream(in);

      JSONObject serverGetObj = new JSONObject(serverGetStrResponse);
      HttpClient.assertResponseSuccess(serverGetObj, serverGetUrl);

      serverInfoJson = new ServerRestInfoJson(serverGetObj.toString());
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException localIOException)
        {
        }
      }
    }
    return serverInfoJson;
  }

  /**
   * Same request pattern as getServerRestSelf against the admin info path, returning
   * ServerAdminInfoJson.
   */
  public ServerAdminInfoJson getServerAdminInfo(String serverUrl, AccessInfo accessInfo)
      throws Exception
  {
    ServerAdminInfoJson serverJson = null;
    InputStream in = null;
    try
    {
      String serverGetUrl = appendSlash(serverUrl) + decode(-19286, 27067);
      Map<String, String> params = new HashMap();
      params.put(decode(-19288, 23747), accessInfo.getToken());
      params.put("", decode(-19316, 3773));
      Map<String, String> headers = new HashMap();
      headers.put(decode(-19303, -5491), accessInfo.getReferer());

      in = HttpClient.get(serverGetUrl, params, headers);
      if (in == null)
      {
        throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(serverGetUrl));
      }
      String serverGetStrResponse = StreamUtil.readStringFromStream(in);

      JSONObject serverGetObj = new JSONObject(serverGetStrResponse);
      HttpClient.assertResponseSuccess(serverGetObj, serverGetUrl);

      serverJson = new ServerAdminInfoJson(serverGetObj.toString());
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException localIOException)
        {
        }
      }
    }
    return serverJson;
  }

  /**
   * Fetches data items with one fixed filter parameter; because getDataItems swallows failures, an
   * error here shows up only as an empty list.
   */
  public List<ServerDataItemJson> getManagedDataItems(String webAdaptorUrl, AccessInfo accessInfo)
      throws Exception
  {
    Map<String, String> queryParameters = new HashMap();

    queryParameters.put(decode(-19315, 6136), decode(-19283, 28833));

    return getDataItems(webAdaptorUrl, accessInfo, queryParameters);
  }

  /**
   * Filters data items by the folder item type, sent as the enum constant's name.
   */
  public List<ServerDataItemJson> getFolderTypeDataItems(String webAdaptorUrl,
      AccessInfo accessInfo) throws Exception
  {
    Map<String, String> queryParameters = new HashMap();
    queryParameters.put(decode(-19290, -26347), ServerDataItemJson.ItemType.folder.toString());

    return getDataItems(webAdaptorUrl, accessInfo, queryParameters);
  }

  /**
   * Filters by the cloudStore item type; the filter goes under its own decoded parameter name.
   */
  public List<ServerDataItemJson> getCloudStoreTypeDataItems(String webAdaptorUrl,
      AccessInfo accessInfo) throws Exception
  {
    Map<String, String> queryParameters = new HashMap();

    queryParameters.put(decode(-19304, 29536), ServerDataItemJson.ItemType.cloudStore.toString());

    return getDataItems(webAdaptorUrl, accessInfo, queryParameters);
  }

  /**
   * Filters by the rasterStore item type, using the same parameter name as the folder query.
   */
  public List<ServerDataItemJson> getRasterStoreTypeDataItems(String webAdaptorUrl,
      AccessInfo accessInfo) throws Exception
  {
    Map<String, String> queryParameters = new HashMap();
    queryParameters.put(decode(-19290, -26347), ServerDataItemJson.ItemType.rasterStore.toString());

    return getDataItems(webAdaptorUrl, accessInfo, queryParameters);
  }

  /**
   * Unlike the other requests this never throws from the request: a null stream gives an empty
   * list, and any exception during the request, parsing or item building is caught, so the caller
   * gets whatever items were added before the failure.
   */
  public List<ServerDataItemJson> getDataItems(String webAdaptorUrl, AccessInfo accessInfo,
      Map<String, String> queryParameters)
  {
    List<ServerDataItemJson> dataItems = new ArrayList<ServerDataItemJson>();
    InputStream in = null;
    try
    {
      String dataUrl = appendSlash(webAdaptorUrl) + decode(-19324, -14869);
      Map<String, String> params = new HashMap<String, String>();
      // The token goes in first, so a query parameter with the same name in queryParameters
      // replaces it; a null queryParameters map is allowed and adds nothing.
      params.put(decode(-19288, 23747), accessInfo.getToken());
      if (queryParameters != null)
      {
        params.putAll(queryParameters);
      }
      params.put("", decode(-19316, 3773));
      Map<String, String> headers = new HashMap<String, String>();
      headers.put(decode(-19303, -5491), accessInfo.getReferer());
      in = HttpClient.get(dataUrl, params, headers);
      if (in == null)
      {
        return dataItems;
      }
      String dataContent = StreamUtil.readStringFromStream(in);
      JSONObject dataItemJsonObj = new JSONObject(dataContent);
      HttpClient.assertResponseSuccess(dataItemJsonObj, dataUrl);

      JSONArray items = dataItemJsonObj.getJSONArray(decode(-19293, 8261));
      // Builds one ServerDataItemJson per array element, passing each element through its JSON
      // text.
      for (int i = 0; i < items.length(); i++)
      {
        ServerDataItemJson dataItem = new ServerDataItemJson(dataItemJsonObj.getJSONArray(decode(-19294, 2949))
            .getJSONObject(i).toString());
        dataItems.add(dataItem);
      }
    }
    catch (Exception ex)
    {
      // Failures return the items collected so far
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException localIOException)
        {
        }
      }
    }
    return dataItems;
  }

  /**
   * Returns the first managed item whose type is egdb, or null when there is none; a failed
   * request also yields null, since getManagedDataItems then returns an empty list.
   */
  public ServerDataItemJson getEgdbManagedDataItem(String webAdaptorUrl, AccessInfo accessInfo)
      throws Exception
  {
    List<ServerDataItemJson> managedDataItems = this.getManagedDataItems(webAdaptorUrl, accessInfo);
    Iterator localIterator;

    for (localIterator = managedDataItems.iterator(); localIterator.hasNext();)
    {
      ServerDataItemJson dataItem = (ServerDataItemJson) localIterator.next();
      if (dataItem.getType().equals(ServerDataItemJson.ItemType.egdb.toString()))
      {
        return dataItem;
      }
    }

    return null;
  }

  /**
   * Like getEgdbManagedDataItem but also requires the item's provider to equal a decoded value;
   * the first match in list order wins.
   */
  public ServerDataItemJson getArcGISDataStoreManagedDataItem(String webAdaptorUrl,
      AccessInfo accessInfo) throws Exception
  {
    List<ServerDataItemJson> managedDataItems = this.getManagedDataItems(webAdaptorUrl, accessInfo);
    Iterator localIterator;
    for (localIterator = managedDataItems.iterator(); localIterator.hasNext();)
    {
      ServerDataItemJson dataItem = (ServerDataItemJson) localIterator.next();
      if (dataItem.getType().equals(ServerDataItemJson.ItemType.egdb.toString()))
      {
        if (dataItem.getProvider().equals(decode(-19281, -26090)))
        {
          return dataItem;
        }
      }
    }

    return null;
  }

  /**
   * Matches nosql items whose provider equals a decoded value and whose info reports the
   * spatioTemporal store feature; returns the first such item or null.
   */
  public ServerDataItemJson getSpatiotemporalBigDataStoreManagedDataItem(String webAdaptorUrl,
      AccessInfo accessInfo) throws Exception
  {
    List<ServerDataItemJson> managedDataItems = this.getManagedDataItems(webAdaptorUrl, accessInfo);
    Iterator localIterator;
    for (localIterator = managedDataItems.iterator(); localIterator.hasNext();)
    {
      ServerDataItemJson dataItem = (ServerDataItemJson) localIterator.next();
      if (dataItem.getType().equals(ServerDataItemJson.ItemType.nosql.toString()))
      {

        if (dataItem.getProvider().equals(decode(-19321, -4638)))
        {
          if (dataItem.getInfo().getDsFeature().equals(
              ServerDataItemJson.DataItemStoreTypes.spatioTemporal.toString()))
          {
            return dataItem;
          }
        }
      }
    }
    return null;
  }

  /**
   * Reads the site mode below the admin URL through getJsonObject, so failures throw instead of
   * returning null.
   */
  public ServerSiteModeJson getSiteMode(String adminUrl, AccessInfo accessInfo) throws Exception
  {
    return new ServerSiteModeJson(
        getJsonObject(appendSlash(adminUrl) + decode(-19328, 3912), accessInfo).toString());
  }

  /**
   * Reads the status of the publishing tools service below the admin URL through getJsonObject.
   */
  public ServiceStatus getPublishingToolStatus(String adminUrl, AccessInfo accessInfo)
      throws Exception
  {
    return new ServiceStatus(
        getJsonObject(appendSlash(adminUrl) + decode(-19317, -30877), accessInfo).toString());
  }

  /**
   * Shared GET helper: sends the token and referer, throws when HttpClient.get returns no stream,
   * and returns the reply only after assertResponseSuccess has accepted it.
   */
  private JSONObject getJsonObject(String url, AccessInfo accessInfo) throws Exception
  {
    InputStream in = null;
    try
    {
      Map<String, String> params = new HashMap();
      params.put(decode(-19288, 23747), accessInfo.getToken());
      params.put("", decode(-19316, 3773));

      Map<String, String> headers = new HashMap();
      headers.put(decode(-19303, -5491), accessInfo.getReferer());

      in = HttpClient.get(url, params, headers);
      if (in == null)
      {
        throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
      }
      String responseStr = StreamUtil.readStringFromStream(in);

      JSONObject responseObj = new JSONObject(responseStr);
      HttpClient.assertResponseSuccess(responseObj, url);

      return responseObj;
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException localIOException)
        {
        }
      }
    }
  }

  /**
   * Posts the serialized data item for validation and returns true only when the reply contains
   * one decoded field and a decoded field's value equals an expected decoded value; any other
   * successful reply gives false.
   */
  public boolean validateDataItem(String portalAdminEndPoint, AccessInfo accessInfo,
      ServerDataItemJson dataItem) throws Exception
  {
    boolean isRegisteredWithHostingServer = false;
    InputStream in = null;

    try
    {
      String validateUrl = appendSlash(portalAdminEndPoint) + decode(-19305, -4286);

      Map<String, String> params = new HashMap();
      params.put(decode(-19301, 28680), accessInfo.getToken());
      // The item is sent as the text produced by its toString.
      params.put(decode(-19309, -31226), dataItem.toString());
      params.put("", decode(-19296, -4049));

      Map<String, String> headers = new HashMap();
      headers.put(decode(-19327, -24249), accessInfo.getReferer());

      in = HttpClient.post(validateUrl, params, headers);
      if (in == null)
      {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(validateUrl));
      }
      String response = StreamUtil.readStringFromStream(in);

      JSONObject resultObj = new JSONObject(response);
      HttpClient.assertResponseSuccess(resultObj, validateUrl);

      // has() is checked first, so a reply that lacks the field gives false rather than throwing
      // from get().
      if ((resultObj.has(decode(-19313, -5850))) && (resultObj.get(decode(-19295, 1216)).equals(decode(-19319, -29414))))
      {
        isRegisteredWithHostingServer = true;
      }
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException localIOException1)
        {
        }
      }
    }

    return isRegisteredWithHostingServer;
  }

  /**
   * Posts to the licenses path and returns true as soon as one license entry's name is in
   * HOSTING_SERVER_LICENSES; a missing or empty array gives false.
   */
  public boolean validateLicense(String portalAdminEndPoint, AccessInfo accessInfo)
      throws Exception
  {
    boolean hasValidLicense = false;
    InputStream in = null;
    try
    {
      String licenseUrl = appendSlash(portalAdminEndPoint) + decode(-19287, -31086);

      Map<String, String> params = new HashMap();
      params.put(decode(-19288, 23747), accessInfo.getToken());
      params.put("", decode(-19316, 3773));

      Map<String, String> headers = new HashMap();
      headers.put(decode(-19303, -5491), accessInfo.getReferer());

      in = HttpClient.post(licenseUrl, params, headers);
      if (in == null)
      {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(licenseUrl));
      }
      String response = StreamUtil.readStringFromStream(in);

      JSONObject licenseObj = new JSONObject(response);
      HttpClient.assertResponseSuccess(licenseObj, licenseUrl);

      if (licenseObj.has(decode(-19299, -12007)))
      {
        JSONArray scLicenses = licenseObj.getJSONArray(decode(-19297, 24258));
        if ((scLicenses != null) && (scLicenses.length() > 0))
        {
          for (int i = 0; i < scLicenses.length(); i++)
          {
            // optJSONObject returns null for an element that is not an object, so such entries are
            // skipped rather than failing the check.
            JSONObject licenseItem = scLicenses.optJSONObject(i);
            if ((licenseItem != null) && (licenseItem.has(decode(-19284, 19010))))
            {
              String licenseName = licenseItem.getString(decode(-19325, 23817));
              if (HOSTING_SERVER_LICENSES.contains(licenseName))
              {
                hasValidLicense = true;
                // Stops at the first match; later entries cannot change the result.
                break;
              }
            }
          }
        }
      }
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException localIOException1)
        {
        }
      }
    }
    return hasValidLicense;
  }

  /**
   * Posts to the caller's full URL as given, with no path appended, and returns the checked JSON
   * reply.
   */
  public JSONObject urlPostToServer(String urlPost, AccessInfo accessInfo) throws Exception
  {
    InputStream in = null;
    try
    {
      Map<String, String> params = new HashMap();
      params.put(decode(-19288, 23747), accessInfo.getToken());

      params.put("", decode(-19316, 3773));

      Map<String, String> headers = new HashMap();
      headers.put(decode(-19303, -5491), accessInfo.getReferer());

      in = HttpClient.post(urlPost, params, headers);
      if (in == null)
      {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(urlPost));
      }
      String response = StreamUtil.readStringFromStream(in);

      JSONObject postObj = new JSONObject(response);
      HttpClient.assertResponseSuccess(postObj, urlPost);

      return postObj;
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException localIOException1)
        {
        }
      }
    }
  }

  /**
   * Posts a role change for the server; the role is sent as its toString text and the function is
   * sent only when it is not null.
   */
  public JSONObject changeServerRole(ServerRole serverRole, String serverFunction,
      String serverUrl, AccessInfo accessInfo) throws Exception
  {
    InputStream in = null;
    try
    {
      String changeServerRoleUrl = appendSlash(serverUrl) + decode(-19318, 15154);

      Map<String, String> params = new HashMap();
      params.put(decode(-19288, 23747), accessInfo.getToken());
      params.put("", decode(-19316, 3773));
      params.put(decode(-19307, 21713), serverRole.toString());
      if (serverFunction != null)
      {
        params.put(decode(-19312, 17869), serverFunction);
      }

      Map<String, String> headers = new HashMap();
      headers.put(decode(-19303, -5491), accessInfo.getReferer());

      in = HttpClient.post(changeServerRoleUrl, params, headers);
      if (in == null)
      {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(changeServerRoleUrl));
      }
      String response = StreamUtil.readStringFromStream(in);

      JSONObject postObj = new JSONObject(response);
      HttpClient.assertResponseSuccess(postObj, changeServerRoleUrl);

      return postObj;
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException localIOException1)
        {
        }
      }
    }
  }

  /**
   * Posts portal properties to the server's update path; a null properties object sends the
   * request without that field rather than an empty value.
   */
  public JSONObject updatePortalProperties(String serverUrl, AccessInfo accessInfo,
      JSONObject portalPropsToUpdate) throws Exception
  {
    InputStream in = null;
    try
    {
      String securityConfigUpdateUrl = appendSlash(serverUrl) + decode(-19310, 31474);

      Map<String, String> params = new HashMap();
      params.put(decode(-19288, 23747), accessInfo.getToken());
      params.put("", decode(-19316, 3773));
      if (portalPropsToUpdate != null)
      {
        params.put(decode(-19320, -24353), portalPropsToUpdate.toString());
      }

      Map<String, String> headers = new HashMap();
      headers.put(decode(-19303, -5491), accessInfo.getReferer());

      in = HttpClient.post(securityConfigUpdateUrl, params, headers);
      if (in == null)
      {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL
            .getMessage(securityConfigUpdateUrl));
      }
      String response = StreamUtil.readStringFromStream(in);

      JSONObject postObj = new JSONObject(response);
      HttpClient.assertResponseSuccess(postObj, securityConfigUpdateUrl);

      return postObj;
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException localIOException1)
        {
        }
      }
    }
  }

  /**
   * Posts the given security configuration text to the update path; when it is null the field is
   * omitted and only the token is sent.
   */
  public JSONObject updateSecurityConfig(String serverUrl, AccessInfo accessInfo,
      String securityConfigJsonStr) throws Exception
  {
    InputStream in = null;
    try
    {
      String securityConfigUpdateUrl = appendSlash(serverUrl) + decode(-19300, 19319);

      Map<String, String> params = new HashMap();
      params.put(decode(-19288, 23747), accessInfo.getToken());
      params.put("", decode(-19316, 3773));
      if (securityConfigJsonStr != null)
      {
        params.put(decode(-19323, -19258), securityConfigJsonStr);
      }

      Map<String, String> headers = new HashMap();
      headers.put(decode(-19303, -5491), accessInfo.getReferer());

      in = HttpClient.post(securityConfigUpdateUrl, params, headers);
      if (in == null)
      {
        throw new Exception(AdminMessages.FAILED_TO_POST_URL
            .getMessage(securityConfigUpdateUrl));
      }
      String response = StreamUtil.readStringFromStream(in);

      JSONObject postObj = new JSONObject(response);
      HttpClient.assertResponseSuccess(postObj, securityConfigUpdateUrl);

      return postObj;
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException localIOException1)
        {
        }
      }
    }
  }

  /**
   * Adds a trailing slash only when one is missing, so a/b becomes a/b/ while a/b/ stays
   * unchanged, which avoids a doubled slash before the relative path.
   */
  private static String appendSlash(String url)
  {
    return url + (url.endsWith("/") ? "" : "/");
  }

  // Decodes and caches an entry of the encoded string table
  private static String decode(int id, int key)
  {
    // Maps an id onto a table index through XOR with a fixed mask and keeps the low 16 bits; for
    // example -19311 is 0xFFFFB491, and XOR with 0xFFFFB484 leaves 0x15, index 21.
    int index = (id ^ 0xffffb484) & 0xffff;
    if (DECODED_STRINGS[index] == null)
    {
      char[] chars = ENCODED_STRINGS[index].toCharArray();
      // The first encoded character's low byte picks the shift from the 256-entry KEY_SUBSTITUTION
      // table, so the index is always in range.
      int shift = KEY_SUBSTITUTION[chars[0] & 0xff];
      // The low byte of key seeds the even positions and the next byte seeds the odd ones; for key
      // 8759 (0x2237) those are 55 and 34. The shift is subtracted from each and the result
      // wrapped into 0..255, so 55 minus a shift of 60 gives 251.
      int evenKey = (key & 0xff) - shift;
      if (evenKey < 0)
      {
        evenKey += 256;
      }
      int oddKey = ((key & 0xffff) >>> 8) - shift;
      if (oddKey < 0)
      {
        oddKey += 256;
      }
      for (int i = 0; i < chars.length; i++)
      {
        if (i % 2 == 0)
        {
          chars[i] = (char) (chars[i] ^ evenKey);
          // After each character the key is rotated right by three bits within a byte and mixed
          // with the decoded character, so every character depends on all earlier characters of
          // the same parity.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        }
        else
        {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      // Caches the result so each entry is decoded at most once, and interns it so repeated calls
      // return the same String instance.
      DECODED_STRINGS[index] = new String(chars).intern();
    }
    return DECODED_STRINGS[index];
  }
}
