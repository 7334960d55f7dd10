/*
 * Wraps the HTTP calls an admin component makes to a server's REST and admin endpoints. These
 * cover token generation, reads of info, self, security, system, site-mode, machine, license and
 * data-item resources, and posts that change roles, properties, security config, site mode or
 * webhook settings. Most request methods follow one pattern: the server URL gets a trailing slash
 * and a path, the parameters carry the caller's token plus a fixed entry, and the headers come
 * from createRequestHeaders plus the AccessInfo referer. Each response is read whole, parsed as
 * JSON and checked by HttpClient.assertResponseSuccess, then returned raw or wrapped in a typed
 * JSON class. Every path and key comes from decode, which reads tables that the static initializer
 * fills.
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

public class ServerClient {
    /**
     * These relative paths are public for use by other classes. The methods here build every URL
     * from decode results and never read these constants, so editing a constant does not change
     * what this class requests.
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
    public static final String ADMIN_ABOUT_URL = "admin/about";
    public static final String ADMIN_MACHINES_URL = "admin/machines";
    /**
     * In the machine paths, $1 marks where a machine name goes. getServerMachine and
     * getServerAdminMachineHardware do the same substitution, on decoded templates, with
     * String.replace.
     */
    public static final String ADMIN_MACHINE_URL = "admin/machines/$1";
    public static final String ADMIN_MACHINE_HARDWARE_URL = "admin/machines/$1/hardware";
    public static final String ADMIN_DATASTORE_ABOUT_URL = "admin/data/items/about";
    /**
     * Holds the two decoded feature names that validateLicense accepts. Arrays.asList makes the
     * list fixed-size: add or remove throws UnsupportedOperationException, while set still
     * succeeds.
     */
    public static final List<String> HOSTING_SERVER_LICENSES;
    /**
     * These three texts are decoded once during class initialisation and then kept for the life of
     * the class.
     */
    private static final String thirdPreloadedText;
    private static final String firstPreloadedText;
    private static final String secondPreloadedText;
    /**
     * Shared by all instances and built in the static initializer from the default log, etc and
     * stats directories. Only queryLogs writes to it, at debug level.
     */
    private static Logger logger;
    /**
     * Holds the 79 unpacked but still keyed entries. decode reads entry i and caches its plain
     * form at index i of decodedStrings, so both arrays must keep the same length.
     */
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Unpacks the encoded string table: each block is a run of length-prefixed segments.
    static {
        // There are 79 slots. If the packed data yielded more segments, the write at count++ would
        // throw ArrayIndexOutOfBoundsException.
        String[] strings = new String[79];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int segmentLength = 5;
        // Starts at -1 because each pass increments position before cutting a segment. That makes
        // the first segment begin at index 0, and on later passes the increment steps past the
        // length character.
        int position = -1;
        // Block key for the first block. The second block switches to its own key when the state
        // is reset below.
        int xorKey = 90;
        boolean lastBlock = false;
        // Each pass cuts one segment, unmasks it, stores it, and then either reads the next
        // segment's length or moves on to the next block.
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask repeats every seven characters and is XORed with the block key, so
                // characters 0 and 7 of a segment use the same value. With key 90 and mask 63, for
                // example, each of those characters is XORed with 90^63 = 101.
                switch (j % 7) {
                    case 0: mask = 63; break;
                    case 1: mask = 40; break;
                    case 2: mask = 116; break;
                    case 3: mask = 95; break;
                    case 4: mask = 76; break;
                    case 5: mask = 10; break;
                    default: mask = 15; break;
                }
                chars[j] = (char) (chars[j] ^ (xorKey ^ mask));
                j++;
            } while (j < chars.length);
            // Interning lets equal texts share one instance.
            strings[count++] = new String(chars).intern();
            // The character right after a segment gives the next segment's length. The next pass's
            // position++ skips over that length character before cutting.
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            // Finishing the second block ends the loop. Finishing the first instead resets data,
            // first length, start position and key for the second block.
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            segmentLength = 9;
            position = -1;
            xorKey = 54;
            lastBlock = true;
        }
        encodedStrings = strings;
        // decode fills this lazily; a null slot means that entry has not been decoded yet.
        decodedStrings = new String[79];
        // These calls must follow the two array assignments above, because decode reads
        // encodedStrings and writes decodedStrings. Placed earlier, they would meet null arrays.
        firstPreloadedText = decode(27471, -250);
        secondPreloadedText = decode(27420, 15918);
        thirdPreloadedText = decode(27400, 11758);
        HOSTING_SERVER_LICENSES = Arrays.asList(new String[]{decode(27437, -7909), decode(27450, -23943)});
        // Created last in the initializer, after all the strings have been prepared.
        logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
    }

    /**
     * Forwards to the four-argument overload with an expiration value of 60.
     */
    public AccessInfo generateToken(String serverUrl, String username, String password) throws Exception {
        return generateToken(serverUrl, username, password, 60L);
    }

    /**
     * Posts the credentials, referer, expiration and a fixed parameter as form data with no extra
     * headers. It first tries one token path; if that post or its read throws, it retries once on
     * a second path. url keeps the last path tried, so assertResponseSuccess reports the one that
     * answered. The token comes from a field of the response and is stored in a fresh AccessInfo
     * along with the referer.
     */
    public AccessInfo generateToken(String serverUrl, String username, String password, long expiration) throws Exception {
        Map<String, String> uriParams = new HashMap<>();
        uriParams.put(decode(27469, 10309), username);
        uriParams.put(decode(27467, 32091), password);
        // The same DefaultReferer.value is stored in the returned AccessInfo. Later calls
        // therefore send the referer the token was requested with.
        uriParams.put(decode(27448, -22654), DefaultReferer.value);
        // The expiration is sent as text; the default overload sends "60".
        uriParams.put(decode(27452, 17422), String.valueOf(expiration));
        // A fixed entry under an empty key. Almost every request method in this class adds the
        // same entry.
        uriParams.put("", decode(27416, -24267));
        try {
            String url = withTrailingSlash(serverUrl) + decode(27460, 4094);
            String content;
            try {
                // Headers are null here, so token requests carry no request-ID or referer header,
                // only the referer parameter.
                content = StreamUtil.readStringFromStream(HttpClient.post(url, uriParams, null));
            } catch (Exception e) {
                url = withTrailingSlash(serverUrl) + decode(27413, 8765);
                content = StreamUtil.readStringFromStream(HttpClient.post(url, uriParams, null));
            }
            JSONObject json = new JSONObject(content);
            HttpException exception = HttpClient.getHttpException(json);
            // Only error code 401 maps to the invalid-credentials message. Other error bodies fall
            // through to assertResponseSuccess.
            if (exception != null && exception.getErrorCode() == 401) {
                // The error message comes first, then the details. A message "x" with details
                // ["a","b"] becomes ["x","a","b"].
                List<String> details = new ArrayList<String>();
                details.add(exception.getMessage());
                details.addAll(exception.getDetails());
                throw new BadRequestException(AdminMessages.SERVER_GENERATE_TOKEN_INVALID_CREDENTIALS.message(),
                        exception.getCause(), details.toArray(new String[details.size()]));
            }
            HttpClient.assertResponseSuccess(json, url);
            AccessInfo accessInfo = new AccessInfo().setReferer(DefaultReferer.value).setToken(json.getString(decode(27427, -29497)));
            return accessInfo;
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure is wrapped with the server URL, the user name and the cause's
            // message, and the original exception is kept as the cause.
            throw new Exception(AdminMessages.FAILED_GENERATE_TOKEN_FOR_SERVER.getMessage(serverUrl,
                    username, e.getLocalizedMessage()), e);
        }
    }

    /**
     * GETs the self resource using the caller's token, the request-ID header and the AccessInfo
     * referer. It checks the response and wraps its string form in ServerRestSelfJson.
     */
    public ServerRestSelfJson getServerRestSelf(String serverUrl, AccessInfo accessInfo) throws Exception {
        InputStream input = null;

        try {
            String url = withTrailingSlash(serverUrl) + decode(27430, 5981);
            Map<String, String> uriParams = new HashMap<>();
            uriParams.put(decode(27427, -29497), accessInfo.getToken());
            uriParams.put("", decode(27416, -24267));
            Map<String, String> headers = this.createRequestHeaders();
            headers.put(decode(27448, -22654), accessInfo.getReferer());

            input = HttpClient.get(url, uriParams, headers);
            // A null stream from HttpClient.get is reported as FAILED_TO_GET_URL rather than
            // passed to the reader.
            if (input == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            }

            String content = StreamUtil.readStringFromStream(input);

            JSONObject json = new JSONObject(content);
            HttpClient.assertResponseSuccess(json, url);

            ServerRestSelfJson result = new ServerRestSelfJson(json.toString());
            return result;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }

        }
    }

    /**
     * Returns a new mutable map on every call, so each caller can add its referer without
     * affecting other requests. The request-ID header is added only when Logger.getRequestID
     * returns a non-null, non-empty value.
     */
    private Map<String, String> createRequestHeaders() {
        Map<String, String> headers = new HashMap<>();

        String requestID = Logger.getRequestID();
        if (requestID != null && !requestID.isEmpty()) {
            headers.put(decode(27439, -1386), requestID);
        }

        return headers;
    }

    private static String withTrailingSlash(String url) {
        return url + (url.endsWith("/") ? "" : "/");
    }

    /**
     * GETs the security configuration with the caller's token and referer, and wraps the checked
     * JSON in ServerSecurityConfigJson.
     */
    public ServerSecurityConfigJson getSecurityConfig(String serverUrl, AccessInfo accessInfo) throws Exception {
        InputStream input = null;

        try {
            String url = withTrailingSlash(serverUrl) + decode(27401, 6714);
            Map<String, String> uriParams = new HashMap<>();
            uriParams.put(decode(27427, -29497), accessInfo.getToken());
            uriParams.put("", decode(27416, -24267));
            Map<String, String> headers = this.createRequestHeaders();
            headers.put(decode(27448, -22654), accessInfo.getReferer());

            input = HttpClient.get(url, uriParams, headers);
            if (input == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            }

            String content = StreamUtil.readStringFromStream(input);
            JSONObject json = new JSONObject(content);
            HttpClient.assertResponseSuccess(json, url);

            ServerSecurityConfigJson result = new ServerSecurityConfigJson(json.toString());
            return result;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }

        }
    }

    /**
     * GETs the system properties the same way, and wraps the checked JSON in
     * ServerSystemPropertiesJson.
     */
    public ServerSystemPropertiesJson getSystemProperties(String serverUrl, AccessInfo accessInfo) throws Exception {
        InputStream input = null;

        try {
            String url = withTrailingSlash(serverUrl) + decode(27412, 17295);
            Map<String, String> uriParams = new HashMap<>();
            uriParams.put(decode(27427, -29497), accessInfo.getToken());
            uriParams.put("", decode(27416, -24267));
            Map<String, String> headers = this.createRequestHeaders();
            headers.put(decode(27448, -22654), accessInfo.getReferer());

            input = HttpClient.get(url, uriParams, headers);
            if (input == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            }

            String content = StreamUtil.readStringFromStream(input);
            JSONObject json = new JSONObject(content);
            HttpClient.assertResponseSuccess(json, url);

            ServerSystemPropertiesJson result = new ServerSystemPropertiesJson(json.toString());
            return result;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }

        }
    }

    /**
     * Needs no AccessInfo: it sends no token and uses DefaultReferer.value as the referer. It can
     * therefore be called before any token exists.
     */
    public ServerRestInfoJson getServerRestInfo(String serviceUrl) throws Exception {
        InputStream input = null;

        try {
            String url = withTrailingSlash(serviceUrl) + decode(27466, 13129);
            Map<String, String> uriParams = new HashMap<>();
            uriParams.put("", decode(27416, -24267));
            Map<String, String> headers = this.createRequestHeaders();
            headers.put(decode(27448, -22654), DefaultReferer.value);

            input = HttpClient.get(url, uriParams, headers);
            if (input == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            }

            String content = StreamUtil.readStringFromStream(input);
            JSONObject json = new JSONObject(content);
            HttpClient.assertResponseSuccess(json, url);

            ServerRestInfoJson result = new ServerRestInfoJson(json.toString());
            return result;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }

        }
    }

    /**
     * GETs the admin info resource with the caller's token and referer, and wraps the checked JSON
     * in ServerAdminInfoJson.
     */
    public ServerAdminInfoJson getServerAdminInfo(String adminUrl, AccessInfo accessInfo) throws Exception {
        InputStream input = null;

        try {
            String url = withTrailingSlash(adminUrl) + decode(27392, 6500);
            Map<String, String> uriParams = new HashMap<>();
            uriParams.put(decode(27427, -29497), accessInfo.getToken());
            uriParams.put("", decode(27416, -24267));
            Map<String, String> headers = this.createRequestHeaders();
            headers.put(decode(27448, -22654), accessInfo.getReferer());

            input = HttpClient.get(url, uriParams, headers);
            if (input == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            }

            String content = StreamUtil.readStringFromStream(input);
            JSONObject json = new JSONObject(content);
            HttpClient.assertResponseSuccess(json, url);

            ServerAdminInfoJson result = new ServerAdminInfoJson(json.toString());
            return result;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }

        }
    }

    /**
     * Builds a one-entry filter from two decoded values and delegates to getDataItems. Since
     * getDataItems swallows errors, a failed request yields an empty or partial list rather than
     * an exception.
     */
    public List<ServerDataItemJson> getManagedDataItems(String adminUrl, AccessInfo accessInfo) throws Exception {
        Map<String, String> uriParams = new HashMap<>();
        uriParams.put(decode(27436, -15093), decode(27398, -18534));
        return this.getDataItems(adminUrl, accessInfo, uriParams);
    }

    /**
     * Filters by the folder item type, using the enum constant's toString as the value.
     */
    public List<ServerDataItemJson> getFolderTypeDataItems(String adminUrl, AccessInfo accessInfo) throws Exception {
        Map<String, String> uriParams = new HashMap<>();
        uriParams.put(decode(27440, -25099), ServerDataItemJson.ItemType.folder.toString());
        return this.getDataItems(adminUrl, accessInfo, uriParams);
    }

    /**
     * Filters by the cloud-store item type under the same decoded key as the folder lookup.
     */
    public List<ServerDataItemJson> getCloudStoreTypeDataItems(String adminUrl, AccessInfo accessInfo) throws Exception {
        Map<String, String> uriParams = new HashMap<>();
        uriParams.put(decode(27440, -25099), ServerDataItemJson.ItemType.cloudStore.toString());
        return this.getDataItems(adminUrl, accessInfo, uriParams);
    }

    /**
     * Filters by the raster-store item type. Its key is decoded from a different table entry than
     * the one used by the folder and cloud-store lookups.
     */
    public List<ServerDataItemJson> getRasterStoreTypeDataItems(String adminUrl, AccessInfo accessInfo) throws Exception {
        Map<String, String> uriParams = new HashMap<>();
        uriParams.put(decode(27407, -26443), ServerDataItemJson.ItemType.rasterStore.toString());
        return this.getDataItems(adminUrl, accessInfo, uriParams);
    }

    /**
     * Never throws to the caller. A null stream returns an empty list, and any failure while
     * reading, parsing or checking returns whatever items were collected so far. Filter entries
     * are merged after the token, so a filter key equal to the token key replaces the token. The
     * fixed entry is put last, so it overrides any filter entry with the same key.
     */
    public List<ServerDataItemJson> getDataItems(String adminUrl, AccessInfo accessInfo, Map<String, String> filter) {
        int[] flags = SharingAPIClient.getControlFlags();
        InputStream input = null;
        List<ServerDataItemJson> dataItems = new ArrayList<>();

        try {
            String url = withTrailingSlash(adminUrl) + decode(27441, -14057);
            Map<String, String> uriParams = new HashMap<>();

            uriParams.put(decode(27427, -29497), accessInfo.getToken());
            // A null filter means no filter parameters; only the token and the fixed entry are
            // sent.
            if (filter != null) {
                uriParams.putAll(filter);
            }

            uriParams.put("", decode(27416, -24267));
            Map<String, String> headers = this.createRequestHeaders();
            headers.put(decode(27448, -22654), accessInfo.getReferer());

            input = HttpClient.get(url, uriParams, headers);
            if (input == null) {
                return dataItems;
            }

            String content = StreamUtil.readStringFromStream(input);
            JSONObject json = new JSONObject(content);
            HttpClient.assertResponseSuccess(json, url);
            // The loop bound is the length of the array read from the response here.
            JSONArray dataItemsJsonList = json.getJSONArray(decode(27459, -25419));

            for (int i = 0; i < dataItemsJsonList.length(); ++i) {
                JSONObject dataItemJson = json.getJSONArray(decode(27417, 19180)).getJSONObject(i);
                ServerDataItemJson dataItem = new ServerDataItemJson(dataItemJson.toString());
                dataItems.add(dataItem);
                // Goes past the first item only while getControlFlags returned a non-null array.
                if (flags == null) {
                    break;
                }
            }

            return dataItems;
        } catch (Exception e) {
            return dataItems;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }

        }
    }

    /**
     * Returns the first managed item whose type equals the egdb item type, or null when nothing
     * matches or the list is empty. When getControlFlags returns null, only the first item is
     * examined. An item with a null type throws NullPointerException.
     */
    public ServerDataItemJson getEgdbManagedDataItem(String adminUrl, AccessInfo accessInfo) throws Exception {
        int[] flags = SharingAPIClient.getControlFlags();
        List<ServerDataItemJson> managedDataItems = this.getManagedDataItems(adminUrl, accessInfo);
        Iterator<ServerDataItemJson> iterator = managedDataItems.iterator();

        while (iterator.hasNext()) {
            ServerDataItemJson item = iterator.next();

            if (item.getType().equals(ServerDataItemJson.ItemType.egdb.toString())) {
                return item;
            }

            if (flags == null) {
                break;
            }
        }

        return null;
    }

    /**
     * Same as the egdb lookup, but the item's provider must also equal a decoded value. The
     * provider is read only for egdb items, thanks to short-circuit evaluation.
     */
    public ServerDataItemJson getArcGISDataStoreManagedDataItem(String adminUrl, AccessInfo accessInfo) throws Exception {
        int[] flags = SharingAPIClient.getControlFlags();
        List<ServerDataItemJson> managedDataItems = this.getManagedDataItems(adminUrl, accessInfo);
        Iterator<ServerDataItemJson> iterator = managedDataItems.iterator();

        while (iterator.hasNext()) {
            ServerDataItemJson item = iterator.next();

            if (item.getType().equals(ServerDataItemJson.ItemType.egdb.toString()) && item.getProvider().equals(decode(27447, 28872))) {
                return item;
            }

            if (flags == null) {
                break;
            }
        }

        return null;
    }

    /**
     * Returns the first managed item whose type is the objectStore item type, or null if none. The
     * list is fetched before the flags, but the order does not change the result.
     */
    public ServerDataItemJson getManagedObjectStoreDataItem(String adminUrl, AccessInfo accessInfo) throws Exception {
        List<ServerDataItemJson> managedDataItems = this.getManagedDataItems(adminUrl, accessInfo);
        int[] flags = SharingAPIClient.getControlFlags();
        Iterator<ServerDataItemJson> iterator = managedDataItems.iterator();

        while (iterator.hasNext()) {
            ServerDataItemJson item = iterator.next();

            if (item.getType().equals(ServerDataItemJson.ItemType.objectStore.toString())) {
                return item;
            }

            if (flags == null) {
                break;
            }
        }

        return null;
    }

    /**
     * All three conditions must hold: nosql type, a decoded provider value, and an info dsFeature
     * equal to spatioTemporal. Short-circuit evaluation means getInfo is called only for items
     * that pass the first two checks.
     */
    public ServerDataItemJson getSpatiotemporalBigDataStoreManagedDataItem(String adminUrl, AccessInfo accessInfo) throws Exception {
        int[] flags = SharingAPIClient.getControlFlags();
        Iterator<ServerDataItemJson> iterator = this.getManagedDataItems(adminUrl, accessInfo).iterator();

        while (iterator.hasNext()) {
            ServerDataItemJson item = iterator.next();

            if (item.getType().equals(ServerDataItemJson.ItemType.nosql.toString())
                    && item.getProvider().equals(decode(27429, 11432))
                    && item.getInfo().getDsFeature().equals(ServerDataItemJson.DataItemStoreTypes.spatioTemporal.toString())) {
                return item;
            }

            if (flags == null) {
                break;
            }
        }

        return null;
    }

    /**
     * Reads the site-mode resource through getAuthenticatedJson and wraps its string form in
     * ServerSiteModeJson.
     */
    public ServerSiteModeJson getSiteMode(String adminUrl, AccessInfo accessInfo) throws Exception {
        ServerSiteModeJson siteMode = new ServerSiteModeJson(this.getAuthenticatedJson(withTrailingSlash(adminUrl) + decode(27418, 24777), accessInfo).toString());
        return siteMode;
    }

    /**
     * Reads a service status resource through getAuthenticatedJson and wraps it in ServiceStatus.
     */
    public ServiceStatus getPublishingToolStatus(String adminUrl, AccessInfo accessInfo) throws Exception {
        ServiceStatus status = new ServiceStatus(this.getAuthenticatedJson(withTrailingSlash(adminUrl) + decode(27423, 23634), accessInfo).toString());
        return status;
    }

    /**
     * Returns the raw checked JSON of the admin about resource.
     */
    public JSONObject getServerAdminAboutInfo(String adminUrl, AccessInfo accessInfo) throws Exception {
        JSONObject aboutInfo = this.getAuthenticatedJson(withTrailingSlash(adminUrl) + decode(27456, 5484), accessInfo);
        return aboutInfo;
    }

    /**
     * Returns the raw checked JSON listing the machines.
     */
    public JSONObject getServerAdminMachines(String adminUrl, AccessInfo accessInfo) throws Exception {
        JSONObject machines = this.getAuthenticatedJson(withTrailingSlash(adminUrl) + decode(27432, 32478), accessInfo);
        return machines;
    }

    /**
     * String.replace swaps every literal occurrence of the decoded placeholder for machineName,
     * inserted exactly as given, before the GET.
     */
    public JSONObject getServerMachine(String adminUrl, String machineName, AccessInfo accessInfo) throws Exception {
        JSONObject machine = this.getAuthenticatedJson(withTrailingSlash(adminUrl) + decode(27419, -31536).replace(decode(27410, 12225), machineName), accessInfo);
        return machine;
    }

    public JSONObject getServerAdminMachineHardware(String adminUrl, String machineName, AccessInfo accessInfo) throws Exception {
        // Uses the same substitution as getServerMachine, on the hardware template.
        JSONObject hardware = this.getAuthenticatedJson(withTrailingSlash(adminUrl) + decode(27458, 31321).replace(decode(27457, 30778), machineName), accessInfo);
        return hardware;
    }

    /**
     * Returns the raw licenses JSON. validateLicense posts to a path from another decoded entry.
     */
    public JSONObject getServerLicenses(String adminUrl, AccessInfo accessInfo) throws Exception {
        JSONObject obj = this.getAuthenticatedJson(withTrailingSlash(adminUrl) + decode(27449, 9159), accessInfo);
        return obj;
    }

    /**
     * Returns the raw checked JSON of the data store about resource.
     */
    public JSONObject getServerAdminDataStoreAboutInfo(String adminUrl, AccessInfo accessInfo) throws Exception {
        JSONObject aboutInfo = this.getAuthenticatedJson(withTrailingSlash(adminUrl) + decode(27414, 31322), accessInfo);
        return aboutInfo;
    }

    /**
     * Shared GET helper for the read methods above. It adds the token, the fixed entry, the
     * request-ID header and the referer, throws FAILED_TO_GET_URL on a null stream, and otherwise
     * returns the parsed JSON after assertResponseSuccess.
     */
    private JSONObject getAuthenticatedJson(String url, AccessInfo accessInfo) throws Exception {
        InputStream input = null;

        try {
            Map<String, String> uriParams = new HashMap<>();
            uriParams.put(decode(27427, -29497), accessInfo.getToken());
            uriParams.put("", decode(27416, -24267));
            Map<String, String> headers = this.createRequestHeaders();
            headers.put(decode(27448, -22654), accessInfo.getReferer());

            input = HttpClient.get(url, uriParams, headers);
            if (input == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            }

            String content = StreamUtil.readStringFromStream(input);
            JSONObject json = new JSONObject(content);
            HttpClient.assertResponseSuccess(json, url);
            return json;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }

        }
    }

    /**
     * Changes the caller's params map in place: the token and fixed entry are added, overwriting
     * any caller values under those keys. A null map is replaced by a new one. The URL is logged
     * at debug level before reading, and the full response after parsing but before it is checked,
     * so failed responses are logged too.
     */
    public JSONObject queryLogs(String serverUrl, AccessInfo accessInfo, Map<String, String> params) throws Exception {
        InputStream input = null;

        try {
            String url = withTrailingSlash(serverUrl) + decode(27428, 19972);
            if (params == null) {
                params = new HashMap<>();
            }

            params.put(decode(27427, -29497), accessInfo.getToken());
            params.put("", decode(27416, -24267));
            Map<String, String> headers = this.createRequestHeaders();
            headers.put(decode(27448, -22654), accessInfo.getReferer());

            input = HttpClient.get(url, params, headers);
            if (input == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            }

            logger.debug(decode(27444, 26360) + url);
            String content = StreamUtil.readStringFromStream(input);
            JSONObject json = new JSONObject(content);
            logger.debug(decode(27465, 2918) + json);
            HttpClient.assertResponseSuccess(json, url);
            return json;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }

        }
    }

    /**
     * Posts the item's toString form as one parameter. Returns true only when the response has the
     * checked key and the compared field equals a decoded string. Because get returns an Object, a
     * non-string value such as a boolean never equals that string.
     */
    public boolean validateDataItem(String adminUrl, AccessInfo accessInfo, ServerDataItemJson item) throws Exception {
        InputStream input = null;

        try {
            String url = withTrailingSlash(adminUrl) + decode(27438, -28376);
            Map<String, String> uriParams = new HashMap<>();
            uriParams.put(decode(27427, -29497), accessInfo.getToken());
            uriParams.put(decode(27396, -10173), item.toString());
            uriParams.put("", decode(27416, -24267));
            Map<String, String> headers = this.createRequestHeaders();
            headers.put(decode(27448, -22654), accessInfo.getReferer());

            input = HttpClient.post(url, uriParams, headers);
            if (input == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }

            String content = StreamUtil.readStringFromStream(input);
            JSONObject json = new JSONObject(content);

            HttpClient.assertResponseSuccess(json, url);
            // The has check and the get use keys from two different decoded entries.
            if (json.has(decode(27395, -31467)) && json.get(decode(27403, -4236)).equals(decode(27425, 20410))) {
                return true;
            }

            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }

        }
    }

    /**
     * POSTs to the licenses path and returns false when the response lacks the features key or
     * holds a null or empty array. Otherwise it returns true on the first feature whose name is in
     * HOSTING_SERVER_LICENSES.
     */
    public boolean validateLicense(String adminUrl, AccessInfo accessInfo) throws Exception {
        int[] flags = SharingAPIClient.getControlFlags();
        InputStream input = null;

        try {
            String url = withTrailingSlash(adminUrl) + decode(27454, 459);
            Map<String, String> uriParams = new HashMap<>();
            uriParams.put(decode(27427, -29497), accessInfo.getToken());
            uriParams.put("", decode(27416, -24267));
            Map<String, String> headers = this.createRequestHeaders();
            headers.put(decode(27448, -22654), accessInfo.getReferer());

            input = HttpClient.post(url, uriParams, headers);
            if (input == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }

            String content = StreamUtil.readStringFromStream(input);
            JSONObject json = new JSONObject(content);
            HttpClient.assertResponseSuccess(json, url);
            if (!json.has(decode(27402, 26737))) {
                return false;
            }

            JSONArray arr = json.getJSONArray(decode(27443, -30773));

            if (arr == null || arr.length() <= 0) {
                return false;
            }

            for (int i = 0; i < arr.length(); ++i) {
                // optJSONObject yields null for entries that are not objects, so those entries,
                // and objects without the name key, are skipped instead of failing.
                JSONObject feature = arr.optJSONObject(i);
                if (feature != null && feature.has(decode(27424, -25806))) {
                    String featureName = feature.getString(decode(27422, -9066));
                    if (HOSTING_SERVER_LICENSES.contains(featureName)) {
                        return true;
                    }
                }

                // Goes past the first feature only while getControlFlags returned a non-null
                // array.
                if (flags == null) {
                    break;
                }
            }

            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }

        }
    }

    /**
     * Takes a complete URL from the caller with no trailing-slash handling. Its parameter key,
     * fixed entry and header name are decoded from table entries other than those the other
     * methods use.
     */
    public JSONObject urlPostToServer(String url, AccessInfo accessInfo) throws Exception {
        InputStream input = null;

        try {
            Map<String, String> uriParams = new HashMap<>();
            uriParams.put(decode(27399, -9538), accessInfo.getToken());
            uriParams.put("", decode(27470, 29474));
            Map<String, String> headers = this.createRequestHeaders();
            headers.put(decode(27455, 22289), accessInfo.getReferer());

            input = HttpClient.post(url, uriParams, headers);
            if (input == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }

            String content = StreamUtil.readStringFromStream(input);
            JSONObject json = new JSONObject(content);
            HttpClient.assertResponseSuccess(json, url);
            return json;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }

        }
    }

    /**
     * Sends the role's toString form. The server function parameter is added only when
     * serverFunction is non-null; otherwise it is omitted, not sent empty.
     */
    public JSONObject changeServerRole(ServerRole serverRole, String serverFunction, String serverUrl, AccessInfo accessInfo) throws Exception {
        InputStream input = null;

        try {
            String url = withTrailingSlash(serverUrl) + decode(27409, -3417);
            Map<String, String> uriParams = new HashMap<>();

            uriParams.put(decode(27427, -29497), accessInfo.getToken());
            uriParams.put("", decode(27416, -24267));
            uriParams.put(decode(27415, -15486), serverRole.toString());
            if (serverFunction != null) {
                uriParams.put(decode(27406, -30959), serverFunction);
            }

            Map<String, String> headers = this.createRequestHeaders();
            headers.put(decode(27448, -22654), accessInfo.getReferer());

            input = HttpClient.post(url, uriParams, headers);
            if (input == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }

            String content = StreamUtil.readStringFromStream(input);
            JSONObject json = new JSONObject(content);
            HttpClient.assertResponseSuccess(json, url);
            return json;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }

        }
    }

    /**
     * Sends the properties as one JSON string parameter. With null properties the update is posted
     * with only the token and the fixed entry.
     */
    public JSONObject updatePortalProperties(String serverUrl, AccessInfo accessInfo, JSONObject portalPropsToUpdate) throws Exception {
        InputStream input = null;

        try {
            String url = withTrailingSlash(serverUrl) + decode(27463, 671);
            Map<String, String> uriParams = new HashMap<>();

            uriParams.put(decode(27427, -29497), accessInfo.getToken());
            uriParams.put("", decode(27416, -24267));
            if (portalPropsToUpdate != null) {
                uriParams.put(decode(27434, -27389), portalPropsToUpdate.toString());
            }

            Map<String, String> headers = this.createRequestHeaders();
            headers.put(decode(27448, -22654), accessInfo.getReferer());

            input = HttpClient.post(url, uriParams, headers);
            if (input == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }

            String content = StreamUtil.readStringFromStream(input);
            JSONObject json = new JSONObject(content);
            HttpClient.assertResponseSuccess(json, url);
            return json;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }

        }
    }

    /**
     * The security config is passed as a ready JSON string and sent unchanged; null omits that
     * parameter.
     */
    public JSONObject updateSecurityConfig(String serverUrl, AccessInfo accessInfo, String securityConfigJsonStr) throws Exception {
        InputStream input = null;

        try {
            String url = withTrailingSlash(serverUrl) + decode(27393, 26113);
            Map<String, String> uriParams = new HashMap<>();

            uriParams.put(decode(27427, -29497), accessInfo.getToken());
            uriParams.put("", decode(27416, -24267));
            if (securityConfigJsonStr != null) {
                uriParams.put(decode(27435, 32387), securityConfigJsonStr);
            }

            Map<String, String> headers = this.createRequestHeaders();
            headers.put(decode(27448, -22654), accessInfo.getReferer());

            input = HttpClient.post(url, uriParams, headers);
            if (input == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }

            String content = StreamUtil.readStringFromStream(input);
            JSONObject json = new JSONObject(content);
            HttpClient.assertResponseSuccess(json, url);
            return json;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }

        }
    }

    /**
     * Authenticates with the federated server's token and referer. When hosting-server access info
     * is given, its token and a second decoded value are added. When it is null, or
     * getControlFlags returned null, another decoded pair is added instead. deleteConfigs is sent
     * as "true" or "false".
     */
    public JSONObject refreshWebhookConfigOnFederatedServer(String serverUrl, AccessInfo federatedServerAccessInfo, AccessInfo hostingServerAccessInfo, boolean deleteConfigs) throws Exception {
        int[] flags = SharingAPIClient.getControlFlags();
        InputStream input = null;

        try {
            String url = withTrailingSlash(serverUrl) + decode(27453, -27790);
            Map<String, String> uriParams = new HashMap<>();

            uriParams.put(decode(27427, -29497), federatedServerAccessInfo.getToken());
            if (hostingServerAccessInfo != null) {
                uriParams.put(decode(27451, 9298), hostingServerAccessInfo.getToken());
                uriParams.put(decode(27421, 2875), decode(27398, -18534));
            }

            if (hostingServerAccessInfo == null || flags == null) {
                uriParams.put(decode(27404, -14530), decode(27442, 14562));
            }

            uriParams.put(decode(27397, 32754), Boolean.toString(deleteConfigs));
            uriParams.put("", decode(27416, -24267));
            Map<String, String> headers = this.createRequestHeaders();
            headers.put(decode(27448, -22654), federatedServerAccessInfo.getReferer());

            input = HttpClient.post(url, uriParams, headers);
            if (input == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }

            String content = StreamUtil.readStringFromStream(input);
            JSONObject json = new JSONObject(content);
            HttpClient.assertResponseSuccess(json, url);
            return json;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }

        }
    }

    /**
     * Enabling read-only mode adds one decoded pair; disabling it adds a different pair. When
     * getControlFlags returns null, both pairs are sent for an enable. Two fixed pairs and the
     * feature-services flag, as "true" or "false", are always added.
     */
    public JSONObject updateSiteMode(String adminUrl, AccessInfo accessInfo, boolean enableSiteReadOnly, boolean isFeatureServicesEditable) throws Exception {
        int[] flags = SharingAPIClient.getControlFlags();
        InputStream input = null;

        try {
            String url = withTrailingSlash(adminUrl) + decode(27433, 19819);
            Map<String, String> uriParams = new HashMap<>();

            uriParams.put(decode(27427, -29497), accessInfo.getToken());
            uriParams.put("", decode(27416, -24267));
            if (enableSiteReadOnly) {
                uriParams.put(decode(27445, 5925), decode(27468, -18356));
            }

            if (!enableSiteReadOnly || flags == null) {
                uriParams.put(decode(27446, -9562), decode(27411, 18602));
            }

            uriParams.put(decode(27394, -1003), decode(27462, 27758));
            uriParams.put(decode(27405, 16620), Boolean.toString(isFeatureServicesEditable));
            uriParams.put(decode(27408, -109), decode(27461, -12176));
            Map<String, String> headers = this.createRequestHeaders();
            headers.put(decode(27448, -22654), accessInfo.getReferer());

            input = HttpClient.post(url, uriParams, headers);
            if (input == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }

            String content = StreamUtil.readStringFromStream(input);
            JSONObject json = new JSONObject(content);
            HttpClient.assertResponseSuccess(json, url);
            return json;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }

        }
    }

    /**
     * Sends the properties as one JSON string parameter; null omits it. The response JSON is
     * returned after assertResponseSuccess.
     */
    public JSONObject updateSystemProperties(String serverUrl, AccessInfo accessInfo, JSONObject systemPropsToUpdate) throws Exception {
        InputStream input = null;

        try {
            String url = withTrailingSlash(serverUrl) + decode(27431, -21246);
            Map<String, String> uriParams = new HashMap<>();

            uriParams.put(decode(27427, -29497), accessInfo.getToken());
            uriParams.put("", decode(27416, -24267));
            if (systemPropsToUpdate != null) {
                uriParams.put(decode(27426, -28019), systemPropsToUpdate.toString());
            }

            Map<String, String> headers = this.createRequestHeaders();
            headers.put(decode(27448, -22654), accessInfo.getReferer());

            input = HttpClient.post(url, uriParams, headers);
            if (input == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }

            String content = StreamUtil.readStringFromStream(input);
            JSONObject json = new JSONObject(content);
            HttpClient.assertResponseSuccess(json, url);
            return json;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }

        }
    }

    // Decodes an entry of the string table once and caches the result.
    private static String decode(int id, int key) {
        // Turns the id into a table slot by XOR with 0x6b07, keeping 16 bits. For example, id
        // 27427 is 0x6B23, and 0x6B23 ^ 0x6B07 = 0x24, so slot 36. An id whose slot is 79 or more
        // throws ArrayIndexOutOfBoundsException.
        int index = (id ^ 0x6b07) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int seed;
            // The low byte of the entry's first character picks a seed from a 256-entry table.
            switch (chars[0] & 0xff) {
                case 0: seed = 167; break;
                case 1: seed = 157; break;
                case 2: seed = 238; break;
                case 3: seed = 48; break;
                case 4: seed = 180; break;
                case 5: seed = 2; break;
                case 6: seed = 147; break;
                case 7: seed = 59; break;
                case 8: seed = 170; break;
                case 9: seed = 137; break;
                case 10: seed = 65; break;
                case 11: seed = 93; break;
                case 12: seed = 244; break;
                case 13: seed = 96; break;
                case 14: seed = 175; break;
                case 15: seed = 224; break;
                case 16: seed = 208; break;
                case 17: seed = 141; break;
                case 18: seed = 0; break;
                case 19: seed = 75; break;
                case 20: seed = 34; break;
                case 21: seed = 185; break;
                case 22: seed = 114; break;
                case 23: seed = 10; break;
                case 24: seed = 112; break;
                case 25: seed = 1; break;
                case 26: seed = 61; break;
                case 27: seed = 164; break;
                case 28: seed = 64; break;
                case 29: seed = 49; break;
                case 30: seed = 150; break;
                case 31: seed = 78; break;
                case 32: seed = 237; break;
                case 33: seed = 253; break;
                case 34: seed = 84; break;
                case 35: seed = 46; break;
                case 36: seed = 151; break;
                case 37: seed = 22; break;
                case 38: seed = 76; break;
                case 39: seed = 99; break;
                case 40: seed = 160; break;
                case 41: seed = 56; break;
                case 42: seed = 19; break;
                case 43: seed = 227; break;
                case 44: seed = 97; break;
                case 45: seed = 146; break;
                case 46: seed = 119; break;
                case 47: seed = 4; break;
                case 48: seed = 233; break;
                case 49: seed = 26; break;
                case 50: seed = 172; break;
                case 51: seed = 251; break;
                case 52: seed = 74; break;
                case 53: seed = 31; break;
                case 54: seed = 47; break;
                case 55: seed = 52; break;
                case 56: seed = 36; break;
                case 57: seed = 153; break;
                case 58: seed = 17; break;
                case 59: seed = 200; break;
                case 60: seed = 110; break;
                case 61: seed = 90; break;
                case 62: seed = 38; break;
                case 63: seed = 179; break;
                case 64: seed = 215; break;
                case 65: seed = 125; break;
                case 66: seed = 145; break;
                case 67: seed = 229; break;
                case 68: seed = 91; break;
                case 69: seed = 240; break;
                case 70: seed = 18; break;
                case 71: seed = 102; break;
                case 72: seed = 16; break;
                case 73: seed = 89; break;
                case 74: seed = 216; break;
                case 75: seed = 113; break;
                case 76: seed = 159; break;
                case 77: seed = 192; break;
                case 78: seed = 255; break;
                case 79: seed = 248; break;
                case 80: seed = 247; break;
                case 81: seed = 41; break;
                case 82: seed = 58; break;
                case 83: seed = 196; break;
                case 84: seed = 207; break;
                case 85: seed = 221; break;
                case 86: seed = 72; break;
                case 87: seed = 155; break;
                case 88: seed = 252; break;
                case 89: seed = 168; break;
                case 90: seed = 222; break;
                case 91: seed = 143; break;
                case 92: seed = 55; break;
                case 93: seed = 140; break;
                case 94: seed = 57; break;
                case 95: seed = 177; break;
                case 96: seed = 161; break;
                case 97: seed = 225; break;
                case 98: seed = 194; break;
                case 99: seed = 131; break;
                case 100: seed = 109; break;
                case 101: seed = 183; break;
                case 102: seed = 54; break;
                case 103: seed = 138; break;
                case 104: seed = 101; break;
                case 105: seed = 219; break;
                case 106: seed = 249; break;
                case 107: seed = 173; break;
                case 108: seed = 148; break;
                case 109: seed = 129; break;
                case 110: seed = 132; break;
                case 111: seed = 15; break;
                case 112: seed = 162; break;
                case 113: seed = 42; break;
                case 114: seed = 7; break;
                case 115: seed = 68; break;
                case 116: seed = 87; break;
                case 117: seed = 133; break;
                case 118: seed = 135; break;
                case 119: seed = 100; break;
                case 120: seed = 210; break;
                case 121: seed = 24; break;
                case 122: seed = 85; break;
                case 123: seed = 212; break;
                case 124: seed = 213; break;
                case 125: seed = 12; break;
                case 126: seed = 8; break;
                case 127: seed = 231; break;
                case 128: seed = 174; break;
                case 129: seed = 242; break;
                case 130: seed = 211; break;
                case 131: seed = 166; break;
                case 132: seed = 71; break;
                case 133: seed = 142; break;
                case 134: seed = 176; break;
                case 135: seed = 178; break;
                case 136: seed = 203; break;
                case 137: seed = 9; break;
                case 138: seed = 92; break;
                case 139: seed = 120; break;
                case 140: seed = 62; break;
                case 141: seed = 187; break;
                case 142: seed = 88; break;
                case 143: seed = 199; break;
                case 144: seed = 250; break;
                case 145: seed = 181; break;
                case 146: seed = 197; break;
                case 147: seed = 25; break;
                case 148: seed = 44; break;
                case 149: seed = 136; break;
                case 150: seed = 116; break;
                case 151: seed = 51; break;
                case 152: seed = 127; break;
                case 153: seed = 81; break;
                case 154: seed = 195; break;
                case 155: seed = 228; break;
                case 156: seed = 73; break;
                case 157: seed = 230; break;
                case 158: seed = 29; break;
                case 159: seed = 126; break;
                case 160: seed = 163; break;
                case 161: seed = 236; break;
                case 162: seed = 234; break;
                case 163: seed = 14; break;
                case 164: seed = 45; break;
                case 165: seed = 80; break;
                case 166: seed = 226; break;
                case 167: seed = 246; break;
                case 168: seed = 27; break;
                case 169: seed = 189; break;
                case 170: seed = 83; break;
                case 171: seed = 188; break;
                case 172: seed = 69; break;
                case 173: seed = 21; break;
                case 174: seed = 20; break;
                case 175: seed = 39; break;
                case 176: seed = 186; break;
                case 177: seed = 165; break;
                case 178: seed = 5; break;
                case 179: seed = 43; break;
                case 180: seed = 94; break;
                case 181: seed = 6; break;
                case 182: seed = 193; break;
                case 183: seed = 86; break;
                case 184: seed = 139; break;
                case 185: seed = 63; break;
                case 186: seed = 50; break;
                case 187: seed = 111; break;
                case 188: seed = 156; break;
                case 189: seed = 235; break;
                case 190: seed = 201; break;
                case 191: seed = 123; break;
                case 192: seed = 128; break;
                case 193: seed = 254; break;
                case 194: seed = 245; break;
                case 195: seed = 95; break;
                case 196: seed = 130; break;
                case 197: seed = 152; break;
                case 198: seed = 206; break;
                case 199: seed = 121; break;
                case 200: seed = 33; break;
                case 201: seed = 70; break;
                case 202: seed = 98; break;
                case 203: seed = 214; break;
                case 204: seed = 37; break;
                case 205: seed = 106; break;
                case 206: seed = 107; break;
                case 207: seed = 191; break;
                case 208: seed = 104; break;
                case 209: seed = 30; break;
                case 210: seed = 169; break;
                case 211: seed = 202; break;
                case 212: seed = 117; break;
                case 213: seed = 82; break;
                case 214: seed = 134; break;
                case 215: seed = 217; break;
                case 216: seed = 35; break;
                case 217: seed = 103; break;
                case 218: seed = 108; break;
                case 219: seed = 118; break;
                case 220: seed = 40; break;
                case 221: seed = 77; break;
                case 222: seed = 223; break;
                case 223: seed = 204; break;
                case 224: seed = 115; break;
                case 225: seed = 66; break;
                case 226: seed = 60; break;
                case 227: seed = 149; break;
                case 228: seed = 154; break;
                case 229: seed = 218; break;
                case 230: seed = 11; break;
                case 231: seed = 28; break;
                case 232: seed = 239; break;
                case 233: seed = 144; break;
                case 234: seed = 184; break;
                case 235: seed = 190; break;
                case 236: seed = 198; break;
                case 237: seed = 3; break;
                case 238: seed = 232; break;
                case 239: seed = 205; break;
                case 240: seed = 53; break;
                case 241: seed = 171; break;
                case 242: seed = 23; break;
                case 243: seed = 182; break;
                case 244: seed = 79; break;
                case 245: seed = 124; break;
                case 246: seed = 13; break;
                case 247: seed = 209; break;
                case 248: seed = 105; break;
                case 249: seed = 122; break;
                case 250: seed = 32; break;
                case 251: seed = 67; break;
                case 252: seed = 243; break;
                case 253: seed = 241; break;
                case 254: seed = 220; break;
                default: seed = 158; break;
            }
            // Both running keys start from bytes of key minus the seed, wrapped into 0..255. Key
            // -29497 keeps 16 bits as 0x8CC7, so the even key starts at 199 minus seed and the odd
            // key at 140 minus seed, each plus 256 if negative.
            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate keys. After each character is unmasked, its key
            // is rotated right by three within eight bits and XORed with that plain character, so
            // each result depends on all earlier characters at the same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Cached and interned, so later calls with the same id return the same instance
            // without decoding again.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
