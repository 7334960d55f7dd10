/*
 * Talks to a GIS server's REST and admin endpoints over HTTP: it gets a token, reads JSON status
 * and configuration, lists and checks data items and licenses, and posts configuration updates.
 * Most public methods follow the same path. They join a root URL from appendTrailingSlash with a
 * path from decodeString, and put the caller's token into a parameter map. They build headers with
 * createRequestHeaders plus the AccessInfo referer, call HttpClient.get or post, and read the
 * stream into a JSONObject. That object must pass HttpClient.assertResponseSuccess before being
 * returned or wrapped. The only shared state is static: the string table and cache that the static
 * initializer fills, which decodeString needs before its first call, and a logger. The AccessInfo
 * that generateToken returns is what the other methods take.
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
 * Has no instance fields, so one instance can be shared; every call builds its own parameter and
 * header maps.
 */
public class ServerClient
{
    private static final String hostingLicenseKey;
    /**
     * Public relative paths under a server or admin root. The request methods below build their
     * paths through decodeString and do not read these constants, so editing a constant does not
     * change any request made here.
     */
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
    public static final String UPDATE_ADMIN_SITE_MODE_URL = "admin/mode/update";
    public static final String SYSTEM_PROPERTIES_URL = "admin/system/properties";
    public static final String SYSTEM_PROPERTIES_UPDATE_URL = "admin/system/properties/update";
    public static final String LOG_QUERY_URL = "admin/logs/query";
    public static final String REFRESH_WEBHOOK_CONFIG_URL = "admin/system/webhooks/refresh";
    /**
     * Built in the static block from two table entries. validateLicense returns true as soon as a
     * license type equals either entry. Arrays.asList gives a fixed-size list, so add or remove
     * throws UnsupportedOperationException.
     */
    public static final List<String> HOSTING_SERVER_LICENSES;
    private static final String portalProviderKey;
    private static final String dataStoreProviderKey;
    /**
     * Assigned last in the static block; only queryLogs writes to it, at debug level.
     */
    private static Logger logger;
    /**
     * Encoded entries that the static block fills (71 of them); decodeString reads an entry once
     * and keeps the result in stringCache.
     */
    private static final String[] stringTable;
    /**
     * Parallel to stringTable and null per slot until that entry is first decoded. There is no
     * locking, so two threads may decode the same slot at once; both store an equal interned
     * string.
     */
    private static final String[] stringCache;
    
    /**
     * Passes 60 as the expiration; the server decides the unit.
     */
    public AccessInfo generateToken(final String serverUrl, final String username, final String password) throws Exception {
        return this.generateToken(serverUrl, username, password, 60L);
    }
    
    /**
     * Sends username, password, the default referer and the expiration as form parameters with no
     * extra headers. The token comes from the field the other methods use as their token
     * parameter. If the first path fails with any exception, the request is repeated once under a
     * second path on the same root. A server-reported 401 becomes a BadRequestException. An
     * HttpException passes through as it is; any other exception is wrapped with the server URL
     * and username.
     */
    public AccessInfo generateToken(final String serverUrl, final String username, final String password, final long expiration) throws Exception {
        final Map<String, String> params = new HashMap<String, String>();
        params.put(decodeString(12632, -32526), username);
        params.put(decodeString(12659, 23397), password);
        params.put(decodeString(12633, -2372), DefaultReferer.value);
        params.put(decodeString(12627, -26876), String.valueOf(expiration));
        params.put("", decodeString(12650, -20762));
        try {
            // url is a variable because the fallback reassigns it, so assertResponseSuccess and
            // the wrapped error name the path that actually answered.
            String url = appendTrailingSlash(serverUrl) + decodeString(12624, 6435);
            String response;
            try {
                response = StreamUtil.readStringFromStream(HttpClient.post(url, params, null));
            }
            catch (Exception ex) {
                // Reached for a failed post and also for a failure while reading the first
                // response. An exception from this second attempt reaches the outer handlers.
                url = appendTrailingSlash(serverUrl) + decodeString(12571, 10479);
                response = StreamUtil.readStringFromStream(HttpClient.post(url, params, null));
            }
            final JSONObject json = new JSONObject(response);
            final HttpException e = HttpClient.getHttpException(json);
            // Only code 401 gets the invalid-credentials message; any other error in the JSON
            // falls through to assertResponseSuccess below.
            if (e != null && e.getErrorCode() == 401) {
                final List<String> params2 = new ArrayList<String>();
                params2.add(e.getMessage());
                // The message comes first, then each detail in order, and that array becomes the
                // message arguments of the BadRequestException.
                params2.addAll(e.getDetails());
                throw new BadRequestException(AdminMessages.SERVER_GENERATE_TOKEN_INVALID_CREDENTIALS.message(), e.getCause(), params2.toArray(new String[params2.size()]));
            }
            HttpClient.assertResponseSuccess(json, url);
            // The stored referer is the same DefaultReferer.value sent with the token request.
            // Later methods send accessInfo.getReferer() as a header, so token and referer stay
            // paired.
            return new AccessInfo().setReferer(DefaultReferer.value).setToken(json.getString(decodeString(12573, -26475)));
        }
        catch (HttpException e2) {
            throw e2;
        }
        catch (Exception ex2) {
            throw new Exception(AdminMessages.FAILED_GENERATE_TOKEN_FOR_SERVER.getMessage(serverUrl, username, ex2.getLocalizedMessage()), ex2);
        }
    }
    
    /**
     * Authenticated GET of the server's rest self resource. The token goes in the query parameters
     * and the referer in a header, matching how generateToken paired them.
     */
    public ServerRestSelfJson getServerRestSelf(final String serverUrl, final AccessInfo accessInfo) throws Exception {
        InputStream is = null;
        try {
            final String url = appendTrailingSlash(serverUrl) + decodeString(12665, 20478);
            final Map<String, String> params = new HashMap<String, String>();
            params.put(decodeString(12573, -26475), accessInfo.getToken());
            params.put("", decodeString(12650, -20762));
            final Map<String, String> headers = createRequestHeaders();
            headers.put(decodeString(12633, -2372), accessInfo.getReferer());
            is = HttpClient.get(url, params, headers);
            // A null stream from HttpClient.get is turned into an exception naming the URL, so
            // callers never get an empty wrapper.
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            }
            final String response = StreamUtil.readStringFromStream(is);
            final JSONObject json = new JSONObject(response);
            HttpClient.assertResponseSuccess(json, url);
            // The checked JSON is serialized back to text because the wrapper types take a string.
            return new ServerRestSelfJson(json.toString());
        }
        finally {
            // Close errors are ignored so they cannot replace an exception already thrown from the
            // try block.
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ex) {}
            }
        }
    }
    
    /**
     * Same GET flow as getServerRestSelf, against the security configuration path; the result is
     * wrapped as ServerSecurityConfigJson.
     */
    public ServerSecurityConfigJson getSecurityConfig(final String serverUrl, final AccessInfo accessInfo) throws Exception {
        InputStream is = null;
        try {
            final String url = appendTrailingSlash(serverUrl) + decodeString(12568, -15054);
            final Map<String, String> params = new HashMap<String, String>();
            params.put(decodeString(12573, -26475), accessInfo.getToken());
            params.put("", decodeString(12650, -20762));
            final Map<String, String> headers = createRequestHeaders();
            headers.put(decodeString(12633, -2372), accessInfo.getReferer());
            is = HttpClient.get(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            }
            final String response = StreamUtil.readStringFromStream(is);
            final JSONObject json = new JSONObject(response);
            HttpClient.assertResponseSuccess(json, url);
            return new ServerSecurityConfigJson(json.toString());
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ex) {}
            }
        }
    }
    
    /**
     * Same GET flow, against the system properties path; the result is wrapped as
     * ServerSystemPropertiesJson.
     */
    public ServerSystemPropertiesJson getSystemProperties(final String serverUrl, final AccessInfo accessInfo) throws Exception {
        InputStream is = null;
        try {
            final String url = appendTrailingSlash(serverUrl) + decodeString(12619, 7028);
            final Map<String, String> params = new HashMap<String, String>();
            params.put(decodeString(12573, -26475), accessInfo.getToken());
            params.put("", decodeString(12650, -20762));
            final Map<String, String> headers = createRequestHeaders();
            headers.put(decodeString(12633, -2372), accessInfo.getReferer());
            is = HttpClient.get(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            }
            final String response = StreamUtil.readStringFromStream(is);
            final JSONObject json = new JSONObject(response);
            HttpClient.assertResponseSuccess(json, url);
            return new ServerSystemPropertiesJson(json.toString());
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ex) {}
            }
        }
    }
    
    /**
     * The one GET here that sends no token. It sends DefaultReferer.value as the referer, so it
     * can run before generateToken has produced an AccessInfo.
     */
    public ServerRestInfoJson getServerRestInfo(final String serviceUrl) throws Exception {
        InputStream is = null;
        try {
            final String url = appendTrailingSlash(serviceUrl) + decodeString(12671, 20130);
            final Map<String, String> params = new HashMap<String, String>();
            params.put("", decodeString(12650, -20762));
            final Map<String, String> headers = createRequestHeaders();
            headers.put(decodeString(12633, -2372), DefaultReferer.value);
            is = HttpClient.get(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            }
            final String response = StreamUtil.readStringFromStream(is);
            final JSONObject json = new JSONObject(response);
            HttpClient.assertResponseSuccess(json, url);
            return new ServerRestInfoJson(json.toString());
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ex) {}
            }
        }
    }
    
    /**
     * Expects the admin root URL rather than the server root; otherwise the same authenticated GET
     * flow.
     */
    public ServerAdminInfoJson getServerAdminInfo(final String adminUrl, final AccessInfo accessInfo) throws Exception {
        InputStream is = null;
        try {
            final String url = appendTrailingSlash(adminUrl) + decodeString(12622, -19527);
            final Map<String, String> params = new HashMap<String, String>();
            params.put(decodeString(12573, -26475), accessInfo.getToken());
            params.put("", decodeString(12650, -20762));
            final Map<String, String> headers = createRequestHeaders();
            headers.put(decodeString(12633, -2372), accessInfo.getReferer());
            is = HttpClient.get(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            }
            final String response = StreamUtil.readStringFromStream(is);
            final JSONObject json = new JSONObject(response);
            HttpClient.assertResponseSuccess(json, url);
            return new ServerAdminInfoJson(json.toString());
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ex) {}
            }
        }
    }
    
    /**
     * Adds one fixed filter pair and delegates. Because getDataItems swallows failures, a failed
     * request gives an empty list here, not an exception.
     */
    public List<ServerDataItemJson> getManagedDataItems(final String adminUrl, final AccessInfo accessInfo) throws Exception {
        final Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put(decodeString(12638, -21843), decodeString(12670, -32563));
        return this.getDataItems(adminUrl, accessInfo, queryParams);
    }
    
    /**
     * Filters by the folder item type, using the enum's toString as the value.
     */
    public List<ServerDataItemJson> getFolderTypeDataItems(final String adminUrl, final AccessInfo accessInfo) throws Exception {
        final Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put(decodeString(12640, 3072), ServerDataItemJson.ItemType.folder.toString());
        return this.getDataItems(adminUrl, accessInfo, queryParams);
    }
    
    /**
     * Filters by the cloud store item type.
     */
    public List<ServerDataItemJson> getCloudStoreTypeDataItems(final String adminUrl, final AccessInfo accessInfo) throws Exception {
        final Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put(decodeString(12640, 3072), ServerDataItemJson.ItemType.cloudStore.toString());
        return this.getDataItems(adminUrl, accessInfo, queryParams);
    }
    
    /**
     * Filters by the raster store item type.
     */
    public List<ServerDataItemJson> getRasterStoreTypeDataItems(final String adminUrl, final AccessInfo accessInfo) throws Exception {
        final Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put(decodeString(12609, 21397), ServerDataItemJson.ItemType.rasterStore.toString());
        return this.getDataItems(adminUrl, accessInfo, queryParams);
    }
    
    /**
     * Unlike the other readers this method never throws. Any failure (request, response check,
     * JSON parsing or wrapping) ends in the empty catch. It returns whatever items were added
     * before that point. Example: if the third array element fails to parse, a list with the first
     * two is returned.
     */
    public List<ServerDataItemJson> getDataItems(final String adminUrl, final AccessInfo accessInfo, final Map<String, String> filter) {
        InputStream is = null;
        final List<ServerDataItemJson> items = new ArrayList<ServerDataItemJson>();
        try {
            final String url = appendTrailingSlash(adminUrl) + decodeString(12649, -4810);
            final Map<String, String> params = new HashMap<String, String>();
            params.put(decodeString(12664, 9447), accessInfo.getToken());
            // A null filter sends only the token and the fixed parameter. Filter entries are added
            // after the token, so a filter key equal to the token key would replace it.
            if (filter != null) {
                params.putAll(filter);
            }
            params.put("", decodeString(12611, -12851));
            final Map<String, String> headers = createRequestHeaders();
            headers.put(decodeString(12643, -627), accessInfo.getReferer());
            is = HttpClient.get(url, params, headers);
            // A null stream is not an error here; the empty list is returned.
            if (is != null) {
                final String response = StreamUtil.readStringFromStream(is);
                final JSONObject json = new JSONObject(response);
                HttpClient.assertResponseSuccess(json, url);
                final JSONArray itemsJSONArray = json.getJSONArray(decodeString(12623, -13971));
                for (int i = 0; i < itemsJSONArray.length(); ++i) {
                    // Each element is serialized back to text and wrapped on its own, so items
                    // keep the order of the server's array.
                    final JSONObject itemJson = json.getJSONArray(decodeString(12572, 2409)).getJSONObject(i);
                    items.add(new ServerDataItemJson(itemJson.toString()));
                }
            }
        }
        catch (Exception ex) {}
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ex2) {}
            }
        }
        // Never null; it is empty when the request failed or returned no items.
        return items;
    }
    
    /**
     * Scans the managed items in server order and returns the first whose type equals the egdb
     * enum string. It returns null when none match, and also when the fetch failed.
     */
    public ServerDataItemJson getEgdbManagedDataItem(final String adminUrl, final AccessInfo accessInfo) throws Exception {
        final List<ServerDataItemJson> dataItems = this.getManagedDataItems(adminUrl, accessInfo);
        for (final ServerDataItemJson dataItem : dataItems) {
            if (dataItem.getType().equals(ServerDataItemJson.ItemType.egdb.toString())) {
                return dataItem;
            }
        }
        return null;
    }
    
    /**
     * Like getEgdbManagedDataItem, but the provider must also equal a fixed table entry. The first
     * item meeting both tests is returned, else null.
     */
    public ServerDataItemJson getArcGISDataStoreManagedDataItem(final String adminUrl, final AccessInfo accessInfo) throws Exception {
        final List<ServerDataItemJson> dataItems = this.getManagedDataItems(adminUrl, accessInfo);
        for (final ServerDataItemJson dataItem : dataItems) {
            if (dataItem.getType().equals(ServerDataItemJson.ItemType.egdb.toString()) && dataItem.getProvider().equals(decodeString(12667, 24445))) {
                return dataItem;
            }
        }
        return null;
    }
    
    /**
     * Needs a nosql type, a matching provider and an info feature equal to spatioTemporal. An item
     * that matches type and provider but has another feature is skipped, and the scan continues.
     */
    public ServerDataItemJson getSpatiotemporalBigDataStoreManagedDataItem(final String adminUrl, final AccessInfo accessInfo) throws Exception {
        final List<ServerDataItemJson> dataItems = this.getManagedDataItems(adminUrl, accessInfo);
        for (final ServerDataItemJson dataItem : dataItems) {
            if (dataItem.getType().equals(ServerDataItemJson.ItemType.nosql.toString()) && dataItem.getProvider().equals(decodeString(12657, -7658))) {
                if (dataItem.getInfo().getDsFeature().equals(ServerDataItemJson.DataItemStoreTypes.spatioTemporal.toString())) {
                    return dataItem;
                }
                continue;
            }
        }
        return null;
    }
    
    /**
     * Delegates to getJsonFromUrl, so a null stream or error response throws, as in the other
     * readers.
     */
    public ServerSiteModeJson getSiteMode(final String adminUrl, final AccessInfo accessInfo) throws Exception {
        final String url = appendTrailingSlash(adminUrl) + decodeString(12645, 29178);
        final JSONObject json = this.getJsonFromUrl(url, accessInfo);
        return new ServerSiteModeJson(json.toString());
    }
    
    /**
     * Same flow against the publishing tools status path; the JSON is wrapped as ServiceStatus.
     */
    public ServiceStatus getPublishingToolStatus(final String adminUrl, final AccessInfo accessInfo) throws Exception {
        final String url = appendTrailingSlash(adminUrl) + decodeString(12663, -12451);
        final JSONObject json = this.getJsonFromUrl(url, accessInfo);
        return new ServiceStatus(json.toString());
    }
    
    /**
     * Shared authenticated GET for callers that have already built the full URL. It returns the
     * checked JSONObject itself instead of a wrapper.
     */
    private JSONObject getJsonFromUrl(final String url, final AccessInfo accessInfo) throws Exception {
        InputStream is = null;
        try {
            final Map<String, String> params = new HashMap<String, String>();
            params.put(decodeString(12573, -26475), accessInfo.getToken());
            params.put("", decodeString(12650, -20762));
            final Map<String, String> headers = createRequestHeaders();
            headers.put(decodeString(12633, -2372), accessInfo.getReferer());
            is = HttpClient.get(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            }
            final String response = StreamUtil.readStringFromStream(is);
            final JSONObject json = new JSONObject(response);
            HttpClient.assertResponseSuccess(json, url);
            return json;
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ex) {}
            }
        }
    }
    
    /**
     * The caller's map is modified: the token and the fixed parameter are written into it. A
     * reused map therefore carries them into the next call, and a null map is replaced by a new
     * one.
     */
    public JSONObject queryLogs(final String serverUrl, final AccessInfo accessInfo, Map<String, String> params) throws Exception {
        InputStream is = null;
        try {
            final String url = appendTrailingSlash(serverUrl) + decodeString(12570, 21848);
            if (params == null) {
                params = new HashMap<String, String>();
            }
            params.put(decodeString(12573, -26475), accessInfo.getToken());
            params.put("", decodeString(12650, -20762));
            final Map<String, String> headers = createRequestHeaders();
            headers.put(decodeString(12633, -2372), accessInfo.getReferer());
            is = HttpClient.get(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            }
            // Logs the URL before the body is read, so the URL appears in the debug log even if
            // reading or parsing fails.
            ServerClient.logger.debug(decodeString(12669, -26776) + url);
            final String str = StreamUtil.readStringFromStream(is);
            final JSONObject json = new JSONObject(str);
            // Logs the whole parsed response at debug level before it is checked for errors.
            ServerClient.logger.debug(decodeString(12620, 30010) + json);
            HttpClient.assertResponseSuccess(json, url);
            return json;
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ex) {}
            }
        }
    }
    
    /**
     * Posts the item's JSON text for validation. It returns true only when the response has a
     * particular field whose value equals a fixed table entry. A missing field or any other value
     * gives false, while transport failures and error responses throw.
     */
    public boolean validateDataItem(final String adminUrl, final AccessInfo accessInfo, final ServerDataItemJson item) throws Exception {
        InputStream is = null;
        // Starts as true so every path that does not match the success test reports false.
        boolean ciHasErrors = true;
        try {
            final String url = appendTrailingSlash(adminUrl) + decodeString(12612, 11230);
            final Map<String, String> params = new HashMap<String, String>();
            params.put(decodeString(12573, -26475), accessInfo.getToken());
            params.put(decodeString(12613, -20096), item.toString());
            params.put("", decodeString(12650, -20762));
            final Map<String, String> headers = createRequestHeaders();
            headers.put(decodeString(12633, -2372), accessInfo.getReferer());
            is = HttpClient.post(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }
            final String response = StreamUtil.readStringFromStream(is);
            final JSONObject json = new JSONObject(response);
            HttpClient.assertResponseSuccess(json, url);
            if (json.has(decodeString(12658, -26560)) && json.get(decodeString(12656, -30530)).equals(decodeString(12651, 19787))) {
                ciHasErrors = false;
            }
            return !ciHasErrors;
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ex) {}
            }
        }
    }
    
    /**
     * Posts to the licenses path. It returns false when the response lacks the licenses field or
     * lists no license type found in HOSTING_SERVER_LICENSES. Example: for entries [{type A},
     * {type B}] where only B is listed, the first entry is passed over and the second returns
     * true.
     */
    public boolean validateLicense(final String adminUrl, final AccessInfo accessInfo) throws Exception {
        InputStream is = null;
        boolean valid = true;
        try {
            final String url = appendTrailingSlash(adminUrl) + decodeString(12629, -4980);
            final Map<String, String> params = new HashMap<String, String>();
            params.put(decodeString(12573, -26475), accessInfo.getToken());
            params.put("", decodeString(12650, -20762));
            final Map<String, String> headers = createRequestHeaders();
            headers.put(decodeString(12633, -2372), accessInfo.getReferer());
            is = HttpClient.post(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }
            final String response = StreamUtil.readStringFromStream(is);
            final JSONObject json = new JSONObject(response);
            HttpClient.assertResponseSuccess(json, url);
            if (!json.has(decodeString(12668, -847))) {
                valid = false;
            }
            else {
                final JSONArray licenses = json.getJSONArray(decodeString(12634, -20660));
                if (licenses != null && licenses.length() > 0) {
                    for (int i = 0; i < licenses.length(); ++i) {
                        // optJSONObject skips elements that are not objects, and entries without a
                        // type field are skipped too.
                        final JSONObject licensesInfo = licenses.optJSONObject(i);
                        if (licensesInfo != null && licensesInfo.has(decodeString(12660, 21908))) {
                            final String type = licensesInfo.getString(decodeString(12637, -19608));
                            if (ServerClient.HOSTING_SERVER_LICENSES.contains(type)) {
                                return true;
                            }
                        }
                    }
                }
                // Reached after the loop finds no match, including for an empty array.
                valid = false;
            }
            return valid;
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ex) {}
            }
        }
    }
    
    /**
     * POSTs the token to a URL the caller has already built and returns the checked response; no
     * path is appended.
     */
    public JSONObject urlPostToServer(final String url, final AccessInfo accessInfo) throws Exception {
        InputStream is = null;
        try {
            final Map<String, String> params = new HashMap<String, String>();
            params.put(decodeString(12573, -26475), accessInfo.getToken());
            params.put("", decodeString(12650, -20762));
            final Map<String, String> headers = createRequestHeaders();
            headers.put(decodeString(12633, -2372), accessInfo.getReferer());
            is = HttpClient.post(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }
            final String response = StreamUtil.readStringFromStream(is);
            final JSONObject json = new JSONObject(response);
            HttpClient.assertResponseSuccess(json, url);
            return json;
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ex) {}
            }
        }
    }
    
    /**
     * Sends the role as ServerRole.toString(); the server function parameter is sent only when it
     * is non-null.
     */
    public JSONObject changeServerRole(final ServerRole serverRole, final String serverFunction, final String serverUrl, final AccessInfo accessInfo) throws Exception {
        InputStream is = null;
        try {
            final String url = appendTrailingSlash(serverUrl) + decodeString(12642, -29815);
            final Map<String, String> params = new HashMap<String, String>();
            params.put(decodeString(12573, -26475), accessInfo.getToken());
            params.put("", decodeString(12650, -20762));
            params.put(decodeString(12630, 2154), serverRole.toString());
            if (serverFunction != null) {
                params.put(decodeString(12608, 18949), serverFunction);
            }
            final Map<String, String> headers = createRequestHeaders();
            headers.put(decodeString(12633, -2372), accessInfo.getReferer());
            is = HttpClient.post(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }
            final String response = StreamUtil.readStringFromStream(is);
            final JSONObject json = new JSONObject(response);
            HttpClient.assertResponseSuccess(json, url);
            return json;
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ex) {}
            }
        }
    }
    
    /**
     * The properties object is sent as its JSON text. When it is null the parameter is left out,
     * but the request is still posted.
     */
    public JSONObject updatePortalProperties(final String serverUrl, final AccessInfo accessInfo, final JSONObject portalPropsToUpdate) throws Exception {
        InputStream is = null;
        try {
            final String url = appendTrailingSlash(serverUrl) + decodeString(12653, -1427);
            final Map<String, String> params = new HashMap<String, String>();
            params.put(decodeString(12573, -26475), accessInfo.getToken());
            params.put("", decodeString(12650, -20762));
            if (portalPropsToUpdate != null) {
                params.put(decodeString(12628, -20621), portalPropsToUpdate.toString());
            }
            final Map<String, String> headers = createRequestHeaders();
            headers.put(decodeString(12633, -2372), accessInfo.getReferer());
            is = HttpClient.post(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }
            final String response = StreamUtil.readStringFromStream(is);
            final JSONObject json = new JSONObject(response);
            HttpClient.assertResponseSuccess(json, url);
            return json;
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ex) {}
            }
        }
    }
    
    /**
     * Takes the security configuration as a ready JSON string and sends it unchanged; a null
     * string leaves the parameter out.
     */
    public JSONObject updateSecurityConfig(final String serverUrl, final AccessInfo accessInfo, final String securityConfigJsonStr) throws Exception {
        InputStream is = null;
        try {
            final String url = appendTrailingSlash(serverUrl) + decodeString(12616, -21750);
            final Map<String, String> params = new HashMap<String, String>();
            params.put(decodeString(12573, -26475), accessInfo.getToken());
            params.put("", decodeString(12650, -20762));
            if (securityConfigJsonStr != null) {
                params.put(decodeString(12646, 19008), securityConfigJsonStr);
            }
            final Map<String, String> headers = createRequestHeaders();
            headers.put(decodeString(12633, -2372), accessInfo.getReferer());
            is = HttpClient.post(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }
            final String response = StreamUtil.readStringFromStream(is);
            final JSONObject json = new JSONObject(response);
            HttpClient.assertResponseSuccess(json, url);
            return json;
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ex) {}
            }
        }
    }
    
    /**
     * Authenticates with the federated server's token and sends that server's referer header. With
     * hosting-server access info, that token is added with a fixed flag; without it, a different
     * fixed parameter is sent instead. deleteConfigs is sent as "true" or "false".
     */
    public JSONObject refreshWebhookConfigOnFederatedServer(final String serverUrl, final AccessInfo federatedServerAccessInfo, final AccessInfo hostingServerAccessInfo, final boolean deleteConfigs) throws Exception {
        InputStream is = null;
        try {
            final String url = appendTrailingSlash(serverUrl) + decodeString(12574, -20972);
            final Map<String, String> params = new HashMap<String, String>();
            params.put(decodeString(12573, -26475), federatedServerAccessInfo.getToken());
            if (hostingServerAccessInfo != null) {
                params.put(decodeString(12636, -8696), hostingServerAccessInfo.getToken());
                params.put(decodeString(12635, -13655), decodeString(12647, 3532));
            }
            else {
                params.put(decodeString(12575, -13110), decodeString(12625, 26211));
            }
            params.put(decodeString(12621, -10645), Boolean.toString(deleteConfigs));
            params.put("", decodeString(12650, -20762));
            final Map<String, String> headers = createRequestHeaders();
            headers.put(decodeString(12633, -2372), federatedServerAccessInfo.getReferer());
            is = HttpClient.post(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }
            final String response = StreamUtil.readStringFromStream(is);
            final JSONObject json = new JSONObject(response);
            HttpClient.assertResponseSuccess(json, url);
            return json;
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ex) {}
            }
        }
    }
    
    /**
     * enableSiteReadOnly picks which of two fixed key/value pairs is sent. A fixed pair, the
     * feature-services flag as "true" or "false" and another fixed pair are added in both cases.
     */
    public JSONObject updateSiteMode(final String adminUrl, final AccessInfo accessInfo, final boolean enableSiteReadOnly, final boolean isFeatureServicesEditable) throws Exception {
        InputStream is = null;
        try {
            final String url = appendTrailingSlash(adminUrl) + decodeString(12631, -14560);
            final Map<String, String> params = new HashMap<String, String>();
            params.put(decodeString(12573, -26475), accessInfo.getToken());
            params.put("", decodeString(12650, -20762));
            if (enableSiteReadOnly) {
                params.put(decodeString(12610, 30460), decodeString(12644, -22293));
            }
            else {
                params.put(decodeString(12615, -19596), decodeString(12648, -11500));
            }
            params.put(decodeString(12662, -3577), decodeString(12670, -32563));
            params.put(decodeString(12618, 21182), Boolean.toString(isFeatureServicesEditable));
            params.put(decodeString(12639, -10092), decodeString(12617, -29598));
            final Map<String, String> headers = createRequestHeaders();
            headers.put(decodeString(12633, -2372), accessInfo.getReferer());
            is = HttpClient.post(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }
            final String response = StreamUtil.readStringFromStream(is);
            final JSONObject json = new JSONObject(response);
            HttpClient.assertResponseSuccess(json, url);
            return json;
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ex) {}
            }
        }
    }
    
    /**
     * Same POST flow as updatePortalProperties, against the system properties update path; a null
     * properties object leaves that parameter out.
     */
    public JSONObject updateSystemProperties(final String serverUrl, final AccessInfo accessInfo, final JSONObject systemPropsToUpdate) throws Exception {
        InputStream is = null;
        try {
            final String url = appendTrailingSlash(serverUrl) + decodeString(12654, 31850);
            final Map<String, String> params = new HashMap<String, String>();
            params.put(decodeString(12573, -26475), accessInfo.getToken());
            params.put("", decodeString(12650, -20762));
            if (systemPropsToUpdate != null) {
                params.put(decodeString(12652, -10769), systemPropsToUpdate.toString());
            }
            final Map<String, String> headers = createRequestHeaders();
            headers.put(decodeString(12633, -2372), accessInfo.getReferer());
            is = HttpClient.post(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }
            final String response = StreamUtil.readStringFromStream(is);
            final JSONObject json = new JSONObject(response);
            HttpClient.assertResponseSuccess(json, url);
            return json;
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ex) {}
            }
        }
    }
    
    /**
     * Returns a new mutable map on every call, so callers can add the referer without affecting
     * other requests. The logger's request id is added only when it is non-null and non-empty, so
     * one id is attached to each outgoing request of that logging context.
     */
    private Map<String, String> createRequestHeaders() {
        final Map<String, String> headers = new HashMap<String, String>();
        final String requestId = Logger.getRequestID();
        if (requestId != null && !requestId.isEmpty()) {
            headers.put(decodeString(12626, -2656), requestId);
        }
        return headers;
    }
    
    /**
     * Adds "/" only when missing, so "a/b" becomes "a/b/" and "a/b/" is unchanged; the paths
     * appended later start without a slash. A null url throws NullPointerException.
     */
    private static String appendTrailingSlash(final String url) {
        final String separator = url.endsWith("/") ? "" : "/";
        return url + separator;
    }
    
    // Decodes an entry of the string table on first use and caches it.
    private static String decodeString(final int id, final int seed) {
        // XOR with 0x315e maps each id into the table. For example, 12573 gives index 67 and 12650
        // gives 52. The result must fall in 0..70, or the array access throws
        // ArrayIndexOutOfBoundsException.
        final int index = (id ^ 0x315e) & 0xffff;
        if (stringCache[index] == null) {
            final char[] chars = stringTable[index].toCharArray();
            int offset;
            // The low byte of the entry's first encoded character picks the offset. Cases cover 0
            // to 254 and the default covers only 255, so each byte value has exactly one offset.
            switch (chars[0] & 0xff) {
                case 0: offset = 131; break;
                case 1: offset = 212; break;
                case 2: offset = 118; break;
                case 3: offset = 208; break;
                case 4: offset = 93; break;
                case 5: offset = 94; break;
                case 6: offset = 80; break;
                case 7: offset = 60; break;
                case 8: offset = 19; break;
                case 9: offset = 42; break;
                case 10: offset = 107; break;
                case 11: offset = 235; break;
                case 12: offset = 6; break;
                case 13: offset = 172; break;
                case 14: offset = 183; break;
                case 15: offset = 18; break;
                case 16: offset = 169; break;
                case 17: offset = 34; break;
                case 18: offset = 136; break;
                case 19: offset = 48; break;
                case 20: offset = 144; break;
                case 21: offset = 89; break;
                case 22: offset = 115; break;
                case 23: offset = 202; break;
                case 24: offset = 81; break;
                case 25: offset = 227; break;
                case 26: offset = 103; break;
                case 27: offset = 14; break;
                case 28: offset = 187; break;
                case 29: offset = 182; break;
                case 30: offset = 211; break;
                case 31: offset = 47; break;
                case 32: offset = 5; break;
                case 33: offset = 65; break;
                case 34: offset = 130; break;
                case 35: offset = 77; break;
                case 36: offset = 33; break;
                case 37: offset = 87; break;
                case 38: offset = 76; break;
                case 39: offset = 226; break;
                case 40: offset = 57; break;
                case 41: offset = 110; break;
                case 42: offset = 139; break;
                case 43: offset = 148; break;
                case 44: offset = 112; break;
                case 45: offset = 43; break;
                case 46: offset = 116; break;
                case 47: offset = 16; break;
                case 48: offset = 54; break;
                case 49: offset = 165; break;
                case 50: offset = 152; break;
                case 51: offset = 210; break;
                case 52: offset = 186; break;
                case 53: offset = 24; break;
                case 54: offset = 162; break;
                case 55: offset = 51; break;
                case 56: offset = 138; break;
                case 57: offset = 156; break;
                case 58: offset = 44; break;
                case 59: offset = 149; break;
                case 60: offset = 248; break;
                case 61: offset = 192; break;
                case 62: offset = 35; break;
                case 63: offset = 91; break;
                case 64: offset = 70; break;
                case 65: offset = 108; break;
                case 66: offset = 21; break;
                case 67: offset = 120; break;
                case 68: offset = 56; break;
                case 69: offset = 74; break;
                case 70: offset = 37; break;
                case 71: offset = 72; break;
                case 72: offset = 111; break;
                case 73: offset = 132; break;
                case 74: offset = 53; break;
                case 75: offset = 134; break;
                case 76: offset = 113; break;
                case 77: offset = 241; break;
                case 78: offset = 146; break;
                case 79: offset = 7; break;
                case 80: offset = 207; break;
                case 81: offset = 106; break;
                case 82: offset = 158; break;
                case 83: offset = 17; break;
                case 84: offset = 175; break;
                case 85: offset = 45; break;
                case 86: offset = 236; break;
                case 87: offset = 102; break;
                case 88: offset = 206; break;
                case 89: offset = 59; break;
                case 90: offset = 245; break;
                case 91: offset = 218; break;
                case 92: offset = 242; break;
                case 93: offset = 64; break;
                case 94: offset = 231; break;
                case 95: offset = 252; break;
                case 96: offset = 239; break;
                case 97: offset = 217; break;
                case 98: offset = 3; break;
                case 99: offset = 100; break;
                case 100: offset = 215; break;
                case 101: offset = 25; break;
                case 102: offset = 167; break;
                case 103: offset = 28; break;
                case 104: offset = 254; break;
                case 105: offset = 114; break;
                case 106: offset = 164; break;
                case 107: offset = 40; break;
                case 108: offset = 36; break;
                case 109: offset = 200; break;
                case 110: offset = 23; break;
                case 111: offset = 125; break;
                case 112: offset = 160; break;
                case 113: offset = 85; break;
                case 114: offset = 78; break;
                case 115: offset = 249; break;
                case 116: offset = 98; break;
                case 117: offset = 201; break;
                case 118: offset = 159; break;
                case 119: offset = 178; break;
                case 120: offset = 61; break;
                case 121: offset = 58; break;
                case 122: offset = 66; break;
                case 123: offset = 170; break;
                case 124: offset = 219; break;
                case 125: offset = 38; break;
                case 126: offset = 150; break;
                case 127: offset = 62; break;
                case 128: offset = 203; break;
                case 129: offset = 193; break;
                case 130: offset = 39; break;
                case 131: offset = 32; break;
                case 132: offset = 8; break;
                case 133: offset = 173; break;
                case 134: offset = 237; break;
                case 135: offset = 222; break;
                case 136: offset = 228; break;
                case 137: offset = 92; break;
                case 138: offset = 30; break;
                case 139: offset = 90; break;
                case 140: offset = 184; break;
                case 141: offset = 205; break;
                case 142: offset = 124; break;
                case 143: offset = 194; break;
                case 144: offset = 155; break;
                case 145: offset = 109; break;
                case 146: offset = 9; break;
                case 147: offset = 163; break;
                case 148: offset = 26; break;
                case 149: offset = 99; break;
                case 150: offset = 122; break;
                case 151: offset = 27; break;
                case 152: offset = 133; break;
                case 153: offset = 137; break;
                case 154: offset = 86; break;
                case 155: offset = 96; break;
                case 156: offset = 232; break;
                case 157: offset = 41; break;
                case 158: offset = 15; break;
                case 159: offset = 225; break;
                case 160: offset = 151; break;
                case 161: offset = 84; break;
                case 162: offset = 223; break;
                case 163: offset = 105; break;
                case 164: offset = 177; break;
                case 165: offset = 13; break;
                case 166: offset = 104; break;
                case 167: offset = 4; break;
                case 168: offset = 238; break;
                case 169: offset = 247; break;
                case 170: offset = 243; break;
                case 171: offset = 117; break;
                case 172: offset = 179; break;
                case 173: offset = 140; break;
                case 174: offset = 161; break;
                case 175: offset = 157; break;
                case 176: offset = 250; break;
                case 177: offset = 166; break;
                case 178: offset = 82; break;
                case 179: offset = 251; break;
                case 180: offset = 246; break;
                case 181: offset = 52; break;
                case 182: offset = 2; break;
                case 183: offset = 1; break;
                case 184: offset = 71; break;
                case 185: offset = 128; break;
                case 186: offset = 69; break;
                case 187: offset = 234; break;
                case 188: offset = 142; break;
                case 189: offset = 221; break;
                case 190: offset = 195; break;
                case 191: offset = 79; break;
                case 192: offset = 0; break;
                case 193: offset = 197; break;
                case 194: offset = 29; break;
                case 195: offset = 127; break;
                case 196: offset = 145; break;
                case 197: offset = 198; break;
                case 198: offset = 95; break;
                case 199: offset = 174; break;
                case 200: offset = 12; break;
                case 201: offset = 135; break;
                case 202: offset = 67; break;
                case 203: offset = 190; break;
                case 204: offset = 199; break;
                case 205: offset = 46; break;
                case 206: offset = 11; break;
                case 207: offset = 49; break;
                case 208: offset = 168; break;
                case 209: offset = 255; break;
                case 210: offset = 123; break;
                case 211: offset = 129; break;
                case 212: offset = 154; break;
                case 213: offset = 196; break;
                case 214: offset = 230; break;
                case 215: offset = 73; break;
                case 216: offset = 83; break;
                case 217: offset = 63; break;
                case 218: offset = 181; break;
                case 219: offset = 240; break;
                case 220: offset = 214; break;
                case 221: offset = 141; break;
                case 222: offset = 88; break;
                case 223: offset = 229; break;
                case 224: offset = 220; break;
                case 225: offset = 176; break;
                case 226: offset = 153; break;
                case 227: offset = 126; break;
                case 228: offset = 101; break;
                case 229: offset = 68; break;
                case 230: offset = 189; break;
                case 231: offset = 244; break;
                case 232: offset = 171; break;
                case 233: offset = 204; break;
                case 234: offset = 180; break;
                case 235: offset = 50; break;
                case 236: offset = 224; break;
                case 237: offset = 20; break;
                case 238: offset = 121; break;
                case 239: offset = 191; break;
                case 240: offset = 10; break;
                case 241: offset = 185; break;
                case 242: offset = 119; break;
                case 243: offset = 147; break;
                case 244: offset = 216; break;
                case 245: offset = 209; break;
                case 246: offset = 75; break;
                case 247: offset = 253; break;
                case 248: offset = 97; break;
                case 249: offset = 213; break;
                case 250: offset = 233; break;
                case 251: offset = 22; break;
                case 252: offset = 188; break;
                case 253: offset = 143; break;
                case 254: offset = 31; break;
                default: offset = 55; break;
            }
            // The seed's low byte minus the offset, wrapped into 0..255. For example, a low byte
            // of 16 with offset 93 gives -77, which becomes 179.
            int evenKey = (seed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Masking with 0xffff before the shift takes bits 8 to 15 even for negative seeds. For
            // example, -26475 & 0xffff is 39061, whose high byte is 152 and low byte 149.
            int oddKey = ((seed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // even and odd positions each use their own rolling key, fed by the decoded character
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // Rotates the 8-bit key right by 3, then XORs it with the character just
                    // decoded. For example, 179 (10110011) rotates to 118 (01110110). Each
                    // character's key therefore depends on all earlier characters of the same
                    // parity, so decoding must run front to back over the whole entry.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                }
                else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interning makes repeated decodes of the same entry return the same String instance,
            // and the cache means each slot is decoded only once.
            stringCache[index] = new String(chars).intern();
        }
        return stringCache[index];
    }
    
    static {
        // The string table is packed in two parts of length-prefixed chunks, each part with its own key.
        final String[] table = new String[71];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 7;
        // Starts at -1 because the loop increments before slicing. After each chunk, the character
        // at position holds the next chunk's length, and the next increment steps past it.
        // Example: a first chunk of 7 uses indices 0 to 6, index 7 holds the next length, and the
        // next chunk starts at 8.
        int position = -1;
        int partKey = 41;
        boolean lastPart = false;
        while (true) {
            position++;
            final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0: mask = 124; break;
                    case 1: mask = 33; break;
                    case 2: mask = 8; break;
                    case 3: mask = 127; break;
                    case 4: mask = 122; break;
                    case 5: mask = 111; break;
                    default: mask = 41; break;
                }
                // Each character is XORed with the part key combined with a mask that repeats
                // every 7 characters. In the first part, index 0 uses 41 ^ 124 = 85.
                chars[i] = (char) (chars[i] ^ (partKey ^ mask));
                i++;
            } while (i < chars.length);
            table[count++] = new String(chars).intern();
            position += chunkLength;
            // While characters remain, the next chunk's length is read and the loop goes on. When
            // a part is used up, the loop either ends after the second part or switches to the
            // second part's text, first chunk length of 19 and key of 9.
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 19;
            position = -1;
            partKey = 9;
            lastPart = true;
        }
        // Both arrays must be assigned before the decodeString calls below, because decodeString
        // reads them; moving those calls above these lines would fail on uninitialized arrays.
        stringTable = table;
        stringCache = new String[71];
        hostingLicenseKey = decodeString(12655, 17780);
        portalProviderKey = decodeString(12641, 9256);
        dataStoreProviderKey = decodeString(12661, -18986);
        HOSTING_SERVER_LICENSES = Arrays.asList(decodeString(12666, 7113), decodeString(12614, -23140));
        // Assigned after the string fields so that any failure in the logger factory happens only
        // once the table and its decoded keys are in place.
        ServerClient.logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
    }
}
