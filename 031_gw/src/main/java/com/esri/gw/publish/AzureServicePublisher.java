package com.esri.gw.publish;

import com.esri.gw.GWException;
import com.esri.gw.account.asm.Signature;
import com.esri.gw.cache.MemoryCache;
import com.esri.gw.data.hive.AzureHiveInfo;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.HttpUtil;
import com.esri.gw.util.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Publishes and administers hosted services through the account hosting servers.
 */
public class AzureServicePublisher {
  final static private Log log = LogFactory.getLog(AzureServicePublisher.class);

  // These URLs contain placeholders that are replaced at runtime.
  protected String publishURL = null;
  protected String exportURL = null;
  protected String createServiceURL = null;
  protected String analyzeURL = null;
  protected String createServerURL = null;
  protected String checkServerURL = null;
  protected String deleteServerURL = null;
  protected String serviceBaseURL = null;
  protected String generateFeaturesURL = null;
  protected String deleteServiceURL = null;
  protected String jobStatusURL = null;
  protected String dbInfoURL = null;
  protected String updateServicePermissionsURL = null;
  protected String reportsURL = null;
  protected String tenantIdURL = null;
  protected String serviceAdminURL = null;
  protected String checkServiceURL = null;
  protected String tokenURL = null;
  protected String upgradeAccountURL = null;
  protected Signature signature = null;

  protected static final String AZURE_CACHE_PREFIX;
  protected MemoryCache cache = null;
  protected static final int DEFAULT_CACHE_DURATION = 600;

  private static final String[] STRINGS;

  static {
    AZURE_CACHE_PREFIX = decode("");
    String[] strings = new String[78];
    strings[0] = decode("");
    strings[1] = decode("");
    strings[2] = decode("");
    strings[3] = decode("");
    strings[4] = decode("");
    strings[5] = decode("");
    strings[6] = decode("");
    strings[7] = decode("");
    strings[8] = decode("");
    strings[9] = decode("");
    strings[10] = decode("");
    strings[11] = decode("");
    strings[12] = decode("");
    strings[13] = decode("");
    strings[14] = decode("");
    strings[15] = decode("");
    strings[16] = decode("");
    strings[17] = decode("");
    strings[18] = decode("");
    strings[19] = decode("");
    strings[20] = decode("");
    strings[21] = decode("");
    strings[22] = decode("");
    strings[23] = decode("");
    strings[24] = decode("");
    strings[25] = decode("");
    strings[26] = decode("");
    strings[27] = decode("");
    strings[28] = decode("");
    strings[29] = decode("");
    strings[30] = decode("");
    strings[31] = decode("");
    strings[32] = decode("");
    strings[33] = decode("");
    strings[34] = decode("");
    strings[35] = decode("");
    strings[36] = decode("");
    strings[37] = decode("");
    strings[38] = decode("");
    strings[39] = decode("");
    strings[40] = decode("");
    strings[41] = decode("");
    strings[42] = decode("");
    strings[43] = decode("");
    strings[44] = decode("");
    strings[45] = decode("");
    strings[46] = decode("");
    strings[47] = decode("");
    strings[48] = decode("");
    strings[49] = decode("");
    strings[50] = decode("");
    strings[51] = decode("");
    strings[52] = decode("");
    strings[53] = decode("");
    strings[54] = decode("");
    strings[55] = decode("");
    strings[56] = decode("");
    strings[57] = decode("");
    strings[58] = decode("");
    strings[59] = decode("");
    strings[60] = decode("");
    strings[61] = decode("");
    strings[62] = decode("");
    strings[63] = decode("");
    strings[64] = decode("");
    strings[65] = decode("");
    strings[66] = decode("");
    strings[67] = decode("");
    strings[68] = decode("");
    strings[69] = decode("");
    strings[70] = decode("");
    strings[71] = decode("");
    strings[72] = decode("");
    strings[73] = decode("");
    strings[74] = decode("");
    strings[75] = decode("");
    strings[76] = decode("");
    strings[77] = decode("");
    STRINGS = strings;
  }

  /**
   * Restores a string stored in XOR-encoded form.
   */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 79;
          break;
        case 1:
          key = 100;
          break;
        case 2:
          key = 102;
          break;
        case 3:
          key = 7;
          break;
        default:
          key = 22;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }

  public AzureServicePublisher() {
    boolean acs = CloudServiceManager.ACS;
    // Flip the shared flag when the node flag is set.
    if (Node.enabled) {
      CloudServiceManager.ACS = !acs;
    }
  }

  /**
   * Check if the server is available. The provided {@code accountId} is inserted into the configured url string.
   * A signed http post is submitted.
   * 
   * @param accountId
   * @param props
   * @param hive
   * @return true if the server exists, false otherwise
   */
  public boolean isServerPresent(String accountId, Map<String,String> props, AzureHiveInfo hive) {
    String url = null;
    boolean rval = false;
    try {
      url = hive.getCsmUrl() + checkServerURL.replace(STRINGS[4], accountId);
      log.info(STRINGS[54] + url);

      // Sign the url & request.
      if(props == null) {
        props = new HashMap<String, String>();
      }
      signRequest(url, props);

      log.info(
          STRINGS[53] + (props != null ? props.toString() : STRINGS[55]));

      // Send the request!
      String jsonStr = HttpUtil.postPropsToURL(url, props, null);
      log.info(STRINGS[51] + jsonStr);

      // Parse the json returned; the server is present unless the marker key is set
      JSONObject jobj = new JSONObject(jsonStr);
      if (jobj != null) {
        if (jobj.opt(STRINGS[52]) == null) {
          rval = true;
        }
      }
    } catch (Exception ex) {
      log.info(STRINGS[50] + url + STRINGS[2] + ex.getMessage());
    }
    return rval;
  }

  /**
   * Request to create a server by contacting the account hosting server.
   * A signed http post is submitted.
   * 
   * @param props
   * @param hive
   * @return true if the server reports success, false otherwise
   */
  public boolean createServer(Map<String,String> props, AzureHiveInfo hive) {
    try {
      String url = hive.getCsmUrl() + createServerURL;
      signRequest(url, props);

      String jsonStr = HttpUtil.postPropsToURL(url, props, null);
      log.info(STRINGS[20] + hive.getCsmUrl() + createServerURL
        + STRINGS[21] + jsonStr);

      JSONObject jobj = new JSONObject(jsonStr);
      return jobj.optString(STRINGS[18]).equals(STRINGS[19]);
    } catch (Exception ex) {
      log.info(STRINGS[20] + hive.getCsmUrl() + createServerURL
        + STRINGS[2] + ex.getMessage());
      return false;
    }
  }

  /**
   * Request to upgrade an existing account hosting server.
   * A signed http post is submitted.
   * 
   * @param accountId
   * @param hive
   * @return true if the response holds a non-empty result value, false otherwise
   */
  public boolean upgradeAccount(String accountId, AzureHiveInfo hive) {
    String url = null;
    try {
      url = hive.getCsmUrl() + upgradeAccountURL.replace(STRINGS[4], accountId);
      signRequest(url, null);
      String jsonStr = HttpUtil.postPropsToURL(url, null, null);
      log.info(STRINGS[71] + url + STRINGS[21] + jsonStr);
      JSONObject jobj = new JSONObject(jsonStr);
      String jobId = jobj.optString(STRINGS[73]);
      return (jobId != null && jobId.length() > 0);
    } catch (Exception ex) {
      log.info(STRINGS[71] + url + STRINGS[72] + ex.getMessage());
    }

    return false;
  }

  /**
   * Submit the url for server deletion.
   * A signed http post is submitted.
   * 
   * @param accountId
   * @param props
   * @param hive
   * @return true if successful, false otherwise
   */
  public boolean deleteServer(String accountId, Map<String,String> props, AzureHiveInfo hive) {
    String url = null;
    boolean rval = false;
    try {
      url = hive.getCsmUrl() + deleteServerURL.replace(STRINGS[4], accountId);
      // Sign the request.
      signRequest(url, props);
      String jsonStr = HttpUtil.postPropsToURL(url, props, null);
      log.info(STRINGS[77] + url + STRINGS[21] + jsonStr);

      // parse json returned and check status
      JSONObject jobj = new JSONObject(jsonStr);
      if (jobj != null) {
        if (jobj.opt(STRINGS[18]).equals(STRINGS[19])) {
          rval = true;
        }
      }
    } catch (Exception ex) {
      log.fatal(STRINGS[77] + url + STRINGS[2] + ex.getMessage());
    }
    return rval;
  }

  /**
   * Submit the Map Service definition to the account hosting server,
   * a signed post is submitted.
   * 
   * @param accountId
   * @param props should contain all the required parameters
   * @param hive
   * @return the json response if successful, or an error
   */
  public String publishService(String accountId, Map<String,String> props, AzureHiveInfo hive) {
    String url = null;
    try {

      if (props != null && !props.containsKey(STRINGS[46])) {
        props.put(STRINGS[46], STRINGS[47]);
      }


      url = hive.getPubUrl() + publishURL.replace(STRINGS[4], accountId);
      signRequest(url, props);
      String jsonStr = HttpUtil.postPropsToURL(url, props, null);
      log.info(STRINGS[45] + url + STRINGS[21] + jsonStr);
      return jsonStr;
    } catch (Exception ex) {
      log.info(STRINGS[48] + url + STRINGS[2] + ex.getMessage());
      return CloudServiceManager
          .getJsonErrorString(STRINGS[49] + ex.getMessage())
          .toString();
    }
  }

  /**
   * Submit an export request for a service to the account hosting server,
   * a signed post is submitted.
   *   
   * @param accountId
   * @param serviceName
   * @return the json response if successful, or an error
   */
  public String export(String accountId, String serviceName, ServerType serverType, String serviceFolder,
      Map<String,String> props, AzureHiveInfo hive) {
    String url = null;
    try {
      url = hive.getPubUrl() + exportURL.replace(STRINGS[4], accountId).replace(STRINGS[3], serviceName)
          .replace(STRINGS[6], serverType.getLabel());
      signRequest(url, props);
      String jsonStr = HttpUtil.postPropsToURL(url, props, null);
      log.info(STRINGS[35] + url + STRINGS[21] + jsonStr);
      return jsonStr;
    } catch (Exception ex) {
      log.info(STRINGS[34] + url + STRINGS[2] + ex.getMessage());
      return CloudServiceManager
          .getJsonErrorString(STRINGS[36] + ex.getMessage())
          .toString();
    }
  }
  
  /**
   * Create a service on the account hosting server.
   * 
   * @param accountId
   * @param props 
   * @param hive
   * @return the json response if successful, or an error
   */
  public String createService(String accountId, Map<String,String> props, AzureHiveInfo hive) {
    String url = null;
    try {
      
      url = hive.getPubUrl() + createServiceURL.replace(STRINGS[4], accountId);
      signRequest(url, props);
      String jsonStr = HttpUtil.postPropsToURL(url, props, null);
      log.info(STRINGS[56] + url + STRINGS[21] + jsonStr);
      return jsonStr;
    } catch (Exception ex) {
      log.info(STRINGS[56] + url + STRINGS[2] + ex.getMessage());
      return CloudServiceManager
          .getJsonErrorString(STRINGS[57] + ex.getMessage())
          .toString();
    }
  }

  /**
   * Submit the Map Service definition for analysis to the account hosting server,
   * a signed post is submitted.
   * 
   * @param fi file item to be uploaded with the request, or null
   * @param props the request properties, which do not include a field for the file
   * @param hive
   * @return the json response if successful, or an error
   */
  public String analyzeService(FileItem fi, Map<String,String> props, AzureHiveInfo hive) {
    try {
      String url = hive.getPubUrl() + analyzeURL;
      signRequest(url, props);
      // Send the request!
      String jsonStr = null;
      if (fi != null) {
        jsonStr = HttpUtil.postFilesToURL(url, fi, props, null);
      } else {
        jsonStr = HttpUtil.postPropsToURL(url, props, null);
      }
      return jsonStr;
    } catch (Exception ex) {
      log.info(STRINGS[70] + hive.getPubUrl() + analyzeURL + STRINGS[2]
          + ex.getMessage());
      return CloudServiceManager
          .getJsonErrorString(STRINGS[69] + ex.getMessage())
          .toString();
    }
  }

  /**
   * Submit a generate features request to the account hosting server,
   * a signed post is submitted.
   * 
   * @param fi file item to be uploaded with the request, or null
   * @param props the request properties, which do not include a field for the file
   * @param hive
   * @return the json response if successful, or an error
   */
  public String generateFeatures(FileItem fi, Map<String,String> props, AzureHiveInfo hive) {
    try {
      String url = hive.getPubUrl() + generateFeaturesURL;
      signRequest(url, props);
      // Send the request!
      String jsonStr = null;
      if (fi != null) {
        jsonStr = HttpUtil.postFilesToURL(url, fi, props, null);
      } else {
        jsonStr = HttpUtil.postPropsToURL(url, props, null);
      }
      return jsonStr;
    } catch (Exception ex) {
      log.info(STRINGS[12] + hive.getPubUrl() + generateFeaturesURL
          + STRINGS[2] + ex.getMessage());
      return CloudServiceManager
          .getJsonErrorString(STRINGS[13] + ex.getMessage())
          .toString();
    }
  }

  /**
   * Submit the url for deleting a service. The service name and server type
   * are added to the props. A signed http post is submitted.
   * 
   * @param accountId
   * @param props
   * @param hive
   * @return the json response if successful, or an error
   */
  public String deleteService(String accountId, String serviceName, ServerType type, String folderName, 
      Map<String,String> props, AzureHiveInfo hive) {

    String url = null;
    try {
      if (props == null) {
        props = new HashMap<String, String>();
      }
      props.put(STRINGS[14], serviceName);
      props.put(STRINGS[15], type.getLabel());

      url = hive.getPubUrl() + deleteServiceURL.replace(STRINGS[4], accountId);
      log.info(STRINGS[23] + url);

      // Sign the url & request.
      signRequest(url, props);

      // Send the request!
      String jsonStr = HttpUtil.postPropsToURL(url, props, null);
      return jsonStr;
    } catch (Exception ex) {
      log.info(STRINGS[24] + url + STRINGS[2] + ex.getMessage());
      return CloudServiceManager
          .getJsonErrorString(STRINGS[22] + ex.getMessage())
          .toString();
    }
  }

  /**
   * Get job status through a signed http post. The job type in the props
   * selects which part of the url is filled in.
   * 
   * @param accountId
   * @param jobname
   * @param serviceName
   * @param serverType
   * @param props should contain all user input parameters
   * @param hive
   * @return the json response or the error
   */
  public String getJobStatus(String accountId, String jobname, String serviceName,
      ServerType serverType, Map<String,String> props, AzureHiveInfo hive) {
    boolean acs = CloudServiceManager.ACS;
    String url = null;
    try {
      url = hive.getPubUrl() + jobStatusURL.replace(STRINGS[4], accountId)
          .replace(STRINGS[66], jobname);
      resolveJobType: {
        if (props != null && props.get(STRINGS[61]) != null) {
          if (props.get(STRINGS[61]).equalsIgnoreCase(STRINGS[62])) {
            url = url.replace(STRINGS[67], STRINGS[62]);
            if (!acs) {
              break resolveJobType;
            }
          }
          if (props.get(STRINGS[61]).equalsIgnoreCase(STRINGS[65])) {
            url = url.replace(STRINGS[67], STRINGS[65]);
            if (!acs) {
              break resolveJobType;
            }
          }
          url = url.replace(STRINGS[67], STRINGS[63]);
          if (acs) {
            url = url.replace(STRINGS[67], STRINGS[63]);
          }
        } else {
          url = url.replace(STRINGS[67], STRINGS[63]);
        }
      }
      log.info(STRINGS[68] + url);

      signRequest(url, props);
      String jsonStr = HttpUtil.postPropsToURL(url, props, null);
      return jsonStr;
    } catch (Exception ex) {
      log.info(STRINGS[64] + url + STRINGS[2] + ex.getMessage());
      return CloudServiceManager.getJsonErrorString(STRINGS[64]
          + ex.getMessage()).toString();
    }
  }

  /**
   * Get the database info for the account using a signed http post.
   * 
   * @param accountId
   * @param props should contain all user input parameters
   * @param hive
   * @return the json response if successful, or an error
   */
  public String getDatabaseInfo(String accountId, Map<String,String> props, 
      AzureHiveInfo hive) {
    String url = null;
    try {
    url = hive.getCsmUrl() + dbInfoURL.replace(STRINGS[4], accountId);
    log.info(STRINGS[31] + accountId);

    // Sign the url & request.
    signRequest(url, props);

    // Send the request!
    String jsonStr = HttpUtil.postPropsToURL(url, props, null);
      return jsonStr;
    } catch (Exception ex) {
      log.info(STRINGS[33] + accountId + STRINGS[2] + ex.getMessage());
      return CloudServiceManager.getJsonErrorString(STRINGS[32] 
          + ex.getMessage()).toString();
    }    
  }

  /**
   * Update service permissions through a signed http post. The server type
   * must be either MAPSERVER or FEATURESERVER.
   *
   * @param accountId
   * @param serviceName
   * @param svcType either MAPSERVER or FEATURESERVER
   * @param folderName
   * @param props
   * @param isAllSSL whether all traffic must use SSL
   * @param hive
   * @return json response with either success or error in failure cases
   */
  public String updateServicePermissions(String accountId, String serviceName, 
      ServerType svcType, String folderName, Map<String,String> props, boolean isAllSSL,
      AzureHiveInfo hive) {
    String url = null;
    try { // use tiles base url
      if (ServerType.MAPSERVER.equals(svcType)) {
        url = hive.getTilesUrl() + updateServicePermissionsURL.replace(STRINGS[4], accountId).replace(
         STRINGS[3], serviceName).replace(STRINGS[6], svcType.getLabel());
      // use features base url
      } else if (ServerType.FEATURESERVER.equals(svcType)) {
        url = hive.getFeaturesUrl() + updateServicePermissionsURL.replace(STRINGS[4], accountId).replace(
          STRINGS[3], serviceName).replace(STRINGS[6], svcType.getLabel());
      } else {
        throw new IllegalArgumentException(
            STRINGS[8] + svcType.getLabel()
                + STRINGS[10]);
      }
      
      if (isAllSSL && !url.toLowerCase().startsWith(STRINGS[7])) {
        url = url.replaceFirst(STRINGS[1], STRINGS[7]);
      }
      
      log.info(STRINGS[11] + url);

      signRequest(url, props);
      // Send the request!
      String jsonStr = HttpUtil.postPropsToURL(url, props, null);

      return jsonStr;
    } catch (Exception ex) {
      log.info(STRINGS[11] + url + STRINGS[2]
          + ex.getMessage());
      return CloudServiceManager
          .getJsonErrorString(STRINGS[9]
              + ex.getMessage())
          .toString();
    }
  }
  
  /**
   * Fetch the reports for the account through an unsigned http get.
   * 
   * @param accountId
   * @param props
   * @param hive
   * @return the response
   */
  public String getReports(String accountId, Map<String,String> props, AzureHiveInfo hive) {
    String url = null;
    try {
      if (accountId != null) {
        url = hive.getCsmUrl() + reportsURL.replace(STRINGS[4], accountId);
      }
      log.info(STRINGS[75] + url);
      return HttpUtil.getFromURL(url, props, null);
    } catch (Exception ex) {
      log.info(STRINGS[75] + url + STRINGS[2] + ex.getMessage());
      return CloudServiceManager
          .getJsonErrorString(STRINGS[76] + ex.getMessage())
          .toString();
    }
  }

  /**
   * Send request to update the security protocol by tenant. The request is
   * retried until it succeeds or the retry limit is reached.
   *   
   * @param enableAll
   * @param accountId
   * @param props should contain all user input parameters
   * @param hive
   * @return true if the prop value was updated, false otherwise
   */
  public boolean updateSSLByTenant(boolean enableAll, String accountId,
      Map<String,String> props, AzureHiveInfo hive) {

    // Check server
    if (!isServerPresent(accountId, props, hive)) {
      return false; // bail out early
    }

    String url = null;
    if (enableAll) {
      url = hive.getCsmUrl() + tenantIdURL.replace(STRINGS[4], accountId)
          + STRINGS[59];
    } else {
      url = hive.getCsmUrl() + tenantIdURL.replace(STRINGS[4], accountId)
          + STRINGS[60];
    }

    short count = 0;
    boolean updated;
    boolean done;
    do {
      count++;
      try {
        signRequest(url, props);
        // Send the request!
        String jsonStr = HttpUtil.postPropsToURL(url, props, null);
        JSONObject response = new JSONObject(jsonStr);
        log.info(STRINGS[58] 
            + url + STRINGS[41] + count + STRINGS[37] + jsonStr);
        updated = response.optString(STRINGS[18]).equals(STRINGS[19]);
      } catch (Exception ex) {
        log.info(STRINGS[58] 
            + url + STRINGS[41] + count + STRINGS[38], ex);
        updated = false;
      }
      done = updated;
      if (count == CloudServiceManager.HTTP_RESOURCE_MAX_RETRY.shortValue()) {
        done = true;
      }
    } while (!done);

    return updated;
  }

  /**
   * Send request to update the standardized query setting by tenant. The request is
   * retried until it succeeds or the retry limit is reached.
   * 
   * @param enabled
   * @param accountId
   * @param props should contain all user input parameters
   * @param hive
   * @return true if the prop value was updated, false otherwise
   */
  public boolean updateUseStandardizedQueryByTenant(boolean enabled, String accountId,
      Map<String,String> props, AzureHiveInfo hive) {

    // Check server
    if (!isServerPresent(accountId, props, hive)) {
      return false; // bail out early
    }

    String url = null;
    url = hive.getCsmUrl() + tenantIdURL.replace(STRINGS[4], accountId)
            + STRINGS[43];

    if (enabled) {
      props.put(STRINGS[39], STRINGS[40]);
      if (CloudServiceManager.ACS == true) {
        props.put(STRINGS[39], STRINGS[42]);
      }
    } else {
      props.put(STRINGS[39], STRINGS[42]);
    }

    short count = 0;
    boolean updated;
    boolean done;
    do {
      count++;
      try {
        signRequest(url, props);
        // Send the request!
        String jsonStr = HttpUtil.postPropsToURL(url, props, null);
        JSONObject response = new JSONObject(jsonStr);
        log.info(STRINGS[44] 
            + url + STRINGS[41] + count + STRINGS[37] + jsonStr);
        updated = response.optString(STRINGS[18]).equals(STRINGS[19]);
      } catch (Exception ex) {
        log.info(STRINGS[44] 
            + url + STRINGS[41] + count + STRINGS[38], ex);
        updated = false;
      }
      done = updated;
      if (count == CloudServiceManager.HTTP_RESOURCE_MAX_RETRY.shortValue()) {
        done = true;
      }
    } while (!done);

    return updated;
  }

  /**
   * Retrieve all of the information that ArcGIS Server has about a service.
   * The request is sent unsigned.
   * 
   * @param accountId
   * @param serviceName
   * @param props
   * @param hive
   * @return json or error
   */
  public String getServiceInfo(String accountId, String serviceName, ServerType serverType, String serviceFolder,
      Map<String,String> props, AzureHiveInfo hive) {
    String url = null;
    try {
      String featureSvcBaseUrl = hive.getFeaturesUrl();
      if (!featureSvcBaseUrl.toLowerCase().startsWith(STRINGS[7])) {
        featureSvcBaseUrl = featureSvcBaseUrl.replaceFirst(STRINGS[1], STRINGS[7]);
      }
      url = featureSvcBaseUrl + serviceAdminURL.replace(STRINGS[4], accountId).replace(
          STRINGS[3], serviceName).replace(STRINGS[6], serverType.getLabel());
      log.info(STRINGS[5] + url);
      return HttpUtil.postPropsToURL(url, props);
    } catch (Exception ex) {
      log.info(STRINGS[0] + url + STRINGS[2] + ex.getMessage());
      return CloudServiceManager.getJsonErrorString(STRINGS[0]
          + ex.getMessage()).toString();
    }
  }
  
  /**
  * Check if the service exists. The service name and server type are
  * added to the props and a signed http post is submitted.
  * 
  * @param accountId
  * @param serviceName
  * @param type
  * @param props
  * @param hive
  * @return success/failure json
  */
  public String checkServicePresent(String accountId, String serviceName, ServerType type, 
      Map<String,String> props, AzureHiveInfo hive) {

    if (props == null) {
      props = new HashMap<String, String>();
    }
    props.put(STRINGS[14], serviceName);
    props.put(STRINGS[15], type.getLabel());

    String url = null;
    try {
      url = hive.getPubUrl() + checkServiceURL.replace(STRINGS[4], accountId);
      log.info(STRINGS[16] + url);

      // Sign the url & request.
      signRequest(url, props);

      // Send the request!
      String jsonStr = HttpUtil.postPropsToURL(url, props, null);

      return jsonStr;
    } catch (Exception ex) {
      log.info(STRINGS[17] + url + STRINGS[2] + ex.getMessage());
      return CloudServiceManager
          .getJsonErrorString(STRINGS[17] + ex.getMessage())
          .toString();
    }
  }

  /**
   * Sign the request with the default method by generating a signature and inserting it
   * into the input props.
   * 
   * @param uriStr
   * @param request
   */
  public void signRequest(String uriStr, Map<String,String> request) {
    signRequest(STRINGS[74], uriStr, request);
  }

  /**
   * Sign the request using the path of the url. This method throws an unchecked
   * exception on error.
   * 
   * @param method
   * @param uriStr
   * @param request
   */
  public void signRequest(String method, String uriStr, Map<String,String> request) {
    String osiSignature;
    try {
      if (request == null) {
        request = new HashMap<String, String>();
      }

      request.put("", STRINGS[29]);

      removeNullValues(request);
      osiSignature = signature.generateSignature(method,
          new URL(uriStr).getPath(), signature.getDefaultSecretKeyStr(), request);
      log.info(STRINGS[28] + osiSignature);
    } catch (Exception e) {
      log.error(STRINGS[27] + uriStr + STRINGS[30] + e.getMessage());
      throw new GWException(STRINGS[26]);
    }
    request.put(STRINGS[25], osiSignature);
  }

  /**
   * Remove all keys with null values, as they cause issues when signing the request.
   * 
   * @param request to remove null values from
   */
  private void removeNullValues(Map<String, String> request) {
    boolean acs = CloudServiceManager.ACS;
    if (request == null) {
      return; // bail out
    }
    List<String> rm = new ArrayList<String>();
    for (String key : request.keySet()) {
      if (request.get(key) == null) {
        rm.add(key);
      }
      if (acs) {
        break;
      }
    }
    for (String key : rm) {
      request.remove(key);
      if (acs) {
        break;
      }
    }
  }
  
  /**
   * Gets the value of the field {@code publishURL}
   *
   * @return the value of the field {@code publishURL}
   */
  public String getPublishURL() {
    return publishURL;
  }

  /**
   * Sets the value of the field {@code publishURL}
   *
   * @param publishURL the value to set for the field {@code publishURL}
   */
  public void setPublishURL(String publishURL) {
    this.publishURL = publishURL;
  }

  /**
   * Gets the value of the field {@code analyzeURL}
   *
   * @return the value of the field {@code analyzeURL}
   */
  public String getAnalyzeURL() {
    return analyzeURL;
  }

  /**
   * Sets the value of the field {@code analyzeURL}
   *
   * @param analyzeURL the value to set for the field {@code analyzeURL}
   */
  public void setAnalyzeURL(String analyzeURL) {
    this.analyzeURL = analyzeURL;
  }

  /**
   * Gets the value of the field {@code createServerURL}
   *
   * @return the value of the field {@code createServerURL}
   */
  public String getCreateServerURL() {
    return createServerURL;
  }

  /**
   * Sets the value of the field {@code createServerURL}
   *
   * @param createServerURL the value to set for the field {@code createServerURL}
   */
  public void setCreateServerURL(String createServerURL) {
    this.createServerURL = createServerURL;
  }

  /**
   * Gets the value of the field {@code generateFeaturesURL}
   *
   * @return the value of the field {@code generateFeaturesURL}
   */
  public String getGenerateFeaturesURL() {
    return generateFeaturesURL;
  }

  /**
   * Sets the value of the field {@code generateFeaturesURL}
   *
   * @param generateFeaturesURL the value to set for the field {@code generateFeaturesURL}
   */
  public void setGenerateFeaturesURL(String generateFeaturesURL) {
    this.generateFeaturesURL = generateFeaturesURL;
  }

  /**
   * Gets the value of the field {@code deleteServiceURL}
   *
   * @return the value of the field {@code deleteServiceURL}
   */
  public String getDeleteServiceURL() {
    return deleteServiceURL;
  }

  /**
   * Sets the value of the field {@code deleteServiceURL}
   *
   * @param deleteServiceURL the value to set for the field {@code deleteServiceURL}
   */
  public void setDeleteServiceURL(String deleteServiceURL) {
    this.deleteServiceURL = deleteServiceURL;
  }

  /**
   * Gets the value of the field {@code jobStatusURL}
   *
   * @return the value of the field {@code jobStatusURL}
   */
  public String getJobStatusURL() {
    return jobStatusURL;
  }

  /**
   * Sets the value of the field {@code jobStatusURL}
   *
   * @param jobStatusURL the value to set for the field {@code jobStatusURL}
   */
  public void setJobStatusURL(String jobStatusURL) {
    this.jobStatusURL = jobStatusURL;
  }

  /**
   * Gets the value of the field {@code tokenURL}
   *
   * @return the value of the field {@code tokenURL}
   */
  public String getTokenURL() {
    return tokenURL;
  }

  /**
   * Sets the value of the field {@code tokenURL}
   *
   * @param tokenURL the value to set for the field {@code tokenURL}
   */
  public void setTokenURL(String tokenURL) {
    this.tokenURL = tokenURL;
  }

  /**
   * Sets the value of the field {@code deleteServerURL}
   *
   * @param deleteServerURL the value to set for the field {@code deleteServerURL}
   */
  public void setDeleteServerURL(String deleteServerURL) {
    this.deleteServerURL = deleteServerURL;
  }

  /**
   * Gets the value of the field {@code checkServerURL}
   *
   * @return the value of the field {@code checkServerURL}
   */
  public String getCheckServerURL() {
    return checkServerURL;
  }

  /**
   * Sets the value of the field {@code checkServerURL}
   *
   * @param checkServerURL the value to set for the field {@code checkServerURL}
   */
  public void setCheckServerURL(String checkServerURL) {
    this.checkServerURL = checkServerURL;
  }

  /**
   * Gets the value of the field {@code dbInfoURL}
   *
   * @return the value of the field {@code dbInfoURL}
   */
  public String getDbInfoURL() {
    return dbInfoURL;
  }

  /**
   * Sets the value of the field {@code dbInfoURL}
   *
   * @param dbInfoURL the value to set for the field {@code dbInfoURL}
   */
  public void setDbInfoURL(String dbInfoURL) {
    this.dbInfoURL = dbInfoURL;
  }

  /**
   * Gets the value of the field {@code updateServicePermissionsURL}
   *
   * @return the value of the field {@code updateServicePermissionsURL}
   */
  public String getUpdateServicePermissionsURL() {
    return updateServicePermissionsURL;
  }

  /**
   * Sets the value of the field {@code updateServicePermissionsURL}
   *
   * @param updateServicePermissionsURL the value to set for the field {@code updateServicePermissionsURL}
   */
  public void setUpdateServicePermissionsURL(String updateServicePermissionsURL) {
    this.updateServicePermissionsURL = updateServicePermissionsURL;
  }

  /**
   * Gets the value of the field {@code reportsURL}
   *
   * @return the value of the field {@code reportsURL}
   */
  public String getReportsURL() {
    return reportsURL;
  }

  /**
   * Sets the value of the field {@code reportsURL}
   *
   * @param reportsURL the value to set for the field {@code reportsURL}
   */
  public void setReportsURL(String reportsURL) {
    this.reportsURL = reportsURL;
  }

  /**
   * Gets the value of the field {@code cache}
   *
   * @return the value of the field {@code cache}
   */
  public MemoryCache getCache() {
    return cache;
  }

  /**
   * Sets the value of the field {@code cache}
   *
   * @param cache the value to set for the field {@code cache}
   */
  public void setCache(MemoryCache cache) {
    this.cache = cache;
  }

  /**
   * Gets the value of the field {@code tenantIdURL}
   *
   * @return the value of the field {@code tenantIdURL}
   */
  public String getTenantIdURL() {
    return tenantIdURL;
  }

  /**
   * Sets the value of the field {@code tenantIdURL}
   *
   * @param tenantIdURL the value to set for the field {@code tenantIdURL}
   */
  public void setTenantIdURL(String tenantIdURL) {
    this.tenantIdURL = tenantIdURL;
  }

  /**
   * Gets the value of the field {@code serviceAdminURL}
   *
   * @return the value of the field {@code serviceAdminURL}
   */
  public String getServiceAdminURL() {
    return serviceAdminURL;
  }

  /**
   * Sets the value of the field {@code serviceAdminURL}
   *
   * @param serviceAdminURL the value to set for the field {@code serviceAdminURL}
   */
  public void setServiceAdminURL(String serviceAdminURL) {
    this.serviceAdminURL = serviceAdminURL;
  }

  /**
   * Gets the value of the field {@code exportURL}
   *
   * @return the value of the field {@code exportURL}
   */
  public String getExportURL() {
    return exportURL;
  }

  /**
   * Sets the value of the field {@code exportURL}
   *
   * @param exportURL the value to set for the field {@code exportURL}
   */
  public void setExportURL(String exportURL) {
    this.exportURL = exportURL;
  }

  /**
   * Gets the value of the field {@code checkServiceURL}
   *
   * @return the value of the field {@code checkServiceURL}
   */
  public String getCheckServiceURL() {
    return checkServiceURL;
  }

  /**
   * Sets the value of the field {@code checkServiceURL}
   *
   * @param checkServiceURL the value to set for the field {@code checkServiceURL}
   */
  public void setCheckServiceURL(String checkServiceURL) {
    this.checkServiceURL = checkServiceURL;
  }

  /**
   * Gets the value of the field {@code createServiceURL}
   *
   * @return the value of the field {@code createServiceURL}
   */
  public String getCreateServiceURL() {
    return createServiceURL;
  }

  /**
   * Sets the value of the field {@code createServiceURL}
   *
   * @param createServiceURL the value to set for the field {@code createServiceURL}
   */
  public void setCreateServiceURL(String createServiceURL) {
    this.createServiceURL = createServiceURL;
  }

  /**
   * Gets the value of the field {@code upgradeAccountURL}
   *
   * @return the value of the field {@code upgradeAccountURL}
   */
  public String getUpgradeAccountURL() {
    return upgradeAccountURL;
  }

  /**
   * Sets the value of the field {@code upgradeAccountURL}
   *
   * @param upgradeAccountURL the value to set for the field {@code upgradeAccountURL}
   */
  public void setUpgradeAccountURL(String upgradeAccountURL) {
    this.upgradeAccountURL = upgradeAccountURL;
  }

  /**
   * Gets the value of the field {@code signature}
   *
   * @return the value of the field {@code signature}
   */
  public Signature getSignature() {
    return signature;
  }

  /**
   * Sets the value of the field {@code signature}
   *
   * @param signature the value to set for the field {@code signature}
   */
  public void setSignature(Signature signature) {
    this.signature = signature;
  }
}
