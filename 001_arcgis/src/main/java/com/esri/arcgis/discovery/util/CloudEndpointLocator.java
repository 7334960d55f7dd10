/*
 * Looks up cloud storage and table endpoints, or a region, in a JSON document of per-provider
 * endpoint lists. Both lookup methods get that document from loadEndpointsJson, which parses it
 * once and keeps it in a static field that every later call reuses. The provider or file path
 * passed later does not change it. The document comes from the first source that yields non-empty
 * content: the local file, then one or two remote URLs, then a resource bundled with the class.
 */
package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.cache.AccessCredentials;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CloudEndpointLocator {

    private static final String lookupNameA = decode("");
    private static final String lookupNameB = decode("");
    private static final String lookupNameC = decode("");
    private static final String lookupNameD = decode("");
    private static final String lookupNameE = decode("");
    private static final String lookupNameF = decode("");
    private static final String lookupNameG = decode("");
    public static final String BLOB_STORE_ENDPOINT = "";
    public static final String BLOB_STORE_PRIVATE_ENDPOINT = "";
    public static final String TABLE_STORE_ENDPOINT = "";
    public static final String TABLE_STORE_PRIVATE_ENDPOINT = "";
    /**
     * This stays null until the first successful load. After that it is returned for every
     * provider and path, and it is never reset.
     */
    private static JSONObject cachedEndpointsJson = null;
    /**
     * Each use below reads a fixed index into this array. Reordering its entries changes which
     * key, message, URL or resource a call uses.
     */
    private static final String[] decodedStrings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    public static String getS3EndPoint(String filepath, String region) throws Exception {
        return CloudEndpointLocator.getProperty(AccessCredentials.Provider.AMAZON.getProviderNameInRegionsFile(), region, new String[]{decodedStrings[6]}, filepath);
    }

    /**
     * Reverse lookup. It finds the first AMAZON entry whose value for one key matches the endpoint
     * URL, ignoring case, and returns that entry's value for a second key. It returns null when
     * nothing matches.
     */
    public static String getS3Region(String filepath, String s3EndpointUrl) throws Exception {
        return CloudEndpointLocator.findPropertyByValue(AccessCredentials.Provider.AMAZON.getProviderNameInRegionsFile(), decodedStrings[1], s3EndpointUrl, decodedStrings[0], filepath);
    }

    public static String getDynamoDBEndPoint(String filepath, String region) throws Exception {
        return CloudEndpointLocator.getProperty(AccessCredentials.Provider.AMAZON.getProviderNameInRegionsFile(), region, new String[]{decodedStrings[5]}, filepath);
    }

    /**
     * Returns the first entry that matches on property1 and also has property2. A match without
     * property2 is skipped, and the scan goes on to later entries.
     */
    private static String findPropertyByValue(String provider, String property1, String value1, String property2, String locallyCacheCloudStorageFilePath) {
        JSONObject jsonObj = loadEndpointsJson(provider, locallyCacheCloudStorageFilePath);
        if(jsonObj == null) {
            throw new RuntimeException(decodedStrings[13]);
        }

        JSONArray allEndpointsInfo = jsonObj.getJSONObject(provider).optJSONArray(decodedStrings[14]);
        if(allEndpointsInfo == null) {
            return null;
        }
        for(int i = 0; i < allEndpointsInfo.length(); i++) {
            JSONObject endpointInfo = allEndpointsInfo.getJSONObject(i);

            if(endpointInfo.has(property1) && endpointInfo.getString(property1).equalsIgnoreCase(value1)) {
                if(endpointInfo.has(property2)) {
                    return endpointInfo.getString(property2);
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the provider, its endpoint array or the region is absent, or when the
     * matched region has none of the property names. It throws only when no endpoint document
     * could be loaded at all.
     */
    public static String getProperty(String provider, String regionId, String[] altPropertyNames, String localCloudStorageFilePath) {
        JSONObject jsonObj = loadEndpointsJson(provider, localCloudStorageFilePath);
        if(jsonObj == null) {
            throw new RuntimeException(decodedStrings[11]);
        }

        if(!jsonObj.has(provider)) {
            return null;
        }
        JSONArray allEndpointsInfo = jsonObj.getJSONObject(provider).optJSONArray(decodedStrings[10]);
        if(allEndpointsInfo == null) {
            return null;
        }
        for(int i = 0; i < allEndpointsInfo.length(); i++) {
            JSONObject endpointInfo = allEndpointsInfo.getJSONObject(i);
            String regionInfo = endpointInfo.optString(decodedStrings[12]);
            // regionId must not be null because it is the receiver here. Only the first entry for
            // a region is looked at; a later duplicate is never reached.
            if(regionId.equalsIgnoreCase(regionInfo)) {
                // Names are tried in the order given. For example, with {"a","b"} and an entry
                // holding only "b", the value of "b" is returned.
                for(String propertyName : altPropertyNames) {
                    if(endpointInfo.has(propertyName)) {
                        return endpointInfo.getString(propertyName);
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the response body for status 200 and null for any other status. Any failure, from a
     * bad URL to an I/O error, becomes an Exception with a fixed message and no cause attached.
     */
    private static String fetchUrlContent(String urlString, String method) throws Exception {
        String urlContent = null;

        String unusedValue = decodedStrings[2];

        // use url connection
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod(decodedStrings[4]);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // check status code
            int responseCode = connection.getResponseCode();
            if(responseCode != 200) {
                return urlContent;
            }

            InputStream inputStream = connection.getInputStream();
            urlContent = StreamUtil.readStringFromStream(inputStream);
        } catch(Exception e) {
            throw new Exception(decodedStrings[3]);
        }
        return urlContent;
    }

    private static JSONObject loadEndpointsJson(String providerName, String locallyCacheCloudStorageFilePath) {
        // load endpoint data from the locally cached file
        String userEndpointsFileContents = "";
        try {
            // The cache check sits first, so once any source has loaded, the file and the remote
            // URLs are never read again.
            if(cachedEndpointsJson != null) {
                return cachedEndpointsJson;
            }
            userEndpointsFileContents = FileUtil.readFileAsString(locallyCacheCloudStorageFilePath);
            // Empty content falls through to the remote sources. So does a read or parse failure,
            // through the catch below.
            if((userEndpointsFileContents != null) && !userEndpointsFileContents.isEmpty()) {
                cachedEndpointsJson = new JSONObject(userEndpointsFileContents);
                return cachedEndpointsJson;
            }
        } catch(Exception ignored) {
        }

        // load endpoint data from well-known internet locations
        List<String> remoteEndpointsfileURLs = new ArrayList<>();
        AccessCredentials.Provider provider = AccessCredentials.Provider.fromStringIgnoreCase(providerName);
        if(provider != null) {
            // For ALIBABA and HUAWEI an extra URL is tried before the general one. Any other
            // provider, or a name that does not resolve, gets only the general URL.
            if(provider == AccessCredentials.Provider.ALIBABA || provider == AccessCredentials.Provider.HUAWEI) {
                remoteEndpointsfileURLs.add(decodedStrings[9]);
            }
        }
        remoteEndpointsfileURLs.add(decodedStrings[7]);
        for(String localCMFilePath : remoteEndpointsfileURLs) {
            String remoteEndpointsFileContents = "";
            try {
                remoteEndpointsFileContents = fetchUrlContent(localCMFilePath, null);
                // A null result (non-200) or an empty body moves on to the next URL, the same as
                // an exception does.
                if((remoteEndpointsFileContents == null) || remoteEndpointsFileContents.isEmpty()) {
                    continue;
                }
                cachedEndpointsJson = new JSONObject(remoteEndpointsFileContents);
                return cachedEndpointsJson;
            } catch(Exception ignored) {
                continue;
            }
        }

        // load endpoint data from built-in resource
        InputStream is = null;
        // The bundled resource is the last resort. A null return here makes both callers throw a
        // RuntimeException.
        try {
            is = FileUtil.getFileResourceAsStream(CloudEndpointLocator.class, decodedStrings[8]);
            String fileContents = StreamUtil.readStringFromStream(is);
            if((fileContents == null) || fileContents.isEmpty()) {
                return null;
            }
            cachedEndpointsJson = new JSONObject(fileContents);
            return cachedEndpointsJson;
        } catch(Exception e) {
            return null;
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch(IOException ignored) {
                }
            }
        }
    }

    // Strings are kept XOR-masked with a five-value key and unmasked on class load
    private static String decode(String encoded) {
        // XOR is its own inverse, so running decode on a result gives back the input. An empty
        // input gives an empty string. The key depends on the position, for example index 6 uses 6
        // % 5 = 1, key 24. The result is interned.
        char[] chars = encoded.toCharArray();
        for(int index = 0; index < chars.length; index++) {
            int key;
            switch(index % 5) {
                case 0: key = 53; break;
                case 1: key = 24; break;
                case 2: key = 124; break;
                case 3: key = 97; break;
                default: key = 35; break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
