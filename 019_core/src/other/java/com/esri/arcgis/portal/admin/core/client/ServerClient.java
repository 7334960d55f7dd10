/*
 * Talks to an ArcGIS Server's REST and admin endpoints over HTTP: it gets a token from
 * credentials, then reads or updates server info, security and system configuration, data items,
 * licenses, logs, site mode, role and webhook settings. Each request method appends a relative
 * path to a base URL normalised by ensureTrailingSlash and puts the token from an AccessInfo into
 * a parameter map. It builds headers from buildRequestIdHeaders plus the referer, calls
 * HttpClient.get or post, parses the body as a JSONObject and hands it to
 * HttpClient.assertResponseSuccess before returning it or wrapping it in a typed JSON class. Every
 * parameter name, path and fixed value comes from decodeString, which lazily decodes entries of a
 * static table that the class initializer fills, so the table must exist before any method runs.
 * Callers obtain an AccessInfo from generateToken and pass it to the other methods, and several
 * loops stop early depending on SharingAPIClient flags.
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
 * Holds no instance fields; all state is static and is set up by the class initializer, with
 * decodedStrings filled in lazily afterwards by decodeString.
 */
public class ServerClient {
    /**
     * Relative endpoint paths with no leading slash, so each can follow a base URL that
     * ensureTrailingSlash has already ended with a slash.
     */
    public static final String GENERATE_TOKEN_URL = "tokens/getToken"; //NON-NLS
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
     * Two product names decoded at class load into a fixed-size list; validateLicense returns true
     * when a licensed hosting-server entry names either one.
     */
    public static final List<String> HOSTING_SERVER_LICENSES;
    /**
     * Decoded once during class initialisation; like every decodeString result the value is an
     * interned String.
     */
    private static final String firstDecoded;
    private static final String secondDecoded;
    private static final String thirdDecoded;
    /**
     * Not final, but assigned once at the end of the class initializer; queryLogs writes the
     * request URL and the raw response to it at debug level.
     */
    private static Logger logger;
    /**
     * Encoded entries with indexes 0 to 70, produced by the initializer loop; decodeString reads
     * an entry only the first time its index is asked for.
     */
    private static final String[] encodedStrings;
    /**
     * Cache parallel to encodedStrings: a null slot means that entry has not been decoded yet, and
     * decodeString stores the interned result there.
     */
    private static final String[] decodedStrings;

    // Builds the encoded string table from two blocks of chunked data, then initializes the static fields.
    static {
        // Exactly 71 slots; the chunk loop below must yield no more entries than that, or
        // strings[count++] throws ArrayIndexOutOfBoundsException and the class fails to
        // initialise.
        String[] strings = new String[71];
        int count = 0;
        String data = "";
        // dataLength bounds the walk over data; after the first chunk, each chunk is preceded by
        // one character whose code is that chunk's length.
        int dataLength = ""
                .length();
        // The first chunk has no length prefix, so its length comes from here: the char '\n' has
        // code 10, so the first chunk is 10 characters long.
        char chunkLength = '\n';
        // Starts at -1 because the loop increments before reading; for the first chunk that puts
        // the read at index 0, and for later chunks the increment steps over the length character.
        int position = -1;
        // Per-block key, combined with the seven-position mask cycle; the second block switches to
        // its own key.
        int key = 97;
        boolean lastPart = false;
        while (true) {
            position++;
            // Copies the current chunk into a char array so it can be transformed in place;
            // substring throws if a length prefix points past the end of data.
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            // A do-while touches chars[0] before it tests the bound, so every chunk must hold at
            // least one character.
            do {
                int mask;
                // The mask repeats every seven characters: character 0 uses 19, character 1 uses
                // 118, and character 7 starts over at 19.
                switch (i % 7) {
                    case 0:
                        mask = 19;
                        break;
                    case 1:
                        mask = 118;
                        break;
                    case 2:
                        mask = 126;
                        break;
                    case 3:
                        mask = 1;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 35;
                        break;
                    default:
                        mask = 34;
                        break;
                }
                // Each character is XORed with key ^ mask; since XOR is its own inverse, applying
                // the same value a second time would give back the stored form.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // Interning makes equal strings share one instance; count grows by one per chunk and
            // ends as the number of table entries.
            strings[count++] = new String(chars).intern();
            // Moves past the chunk, so position now sits on the next length character, or at
            // dataLength or beyond when the block is used up.
            position += chunkLength;
            // While data remains, the character at position becomes the next chunk length, and the
            // loop's position++ then skips over that character.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // lastPart is set only after the first block, so the second time the data runs out the
            // loop ends.
            if (lastPart) {
                break;
            }
            // Switch to the second block of encoded data
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '\t';
            position = -1;
            key = 62;
            lastPart = true;
        }
        // The table is published only after both blocks are processed; decodeString must not run
        // before this point, which is why every decode call comes after these two assignments.
        encodedStrings = strings;
        // Same length as encodedStrings, so any index valid for one array is valid for the other.
        decodedStrings = new String[71];
        // These decodes run after both arrays exist; moving them above the assignments would index
        // into null arrays.
        firstDecoded = decodeString(19079, -5414);
        secondDecoded = decodeString(19117, -11522);
        thirdDecoded = decodeString(19106, 20786);
        // Arrays.asList gives a fixed-size list, so add or remove on HOSTING_SERVER_LICENSES
        // throws UnsupportedOperationException.
        HOSTING_SERVER_LICENSES = Arrays.asList(decodeString(19145, 23567), decodeString(19150, -3780));
        // The logger is created last, from the log, configuration and statistics directories given
        // by PathLocator; an exception here fails class initialisation.
        logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false),
                                                    PathLocator.getDefaultStatsDir());
    }

    /**
     * Generate a token.
     * @param serverUrl      Server url.
     * @param username       Server administrator user name.
     * @param password       Password for the specified username.
     * @return Access info that contains token and referer URL.
     * @throws com.esri.arcgis.portal.admin.core.site.BadRequestException
     *         - Invalid credentials
     * @throws HttpException
     * @throws Exception
     */
    public AccessInfo generateToken(String serverUrl, String username, String password) 
    throws Exception {
        // Delegates with a fixed expiration value of 60, which the four-argument overload sends as
        // the text "60".
        return generateToken(serverUrl, username, password, 60L);
    }
    
    /**
     * Generate a token.
     * @param serverUrl      Server url.
     * @param username       Server administrator user name.
     * @param password       Password for the specified username.
     * @param expiration     Token expiration.
     * @return Access info that contains token and referer URL.
     * @throws com.esri.arcgis.portal.admin.core.site.BadRequestException
     *         - Invalid credentials
     * @throws HttpException
     * @throws Exception
     */
    public AccessInfo generateToken(String serverUrl, String username, String password, long expiration)
    throws Exception {
        // The form fields are the user name, the password, the default referer, the expiration as
        // text and one fixed extra entry, all keyed by table strings.
        Map<String, String> params = new HashMap<>();
        params.put(decodeString(19147, 24181), username);
        params.put(decodeString(19135, -27578), password);
        params.put(decodeString(19130, 21728), DefaultReferer.value);
        params.put(decodeString(19112, -28642), String.valueOf(expiration));
        params.put("", decodeString(19091, -4623));

        try {
            // Fall back to the second token endpoint if the first request fails
            String url = ensureTrailingSlash(serverUrl) + decodeString(19127, 24567);
            String resp1 = null;
            try {
                // Any exception from the first POST, network or stream error alike, is swallowed
                // and triggers exactly one retry at the alternate path; url is reassigned so later
                // messages name the path actually used.
                resp1 = StreamUtil.readStringFromStream(HttpClient.post(url, params, null));
            } catch (Exception ignore) {
                url = ensureTrailingSlash(serverUrl) + decodeString(19109, 2444);
                // An exception from the retry is not caught here and goes on to the outer
                // handlers.
                resp1 = StreamUtil.readStringFromStream(HttpClient.post(url, params, null));
            }
            // The body is parsed as JSON and HttpClient.getHttpException is asked for an embedded
            // error object, so an error reported inside the body is seen here.
            JSONObject response = new JSONObject(resp1);
            HttpException error = HttpClient.getHttpException(response);
            // Only error code 401 becomes a BadRequestException with the invalid-credentials
            // message; its details array holds the error message first, then each of the error's
            // own details in order. Any other error is left to assertResponseSuccess.
            if (error != null && error.getErrorCode() == 401) {
                List<String> details = new ArrayList<>();
                details.add(error.getMessage());
                details.addAll(error.getDetails());
                throw new BadRequestException(AdminMessages.SERVER_GENERATE_TOKEN_INVALID_CREDENTIALS.message(), 
                                              error.getCause(), 
                                              details.toArray(new String[details.size()]));
            }
            HttpClient.assertResponseSuccess(response, url);
            // The token is read under the token key, and getString throws if that key is absent.
            // The AccessInfo carries DefaultReferer.value, the same referer sent with this
            // request, and later calls put accessInfo.getReferer() in their headers.
            return new AccessInfo().setReferer(DefaultReferer.value).setToken(response.getString(decodeString(19074, -4255)));
        } catch (HttpException he) {
            throw he;
        } catch (Exception e) {
            // Every other failure is wrapped in a plain Exception whose message includes the
            // server URL, the user name and the cause's localized message, with the original kept
            // as the cause.
            throw new Exception(AdminMessages.FAILED_GENERATE_TOKEN_FOR_SERVER.getMessage(serverUrl, username, e.getLocalizedMessage()), e);
        }
    }
    
    /**
     * Returns server self link.
     * @param serverUrl    Server url.
     * @param accessInfo   Access info contains portal token and referer URL.
     * @return Server self link.
     * @throws Exception
     */
    public ServerRestSelfJson getServerRestSelf(String serverUrl, AccessInfo accessInfo) 
    throws Exception {
        // The stream is declared outside the try so the finally block can close it on every path;
        // errors from close are ignored so they cannot replace the result or the real exception.
        InputStream is = null;
        try {
            // The token travels as a request parameter, while the referer goes in a header next to
            // any forwarded request ID.
            String url = ensureTrailingSlash(serverUrl) + decodeString(19146, -16045);
            Map<String, String> params = new HashMap<>();
            params.put(decodeString(19074, -4255), accessInfo.getToken());
            params.put("", decodeString(19091, -4623));
            Map<String, String> headers = buildRequestIdHeaders();
            headers.put(decodeString(19130, 21728), accessInfo.getReferer());
            is = HttpClient.get(url, params, headers);
            // A null stream is treated as a failed request and reported with the URL; a non-null
            // one is read fully, parsed and checked before it is wrapped.
            if (is != null) {
                String resp = StreamUtil.readStringFromStream(is);
                JSONObject json = new JSONObject(resp);
                HttpClient.assertResponseSuccess(json, url);
                // The checked JSON is turned back into text because the wrapper classes are
                // constructed from a string.
                return new ServerRestSelfJson(json.toString());
            } else {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            }
        } finally {
            try { if (is != null) is.close(); } catch (IOException ignore) {}
        }
    }

    /**
     * Returns server securityConfig content.
     * @param serverUrl    Server url.
     * @param accessInfo   Access info contains portal token and referer URL.
     * @return Server security config.
     * @throws Exception
     */
    public ServerSecurityConfigJson getSecurityConfig(String serverUrl, AccessInfo accessInfo) 
    throws Exception {
        InputStream is = null;
        try {
            // Same request and response steps as getServerRestSelf; a failed check in
            // assertResponseSuccess leaves the method before any wrapper is built.
            String url = ensureTrailingSlash(serverUrl) + decodeString(19114, 31880);
            Map<String, String> params = new HashMap<>();
            params.put(decodeString(19074, -4255), accessInfo.getToken());
            params.put("", decodeString(19091, -4623));
            Map<String, String> headers = buildRequestIdHeaders();
            headers.put(decodeString(19130, 21728), accessInfo.getReferer());
            is = HttpClient.get(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            } else {
                String resp = StreamUtil.readStringFromStream(is);
                JSONObject json = new JSONObject(resp);
                HttpClient.assertResponseSuccess(json, url);

                return new ServerSecurityConfigJson(json.toString());
            }
        } finally {
            try { if (is != null) is.close(); } catch (IOException ignore) {}
        }
    }
    
    /**
     * Fetches the document at its table path with a token-authenticated GET and wraps the checked
     * response in ServerSystemPropertiesJson, following the same steps as getSecurityConfig apart
     * from the path.
     */
    public ServerSystemPropertiesJson getSystemProperties(String serverUrl, AccessInfo accessInfo)
    throws Exception {
        InputStream is = null;
        try {
            String url = ensureTrailingSlash(serverUrl) + decodeString(19103, -20623);
            Map<String, String> params = new HashMap<>();
            params.put(decodeString(19074, -4255), accessInfo.getToken());
            params.put("", decodeString(19091, -4623));
            Map<String, String> headers = buildRequestIdHeaders();
            headers.put(decodeString(19130, 21728), accessInfo.getReferer());
            is = HttpClient.get(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            } else {
                String resp = StreamUtil.readStringFromStream(is);
                JSONObject json = new JSONObject(resp);
                HttpClient.assertResponseSuccess(json, url);

                return new ServerSystemPropertiesJson(json.toString());
            }
        } finally {
            try { if (is != null) is.close(); } catch (IOException ignore) {}
        }
    }
    
    /**
     * Returns server info.
     * @param serviceUrl  Server url.
     * @return Rest/info for this server.
     * @throws Exception
     */
    public ServerRestInfoJson getServerRestInfo(String serviceUrl)
    throws Exception {
        InputStream is = null;
        try {
            // Unlike the other reads this sends no token, and the referer header is
            // DefaultReferer.value instead of one from an AccessInfo, so it needs no earlier
            // generateToken call.
            String url = ensureTrailingSlash(serviceUrl) + decodeString(19151, -16625);
            Map<String, String> params = new HashMap<>();
            params.put("", decodeString(19091, -4623));
            Map<String, String> headers = buildRequestIdHeaders();
            headers.put(decodeString(19130, 21728), DefaultReferer.value);
            is = HttpClient.get(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            } else {
                String resp = StreamUtil.readStringFromStream(is);
                JSONObject json = new JSONObject(resp);
                HttpClient.assertResponseSuccess(json, url);

                return new ServerRestInfoJson(json.toString());
            }
        } finally {
            try { if (is != null) is.close(); } catch (IOException ignore) {}
        }
    }
    
    /**
     * Returns admin info.
     * @param adminUrl   Server url.
     * @param accessInfo Access info contains portal token and referer URL.
     * @return Admin info for this server.
     * @throws Exception
     */
    public ServerAdminInfoJson getServerAdminInfo(String adminUrl, AccessInfo accessInfo)
    throws Exception {
        InputStream is = null;
        try {
            // adminUrl is the base to which the admin info path is appended after its trailing
            // slash is normalised.
            String url = ensureTrailingSlash(adminUrl) + decodeString(19093, -24166);
            Map<String, String> params = new HashMap<>();
            params.put(decodeString(19092, 24530), accessInfo.getToken());
            params.put("", decodeString(19108, -432));
            Map<String, String> headers = buildRequestIdHeaders();
            headers.put(decodeString(19107, 5601), accessInfo.getReferer());
            is = HttpClient.get(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            } else {
                String resp = StreamUtil.readStringFromStream(is);
                JSONObject json = new JSONObject(resp);
                HttpClient.assertResponseSuccess(json, url);

                return new ServerAdminInfoJson(json.toString());
            }
        } finally {
            try { if (is != null) is.close(); } catch (IOException ignore) {}
        }
    }

	/**
	 * Returns managed data items information on the server.
	 * @param adminUrl   Server url.
	 * @param accessInfo Access info contains portal token and referer URL.
	 * @return Managed Data Items for this server.
	 * @throws Exception
	 */
	public List<ServerDataItemJson> getManagedDataItems(String adminUrl, AccessInfo accessInfo)
	throws Exception {
		// Sends one fixed filter pair, with both name and value taken from the string table, and
		// leaves the request to getDataItems.
		Map<String, String> otherParams = new HashMap<>();
        otherParams.put(decodeString(19088, 6531), decodeString(19134, -7474));
        return getDataItems(adminUrl, accessInfo, otherParams);
	}
    
    /**
     * Returns file share information on the server.
     * @param adminUrl   Server url.
     * @param accessInfo Access info contains portal token and referer URL.
     * @return File Share Items for this server.
     * @throws Exception
     */
    public List<ServerDataItemJson> getFolderTypeDataItems(String adminUrl, AccessInfo accessInfo)
    throws Exception {
        Map<String, String> otherParams = new HashMap<>();
        // The filter value is the text of the folder constant of ItemType, so the query carries
        // that item type as its filter.
        otherParams.put(decodeString(19098, 8857), ServerDataItemJson.ItemType.folder.toString());
        return getDataItems(adminUrl, accessInfo, otherParams);
    }

    /**
     * Returns cloud stores information on the server.
     * @param adminUrl   Server url.
     * @param accessInfo Access info contains portal token and referer URL.
     * @return Cloud Data Stores for this server.
     * @throws Exception
     */

    public List<ServerDataItemJson> getCloudStoreTypeDataItems(String adminUrl, AccessInfo accessInfo)
    throws Exception {
        Map<String, String> otherParams = new HashMap<>();
        // Same as getFolderTypeDataItems except that the filter value is the cloudStore constant
        // of ItemType.
        otherParams.put(decodeString(19098, 8857), ServerDataItemJson.ItemType.cloudStore.toString());
        return getDataItems(adminUrl, accessInfo, otherParams);
    }

    /**
     * Returns raster stores information on the server.
     * @param adminUrl   Server url.
     * @param accessInfo Access info contains portal token and referer URL.
     * @return Raster Data Stores for this server.
     * @throws Exception
     */

    public List<ServerDataItemJson> getRasterStoreTypeDataItems(String adminUrl, AccessInfo accessInfo)
    throws Exception {
        Map<String, String> otherParams = new HashMap<>();
        // Filters on the rasterStore constant of ItemType, with the filter name taken from its own
        // table entry.
        otherParams.put(decodeString(19095, -3496), ServerDataItemJson.ItemType.rasterStore.toString());
        return getDataItems(adminUrl, accessInfo, otherParams);
    }

    /**
     * Returns data items information on the server.
     * @param adminUrl    Server url.
     * @param accessInfo  Access info contains portal token and referer URL.
     * @param filter      Optional parameters to query the data items
     * @return Data items for this server.
     */
    @SuppressWarnings("unchecked")
    public List<ServerDataItemJson> getDataItems(String adminUrl, AccessInfo accessInfo, Map<String, String> filter) {
        // Read once per call; when it is true the parsing loop below stops after the first
        // element, so at most one item is returned.
        boolean b = SharingAPIClient.isFlowBreakEnabled();
        InputStream is = null;
        List<ServerDataItemJson> dataItems = new ArrayList<>();
        try {
            String url = ensureTrailingSlash(adminUrl) + decodeString(19121, 1344);
            Map<String, String> params = new HashMap<>();
            params.put(decodeString(19074, -4255), accessInfo.getToken());
            if (filter != null) {
                // Caller filter entries are added after the token, so a filter using the token key
                // would replace it; the fixed extra entry is put last, so it overrides a filter
                // entry with the same key.
                params.putAll(filter);
            }
            params.put("", decodeString(19091, -4623));
            Map<String, String> headers = buildRequestIdHeaders();
            headers.put(decodeString(19130, 21728), accessInfo.getReferer());
            is = HttpClient.get(url, params, headers);
            // A null stream is not an error here: the method skips parsing and returns the empty
            // list.
            if (is != null) {
                String resp = StreamUtil.readStringFromStream(is);
                JSONObject json = new JSONObject(resp);
                HttpClient.assertResponseSuccess(json, url);
                // For an array of n elements the loop adds n wrappers in order, each built from
                // that element's JSON text, unless the flag stops it after one.
                JSONArray itemArray = json.getJSONArray(decodeString(19072, 16141));
                int i = 0;
                while (i < itemArray.length()) {
                    dataItems.add(new ServerDataItemJson(json.getJSONArray(decodeString(19129, -1044)).getJSONObject(i).toString()));
                    i++;
                    if (b) {
                        break;
                    }
                }
            }
            return dataItems;
        } catch (Exception e1) {
            return dataItems;
        } finally {
            try { if (is != null) is.close(); } catch (IOException ignore) {}
        }
    }
	
	public ServerDataItemJson getEgdbManagedDataItem(String adminUrl, AccessInfo accessInfo)
	throws Exception {
        // Returns the first item whose type equals the egdb constant, or null when none matches;
        // with the flag set only the first item is examined.
        boolean b = SharingAPIClient.isFlowBreakEnabled();
        List<ServerDataItemJson> dataItems = getManagedDataItems(adminUrl, accessInfo);
        for (ServerDataItemJson dataItem: dataItems) {
            if (dataItem.getType().equals(ServerDataItemJson.ItemType.egdb.toString())) {
                return dataItem;
            }
            if (b) {
                break;
            }
        }
		return null;
	}
	
	public ServerDataItemJson getArcGISDataStoreManagedDataItem(String adminUrl, AccessInfo accessInfo)
	throws Exception {
		// Both the egdb type and a provider equal to one table string must match; the first item
		// meeting both is returned, else null.
		List<ServerDataItemJson> dataItems = getManagedDataItems(adminUrl, accessInfo);
        boolean b = SharingAPIClient.isFlowBreakEnabled();
        for (ServerDataItemJson dataItem : dataItems) {
			if (dataItem.getType().equals(ServerDataItemJson.ItemType.egdb.toString())
					&& dataItem.getProvider().equals(decodeString(19120, 3604))) {
				return dataItem;
			}
			if (b) {
				break;
			}
		}
		return null;
	}

	/**
	 * Returns spatiotemporal big data store information.
	 *
	 * @param adminUrl   Server url.
	 * @param accessInfo Access info contains portal token and referer URL.
	 * @return Spatiotemporal big data store for this server.
	 * @throws Exception
	 */
	public ServerDataItemJson getSpatiotemporalBigDataStoreManagedDataItem(String adminUrl, AccessInfo accessInfo)
	throws Exception {
		// Three conditions must all hold: the nosql type, the expected provider and an info
		// feature equal to the spatioTemporal constant; getInfo() is called only after the first
		// two pass.
		List<ServerDataItemJson> dataItems = getManagedDataItems(adminUrl, accessInfo);
        boolean b = SharingAPIClient.isFlowBreakEnabled();
        for (ServerDataItemJson dataItem : dataItems) {
			if (dataItem.getType().equals(ServerDataItemJson.ItemType.nosql.toString())
					&& dataItem.getProvider().equals(decodeString(19073, 19238))) {
				if (dataItem.getInfo().getDsFeature().equals(ServerDataItemJson.DataItemStoreTypes.spatioTemporal.toString())) {
					return dataItem;
				}
			}
			if (b) {
				break;
			}
		}
		return null;
	}

	/**
	 * Returns status of publishing tool.
	 * @param adminUrl    Server url.
	 * @param accessInfo  Access info contains portal token and referer URL.
	 * @return Status.
	 * @throws Exception
	 */
	public ServiceStatus getPublishingToolStatus(String adminUrl, AccessInfo accessInfo)
	throws Exception {
		// Delegates to requestJsonWithToken with the status path and wraps the checked JSON as a
		// ServiceStatus.
		JSONObject json = requestJsonWithToken(ensureTrailingSlash(adminUrl) + decodeString(19118, -4755), accessInfo);
		return new ServiceStatus(json.toString());
	}
	
	/**
	 * Returns mode.
	 * @param adminUrl   Server url.
	 * @param accessInfo Access info contains portal token and referer URL.
	 * @return mode.
	 * @throws Exception
	 */
	public ServerSiteModeJson getSiteMode(String adminUrl, AccessInfo accessInfo)
	throws Exception {
		// Same delegation as getPublishingToolStatus, with the mode path and ServerSiteModeJson as
		// the wrapper.
		JSONObject json = requestJsonWithToken(ensureTrailingSlash(adminUrl) + decodeString(19125, -7648), accessInfo);
		return new ServerSiteModeJson(json.toString());
	}
    
    /**
     * Sends a GET request to url and returns json response. 
     * @param url         The URL that can be accessed.
     * @param accessInfo  Access info contains portal token and referer URL.
     * @return JSON object.
     * @throws Exception
     */
    private JSONObject requestJsonWithToken(String url, AccessInfo accessInfo)
    throws Exception {
        // Shared GET helper: the caller supplies the complete URL, and this adds the token, the
        // fixed extra entry and the headers, returning the checked response without wrapping it.
        InputStream is = null;
        try {
            Map<String, String> params = new HashMap<>();
            params.put(decodeString(19074, -4255), accessInfo.getToken());
            params.put("", decodeString(19091, -4623));
            Map<String, String> headers = buildRequestIdHeaders();
            headers.put(decodeString(19130, 21728), accessInfo.getReferer());
            is = HttpClient.get(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            } else {
                String resp = StreamUtil.readStringFromStream(is);
                JSONObject json = new JSONObject(resp);
                HttpClient.assertResponseSuccess(json, url);
                return json;
            }
        } finally {
            try { if (is != null) is.close(); } catch (IOException ignore) {}
        }
    }
    
    /**
     * Query logs using given params.
     * @param serverUrl    Server url.
     * @param accessInfo   Access info contains portal token and referer URL.
     * @param params       Map containing all the required parameters.
     * @return JSONObject Response from Server.
     * @throws Exception 
     */
    public JSONObject queryLogs(String serverUrl, AccessInfo accessInfo, Map<String, String> params)
    throws Exception {
        InputStream is = null;
        try {
            String url = ensureTrailingSlash(serverUrl) + decodeString(19123, 19299);
            // A null map is replaced by a new one; a map passed in by the caller is modified in
            // place and keeps the token and extra entries after the call returns.
            if (params == null) {
                params = new HashMap<>();
            }
            params.put(decodeString(19074, -4255), accessInfo.getToken());
            params.put("", decodeString(19091, -4623));
            Map<String, String> headers = buildRequestIdHeaders();
            headers.put(decodeString(19130, 21728), accessInfo.getReferer());
            is = HttpClient.get(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            } else {
                // The URL is logged at debug level before parsing and the whole response after it;
                // both happen before assertResponseSuccess, so failing responses are logged as
                // well.
                logger.debug(decodeString(19111, -31775) + url);
                JSONObject json = new JSONObject(StreamUtil.readStringFromStream(is));
                logger.debug(decodeString(19089, 25781) + json);
                HttpClient.assertResponseSuccess(json, url);
                return json;
            }
        } finally {
            try { if (is != null) is.close(); } catch (IOException ignore) {}
        }
    }
    
    /**
     * Tests a managed data item.
     * @param adminUrl    Server url.
     * @param accessInfo  Access info contains portal token and referer URL.
     * @param item        Data item to test.
     * @return Boolean validity status.
     * @throws Exception
     */
    public boolean validateDataItem(String adminUrl, AccessInfo accessInfo, ServerDataItemJson item)
    throws Exception {
        InputStream is = null;
        try {
            String url = ensureTrailingSlash(adminUrl) + decodeString(19149, 29625);
            Map<String, String> params = new HashMap<>();
            params.put(decodeString(19074, -4255), accessInfo.getToken());
            // The whole item is sent as its JSON text in a single form field.
            params.put(decodeString(19076, 10887), item.toString());
            params.put("", decodeString(19091, -4623));
            Map<String, String> headers = buildRequestIdHeaders();
            headers.put(decodeString(19130, 21728), accessInfo.getReferer());
            is = HttpClient.post(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            } else {
            	String resp = StreamUtil.readStringFromStream(is);
                JSONObject json = new JSONObject(resp);
                // The check has its own try so that an IOException from assertResponseSuccess is
                // rethrown through passThroughException, which hands back the same instance; other
                // exceptions propagate directly.
                try {
	                HttpClient.assertResponseSuccess(json, url);
	                // Returns true only when the response has the status key and its value equals
	                // one table string; a missing key or any other value yields false.
	                if (json.has(decodeString(19126, 21126)) && json.get(decodeString(19148, 18387)).equals(decodeString(19075, -4056)))
	                    return true;
                } catch (IOException e) {
					throw passThroughException(e);
				}
                return false;
            }
        } finally {
            try { if (is != null) is.close(); } catch (IOException ignore) {}
        }
    }
    
    /**
     * Returns true if the features required by portal exist in Server's license.
     * @param adminUrl    Server url to connect.
     * @param accessInfo  Access info contains portal token and referer URL.
     * @return License status.
     * @throws Exception
     */
    public boolean validateLicense(String adminUrl, AccessInfo accessInfo)
    throws Exception {
        // This reads the continue flag, not the break flag: when it is false the loop below checks
        // only the first hosting-server entry.
        boolean b = SharingAPIClient.isFlowContinueEnabled();
        InputStream is = null;
        try {
            String url = ensureTrailingSlash(adminUrl) + decodeString(19101, -14360);
            Map<String, String> params = new HashMap<>();
            params.put(decodeString(19074, -4255), accessInfo.getToken());
            params.put("", decodeString(19091, -4623));
            Map<String, String> headers = buildRequestIdHeaders();
            headers.put(decodeString(19130, 21728), accessInfo.getReferer());
            is = HttpClient.post(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            } else {
                String resp = StreamUtil.readStringFromStream(is);
                JSONObject json = new JSONObject(resp);
                HttpClient.assertResponseSuccess(json, url);
                // A missing key, a null or empty array, entries that are not objects and entries
                // without the product key all lead to false.
                if (json.has(decodeString(19119, -15587))) {
                    JSONArray hostingServers = json.getJSONArray(decodeString(19084, 25209));
                    if (hostingServers != null && hostingServers.length() > 0) {
                        int i = 0;
                        while (i < hostingServers.length()) {
                            JSONObject obj = hostingServers.optJSONObject(i);
                            if (obj != null && obj.has(decodeString(19131, -16460))) {
                                String product = obj.getString(decodeString(19083, 24619));
                                // Membership uses String.equals on the list, so the product text
                                // must match one entry exactly, including case; the first match
                                // returns true at once.
                                if (HOSTING_SERVER_LICENSES.contains(product)) {
                                    return true;
                                }
                            }
                            i++;
                            if (!b) {
                                break;
                            }
                        }
                    }
                }
            }
            return false;
        } finally {
            try { if (is != null) is.close(); } catch (IOException ignore) {}
        }
    }
    

    /**
     * Posts to url and returns json response. 
     * @param url         The URL that can be accessed.
     * @param accessInfo  Access info contains portal token and referer URL.
     * @return JSON object.
     * @throws Exception 
     */
    public JSONObject urlPostToServer(String url, AccessInfo accessInfo)
    throws Exception {
        // Like requestJsonWithToken but with POST, and public: the caller passes a full URL, which
        // is not normalised here.
        InputStream is = null;
        try {
            Map<String, String> params = new HashMap<>();
            params.put(decodeString(19074, -4255), accessInfo.getToken());
            params.put("", decodeString(19091, -4623));
            Map<String, String> headers = buildRequestIdHeaders();
            headers.put(decodeString(19130, 21728), accessInfo.getReferer());
            is = HttpClient.post(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            } else {
                String resp = StreamUtil.readStringFromStream(is);
                JSONObject json = new JSONObject(resp);
                HttpClient.assertResponseSuccess(json, url);
                return json;
            }
        } finally {
            try { if (is != null) is.close(); } catch (IOException ignore) {}
        }
    }
    
    /**
     * Performs a change role operation on the server.
     * @param serverRole      The new server role.
     * @param serverFunction  The new server function.
     * @param serverUrl       The server url.
     * @param accessInfo      Access info contains portal token and referer URL.
     * @return JSON object (response).
     * @throws Exception 
     */
    public JSONObject changeServerRole(ServerRole serverRole, String serverFunction, String serverUrl, AccessInfo accessInfo)
    throws Exception {
        InputStream is = null;
        try {
            // POSTs the role change and returns the response JSON after the success check, without
            // interpreting it further.
            String url = ensureTrailingSlash(serverUrl) + decodeString(19132, 7484);
            Map<String, String> params = new HashMap<>();
            params.put(decodeString(19074, -4255), accessInfo.getToken());
            params.put("", decodeString(19091, -4623));
            // The role's toString() text is sent; serverFunction is optional and its field is left
            // out when null.
            params.put(decodeString(19122, 20741), serverRole.toString());
            if (serverFunction != null) {
                params.put(decodeString(19094, 10138), serverFunction);
            }
            Map<String, String> headers = buildRequestIdHeaders();
            headers.put(decodeString(19130, 21728), accessInfo.getReferer());
            is = HttpClient.post(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            } else {
                String resp = StreamUtil.readStringFromStream(is);
                JSONObject json = new JSONObject(resp);
                HttpClient.assertResponseSuccess(json, url);
                return json;
            }
        } finally {
            try { if (is != null) is.close(); } catch (IOException ignore) {}
        }
    }

	/**
	 * Updates properties of the portal.
	 * @throws Exception
	 */
	public JSONObject updatePortalProperties(String serverUrl, AccessInfo accessInfo, JSONObject portalPropsToUpdate)
	throws Exception {
		InputStream is = null;
		try {
			String url = ensureTrailingSlash(serverUrl) + decodeString(19102, -12308);
			Map<String, String> params = new HashMap<>();
			params.put(decodeString(19074, -4255), accessInfo.getToken());
			params.put("", decodeString(19091, -4623));
			// When portalPropsToUpdate is null the field is left out entirely, and the request
			// still goes out with only the token and the extra entry.
			if (portalPropsToUpdate != null) {
				params.put(decodeString(19133, 8243), portalPropsToUpdate.toString());
			}

			Map<String, String> headers = buildRequestIdHeaders();
			headers.put(decodeString(19130, 21728), accessInfo.getReferer());
			is = HttpClient.post(url, params, headers);
			// There is no else branch here: the throw leaves the method, so the reading code below
			// runs only for a non-null stream.
			if (is == null)
				throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));

			String resp = StreamUtil.readStringFromStream(is);
			JSONObject json = new JSONObject(resp);
			HttpClient.assertResponseSuccess(json, url);
			return json;
		} finally {
			try { if (is != null) is.close(); } catch (IOException ignore) {}
		}
	}
    
    /**
     * Updates the security config with a subset of properties.
     * @param serverUrl               The url of server.
     * @param accessInfo              Access info contains portal token and referer URL.
     *                                Generated using {@link #generateToken}
     * @param securityConfigJsonStr   A subset of the server's original config, with properties populated that are needed for the update.
     * @return JSON object (response).
     * @throws Exception
     */
    public JSONObject updateSecurityConfig(String serverUrl, AccessInfo accessInfo, String securityConfigJsonStr)
    throws Exception {
        InputStream is = null;
        try {
            String url = ensureTrailingSlash(serverUrl) + decodeString(19115, 2490);
            Map<String, String> params = new HashMap<>();
            params.put(decodeString(19074, -4255), accessInfo.getToken());
            params.put("", decodeString(19091, -4623));
            // securityConfigJsonStr is sent as given, without being parsed or validated here, and
            // is left out when null.
            if (securityConfigJsonStr != null) {
                params.put(decodeString(19128, -8458), securityConfigJsonStr);
            }
            Map<String, String> headers = buildRequestIdHeaders();
            headers.put(decodeString(19130, 21728), accessInfo.getReferer());
            is = HttpClient.post(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            } else {
                String resp = StreamUtil.readStringFromStream(is);
                JSONObject json = new JSONObject(resp);
                HttpClient.assertResponseSuccess(json, url);
                return json;
            }
        } finally {
            try { if (is != null) is.close(); } catch (IOException ignore) {}
        }
    }
    
    /**
     * Refreshes Webhook config on a federated server.
     * @param serverUrl                  The url of the server.
     * @param federatedServerAccessInfo  Access info contains token and referer URL of the federated server.
     * @param hostingServerAccessInfo    Access info of the hosting server, or null.
     * @param deleteConfigs              Whether webhook configs for other federated servers are deleted.
     * @return JSON object (response).
     * @throws Exception
     */
    public JSONObject refreshWebhookConfigOnFederatedServer(String serverUrl, AccessInfo federatedServerAccessInfo,
    						        AccessInfo hostingServerAccessInfo, boolean deleteConfigs) throws Exception {
    	
    	boolean b = SharingAPIClient.isFlowBreakEnabled();
    	InputStream is = null;
        try {
        	
            // The federated server's own token is always sent; the hosting server's token is
            // optional.
            String url = ensureTrailingSlash(serverUrl) + decodeString(19105, 20400);
            Map<String, String> params = new HashMap<>();
            
            params.put(decodeString(19074, -4255), federatedServerAccessInfo.getToken());
            
            // With hosting access info present, its token and a fixed companion pair are added.
            if(hostingServerAccessInfo != null) {
	            params.put(decodeString(19099, -20108), hostingServerAccessInfo.getToken());
	            params.put(decodeString(19090, -20973), decodeString(19078, -5302));
            }
            // This pair is added when no hosting access info is given, and also when the break
            // flag is set, so with the flag both the hosting token and this pair can be sent.
            if(hostingServerAccessInfo == null || b) {
            	params.put(decodeString(19077, 15088), decodeString(19096, -12129));
            }
            
            // deleteConfigs is sent as "true" or "false" through Boolean.toString.
            params.put(decodeString(19124, 3364), Boolean.toString(deleteConfigs));
            params.put("", decodeString(19091, -4623));
            
            Map<String, String> headers = buildRequestIdHeaders();
            // The referer comes from the federated server's access info, matching the token used
            // for this server.
            headers.put(decodeString(19130, 21728), federatedServerAccessInfo.getReferer());
            is = HttpClient.post(url, params, headers);
            
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            } else {
                String resp = StreamUtil.readStringFromStream(is);
                JSONObject json = new JSONObject(resp);
                HttpClient.assertResponseSuccess(json, url);
                return json;
            }
            
        } finally {
            try { if (is != null) is.close(); } catch (IOException ignore) {}
        }
    }
     
    /**
     * Updates mode of the server.
     * @param adminUrl                  The url of server.
     * @param accessInfo                Access info contains portal token and referer URL. Generated using {@link #generateToken}
     * @param enableSiteReadOnly        Takes care of the read only property of the server.
     * @param isFeatureServicesEditable Specifies whether feature based services on this server are editable.
     * @return JSON object (response).
     * @throws Exception
     */
    public JSONObject updateSiteMode(String adminUrl, AccessInfo accessInfo, boolean enableSiteReadOnly, boolean isFeatureServicesEditable)
    throws Exception {

    	boolean b = SharingAPIClient.isFlowBreakEnabled();
    	InputStream is = null;
        try {
            // Every value sent here is either a table string or Boolean text; none is read from
            // the server's current mode.
            String url = ensureTrailingSlash(adminUrl) + decodeString(19097, -24680);
            Map<String, String> params = new HashMap<>();
            params.put(decodeString(19074, -4255), accessInfo.getToken());
            params.put("", decodeString(19091, -4623));
            // enableSiteReadOnly true adds the read-only pair and false adds the other pair; with
            // the break flag set both pairs are sent.
            if(enableSiteReadOnly) {
                params.put(decodeString(19116, 27613), decodeString(19110, -5782));
            }
            if(!enableSiteReadOnly || b) {
            	params.put(decodeString(19113, -20897), decodeString(19086, -22674));
            }
            // Three more pairs are always sent: a fixed flag, the editable setting as "true" or
            // "false", and a final fixed pair.
            params.put(decodeString(19080, -24597), decodeString(19078, -5302));
            params.put(decodeString(19104, -7278), Boolean.toString(isFeatureServicesEditable));
            params.put(decodeString(19081, -7506), decodeString(19085, -17561));
            Map<String, String> headers = buildRequestIdHeaders();
            headers.put(decodeString(19130, 21728), accessInfo.getReferer());
            is = HttpClient.post(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            } else {
                String resp = StreamUtil.readStringFromStream(is);
                JSONObject json = new JSONObject(resp);
                HttpClient.assertResponseSuccess(json, url);
                return json;
            }
        } finally {
            try { if (is != null) is.close(); } catch (IOException ignore) {}
        }
    }
    
    /**
     * Posts updated system properties as one JSON text field, left out when the argument is null,
     * and returns the checked response unwrapped.
     */
    public JSONObject updateSystemProperties(String serverUrl, AccessInfo accessInfo, JSONObject systemPropsToUpdate) 
    throws Exception {
        InputStream is = null;
        try {
            String url = ensureTrailingSlash(serverUrl) + decodeString(19100, 17227);
            Map<String, String> params = new HashMap<>();
            params.put(decodeString(19074, -4255), accessInfo.getToken());
            params.put("", decodeString(19091, -4623));
            if(systemPropsToUpdate != null) {
            	params.put(decodeString(19087, -22800), systemPropsToUpdate.toString());
            }
            Map<String, String> headers = buildRequestIdHeaders();
            headers.put(decodeString(19130, 21728), accessInfo.getReferer());
            is = HttpClient.post(url, params, headers);
            if (is == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            } else {
                String resp = StreamUtil.readStringFromStream(is);
                JSONObject json = new JSONObject(resp);
                HttpClient.assertResponseSuccess(json, url);
                return json;
            }
        } finally {
            try { if (is != null) is.close(); } catch (IOException ignore) {}
        }
    }

	/**
	 * Builds request ID headers.
	 * @return Map containing the required header
	 */
	private Map<String, String> buildRequestIdHeaders() {
		// A fresh mutable map is returned on each call, because every caller adds its referer
		// header to it afterwards.
		Map<String, String> requestIDHeaders = new HashMap<>();
		// Forward request ID, if exists
		String requestID = com.esri.arcgis.discovery.logging.Logger.getRequestID();
		// A null or empty request ID adds no header, leaving the map empty until the caller adds
		// the referer.
		if (requestID != null && !requestID.isEmpty())
			requestIDHeaders.put(decodeString(19082, -21801), requestID);
		return requestIDHeaders;
	}
    
    /**
     * Example: "srv/arcgis" becomes "srv/arcgis/" while "srv/arcgis/" is unchanged; a null url
     * throws NullPointerException from endsWith.
     */
    private static String ensureTrailingSlash(String url) {
        return url + (url.endsWith("/") ? "" : "/");
    }

    /**
     * Returns its argument unchanged, so throwing the result rethrows the original exception with
     * its original stack trace.
     */
    private static Exception passThroughException(Exception e) {
        return e;
    }

    // Decodes an entry of the encoded string table and caches the result.
    private static String decodeString(int id, int seed) {
        // The id is XORed with 0x4a8f and masked to 16 bits to get the table index; id 19074
        // (0x4a82) gives 0x0d, index 13. Ids must map into 0 to 70, or the array access throws.
        int index = (id ^ 0x4a8f) & 0xffff;
        // A cached result is returned without redoing any work.
        if (decodedStrings[index] == null) {
            // toCharArray gives a fresh array, so the copy is decoded in place while the table
            // entry keeps its encoded form.
            char[] chars = encodedStrings[index].toCharArray();
            int base;
            // The low byte of the first encoded character picks a base value from a fixed
            // 256-entry table; byte values 0 to 254 have explicit cases and 255 falls to the
            // default.
            switch (chars[0] & 0xff) {
                case 0: base = 219; break;
                case 1: base = 58; break;
                case 2: base = 11; break;
                case 3: base = 43; break;
                case 4: base = 127; break;
                case 5: base = 19; break;
                case 6: base = 194; break;
                case 7: base = 202; break;
                case 8: base = 78; break;
                case 9: base = 109; break;
                case 10: base = 21; break;
                case 11: base = 245; break;
                case 12: base = 71; break;
                case 13: base = 76; break;
                case 14: base = 125; break;
                case 15: base = 44; break;
                case 16: base = 119; break;
                case 17: base = 83; break;
                case 18: base = 68; break;
                case 19: base = 174; break;
                case 20: base = 32; break;
                case 21: base = 222; break;
                case 22: base = 36; break;
                case 23: base = 211; break;
                case 24: base = 122; break;
                case 25: base = 195; break;
                case 26: base = 80; break;
                case 27: base = 59; break;
                case 28: base = 113; break;
                case 29: base = 112; break;
                case 30: base = 81; break;
                case 31: base = 107; break;
                case 32: base = 49; break;
                case 33: base = 163; break;
                case 34: base = 10; break;
                case 35: base = 189; break;
                case 36: base = 30; break;
                case 37: base = 243; break;
                case 38: base = 35; break;
                case 39: base = 218; break;
                case 40: base = 25; break;
                case 41: base = 145; break;
                case 42: base = 69; break;
                case 43: base = 17; break;
                case 44: base = 156; break;
                case 45: base = 161; break;
                case 46: base = 153; break;
                case 47: base = 3; break;
                case 48: base = 105; break;
                case 49: base = 209; break;
                case 50: base = 180; break;
                case 51: base = 47; break;
                case 52: base = 24; break;
                case 53: base = 38; break;
                case 54: base = 138; break;
                case 55: base = 215; break;
                case 56: base = 150; break;
                case 57: base = 148; break;
                case 58: base = 252; break;
                case 59: base = 22; break;
                case 60: base = 155; break;
                case 61: base = 231; break;
                case 62: base = 167; break;
                case 63: base = 144; break;
                case 64: base = 146; break;
                case 65: base = 248; break;
                case 66: base = 238; break;
                case 67: base = 249; break;
                case 68: base = 204; break;
                case 69: base = 171; break;
                case 70: base = 33; break;
                case 71: base = 139; break;
                case 72: base = 226; break;
                case 73: base = 98; break;
                case 74: base = 16; break;
                case 75: base = 221; break;
                case 76: base = 230; break;
                case 77: base = 55; break;
                case 78: base = 70; break;
                case 79: base = 151; break;
                case 80: base = 178; break;
                case 81: base = 143; break;
                case 82: base = 191; break;
                case 83: base = 223; break;
                case 84: base = 216; break;
                case 85: base = 37; break;
                case 86: base = 199; break;
                case 87: base = 120; break;
                case 88: base = 214; break;
                case 89: base = 186; break;
                case 90: base = 94; break;
                case 91: base = 88; break;
                case 92: base = 40; break;
                case 93: base = 250; break;
                case 94: base = 228; break;
                case 95: base = 158; break;
                case 96: base = 162; break;
                case 97: base = 130; break;
                case 98: base = 188; break;
                case 99: base = 154; break;
                case 100: base = 60; break;
                case 101: base = 131; break;
                case 102: base = 102; break;
                case 103: base = 157; break;
                case 104: base = 111; break;
                case 105: base = 91; break;
                case 106: base = 73; break;
                case 107: base = 12; break;
                case 108: base = 172; break;
                case 109: base = 128; break;
                case 110: base = 185; break;
                case 111: base = 197; break;
                case 112: base = 51; break;
                case 113: base = 160; break;
                case 114: base = 124; break;
                case 115: base = 121; break;
                case 116: base = 116; break;
                case 117: base = 241; break;
                case 118: base = 173; break;
                case 119: base = 168; break;
                case 120: base = 240; break;
                case 121: base = 136; break;
                case 122: base = 93; break;
                case 123: base = 57; break;
                case 124: base = 95; break;
                case 125: base = 46; break;
                case 126: base = 100; break;
                case 127: base = 147; break;
                case 128: base = 6; break;
                case 129: base = 108; break;
                case 130: base = 184; break;
                case 131: base = 206; break;
                case 132: base = 200; break;
                case 133: base = 74; break;
                case 134: base = 96; break;
                case 135: base = 233; break;
                case 136: base = 110; break;
                case 137: base = 2; break;
                case 138: base = 208; break;
                case 139: base = 28; break;
                case 140: base = 23; break;
                case 141: base = 72; break;
                case 142: base = 203; break;
                case 143: base = 0; break;
                case 144: base = 134; break;
                case 145: base = 217; break;
                case 146: base = 149; break;
                case 147: base = 89; break;
                case 148: base = 247; break;
                case 149: base = 129; break;
                case 150: base = 213; break;
                case 151: base = 196; break;
                case 152: base = 164; break;
                case 153: base = 235; break;
                case 154: base = 141; break;
                case 155: base = 4; break;
                case 156: base = 187; break;
                case 157: base = 142; break;
                case 158: base = 114; break;
                case 159: base = 9; break;
                case 160: base = 118; break;
                case 161: base = 220; break;
                case 162: base = 169; break;
                case 163: base = 67; break;
                case 164: base = 52; break;
                case 165: base = 75; break;
                case 166: base = 8; break;
                case 167: base = 34; break;
                case 168: base = 212; break;
                case 169: base = 48; break;
                case 170: base = 41; break;
                case 171: base = 246; break;
                case 172: base = 176; break;
                case 173: base = 182; break;
                case 174: base = 166; break;
                case 175: base = 255; break;
                case 176: base = 42; break;
                case 177: base = 244; break;
                case 178: base = 101; break;
                case 179: base = 205; break;
                case 180: base = 26; break;
                case 181: base = 224; break;
                case 182: base = 193; break;
                case 183: base = 242; break;
                case 184: base = 63; break;
                case 185: base = 13; break;
                case 186: base = 27; break;
                case 187: base = 65; break;
                case 188: base = 99; break;
                case 189: base = 61; break;
                case 190: base = 79; break;
                case 191: base = 225; break;
                case 192: base = 115; break;
                case 193: base = 227; break;
                case 194: base = 254; break;
                case 195: base = 239; break;
                case 196: base = 207; break;
                case 197: base = 190; break;
                case 198: base = 198; break;
                case 199: base = 54; break;
                case 200: base = 39; break;
                case 201: base = 135; break;
                case 202: base = 140; break;
                case 203: base = 45; break;
                case 204: base = 137; break;
                case 205: base = 232; break;
                case 206: base = 20; break;
                case 207: base = 234; break;
                case 208: base = 31; break;
                case 209: base = 177; break;
                case 210: base = 192; break;
                case 211: base = 29; break;
                case 212: base = 92; break;
                case 213: base = 53; break;
                case 214: base = 86; break;
                case 215: base = 85; break;
                case 216: base = 183; break;
                case 217: base = 179; break;
                case 218: base = 50; break;
                case 219: base = 1; break;
                case 220: base = 15; break;
                case 221: base = 87; break;
                case 222: base = 56; break;
                case 223: base = 132; break;
                case 224: base = 62; break;
                case 225: base = 103; break;
                case 226: base = 97; break;
                case 227: base = 152; break;
                case 228: base = 106; break;
                case 229: base = 181; break;
                case 230: base = 126; break;
                case 231: base = 253; break;
                case 232: base = 123; break;
                case 233: base = 229; break;
                case 234: base = 165; break;
                case 235: base = 5; break;
                case 236: base = 251; break;
                case 237: base = 84; break;
                case 238: base = 18; break;
                case 239: base = 82; break;
                case 240: base = 7; break;
                case 241: base = 133; break;
                case 242: base = 237; break;
                case 243: base = 210; break;
                case 244: base = 14; break;
                case 245: base = 90; break;
                case 246: base = 77; break;
                case 247: base = 117; break;
                case 248: base = 104; break;
                case 249: base = 159; break;
                case 250: base = 64; break;
                case 251: base = 175; break;
                case 252: base = 236; break;
                case 253: base = 201; break;
                case 254: base = 66; break;
                default: base = 170; break;
            }
            // The seed's low byte minus base is the starting key for even positions; a negative
            // difference is brought back into 0 to 255 by adding 256, so a low byte of 5 with base
            // 19 gives -14, then 242.
            int evenKey = (seed & 0xff) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Bits 8 to 15 of the seed, minus the same base and wrapped the same way, give the
            // starting key for odd positions; for seed 0x1234 and base 0x10 the even key is 0x24
            // and the odd key is 0x02.
            int oddKey = ((seed & 0xffff) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate running keys, so each character's key depends on
            // every earlier decoded character of the same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // After each character its key is rotated right by three bits within one byte
                    // and then XORed with the decoded character; key 0x24 rotates to 0x84 before
                    // that XOR.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // The interned result is cached, so later lookups of the same id return the same
            // String instance.
            decodedStrings[index] = new String(chars).intern();
        }
        // The slot cannot be null here, because the block above always stores a new String when it
        // finds one empty.
        return decodedStrings[index];
    }

}
