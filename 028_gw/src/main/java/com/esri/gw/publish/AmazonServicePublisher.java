/*
 * Sends server and service management requests to remote publishing endpoints and reports the
 * outcome. Most request methods first add fixed entries to the caller's property map. They then
 * join a base URL from AmazonHiveInfo with a URL template set through a setter, filling its
 * placeholders with the provider id, service name, server type label or job id, and post the map
 * through httpClient. Boolean methods return false on any exception, and string methods return a
 * JSON error string from CloudServiceManager instead. Every log prefix, map key and placeholder
 * text comes from decrypt, which decodes entries of a table unpacked at class load.
 */
package com.esri.gw.publish;

import com.esri.gw.data.hive.AmazonHiveInfo;
import com.esri.gw.security.GWCryptographer;
import com.esri.gw.util.DefaultHttpClient;
import com.esri.gw.util.HttpClient;
import com.esri.gw.util.StringUtil;
import com.esri.gw.util.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AmazonServicePublisher {
    
    /**
     * Shared by every instance; all request outcomes and failures are written here at info level,
     * except the deleteServer failure, which goes out at fatal.
     */
    private static final Log log = LogFactory.getLog(AmazonServicePublisher.class);
    /**
     * URL templates, one per request method, all null until their setter runs. A method whose
     * template is still null fails inside its try block when it calls replace on it, so it gives
     * back its usual failure value. createServer and analyzeService only concatenate their
     * template, so they post to a URL ending in the text null instead.
     */
    String createServerURL = null;
    String analyzeURL = null;
    String generateFeaturesURL = null;
    String updateServerURL = null;
    String deleteServerURL = null;
    String createServiceURL = null;
    String checkServerURL = null;
    String publishServiceURL = null;
    String exportFeatureServiceURL = null;
    String deleteServiceURL = null;
    String jobStatusURL = null;
    String tilesJobStatusURL = null;
    String serviceURL = null;
    String updateServicePermissionsURL = null;
    String replaceServiceNameURL = null;
    /**
     * Defaults to DefaultHttpClient; setHttpClient swaps it, so a stub can stand in for the
     * network.
     */
    HttpClient httpClient= new DefaultHttpClient();
    
    /**
     * Only setLwsCryptographer sets this; it is kept so the getter can hand it back.
     */
    private GWCryptographer lwsCryptographer = null;
    /**
     * Encrypted form of the map value the other methods send in plain form. Only deleteService
     * uses it, and only when it is not null.
     */
    private String gwKey = null;

    // Per-position masks used when unpacking the stored message texts
    private static final int[] UNPACK_MASKS = {40, 92, 125, 123, 74, 65, 2};

    // Seed lookup used by decrypt, indexed by the first char of an entry
    private static final int[] DECRYPT_SEEDS = {
        163, 196, 169, 63, 115, 96, 61, 225, 171, 80,
        208, 70, 240, 178, 153, 45, 64, 179, 217, 146,
        155, 185, 237, 107, 214, 215, 28, 255, 133, 100,
        206, 21, 166, 112, 216, 145, 26, 17, 198, 10,
        108, 48, 230, 52, 136, 41, 69, 161, 128, 33,
        199, 141, 50, 30, 15, 29, 7, 154, 81, 59,
        119, 226, 157, 202, 243, 143, 84, 244, 109, 35,
        165, 18, 220, 94, 38, 97, 247, 47, 86, 138,
        234, 60, 114, 101, 222, 4, 53, 135, 132, 95,
        195, 193, 37, 44, 20, 98, 31, 170, 131, 73,
        92, 144, 71, 137, 248, 229, 36, 1, 159, 164,
        142, 174, 57, 90, 58, 22, 197, 254, 34, 74,
        123, 172, 167, 116, 25, 126, 76, 189, 147, 213,
        173, 227, 88, 105, 218, 212, 120, 79, 242, 102,
        6, 176, 12, 162, 186, 113, 194, 245, 183, 106,
        182, 210, 223, 241, 205, 32, 180, 111, 253, 8,
        219, 68, 233, 77, 221, 89, 11, 239, 130, 238,
        54, 187, 160, 139, 0, 24, 66, 110, 252, 99,
        184, 127, 211, 62, 83, 14, 148, 235, 125, 117,
        3, 150, 191, 9, 19, 251, 93, 67, 200, 55,
        56, 209, 23, 232, 181, 27, 192, 16, 104, 72,
        39, 152, 129, 188, 78, 246, 201, 5, 122, 149,
        203, 156, 224, 231, 103, 87, 118, 175, 151, 140,
        236, 168, 2, 40, 75, 46, 43, 91, 250, 158,
        249, 42, 65, 207, 204, 134, 82, 13, 85, 49,
        190, 177, 51, 121, 228, 124
    };

    /**
     * Raw entries and their lazily filled decoded forms, kept in the same slot numbers. decrypt
     * fills a slot of DECRYPTED_STRINGS the first time it is asked for it.
     */
    private static final String[] ENCRYPTED_STRINGS;
    private static final String[] DECRYPTED_STRINGS;

    static {
        // Unpack the two blocks of stored message texts
        String[] strings = new String[83];
        // The first call returns the next free slot, and the second block starts there, so the two
        // blocks sit end to end in one array. The second call's return value is not needed.
        int count = 0;
        count = unpackStrings("", '\u0014', 125, strings, count);
        unpackStrings("", '\b', 37, strings, count);
        ENCRYPTED_STRINGS = strings;
        DECRYPTED_STRINGS = new String[83];
    }
    
    
    /**
     * Asks the publishing endpoint to create a server, posting the property map as it is, after
     * one entry is added when the map exists. It returns false when the response JSON carries a
     * particular top-level field, or on any exception, including a response that is not valid
     * JSON.
     */
    public boolean createServer(Map<String, String> cloudInfoMap, AmazonHiveInfo awsHiveInfo) {

        boolean result = true;

        try {
            if (cloudInfoMap != null) {
                // This put changes the caller's map, so the entry stays there after the call. The
                // same key and value pair is added the same way by most methods below.
                cloudInfoMap.put(decrypt(22161, 11914), decrypt(22189, 8438));
            }

            String createServerResponseStr = this.httpClient.postPropsToURL((awsHiveInfo.getPubUrl() + this.createServerURL), cloudInfoMap);
            log.info(decrypt(22150, -4460) + awsHiveInfo.getPubUrl() + this.createServerURL
                + decrypt(22203, -28561) + createServerResponseStr);
            
            JSONObject createServerResponseObj = new JSONObject(createServerResponseStr);
            // opt returns null for an absent key, so only a present field marks failure; other
            // content in the response is not checked.
            if ((createServerResponseObj == null) || (createServerResponseObj.opt(decrypt(22175, 10721)) != null)) {
                result = false;
            }

        } catch (Exception e) {
            // The URL is built again here rather than kept from the try block, so this line calls
            // getPubUrl once more.
            log.info(decrypt(22186, -32618) + awsHiveInfo.getPubUrl() + this.createServerURL
                + decrypt(22233, -13572) + e.getMessage());
            result = false;
        }
        
        return result;
    }

    /**
     * Posts to the analyze endpoint and returns the raw response text, or a JSON error string
     * built from the exception message.
     */
    public String analyzeService(FileItem uploadedItem, Map<String, String> cloudInfoMap,
        AmazonHiveInfo awsHiveInfo) {

        String analyzeServiceResponseStr = null;

        try {
            if (cloudInfoMap != null) {
                cloudInfoMap.put(decrypt(22188, 24375), decrypt(22157, 4022));
            }

            String analyzeURLstr = awsHiveInfo.getPubUrl() + this.analyzeURL;
            // With a file it posts multipart through postFilesToURL; without one it sends only the
            // map. Both calls pass null as the last argument.
            if (uploadedItem != null) {
                analyzeServiceResponseStr = this.httpClient.postFilesToURL(analyzeURLstr, uploadedItem, cloudInfoMap, null);
            } else {
                analyzeServiceResponseStr = this.httpClient.postPropsToURL(analyzeURLstr, cloudInfoMap, null);
            }
            log.info(decrypt(22144, 19204) + awsHiveInfo.getPubUrl()
                + this.analyzeURL + decrypt(22194, -3093) + analyzeServiceResponseStr);
            
        } catch (Exception e) {
            log.info(decrypt(22185, -21054) + awsHiveInfo.getPubUrl()
                + this.analyzeURL + decrypt(22233, -13572) + e.getMessage());
            // getJsonErrorString gives back an object, and toString turns it into text, so callers
            // get a String on both the success and the failure path.
            return CloudServiceManager.getJsonErrorString(decrypt(22182, 16844) + e.getMessage()).toString();
        }

        return analyzeServiceResponseStr;
    }
    
    /**
     * Works like analyzeService but against generateFeaturesURL, and it adds a different map
     * entry, the one createServer uses.
     */
    public String generateFeatures(FileItem uploadedItem, Map<String, String> cloudInfoMap,
        AmazonHiveInfo awsHiveInfo) {

        
        String generateFeaturesResponseStr = null;

        try {
            String pubUrlstr = awsHiveInfo.getPubUrl() + this.generateFeaturesURL;
            
            if (cloudInfoMap != null) {
                cloudInfoMap.put(decrypt(22161, 11914), decrypt(22189, 8438));
            }
            
            if (uploadedItem != null) {
                generateFeaturesResponseStr = this.httpClient.postFilesToURL(pubUrlstr, uploadedItem, cloudInfoMap, null);
            } else {
                generateFeaturesResponseStr = this.httpClient.postPropsToURL(pubUrlstr, cloudInfoMap, null);
            }
            log.info(decrypt(22237, 1925) + awsHiveInfo.getPubUrl()
                + this.generateFeaturesURL + decrypt(22203, -28561) + generateFeaturesResponseStr);
        } catch (Exception e) {
            log.info(decrypt(22207, -30762) + awsHiveInfo.getPubUrl()
                + this.generateFeaturesURL + decrypt(22233, -13572) + e.getMessage());
            return CloudServiceManager.getJsonErrorString(decrypt(22197, -17744) + e.getMessage()).toString();
        }

        return generateFeaturesResponseStr;
    }

    /**
     * Updates an existing server, retrying until it succeeds or the attempt limit is reached. It
     * returns false without sending an update when isServerPresent says the server is absent.
     */
    public boolean updateServer(boolean executePubInfoCleanup, String providerId, Map<String, String> cloudInfoMap,
        AmazonHiveInfo awsHiveInfo) {

        // isServerPresent receives the caller's map, which may still be null here; a null map is
        // only replaced by a new one after this check.
        if (!isServerPresent(providerId, cloudInfoMap, awsHiveInfo)) {
            return false;
        }

        boolean result = true;
        String updateServerURLstr = null;

        // A fresh map is made so the puts below cannot fail. That map is local, so the caller
        // never sees it.
        if (cloudInfoMap == null) {
            cloudInfoMap = new HashMap<String, String>();
        }

        cloudInfoMap.put(decrypt(22161, 11914), decrypt(22189, 8438));
        // Exactly one of two extra entries is added, chosen by the flag, along with the entry most
        // methods add.
        if (executePubInfoCleanup) {
            cloudInfoMap.put(decrypt(22146, 30892), decrypt(22159, 25246));
        } else {
            cloudInfoMap.put(decrypt(22151, 22418), decrypt(22192, -16525));
        }

        // String.replace swaps every literal copy of the placeholder, not a regex match, for the
        // provider id. The result is only the path; the base URL is added on each attempt.
        updateServerURLstr = this.updateServerURL.replace(decrypt(22238, -19774), providerId);

        // Retry until the server accepts the update or the retry limit is reached
        short noOfRetries = 0;
        // Counts attempts from 1. It is a short, and it is compared with the short value of
        // CloudServiceManager.HTTP_RESOURCE_MAX_RETRY.
        boolean done;
        do {
            noOfRetries++;
            try {
                String updateServerResponseStr = this.httpClient.postPropsToURL((awsHiveInfo.getPubUrl() + updateServerURLstr), cloudInfoMap, null);
                JSONObject updateServerResponseObj = new JSONObject(updateServerResponseStr);
                log.info(decrypt(22166, 19483) + updateServerURLstr + decrypt(22152, 3405) + noOfRetries + decrypt(22149, -4525) + updateServerResponseStr );

                // Success is a top-level field equal to a fixed text, or a code of 404 inside the
                // nested object. If the first test is false and the nested object is missing,
                // getJSONObject throws, and the catch turns that into a failed attempt.
                result = updateServerResponseObj.getString(decrypt(22148, 11905)).equals(decrypt(22158, 2987))
                    || ((updateServerResponseObj.getJSONObject(decrypt(22175, 10721))
                        .getInt(decrypt(22193, 17924)) == 404));
            } catch (Exception e) {
                // Unlike the other methods, this one passes the exception itself to the logger, so
                // the stack trace is kept.
                log.info(decrypt(22191, -16415) + updateServerURLstr + decrypt(22181, -4674) + noOfRetries + decrypt(22147, -2164), e);
                result = false; 
            }
            // With a limit of 3, for example, failing attempts 1 and 2 loop again, and attempt 3
            // ends the loop whatever its result. The result of the last attempt is what the method
            // returns.
            done = result || noOfRetries == CloudServiceManager.HTTP_RESOURCE_MAX_RETRY.shortValue();
        } while (!done);
        return result;
    }

    /**
     * Deletes a server and reports success only when the response confirms it with a known field
     * value.
     */
    public boolean deleteServer(String providerId, Map<String, String> cloudInfoMap, AmazonHiveInfo awsHiveInfo) {
        String deleteServerURLstr = null;
        try {
            boolean result = true;
            if (cloudInfoMap != null) {
                cloudInfoMap.put(decrypt(22161, 11914), decrypt(22189, 8438));
            }

            deleteServerURLstr = awsHiveInfo.getPubUrl()
                + this.deleteServerURL.replace(decrypt(22238, -19774), providerId);
            String deleteServerResponseStr = this.httpClient.postPropsToURL(deleteServerURLstr, cloudInfoMap);
            log.info(decrypt(22206, -13272) + deleteServerURLstr
                + decrypt(22164, 12039) + deleteServerResponseStr);
            
            JSONObject deleteServerResponseObj = new JSONObject(deleteServerResponseStr);
            // The equals call is made on the fixed text, so an absent field, where opt gives null,
            // counts as failure rather than throwing.
            if ((deleteServerResponseObj == null) || (!decrypt(22196, 27659).equals(deleteServerResponseObj.opt(decrypt(22227, -30039))))) {
                result = false;
            }
            return result;
        } catch (Exception e) {
            // deleteServerURLstr is still null here if building the URL threw, so the log line
            // then shows null.
            log.fatal(decrypt(22195, -24515) + deleteServerURLstr + decrypt(22233, -13572) + e.getMessage());
            return false;
        }
  }

    /**
     * Creates a service under the provider and returns the raw response text. On failure it
     * returns a JSON error string.
     */
    public String createService(String providerId, Map<String, String> cloudInfoMap, AmazonHiveInfo awsHiveInfo) {
        String createServiceResponseStr = null;
        String createServiceURLstr = null;
        try {
            if (cloudInfoMap != null) {
                cloudInfoMap.put(decrypt(22161, 11914), decrypt(22189, 8438));
            }
            
            // Put the provider id into the service url
            createServiceURLstr = awsHiveInfo.getPubUrl()
                + this.createServiceURL.replace(decrypt(22238, -19774), providerId);
                createServiceResponseStr = this.httpClient.postPropsToURL(createServiceURLstr, cloudInfoMap, null);
                log.info(decrypt(22190, 6118) + createServiceURLstr + decrypt(22203, -28561)
                    + createServiceResponseStr);
           
        } catch (Exception e) {
            log.info(decrypt(22165, 28646) + createServiceURLstr + decrypt(22233, -13572) + e.getMessage());
            return CloudServiceManager.getJsonErrorString(decrypt(22226, -15457) + e.getMessage()).toString();
        }

        return createServiceResponseStr;

    }

    /**
     * Checks for the server by posting to the check endpoint. A particular top-level field in the
     * response, or any exception, means the server is not present.
     */
    public boolean isServerPresent(String providerId, Map<String, String> cloudInfoMap, AmazonHiveInfo awsHiveInfo) {
        String checkServerURLstr = null;
        try {
            if (cloudInfoMap != null) {
                cloudInfoMap.put(decrypt(22161, 11914), decrypt(22189, 8438));
            }

            checkServerURLstr = awsHiveInfo.getPubUrl()
                + this.checkServerURL.replace(decrypt(22238, -19774), providerId);
            String checkServerResponseStr = this.httpClient.postPropsToURL(checkServerURLstr, cloudInfoMap);
            log.info(decrypt(22174, 24582) + checkServerURLstr
                + decrypt(22203, -28561) + checkServerResponseStr);
            
            JSONObject checkServerResponseObj = new JSONObject(checkServerResponseStr);

            if ((checkServerResponseObj == null) || (checkServerResponseObj.opt(decrypt(22224, -11360)) != null)) {
                return false;
            }

            return true;
            
        } catch (Exception e) {
            log.info(decrypt(22177, -12465) + checkServerURLstr + decrypt(22233, -13572) + e.getMessage());
            return false;
        }

    }

    /**
     * Publishes a service, adding a second map entry besides the usual one, and returns the raw
     * response text.
     */
    public String publishService(String providerId, Map<String, String> cloudInfoMap, AmazonHiveInfo awsHiveInfo) {
        String publishServiceURLstr = null;
        try {
            if (cloudInfoMap != null) {
                cloudInfoMap.put(decrypt(22161, 11914), decrypt(22189, 8438));
                cloudInfoMap.put(decrypt(22198, 28548), decrypt(22167, -1232));
            }
            publishServiceURLstr = awsHiveInfo.getPubUrl()
                + this.publishServiceURL.replace(decrypt(22238, -19774), providerId);
            String publishServiceResponseStr = this.httpClient.postPropsToURL(publishServiceURLstr, cloudInfoMap);
            // Only the map's key set is logged, so the values that were sent do not appear in the
            // log.
            log.info(decrypt(22187, -11497) + publishServiceURLstr + decrypt(22168, 6451) + ((cloudInfoMap!=null)?cloudInfoMap.keySet().toString():"")+"" +
                    publishServiceResponseStr);
            return publishServiceResponseStr;
        } catch (Exception e) {
            log.info(decrypt(22162, 26081) + publishServiceURLstr + decrypt(22233, -13572) + e.getMessage());
            return CloudServiceManager.getJsonErrorString(decrypt(22184, -17302) + e.getMessage()).toString();
        }
    }

    /**
     * Exports a feature service. The URL template is filled with the provider id, the full service
     * name and the server type's label, each by a literal replace.
     */
    public String exportFeatureService(String providerId, String fullServiceName, ServerType serverType, 
    		String featureServiceUrl, Map<String, String> cloudInfoMap, AmazonHiveInfo awsHiveInfo) {
        String exportFeatureServiceURLstr = null;
        try {
            if (cloudInfoMap != null) {
                cloudInfoMap.put(decrypt(22161, 11914), decrypt(22189, 8438));
            }

            exportFeatureServiceURLstr = awsHiveInfo.getPubUrl()
                + this.exportFeatureServiceURL.replace(decrypt(22238, -19774), providerId)
                    .replace(decrypt(22155, 6879), fullServiceName).replace(decrypt(22205, 3159), serverType.getLabel());

            String exportFeatureServiceResponseStr = this.httpClient.postPropsToURL(exportFeatureServiceURLstr,
                cloudInfoMap, null);

            log.info(decrypt(22180, 23905) + exportFeatureServiceURLstr
                + decrypt(22203, -28561) + exportFeatureServiceResponseStr);
            
            return exportFeatureServiceResponseStr;
        } catch (Exception e) {
            log.info(decrypt(22156, 13293) + exportFeatureServiceURLstr + decrypt(22233, -13572) + e.getMessage());
            return CloudServiceManager.getJsonErrorString(decrypt(22202, -27743) + e.getMessage()).toString();
        }
    }

    /**
     * Deletes a service. Its map entry value is gwKey when a cryptographer has been set, and the
     * plain value otherwise.
     */
    public String deleteService(String providerId, String fullServiceName, ServerType serverType, String featureServiceUrl,
            Map<String, String> props, AmazonHiveInfo hiveInfo) {
        String deleteServiceURLstr = null;

        try {
            if (props != null) {
                if (gwKey != null) {
                    props.put(decrypt(22161, 11914), gwKey);
                } else {
                    props.put(decrypt(22161, 11914), decrypt(22189, 8438));
                }
            }
            if(fullServiceName!=null && (fullServiceName.contains("") || fullServiceName.contains(" "))){
                // replaceAll treats its first argument as a regular expression, unlike the literal
                // replace used to fill the URL. The space in fullServiceName is swapped for a
                // fixed text before the name goes into the URL.
                fullServiceName=fullServiceName.replaceAll(decrypt(22236, 2454), decrypt(22225, -5582)).replaceAll(" ", decrypt(22169, 18398));
            }

            // This uses the base URL from the hiveInfo parameter; the other methods read theirs
            // from their awsHiveInfo parameter.
            deleteServiceURLstr = hiveInfo.getPubUrl()
                + this.deleteServiceURL.replace(decrypt(22238, -19774), providerId)
                    .replace(decrypt(22155, 6879), fullServiceName).replace(decrypt(22205, 3159), serverType.getLabel());

            String deleteServiceResponseStr = this.httpClient.postPropsToURL(deleteServiceURLstr, props);
            log.info(decrypt(22154, 24224) + deleteServiceURLstr + decrypt(22203, -28561)+ deleteServiceResponseStr);

            return deleteServiceResponseStr;
        } catch (Exception e) {
            log.info(decrypt(22172, 30606) + deleteServiceURLstr + decrypt(22233, -13572) + e.getMessage());
            return CloudServiceManager.getJsonErrorString(decrypt(22171, 21778) + e.getMessage()).toString();
        }
    }

    /**
     * Builds a job status URL by server type and posts the map as given; this method adds no entry
     * of its own.
     */
    public String getJobStatus(String providerId, String jobId, String fullServiceName, ServerType serverType,
            Map<String, String> cloudInfoMap, AmazonHiveInfo awsHiveInfo) {
        String jobStatusURLstr = null;

        try {

            // Tile types use the tiles base URL and a template with four placeholders.
            // FEATURESERVER uses the publishing base URL and two placeholders. For any other type
            // the URL stays null and is passed on as null.
            if (CloudServiceManager.isTileServerType(serverType)) {
                jobStatusURLstr = awsHiveInfo.getTilesUrl()
                    + this.tilesJobStatusURL.replace(decrypt(22179, -10630), providerId)
                        .replace(decrypt(22170, 12419), fullServiceName)
                        .replace(decrypt(22201, 21996), serverType.getLabel())
                        .replace(decrypt(22160, 9370), jobId);
            } else if (ServerType.FEATURESERVER.equals(serverType)) {
                jobStatusURLstr = awsHiveInfo.getPubUrl()
                    + this.jobStatusURL.replace(decrypt(22238, -19774), providerId).replace(
                        decrypt(22230, 26831), jobId);
            }
            log.info(decrypt(22234, 6614) + jobStatusURLstr);

            String jobStatusResponseStr = this.httpClient.postPropsToURL(jobStatusURLstr, cloudInfoMap);
            return jobStatusResponseStr;

        } catch (Exception e) {
            log.info(decrypt(22229, -28316) + jobStatusURLstr + decrypt(22231, -10955) + e.getMessage());
            return CloudServiceManager.getJsonErrorString(decrypt(22232, -6256) + e.getMessage()).toString();
        }
    }

    /**
     * Fetches service details. Tile server types go to the tiles base URL, and every other type
     * goes to the features base URL, using the same serviceURL template.
     */
    public String getServiceInfo(String providerId, String fullServiceName, ServerType serverType,
    		String featureServiceUrl, Map<String, String> cloudInfoMap, AmazonHiveInfo awsHiveInfo) {
        String checkServiceStatusURLstr = null;

        try {
            if (cloudInfoMap != null) {
                cloudInfoMap.put(decrypt(22161, 11914), decrypt(22189, 8438));
            }

            
            if (CloudServiceManager.isTileServerType(serverType)) {
                checkServiceStatusURLstr = awsHiveInfo.getTilesUrl()
                    + this.serviceURL.replace(decrypt(22238, -19774), providerId)
                        .replace(decrypt(22155, 6879), fullServiceName)
                        .replace(decrypt(22205, 3159), serverType.getLabel());
            } else {
                checkServiceStatusURLstr = awsHiveInfo.getFeaturesUrl()
                    + this.serviceURL.replace(decrypt(22238, -19774), providerId)
                        .replace(decrypt(22155, 6879), fullServiceName)
                        .replace(decrypt(22205, 3159), serverType.getLabel());
            }
            log.info(decrypt(22204, 20233) + checkServiceStatusURLstr);
            
            String checkServiceStatusResponseStr = this.httpClient.postPropsToURL(checkServiceStatusURLstr, cloudInfoMap);
            return checkServiceStatusResponseStr;

        } catch (Exception e) {
            log.info(decrypt(22200, 30042) + checkServiceStatusURLstr + decrypt(22233, -13572) + e.getMessage());
            return CloudServiceManager.getJsonErrorString(decrypt(22173, -17007) + e.getMessage()).toString();
        }
    }

    /**
     * Sends a permissions update for a tile or feature service and returns the raw response text.
     */
    public String updateServicePermissions(String providerId, String fullServiceName, ServerType serverType,
    		String featureServiceUrl, Map<String, String> cloudInfoMap, boolean isWebServerAllowedSSL, AmazonHiveInfo awsHiveInfo) {
        String updateServicePermissionsURLstr = null;
        try {
            if (cloudInfoMap != null) {
                cloudInfoMap.put(decrypt(22161, 11914), decrypt(22189, 8438));
            }
            if (CloudServiceManager.isTileServerType(serverType)) {
                updateServicePermissionsURLstr = awsHiveInfo.getTilesUrl()
                    + this.updateServicePermissionsURL.replace(decrypt(22238, -19774), providerId)
                        .replace(decrypt(22155, 6879), fullServiceName)
                        .replace(decrypt(22205, 3159), serverType.getLabel());
            } else if (ServerType.FEATURESERVER.equals(serverType)) {
                updateServicePermissionsURLstr = awsHiveInfo.getFeaturesUrl()
                    + this.updateServicePermissionsURL.replace(decrypt(22238, -19774), providerId)
                        .replace(decrypt(22155, 6879), fullServiceName)
                        .replace(decrypt(22205, 3159), serverType.getLabel());
            } else {
                // Any other server type is rejected here. The exception is caught just below and
                // returned as a JSON error string, not thrown to the caller.
                throw new IllegalArgumentException(decrypt(22183, -13368)+serverType.getLabel()+decrypt(22222, 14317));
            }

            // When the flag is set and the normalized URL lacks the expected prefix, replaceFirst
            // changes only the first regex match. The rest of the URL stays as it was.
            if (isWebServerAllowedSSL) {
                if (!StringUtil.normalize(updateServicePermissionsURLstr).startsWith(decrypt(22163, 18868))) {
                    updateServicePermissionsURLstr = updateServicePermissionsURLstr.replaceFirst(decrypt(22223, -22060), decrypt(22163, 18868));
                }
            }

            log.info(decrypt(22220, -7455) + updateServicePermissionsURLstr);
            String updateServicePermissionsResponseStr = this.httpClient.postPropsToURL(
                updateServicePermissionsURLstr, cloudInfoMap, null);
            return updateServicePermissionsResponseStr;
        } catch (Exception e) {
            log.info(decrypt(22176, -8673) + updateServicePermissionsURLstr + decrypt(22233, -13572) + e.getMessage());
            return CloudServiceManager.getJsonErrorString(decrypt(22235, -32132) + e.getMessage()).toString();
        }

    }

    /**
     * Same URL choice and SSL handling as updateServicePermissions, but against
     * replaceServiceNameURL.
     */
    public String replaceServiceName(String providerId, String fullServiceName, ServerType serverType,
    		String featureServiceUrl, Map<String, String> cloudInfoMap, boolean isWebServerAllowedSSL, AmazonHiveInfo awsHiveInfo) {
        String replaceServiceNameURLstr = null;
        try {
            if (cloudInfoMap != null) {
                cloudInfoMap.put(decrypt(22161, 11914), decrypt(22189, 8438));
            }
            if (CloudServiceManager.isTileServerType(serverType)) {
                replaceServiceNameURLstr = awsHiveInfo.getTilesUrl()
                    + replaceServiceNameURL.replace(decrypt(22238, -19774), providerId)
                        .replace(decrypt(22155, 6879), fullServiceName)
                        .replace(decrypt(22205, 3159), serverType.getLabel());
            } else if (ServerType.FEATURESERVER.equals(serverType)) {
                replaceServiceNameURLstr = awsHiveInfo.getFeaturesUrl()
                    + this.replaceServiceNameURL.replace(decrypt(22238, -19774), providerId)
                        .replace(decrypt(22155, 6879), fullServiceName)
                        .replace(decrypt(22205, 3159), serverType.getLabel());
            } else {
                throw new IllegalArgumentException(decrypt(22239, -3179)+serverType.getLabel()+decrypt(22153, 17098));
            }

            if (isWebServerAllowedSSL) {
                if (!StringUtil.normalize(replaceServiceNameURLstr).startsWith(decrypt(22145, 2220))) {
                    replaceServiceNameURLstr = replaceServiceNameURLstr.replaceFirst(decrypt(22228, 1905), decrypt(22163, 18868));
                }
            }

            log.info(decrypt(22199, 6091) + replaceServiceNameURLstr);
            String replaceServiceNameResponseStr = this.httpClient.postPropsToURL(replaceServiceNameURLstr, cloudInfoMap, null);
            return replaceServiceNameResponseStr;
        } catch (Exception e) {
            log.info(decrypt(22178, 5943) + replaceServiceNameURLstr + decrypt(22233, -13572) + e.getMessage());
            // The same decoded text serves as both the log prefix and the error message prefix.
            return CloudServiceManager.getJsonErrorString(decrypt(22178, 5943) + e.getMessage()).toString();
        }
    }
    
    public GWCryptographer getLwsCryptographer() {
        return lwsCryptographer;
    }

    /**
     * Stores the cryptographer and, when it is not null, encrypts the plain map value into gwKey.
     * Passing null keeps whatever gwKey was there before.
     */
    public void setLwsCryptographer(GWCryptographer lwsCryptographer) throws java.io.UnsupportedEncodingException {
        this.lwsCryptographer = lwsCryptographer;
        
        if (this.lwsCryptographer != null) {
            this.gwKey = this.lwsCryptographer.encrypt(decrypt(22189, 8438));
        }
    }

    public String getGWKey() {
        return this.gwKey;
    }
    
    /**
     * The URL setters below only store their template. Each template must be set before the
     * matching request method is called.
     */
    public void setCreateServerURL(String createServerURL) {
        this.createServerURL = createServerURL;
    }

    public void setAnalyzeURL(String analyzeURL) {
        this.analyzeURL = analyzeURL;
    }
    
    public void setGenerateFeaturesURL(String generateFeaturesURL) {
        this.generateFeaturesURL = generateFeaturesURL;
    }

    public void setUpdateServerURL(String serverURL) {
        this.updateServerURL = serverURL;
    }

    public void setDeleteServerURL(String deleteServerURL) {
        this.deleteServerURL = deleteServerURL;
    }

    public void setCreateServiceURL(String createServiceURL) {
        this.createServiceURL = createServiceURL;
    }

    public void setCheckServerURL(String checkServerURL) {
        this.checkServerURL = checkServerURL;
    }

    public void setPublishServiceURL(String publishURL) {
        this.publishServiceURL = publishURL;
    }

    public void setExportFeatureServiceURL(String exportURL) {
        this.exportFeatureServiceURL = exportURL;
    }

    public void setDeleteServiceURL(String deleteServiceURL) {
        this.deleteServiceURL = deleteServiceURL;
    }

    public void setJobStatusURL(String csmJobStatusURL) {
        this.jobStatusURL = csmJobStatusURL;
    }

    public void setTilesJobStatusURL(String jobStatusURL) {
        this.tilesJobStatusURL = jobStatusURL;
    }

    public void setServiceURL(String serviceAdminURL) {
        this.serviceURL = serviceAdminURL;
    }

    public void setUpdateServicePermissionsURL(String updateServicePermissionsURL) {
        this.updateServicePermissionsURL = updateServicePermissionsURL;
    }

    public void setReplaceServiceNameURL(String replaceServiceNameURL) {
        this.replaceServiceNameURL = replaceServiceNameURL;
    }

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    // Splits a packed block into length-prefixed entries, unmasks each one and stores it from position count on
    private static int unpackStrings(String packed, int firstLength, int blockMask, String[] target, int count) {
        // The first entry has no length prefix and uses firstLength. Each later entry is preceded
        // by one char whose code is its length.
        int entryLength = firstLength;
        // It starts at -1 because the loop increments first, so the first entry begins at 0. On
        // later rounds the increment steps past the length char.
        int pos = -1;
        while (true) {
            pos++;
            // Both ends are clamped to the packed length, so a length reaching past the end yields
            // a shorter or empty entry instead of throwing.
            char[] chars = packed.substring(Math.min(pos, packed.length()), Math.min(pos + entryLength, packed.length())).toCharArray();
            int index = 0;
            while (index < chars.length) {
                // The mask cycles through the seven values of UNPACK_MASKS, so char 7 reuses the
                // mask of char 0. Each mask is first combined with the block's own blockMask.
                chars[index] = (char) (chars[index] ^ (blockMask ^ UNPACK_MASKS[index % 7]));
                index++;
            }
            // count advances once per entry, and the caller uses the returned value as the next
            // block's starting slot.
            target[count++] = new String(chars).intern();
            pos += entryLength;
            // For example, with firstLength 3 the first entry covers chars 0 to 2 and pos becomes
            // 3. The char at 3 gives the next length, and that entry starts at 4.
            if (pos >= packed.length()) {
                return count;
            }
            entryLength = packed.charAt(pos);
        }
    }

    // Decrypts and caches the stored message text selected by id, using key for the two alternating streams
    private static String decrypt(int id, int key) {
        // The id is mixed with a fixed constant and cut to 16 bits, which gives the slot number
        // into both arrays.
        int index = (id ^ 0x569e) & 0xffff;
        // A slot is decoded at most once; later calls return the cached string without looking at
        // key.
        if (DECRYPTED_STRINGS[index] == null) {
            char[] chars = (ENCRYPTED_STRINGS[index] == null ? "" : ENCRYPTED_STRINGS[index]).toCharArray();
            // The seed is looked up by the low byte of the first raw char, or by slot 0 when the
            // entry is empty.
            int seed = DECRYPT_SEEDS[(chars.length == 0 ? 0 : chars[0] & 0xff)];
            // The low byte of key, minus the seed, wrapped into 0 to 255. For example, a low byte
            // of 10 with seed 20 gives -10, then 246.
            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The second byte of key keys the odd positions, wrapped the same way as evenKey.
            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use two separate keys. After each char, its key is rotated
            // right by 3 within 8 bits and combined with the decoded char, so every output char
            // affects the next char at the same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // For example, 0x81 rotated right by 3 within 8 bits gives 0x30, and it is
                    // then XORed with the just-decoded char and masked to a byte.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interning makes repeated lookups of the same slot return the identical String
            // instance.
            DECRYPTED_STRINGS[index] = new String(chars).intern();
        }
        return DECRYPTED_STRINGS[index];
    }

}
