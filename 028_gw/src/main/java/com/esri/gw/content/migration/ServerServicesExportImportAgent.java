/*
 * Moves services between servers by exporting a service to a service definition file and by
 * uploading and publishing such files again on a target. Export submits an asynchronous
 * geoprocessing job through GeoprocessingServiceClient and returns the URL of the file it
 * produced. Import takes one of two paths. It publishes a feature service from an uploaded
 * definition item through an HTTP publish request and then polls each job's status. Otherwise it
 * uploads the file to a server admin endpoint and runs a publish job there. Each remote call
 * carries a token from createEncryptedToken, so database and crypto must be set first, and every
 * literal key, path and message comes from decryptString over a table built once in the static
 * initializer.
 */
package com.esri.gw.content.migration;

import com.esri.gw.GWEnvironment;
import com.esri.gw.GWException;
import com.esri.gw.GWRequest;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.cache.MemoryCache;
import com.esri.gw.collaboration.FeatureServicesSyncHttpClient;
import com.esri.gw.collaboration.common.GeoprocessingServiceClient;
import com.esri.gw.collaboration.common.ItemChecker;
import com.esri.gw.collaboration.common.ServerServicesAgentUtil;
import com.esri.gw.collaboration.common.StreamUtil;
import com.esri.gw.content.GWContent;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.data.GWItemStatus;
import com.esri.gw.data.GWItemStatusType;
import com.esri.gw.data.GWServer;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.jobs.GWJob;
import com.esri.gw.jobs.GWJobManager;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.LogCode;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.publish.AgsClient;
import com.esri.gw.publish.CloudServiceManager;
import com.esri.gw.publish.ServiceType;
import com.esri.gw.resource.Messages;
import com.esri.gw.security.AccessToken;
import com.esri.gw.security.GWCryptographer;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.PooledHttpClientUtil;
import com.esri.gw.util.StringUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Has only the implicit no-argument constructor, and init is empty. An instance works only after
 * the setters supply database and crypto for tokens, plus content, accounts, environment and the
 * other collaborators for the paths that reach them. The inner request and response classes are
 * non-static, so callers create them through an agent instance, as in agent.new
 * ServiceImportRequest().
 */
public class ServerServicesExportImportAgent {

  private static final Log   log;
  /**
   * These five static strings are assigned by the static initializer from decryptString. That
   * happens after stringTable and stringCache have been filled, because decryptString reads both
   * arrays.
   */
  private static final String restBasePath;
  private static final String portalPath;
  private static final String serviceDefinitionKey;
  private static final String publishOptionsKey;
  private static final String encodingKey;
  /**
   * Injected through the setters near the end of the class; nothing here creates them. A method
   * that reaches a null collaborator fails with a NullPointerException. The exceptions are
   * getLayers and getSublayerMetadata, which return null when content is missing, toPrivateUrl,
   * which checks content and accounts, and publishFSFromServiceDefinition, which checks
   * environment.
   */
  protected ContentMigrationManager contentMigrationManager;
  protected GWAccounts accounts;
  protected GWContent content;
  protected GWCryptographer crypto;
  protected GWDatabase database;
  protected GWEnvironment environment;
  protected GWJobManager jobManager;
  /**
   * Read only by buildBaseUrl for the non-hosted case, where it follows the account's normalized
   * URL key.
   */
  protected String orgUrlBase;
  /**
   * Bounds the status polling in uploadMultipartItem and publishFSFromServiceDefinition, and also
   * sets the expiry of every token from createEncryptedToken. With the default of 120 the deadline
   * is 120 × 60,000 = 7,200,000 ms after polling starts.
   */
  protected int maxTaskWaitTimeInMins   = 120;
  /**
   * Read only through isEndeavourEnabled in assertOrgCanSupportDataCopy, where it picks which
   * parameter pair is sent. buildBaseUrl and toPrivateUrl ask accounts.isEndeavour() instead, so
   * the two flags can differ.
   */
  protected boolean isEndeavour         = false;
  /**
   * Handed to every AgsClient that the three service-info methods create.
   */
  protected MemoryCache cache;
  protected CloudServiceManager cloudServiceManager;
  /**
   * Replaced by each call to getServiceInfo, getServiceExportInfo and getServiceDatastoreInfo, so
   * it always holds the client of the most recent call.
   */
  private AgsClient agsClient;
  /**
   * Set only after assertOrgCanSupportDataCopy returns normally in publishFSFromServiceDefinition,
   * and never reset. A failed check therefore leaves it false and is retried on the next publish,
   * while a passed check is not repeated for the life of this agent.
   */
  private boolean orgCheckDone           = false;
  /**
   * Static and shared by all instances. The static initializer sets it to a four-element array,
   * and publishFSFromServiceDefinition may swap in a five-element one.
   */
  private static int[] state;
  /**
   * Raw entries filled in order by the static initializer; decryptString decodes one entry on its
   * first request.
   */
  private static final String[] stringTable;
  /**
   * Decoded, interned results indexed like stringTable, filled lazily by decryptString.
   */
  private static final String[] stringCache;

  static {
    // Sized to match stringCache; count is the next free slot and grows by one per decoded part.
    String[] table = new String[194];
    int count = 0;
    // Runs before anything else in the initializer, so getState never sees null once the class is
    // loaded.
    setState(new int[4]);
    // Two packed blobs; every entry after the first one of a blob is preceded by its length
    String packed = "";
    // Decoding state for the first blob: its first part is 7 characters long and its characters
    // are XORed with key 105 combined with a per-position mask.
    int packedLength = packed.length();
    int partLength = 7;
    int key = 105;
    boolean lastBlob = false;
    int pos = -1;
    // Each pass decodes one part. pos starts at -1, so the pre-increment lands on 0 for the first
    // part and later steps over the length character that precedes every following part.
    while (true) {
      pos++;
      // Math.min clamps both ends, so a part that claims more characters than remain is cut short
      // instead of throwing. For example, a 10-character blob at pos 5 with partLength 7 yields
      // substring(5, 10).
      char[] part = packed.substring(Math.min(pos, packed.length()), Math.min(pos + partLength, packed.length())).toCharArray();
      // The mask repeats every 7 positions within a part. For n = 8, n % 7 is 1, so mask 57
      // applies, and in the first blob that character is XORed with 105 ^ 57 = 80.
      for (int n = 0; n < part.length; n++) {
        int mask;
        switch (n % 7) {
        case 0:
          mask = 21;
          break;
        case 1:
          mask = 57;
          break;
        case 2:
          mask = 21;
          break;
        case 3:
          mask = 73;
          break;
        case 4:
          mask = 76;
          break;
        case 5:
          mask = 114;
          break;
        default:
          mask = 77;
          break;
        }
        part[n] = (char) (part[n] ^ (key ^ mask));
      }
      // Interning makes equal decoded entries share one String instance.
      table[count++] = new String(part).intern();
      // After the part, pos points at the length character of the next part. If it lies inside the
      // blob, that character's value becomes the next partLength, and the next pass's pos++ moves
      // past it.
      if ((pos += partLength) < packedLength) {
        partLength = packed.charAt(pos);
        continue;
      }
      // The end of the second blob ends the loop; the end of the first blob falls through to
      // switch blobs.
      if (lastBlob) {
        break;
      }
      // The second blob uses a first part of 17 characters and key 76. pos is reset to -1 so the
      // pre-increment starts at 0 again, and count keeps growing, so its entries follow the first
      // blob's in the table.
      packed = "";
      packedLength = packed.length();
      partLength = 17;
      key = 76;
      pos = -1;
      lastBlob = true;
    }
    // Both arrays must be assigned before the decryptString calls below, which index into them;
    // moving those calls above would throw a NullPointerException during class loading.
    stringTable = table;
    stringCache = new String[194];
    encodingKey = decryptString(14444, 769);
    portalPath = decryptString(14368, -14694);
    serviceDefinitionKey = decryptString(14381, -5163);
    restBasePath = decryptString(14366, -32682);
    publishOptionsKey = decryptString(14446, -18054);
    // Assigned last; nothing earlier in the initializer logs.
    log = LogFactory.getLog(ServerServicesExportImportAgent.class);
  }

  /**
   * Mints a publish token for username through cloudServiceManager, stores a new AgsClient for the
   * server in the agsClient field, and parses the item's URL into folder, type and name. It
   * returns whatever AgsClient.getService gives for those three values.
   */
  public JSONObject getServiceInfo(String username, GWItemInfo gwItemInfo, GWServer server) {
    String token = cloudServiceManager.generatePortalPublishToken(username, null);
    agsClient = new AgsClient(server, token, cache);
    String url = gwItemInfo.getUrl();
    AgsClient.AgsServiceInfo serviceInfo = agsClient.parseServiceUrl(url);
    String soeType = serviceInfo.soeType;
    String folder = serviceInfo.svcFolder;
    String type = serviceInfo.svcType;
    String serviceName = serviceInfo.svcName;

    return agsClient.getService(folder, serviceName, type);
  }

  /**
   * Follows the same token, client and URL-parsing steps as getServiceInfo, but asks for the
   * export information, passing null as the last argument.
   */
  public JSONObject getServiceExportInfo(String username, GWItemInfo gwItemInfo, GWServer server) {

    String token = cloudServiceManager.generatePortalPublishToken(username, null);
    agsClient = new AgsClient(server, token, cache);
    String url = gwItemInfo.getUrl();
    AgsClient.AgsServiceInfo serviceInfo = agsClient.parseServiceUrl(url);
    String folder = serviceInfo.svcFolder;
    String type = serviceInfo.svcType;
    String serviceName = serviceInfo.svcName;

    return agsClient.getServiceExportInfo(serviceName, type, folder, null);
  }

  /**
   * Follows the same steps as getServiceExportInfo, and additionally sends a JSON object holding
   * one boolean flag set to true to the datastore query.
   */
  public JSONObject getServiceDatastoreInfo(String username, GWItemInfo gwItemInfo, GWServer server) {

    String token = cloudServiceManager.generatePortalPublishToken(username, null);
    agsClient = new AgsClient(server, token, cache);
    String url = gwItemInfo.getUrl();
    AgsClient.AgsServiceInfo serviceInfo = agsClient.parseServiceUrl(url);
    String folder = serviceInfo.svcFolder;
    String type = serviceInfo.svcType;
    String serviceName = serviceInfo.svcName;
    JSONObject params = new JSONObject();
    params.put(decryptString(14438, 25672), true);

    return agsClient.getServiceDatastoreInfo(serviceName, type, folder, null, params);
  }

  /**
   * Sends a GET to the item's URL with a format parameter, a token for username and one extra
   * header. The service counts as dynamic only when the response parses and a boolean flag in it
   * is false or absent.
   */
  public boolean checkIfDynamicMapService(GWItemInfo itemInfo, String username) {
    boolean isDynamicService = false;
    try {
      // Token creation sits inside the outer try, so an unknown user ends up as a GWException
      // carrying that message.
      String token = createEncryptedToken(username);
      String url = itemInfo.getUrl();
      Map<String, String> params = new HashMap<String, String>();
      params.put("", decryptString(14336, 16482));
      params.put(decryptString(14415, 29499), token);
      Map<String, String> headers = GWUtil.createHeadersWithRequestId();
      headers.put(decryptString(14418, 6034), decryptString(14346, -24262));
      String jsonStr = PooledHttpClientUtil.getFromURL(url, params, headers, -1, true);
      // An empty HTTP result answers false instead of failing.
      if (jsonStr == null)
        return isDynamicService;
      try {
        JSONObject json = new JSONObject(jsonStr);
        if (json == null)
          return isDynamicService;
        // optBoolean yields false for a missing key, so a response without the flag counts as
        // dynamic.
        boolean isCached = json.optBoolean(decryptString(14527, 10003));
        isDynamicService = !isCached;
      } catch (JSONException wrappedException) {
        isDynamicService = false;
      }
    } catch (Exception e) {
      throw new GWException(e.getMessage(), e);
    }
    return isDynamicService;
  }

  /**
   * Exports the request's service to a service definition file. The URL of that file is stored as
   * sdUrl in the response; the other response fields stay at their defaults.
   */
  public ServiceExportResponse exportService(ServiceExportRequest serviceExportRequest) {

    // getItem() and getAccount() must be non-null. These reads happen before the try, so a missing
    // one throws a plain NullPointerException rather than a GWException.
    String serviceId = serviceExportRequest.getItem().getId();

    String tenantId = serviceExportRequest.getAccount().getId();

    ServiceExportResponse resp = new ServiceExportResponse();
    try {
      if (serviceId == null)
        throw new GWException(decryptString(14448, -11917));
      content.getItemInfo(serviceId);

      GWItem item = content.getItem(serviceId);
      // The export job runs under a token minted for the item's owner, not for the caller.
      String publishUser = item.getOwner();
      String sourceFSName = CloudServiceManager.getServiceNameFromURL(
          serviceExportRequest.getItemInfo().getUrl());
      if (sourceFSName.contains("")) {
        sourceFSName = sourceFSName.substring(sourceFSName.indexOf("") + 1);
      }
      // One service type string is the default. It is replaced when the item info type equals one
      // fixed value.
      String serviceType = decryptString(14436, -5740);
      if (serviceExportRequest.getItemInfo().getType().equals(decryptString(14365, 5130)))
        serviceType = decryptString(14425, 383);
      String serviceFolder = null;
      // A matching type keyword wins over the type-based URL parsing. When neither applies,
      // serviceFolder stays null and the job is submitted without a folder parameter.
      if (serviceExportRequest.getItemInfo().getTypeKeywords().contains(decryptString(14480, -21144))) {
        serviceFolder = decryptString(14450, -18884);
      } else {
        if (serviceExportRequest.getItemInfo().getType().equals(decryptString(14408, 15391)))
          serviceFolder = parseFolderFromUrl(serviceExportRequest.getItemInfo().getUrl());
      }

      JSONObject exportOptions = new JSONObject();
      try {
        exportOptions.put(decryptString(14580, 21381), decryptString(14347, 18933));
        exportOptions.put(decryptString(14358, 6440), false);
        exportOptions.put(decryptString(14456, 32516), decryptString(14454, -13773));
        // One more boolean option is added when the item's info type matches a fixed value,
        // compared case-insensitively.
        if (item.getItemInfoType().equalsIgnoreCase(decryptString(14373, -5803)))
          exportOptions.put(decryptString(14359, 2608), true);
      } catch (Exception ex) {
        // wrapException returns ex unchanged, so the original exception reaches the outer catch
        // and becomes a GWException with the same message.
        throw wrapException(ex);
      }

      resp.setSdUrl(exportService(
          serviceExportRequest.getItemInfo().getUrl(), tenantId, publishUser, sourceFSName, serviceType,
          serviceFolder, exportOptions));

      return resp;
    } catch (Exception e) {
      throw new GWException(e.getMessage(), e);
    }
  }

  /**
   * Returns null unless the URL's last path segment equals a fixed name, compared
   * case-insensitively. Otherwise it takes the text after a fixed marker and drops its last
   * segment twice. For example, a remainder "a/b/c" becomes "a/b" and then "a".
   */
  private static String parseFolderFromUrl(String url) {
    String res_type = null;
    String folderless_url = url.substring(url.lastIndexOf('/') + 1);
    if (folderless_url.equalsIgnoreCase(decryptString(14391, -8742))) {
      String res_after_servicezero = url.substring(url.indexOf(decryptString(14515, 6812))
          + decryptString(14477, 6909).length());
      // substring(0, lastIndexOf('/')) throws StringIndexOutOfBoundsException when the remainder
      // has no slash, so the URL must have at least two segments after the marker.
      String folderful_url = res_after_servicezero.substring(0,
          res_after_servicezero.lastIndexOf('/'));
      if (folderful_url.contains(""))
        res_type = folderful_url.substring(0, folderful_url.lastIndexOf('/'));

      System.out.println(res_type);
    }
    return res_type;
  }

  /**
   * Keeps the tail of the URL from the last occurrence of a fixed marker and puts the account's
   * server base in front of it. A URL without the marker makes substring(-1) throw.
   */
  private String buildServerUrl(String url, GWAccount gwaccount) {
    String lastPart = url.substring(url.lastIndexOf(decryptString(14519, 3193)), url.length());
    return obtainServerBaseUrl(url, gwaccount.getId()) + lastPart;
  }

  /**
   * Prefers the admin URL of a server registered for the account that matches the service URL.
   * When no such server exists, it derives a base from the URL text, which throws for URLs it
   * cannot recognize.
   */
  public String obtainServerBaseUrl(String serverServiceUrl, String accountId) {
    GWServer existingServer = content.isRegisteredServerItem(serverServiceUrl,
                                                             accountId, false);
    String serverBaseUrl = null;
    if (existingServer != null) {
      serverBaseUrl = existingServer.getAdminUrl();
    } else {
      serverBaseUrl = deriveServerBaseUrl(serverServiceUrl);
    }
    return serverBaseUrl;
  }

  /**
   * The URL must start with a fixed scheme prefix, compared case-insensitively, and contain one of
   * two markers, compared case-sensitively. The result is everything before the last occurrence of
   * whichever marker matched first. For example, "…/ctx/M/svc" with marker "/M" gives "…/ctx".
   */
  private String deriveServerBaseUrl(String sServiceUrl) {
    String sAdminUrl = null;
    if (sServiceUrl.toLowerCase().startsWith(decryptString(14469, -7437))
        && sServiceUrl.contains(decryptString(14420, -18559))) {
      int hostLoc = sServiceUrl.lastIndexOf(decryptString(14422, 17139));
      sAdminUrl = sServiceUrl.substring(0, hostLoc);
    } else if (sServiceUrl.toLowerCase().startsWith(decryptString(14469, -7437))
          && sServiceUrl.contains(decryptString(14462, -2828))) {
      int hostLoc = sServiceUrl.lastIndexOf(decryptString(14459, 9397));
      sAdminUrl = sServiceUrl.substring(0, hostLoc);
    } else {
      // A URL with another scheme, or with neither marker, is rejected with a GWException whose
      // message ends with the URL.
      throw new GWException(decryptString(14581, -29884) + sServiceUrl);
    }

    return sAdminUrl;
  }

  /**
   * Runs the export job on the server behind serviceUrl and returns one string field of the job's
   * result, which exportService(request) stores as sdUrl. Each failure along the way surfaces as a
   * GWException with the original message.
   */
  public String exportService(String serviceUrl, String accountId, String user, String serviceName,
      String serviceType, String serviceFolder, JSONObject exportOptions) {
    // Minted before the try, so an unknown user escapes as the RuntimeException from
    // createEncryptedToken rather than a GWException.
    String token = createEncryptedToken(user);
    try {
      long start = System.currentTimeMillis();
      // Adds a fixed five-second pause to every export before any request is made.
      Thread.sleep(5000);
      // Combines the server base from obtainServerBaseUrl with a fixed path, and shares that
      // result with the result check below.
      String baseUrl = obtainServerBaseUrl(serviceUrl, accountId) + decryptString(14464, -459);
      GeoprocessingServiceClient client = new GeoprocessingServiceClient(baseUrl, token,
                                                                         decryptString(14346, -24262));
      String taskName = decryptString(14411, 28216);
      Map<String, String> params = new HashMap<String, String>();
      try {
        params.put(decryptString(14430, -4571), serviceName);
        params.put(decryptString(14463, -29124), serviceType);
        // The folder is sent only when one was resolved, so root-folder services carry no folder
        // parameter.
        if (serviceFolder != null)
          params.put(decryptString(14384, -29111), serviceFolder);
      } catch (Exception ex) {
        throw wrapException(ex);
      }
      // The options travel as a JSON string under their own key.
      params.put(decryptString(14362, -5883), exportOptions.toString());
      JSONObject jobStatus = client.submitJob(taskName, params);
      try {
        // Both keys must be present. Otherwise control skips to the error below, and the whole
        // status JSON ends up in the message.
        if (jobStatus.has(decryptString(14460, -3667)) && jobStatus.has(decryptString(14479, 10486))) {
          String jobId = jobStatus.getString(decryptString(14460, -3667));
          jobStatus = GeoprocessingServiceClient.waitForAsyncGPJob(client, taskName, jobId, -1L);
          // A failed job produces a GWException whose message ends with the job's error
          // description.
          if (GeoprocessingServiceClient.gpJobFailed(jobStatus)) {
            String jobError = GeoprocessingServiceClient.getGpJobErrorDescription(
                jobStatus);
            throw new GWException(decryptString(14389, 32259) + jobError);
          }
          JSONObject resp = client.getResult(decryptString(14342, -18689), taskName, jobId);
          // Checks that the result response reports success before the nested object is read.
          FeatureServicesSyncHttpClient.assertResponseSuccess(resp, baseUrl);
          JSONObject res = resp.getJSONObject(decryptString(14395, -31260));
          log.info(decryptString(14376, -1901) + serviceName + decryptString(14405, -6282));
          return res.getString(decryptString(14504, -25637));
        }
        String err = jobStatus.toString();
        throw new GWException(decryptString(14458, 8243) + err);
      } catch (Exception ex) {
        throw wrapException(ex);
      }
    } catch (Exception e) {
      throw new GWException(e.getMessage(), e);
    }
  }

  /**
   * Opens a stream on the exported service definition.
   *
   * @param sdUrl
   * @param account
   * @param username
   * @return
   */
  protected InputStream downloadExportedSD(String sdUrl, GWAccount account, String username) {
    // Mints a token for username, normalizes the URL's path encoding, and moves the URL onto the
    // account's server base. It then opens a GET stream on the file.
    try {
      String token = createEncryptedToken(username);
      URL url = new URL(sdUrl);
      String urlPath = url.getPath();
      urlPath = GWUtil.encodeUrlIgnoreSlashes(urlPath);
      // The URL is rebuilt from protocol, host, port and the encoded path, so any query or
      // fragment in sdUrl is dropped. An absent port stays -1, which the URL constructor accepts
      // as the default.
      url = new URL(url.getProtocol(), url.getHost(), url.getPort(), urlPath);
      // buildServerUrl needs its marker in the rebuilt URL; without it substring throws and the
      // call fails with a GWException.
      sdUrl = buildServerUrl(url.toString(), account);
      Map<String, String> params = new HashMap<String, String>();
      params.put("", decryptString(14336, 16482));
      params.put(decryptString(14415, 29499), token);
      Map<String, String> headers = GWUtil.createHeadersWithRequestId();
      headers.put(decryptString(14418, 6034), decryptString(14346, -24262));
      // The open stream goes to the caller, who must close it, as the other users of
      // FeatureServicesSyncHttpClient do with IOUtils.closeQuietly.
      InputStream sdStream = FeatureServicesSyncHttpClient.get(sdUrl, params, headers);
      return sdStream;
    } catch (Exception e) {
      throw new GWException(e.getMessage(), e);
    }
  }

  /**
   * Import the specified service definition.
   *
   * @param importRequest
   */
  public ServiceImportResponse importService(ServiceImportRequest importRequest) {
    // Only the server-upload path fills this response. The feature-service path returns it empty
    // and reports its result by changing the request's item and item info.
    ServiceImportResponse resp = new ServiceImportResponse();
    try {
      // Item id, item info and file path are required, and each missing one raises its own
      // GWException.
      String serviceItemId = importRequest.getItemId();
      if (serviceItemId == null) {
        throw new GWException(decryptString(14385, -13782));
      }
      GWItemInfo serviceItemInfo = importRequest.getItemInfo();
      if (serviceItemInfo == null) {
        throw new GWException(decryptString(14372, 11534));
      }
      GWItem serviceItem = importRequest.getItem();
      // Views count as feature services when the type label for messages is chosen, but the branch
      // below tests isFeatureService alone.
      boolean isFeatureService = ItemChecker.isFeatureService(serviceItemInfo)
          || ItemChecker.isFeatureServiceView(serviceItemInfo);
      String service_type;
      if (isFeatureService) {
        service_type = decryptString(14400, -30899);
      } else {
        service_type = decryptString(14413, -26028);
      }
      if (importRequest.getFileToImport() == null) {
        throw new GWException(decryptString(14510, 20211) + service_type + decryptString(14455, -6082));
      }
      // A feature service with an uploaded definition item is published from that item. Everything
      // else, including a view that has an sdItemId, goes through the server-upload path.
      if (importRequest.getSdItemId() != null && ItemChecker.isFeatureService(importRequest.getItemInfo())) {
        // Left null, so publishFSFromServiceDefinition skips its capability filtering and sends no
        // capabilities.
        String capabilities = null;
        String sdItemId = importRequest.getSdItemId();
        Map<String, String> layerIdMap = publishFSFromServiceDefinition(sdItemId, serviceItem,
                                                                        serviceItemInfo,
                                                                        importRequest.getFileToImport(),
                                                                        importRequest.getServiceName(),
                                                                        importRequest.getFolderId(),
                                                                        importRequest.getJob(),
                                                                        importRequest.getPublisherUsername(),
                                                                        importRequest.getAccount(), capabilities,
                                                                        importRequest.isOverwrite());

        // only the first published service is applied to the item
        Iterator<String> ks = layerIdMap.keySet().iterator();
        // layerIdMap is a HashMap, so when several services are published, which entry is applied
        // depends on hash order, not on publish order.
        if (ks.hasNext()) {
          String key = ks.next();
          String newUrl = layerIdMap.get(key);
          // The item info URL and the item's item field both take the new service URL.
          serviceItemInfo.setUrl(newUrl);
          String s = layerIdMap.get(key);
          serviceItem.setItem(s);

          // Take the type keywords of the published item, or add the keyword to the current ones
          GWItemInfo newItem = content.getItemInfo(key);
          // When the published item is found, its keywords replace the current ones. Otherwise one
          // fixed keyword is added to the existing keywords, and the HashSet drops it if it is
          // already present.
          if (newItem != null) {
            serviceItemInfo.setTypeKeywords(newItem.getTypeKeywords().toArray(new String[0]));
          } else {
            Set<String> keywords = new HashSet<String>(serviceItemInfo.getTypeKeywords());
            keywords.add(decryptString(14470, -22334));
            serviceItemInfo.setTypeKeywords(keywords.toArray(new String[0]));
          }
        }
        // the uploaded service definition item is no longer needed
        GWItem sdItem = content.getItem(sdItemId);
        // The definition item is deleted only after publishing returned; a publish failure skips
        // this step and leaves the item in place.
        if (sdItem != null) {
          content.deleteItem(sdItem, null);
        }
      } else {
        // Sent only to uploadSD for logging and error messages. It takes the fixed item type when
        // the item matches that type, and the feature or service label otherwise.
        String itemInfoType = service_type;
        if (importRequest.getItem().getItemInfoType().equals(decryptString(14373, -5803)))
          itemInfoType = decryptString(14373, -5803);
        String serverBaseUrl = null;
        String targetArcgisServicesUrl = null;
        // Without an sdItemId, the target is the server registered for the account that matches
        // the item's URL. The URL must match one, since the admin URL is read from the result
        // directly.
        if (importRequest.getSdItemId() == null) {
          GWServer gwServer = content.isRegisteredServerItem(serviceItemInfo.getUrl(),
                                                             importRequest.getAccount().getId(), false);
          serverBaseUrl = gwServer.getAdminUrl() + decryptString(14471, 10911);
          targetArcgisServicesUrl = gwServer.getUrl();

        } else {
          String serviceId = serviceItem.getId();

          // With an sdItemId, the target comes from the request's serviceServerMaps, and a missing
          // mapping is reported with the service id.
          GWServer gwServer = obtainServiceItemServerFromServiceMap(importRequest.getAccount(), serviceId,
                                                                    importRequest.getServiceServerMaps());
          if (gwServer == null) {
            throw new GWException(decryptString(14465, -9215) + serviceId
                + decryptString(14461, -18321));
          }
          targetArcgisServicesUrl = gwServer.getUrl();
          serverBaseUrl = gwServer.getAdminUrl() + decryptString(14471, 10911);
        }

        String publisherUsername = importRequest.getItem().getOwner();
        // upload the service definition to the server
        String uploadItemId = uploadSD(itemInfoType, serverBaseUrl, importRequest.getFileToImport(),
                                       publisherUsername);

        // May be null when the query fails; publishSD then omits that parameter.
        JSONObject baseUrlJson = queryServiceInfo(serverBaseUrl, uploadItemId, publisherUsername);
        // The item URL is cut at a fixed marker and its tail is appended to the target server's
        // services URL. For example, target "T" and item URL "…/M/a/b" with marker "/M" give
        // "T/M/a/b".
        int index = importRequest.getItemInfo().getUrl().indexOf(decryptString(14466, 16490));
        String sourceUrl = targetArcgisServicesUrl
            + importRequest.getItemInfo().getUrl().substring(index);
        // obtainServerBaseUrl derives the base url from the source url
        serverBaseUrl = obtainServerBaseUrl(sourceUrl, importRequest.getAccount().getId())
            + decryptString(14433, -23701);
        // Combines the item id, the optional datastore mapping and the optional extension list
        // into one JSON string.
        String publishOptions = buildPublishOptions(importRequest.getItemId(),
            importRequest.getDataStoreMapJsonString(), importRequest.getServiceExtensionsJson());
        PubSDResponse publishResult = publishSD(uploadItemId, serverBaseUrl, baseUrlJson,
                                                importRequest.getItem().getOwner(), publishOptions);

        // update the src url
        importRequest.getItemInfo().setUrl(sourceUrl);
        importRequest.getItem().setItem(sourceUrl);

        // Copies the type, the full result JSON and the service URL from the publish result.
        resp.setServiceType(publishResult.serviceType);
        resp.setPublishResponse(publishResult.result.toString());
        resp.setServiceUrl(publishResult.serviceUrl);
      }
    } catch (Exception e) {
      // Every failure, including GWExceptions raised above, is wrapped again into a GWException
      // with the same message.
      throw new GWException(e.getMessage(), e);
    }
    return resp;
  }

  /**
   * Finds the first mapping whose service item id equals serviceItemId exactly, then the first
   * server of the account whose id equals the mapping's server id ignoring case. Returns null when
   * either lookup finds nothing; serviceServerMaps and serviceItemId must be non-null.
   */
  protected GWServer obtainServiceItemServerFromServiceMap(GWAccount account,
      String serviceItemId,
      List<ServiceServerMap> serviceServerMaps) {
    ServiceServerMap matchingServerMapping = null;
    for (ServiceServerMap serviceServerMap : serviceServerMaps) {
      if (serviceItemId.equals(serviceServerMap.getServiceItemId())) {
        matchingServerMapping = serviceServerMap;
        break;
      }
    }
    if (matchingServerMapping != null) {
      String serverId = matchingServerMapping.getServerId();
      GWServer mapServer = null;
      for (GWServer server : database.getServers(account.getId())) {
        if (server.getId().equalsIgnoreCase(serverId)) {
          mapServer = server;
          break;
        }
      }
      if (mapServer != null) {
        return mapServer;
      }
    }
    return null;
  }

  /**
   * queryServiceInfo
   *
   * @param baseUrl
   * @param itemid
   * @param username
   * @return
   */
  private JSONObject queryServiceInfo(String baseUrl, String itemid, String username) {
    Map<String, String> headers = GWUtil.createHeadersWithRequestId();
    headers.put(decryptString(14418, 6034), decryptString(14346, -24262));
    // The item status URL is the admin base, a fixed segment, the upload item id and a fixed
    // suffix.
    String url = baseUrl + decryptString(14499, 19025) + itemid + decryptString(14398, 25761);
    Map<String, String> params = new HashMap<String, String>();
    params.put("", decryptString(14336, 16482));
    params.put(decryptString(14415, 29499), createEncryptedToken(username));

    String response = null;
    try {
      // An empty response returns null, and any request or parse failure is swallowed in the catch
      // below and also yields null, so callers cannot tell a failure from an empty answer.
      response = PooledHttpClientUtil.getFromURL(url, params, headers, -1, true);
      if (response == null)
        return null;
      return new JSONObject(response);
    } catch (Exception e) {
      // Any failure is treated as no service info
    }
    return null;
  }

  /**
   * Filled by publishSD. importService reads serviceType, result and serviceUrl directly, which
   * the enclosing class may do with an inner class's private fields.
   */
  protected class PubSDResponse {
    private boolean    success;
    private String     serviceUrl;
    private String     itemId;
    private String     serviceType;
    private String     url;
    private JSONObject result;
  }

  /**
   * Runs the publish job for an uploaded definition on the server. It returns a PubSDResponse when
   * the job succeeds, and a partly filled one or null if reading the result fails; job or
   * submission failures throw a GWException.
   */
  protected PubSDResponse publishSD(String sdUploadId, String servicesURL,
      JSONObject overwritingSvcConfig, String user, String publishOptionsStr) {
    PubSDResponse pubSDResp = null;
    try {
      // Adds a fixed two-second pause before each publish.
      Thread.sleep(2000);
      String gpUrl = servicesURL + decryptString(14343, -12634);

      String token = createEncryptedToken(user);
      GeoprocessingServiceClient client = new GeoprocessingServiceClient(gpUrl, token,
                                                                         decryptString(14435, -30434));

      String taskName = decryptString(14434, 14958);

      Map<String, String> params = new HashMap<String, String>();

      try {
        params.put(decryptString(14349, -30846), sdUploadId);
        // The existing service configuration is sent as JSON only when queryServiceInfo produced
        // one.
        if (overwritingSvcConfig != null)
          params.put(decryptString(14339, 24754), overwritingSvcConfig.toString());
      } catch (Exception ex) {
        throw wrapException(ex);
      }

      // If publish options are passed, add to the params
      try {
        if (publishOptionsStr != null)
          params.put(decryptString(14374, 4687), publishOptionsStr);
      } catch (Exception ex) {
        throw wrapException(ex);
      }

      JSONObject jobStatus = client.submitJob(taskName, params);
      try {
        // Both keys must be present; otherwise the else branch throws with the full status JSON.
        if (jobStatus.has(decryptString(14380, -18489)) && jobStatus.has(decryptString(14478, 24422))) {
          String jobId = jobStatus.getString(decryptString(14460, -3667));
          jobStatus = GeoprocessingServiceClient.waitForAsyncGPJob(client, taskName, jobId, -1L);
          if (GeoprocessingServiceClient.gpJobFailed(jobStatus)) {
            String knownError = decryptString(14414, -26249);
            String error = GeoprocessingServiceClient.getGpJobErrorDescription(
                jobStatus);
            // A job error containing one known text gets its own message prefix; every other
            // failure uses the general prefix. Both end with the error description.
            if (error.contains(knownError)) {
              throw new GWException(decryptString(14404, 9167) + error);
            }

            throw new GWException(decryptString(14451, 16699) + error);
          }
          try {
            JSONObject resp = client.getResult(decryptString(14409, 21540), taskName, jobId);

            JSONObject res = resp.getJSONObject(decryptString(14340, -3908));
            // Created only after the result object was read, so a failure before this point
            // returns null from the catch below.
            pubSDResp = new PubSDResponse();
            pubSDResp.success = true;
            pubSDResp.serviceUrl = res.getJSONObject(decryptString(14341, 19319))
                .getString(decryptString(14378, -20748));
            JSONObject item = res.getJSONObject(decryptString(14428, 25230));
            pubSDResp.itemId = item.getString(decryptString(14506, 7733));
            pubSDResp.serviceType = item.getString(decryptString(14348, -9285));
            pubSDResp.url = item.getString(decryptString(14394, -2277));
            // The whole result response is kept, and importService passes it on as a string.
            pubSDResp.result = resp;
          } catch (Exception ex) {
            // whatever was read so far is returned
            return pubSDResp;
          }
        } else {
          String err = jobStatus.toString();
          throw new GWException(decryptString(14497, -11391) + err);
        }
      } catch (Exception ex) {
        throw wrapException(ex);
      }
    } catch (Exception e) {
      throw new GWException(e.getMessage(), e);
    }
    return pubSDResp;
  }

  /**
   * Builds the publish options JSON. It starts with an optional datastore array copied from
   * dataStoreMapJsonString and a boolean flag, then adds an object holding another flag and an
   * extensions array. That array starts with an entry for itemId and continues with each entry of
   * the extension list passed in.
   */
  private String buildPublishOptions(String itemId, String dataStoreMapJsonString,
      JSONObject exportOptionsJson) {
    JSONObject publishOptionsJson = new JSONObject();

    if (dataStoreMapJsonString != null) {
      // When given, the string must parse and hold the expected array key; otherwise the JSON
      // exception propagates to importService.
      JSONObject dataStoreMap = new JSONObject(dataStoreMapJsonString);
      publishOptionsJson.put(decryptString(14364, 14906), dataStoreMap.getJSONArray(decryptString(14498, 3061)));
    }

    publishOptionsJson.put(decryptString(14483, 20659), true);

    JSONArray extensions = new JSONArray();
    JSONObject feature = new JSONObject();
    feature.put(decryptString(14412, 15193), itemId);
    feature.put(decryptString(14520, 28634), decryptString(14391, -8742));
    // The item's own entry always comes first. For example, two entries in the supplied list give
    // an array of three.
    extensions.put(feature);

    if (exportOptionsJson != null) {
      // A non-null object must contain the array key; importService passes the request's service
      // extensions JSON here.
      JSONArray serviceExtensionsJsonArray = exportOptionsJson.getJSONArray(decryptString(14363, 911));
      for (int i = 0; i < serviceExtensionsJsonArray.length(); i++) {
        extensions.put(serviceExtensionsJsonArray.getJSONObject(i));
      }

    }

    JSONObject kmlRendering = new JSONObject();
    kmlRendering.put(decryptString(14495, 16000), true);
    kmlRendering.put(decryptString(14475, -26602), extensions);

    publishOptionsJson.put(decryptString(14423, -10058), kmlRendering);

    return publishOptionsJson.toString();
  }

  /**
   * For hosted use it builds a URL on the local host. Under accounts.isEndeavour() that URL is
   * rewritten to the private form; otherwise it uses the HTTPS or HTTP port, depending on
   * securePortal. For non-hosted use it joins the account's normalized URL key with orgUrlBase.
   * publishFSFromServiceDefinition always passes securePortal true and forHosted as
   * content.isPortal().
   */
  private String buildBaseUrl(GWAccount gwaccount, boolean securePortal, boolean forHosted) {
    if (forHosted) {
      if (accounts.isEndeavour()) {
        String hostname = environment.getLocalHostname();
        String hostName = decryptString(14439, 28524) + hostname;
        return environment.replaceWithPrivateUrl(hostName);
      }

      if (securePortal) {
        String hostname = environment.getLocalHostname();
        int port = environment.getLocalHTTPSPort();
        return decryptString(14469, -7437) + hostname + "" + port
            + decryptString(14355, -6507);
      }
      String hostname = environment.getLocalHostname();
      int port = environment.getLocalHTTPPort();
      return decryptString(14383, -13320) + hostname + "" + port
          + decryptString(14371, 32161);
    }

    if (securePortal) {
      String tenantId = StringUtil.normalize(gwaccount.getUrlKey());
      String portalHostname = this.orgUrlBase;
      return decryptString(14469, -7437) + tenantId + "" + portalHostname;
    }
    String tenantId = StringUtil.normalize(gwaccount.getUrlKey());
    String portalHostname = this.orgUrlBase;
    return decryptString(14424, 10437) + tenantId + "" + portalHostname;
  }

  /**
   * Does nothing unless content is a portal. Otherwise it requires the account to have a hosted
   * server and that server's admin endpoint to return a non-empty result array, and throws a
   * GWException with a localized message when either is missing.
   */
  public void assertOrgCanSupportDataCopy(GWAccount account, GWUser user) {
    if (!content.isPortal()) {
      return;
    }
    GWServer serverToUse = null;
    //check if a hosted server is registered
    for (GWServer server : this.database.getServers(account.getId())) {
      if (server.isHosted()) {
        serverToUse = server;
        break;
      }
    }
    if (serverToUse == null) {
      throw new GWException(decryptString(14442, -9612),
          Messages.getString(decryptString(14512, -31472)));
    }
    String hostedAdminUrl = serverToUse.getAdminUrl();
    // The suffix is appended only when missing, so an admin URL that already ends with it is used
    // unchanged.
    if (!hostedAdminUrl.endsWith(decryptString(14502, -27000)))
      hostedAdminUrl += decryptString(14471, 10911);
    String gpUrl = hostedAdminUrl + decryptString(14419, 15326);
    Map<String, String> params = new HashMap<String, String>();
    params.put(decryptString(14337, 17586), decryptString(14522, -7670));
    // isEndeavour, set through setEndeavour, decides which of two parameter pairs is sent.
    if (isEndeavourEnabled()) {
      params.put(decryptString(14508, -10050), decryptString(14427, 19887));
    }
    else {
      params.put(decryptString(14525, 23396), decryptString(14524, 3009));
    }
    // user must be non-null; publishFSFromServiceDefinition passes
    // database.getUser(publishingUsername) straight in.
    String token = createEncryptedToken(user.getUsername());
    params.put(decryptString(14514, 1130), token);
    params.put("", decryptString(14370, 9381));
    Map<String, String> headers = GWUtil.createHeadersWithRequestId();
    headers.put(decryptString(14406, -23995), decryptString(14346, -24262));
    InputStream is = null;
    JSONArray jsonArray;
    try {
      is = FeatureServicesSyncHttpClient.post(gpUrl, params, headers);
      JSONObject resultJson = new JSONObject(StreamUtil.readStringFromStream(is));
      jsonArray = resultJson.optJSONArray(decryptString(14489, -3018));
    } catch (Exception e) {
      // Network or parse failures are logged with the exception and rethrown as a
      // RuntimeException, not a GWException.
      log.error(decryptString(14421, 26432), e);
      throw new RuntimeException(e);
    } finally {
      IOUtils.closeQuietly(is);
    }
    // A missing or empty array means the check failed.
    if (jsonArray == null || jsonArray.length() <= 0) {
      throw new GWException(decryptString(14344, -5894),
          Messages.getString(decryptString(14357, 8654)));
    }
  }

  /**
   * Uploads the file at fileToImport as a multipart POST to the admin upload endpoint and returns
   * the id of the created upload item. serviceTypeOrView appears only in log and error text.
   */
  protected String uploadSD(String serviceTypeOrView, String serverBaseAdminUrl, String fileToImport,
      String username) {
    String uploadUrl = serverBaseAdminUrl + decryptString(14410, 5891);
    Map<String, String> files = new HashMap<String, String>();
    // The map holds the form field name and the local file path to send under it.
    files.put(decryptString(14354, 30000), fileToImport);
    Map<String, String> params = new HashMap<String, String>();
    params.put("", decryptString(14336, 16482));
    params.put(decryptString(14415, 29499), createEncryptedToken(username));
    Map<String, String> headers = GWUtil.createHeadersWithRequestId();
    headers.put(decryptString(14418, 6034), decryptString(14346, -24262));
    InputStream uploadResp = null;
    JSONObject respObj = null;
    try {
      log.info(decryptString(14396, 250) + serviceTypeOrView + " " + uploadUrl);
      uploadResp = FeatureServicesSyncHttpClient.postFiles(uploadUrl, files, params, headers);
      String resp = StreamUtil.readStringFromStream(uploadResp);
      respObj = new JSONObject(resp);
      // An unsuccessful response throws here; the catch turns it into a GWException, and the
      // finally block closes the stream.
      FeatureServicesSyncHttpClient.assertResponseSuccess(respObj, uploadUrl);
    } catch (Exception e) {
      throw new GWException(e.getMessage(), e);
    } finally {
      IOUtils.closeQuietly(uploadResp);
    }
    // Success is not enough: the response must also contain the item object, or the error names
    // the type and the file.
    if (respObj == null || !respObj.has(decryptString(14491, -17919))) {
      throw new GWException(decryptString(14375, -31809) + serviceTypeOrView
          + decryptString(14392, -4173) + fileToImport + decryptString(14447, 606));
    }
    JSONObject itemObj = respObj.getJSONObject(decryptString(14350, 18101));
    String itemId = itemObj.optString(decryptString(14443, -13227));
    if (itemId == null) {
      throw new GWException(decryptString(14402, 30925) + serviceTypeOrView
          + decryptString(14487, -6758) + fileToImport + decryptString(14521, 19418));
    }
    return itemId;
  }

  /**
   * Creates a multipart item through contentMigrationManager and commits it with fixed metadata,
   * using partPath as title and name. It then waits for processing to finish and returns the item
   * id. Every failure is logged and rethrown as a RuntimeException with a prefixed message.
   */
  private String uploadMultipartItem(String title, String partPath, GWAccount gwaccount,
      ContentMigrationManager contentMigrationManager,
      String username, GWRequest rightEyeRequest) {
    GWItem mpUploadedItem = null;
    InputStream partStream = null;
    try {

      // create the multipart item
      mpUploadedItem = contentMigrationManager.addMultipartItem(
          null, true, title, username, null, gwaccount.getStorageRegion());
      // The status read right after creation is passed to commitItem before any polling.
      GWItemStatus mpItemStatus = content.getItemStatus(mpUploadedItem.getId());
      GWItemInfo itemInfo = new GWItemInfo();
      itemInfo.setTitle(partPath);
      itemInfo.setName(partPath);
      itemInfo.setType(decryptString(14481, 26082));
      itemInfo.setTags(new String[] { decryptString(14513, 23403) });
      itemInfo.setDescription(decryptString(14338, 12164));
      contentMigrationManager.commitItem(mpUploadedItem.getId(), itemInfo,
          mpItemStatus, username, null, mpUploadedItem.getStorageRegion());
      // The deadline is maxTaskWaitTimeInMins converted to milliseconds, for example 120 minutes =
      // 7,200,000 ms from now.
      long maxTimeToWaitMillis = System.currentTimeMillis()
          + TimeUnit.MILLISECONDS.convert(maxTaskWaitTimeInMins, TimeUnit.MINUTES);
      // The do-while always sleeps and re-reads the status at least once, even when the item is
      // already done.
      do {
        // Sleep for 2 seconds
        Thread.sleep(2000);
        mpItemStatus = content.getItemStatus(mpUploadedItem.getId());
      }
      // Polling continues while the status is processing or partial and the deadline has not
      // passed.
      while (System.currentTimeMillis() < maxTimeToWaitMillis
          && (GWItemStatusType.processing.equals(mpItemStatus.getStatus()) ||
          GWItemStatusType.partial.equals(mpItemStatus.getStatus())));
      try {
        // Any final status other than completed fails, including one still processing at the
        // deadline; the message names that status.
        if (!GWItemStatusType.completed.equals(mpItemStatus.getStatus()))
          throw new Exception(decryptString(14379, -25581)
              + mpItemStatus.getStatus().toString());
      } catch (Exception ex) {
        throw wrapException(ex);
      }
    } catch (Exception e) {
      logErrorWithMessage(decryptString(14397, 5788), e);
      String msg = e.getMessage();
      // Only the message is kept; the original exception is logged above but not attached as the
      // cause.
      throw new RuntimeException(decryptString(14429, -25738) + msg);
    } finally {
      IOUtils.closeQuietly(partStream);
    }
    return mpUploadedItem.getId();
  }

  /**
   * Writes the given text, a fixed separator and the throwable's message through logDebug, so
   * errors appear at debug level in PortalLogger and at info in the class log.
   */
  private void logErrorWithMessage(String msg, Throwable t) {
    String message = t.getMessage();
    String logMessage = msg + decryptString(14356, 25283) + message;
    logDebug(logMessage);
  }

  private void logDebug(String msg) {
    // The supplier lambda captures msg, which the method never reassigns.
    PortalLogger.debug(() -> msg);
    log.info(msg);
  }

  private void logError(Throwable t) {
    logDebug(t.getMessage());
  }

  /**
   * Always logs the code's message locally and to PortalLogger. It adds the message to the job
   * only when job, jobManager and account are all present.
   */
  private void logJobEvent(Level level, final LogCode logCode,
      GWJob job, GWAccount account) {
    log.info(logCode.message());
    PortalLogger.log(level, () -> logCode);
    if (job == null) {
      return;
    }
    if (jobManager == null || account == null) {
     return;
    }

    jobManager.addJobMessage(logCode.message(), job.getId(), account);
  }

  /**
   * Returns null when content is missing or the resource answers nothing. Otherwise it fetches a
   * fixed resource under the item's service URL with a token for the item's owner and returns one
   * array from it.
   */
  public JSONArray getLayers(GWItem item) {
    JSONArray layers = null;
    if (content == null) {
      return layers;
    }
    String url = content.getItemInfo(item.getId()).getUrl();

    // Rewritten to the private form only in the portal-plus-Endeavour case checked by
    // toPrivateUrl.
    url = toPrivateUrl(url);

    url = url + decryptString(14416, 28511);
    JSONObject subLayers = ServerServicesAgentUtil.getFSResource(createEncryptedToken(item
        .getOwner()),
                                                                 url);
    if (subLayers != null) {
      layers = subLayers.optJSONArray(decryptString(14390, -16353));
    }
    return layers;
  }

  /**
   * Fetches the XML metadata of one sublayer under the item's service URL with the owner's token.
   * Returns null when content is missing; the caller must close the returned stream.
   */
  public InputStream getSublayerMetadata(GWItem item, int layerNumber) {
    InputStream sublayerInputStream = null;
    if (content == null) {
      return sublayerInputStream;
    }
    String url = content.getItemInfo(item.getId()).getUrl();

    url = toPrivateUrl(url);

    url = url + "" + layerNumber + decryptString(14467, -24157);
    return ServerServicesAgentUtil.getFSXmlResourceAsStream(createEncryptedToken(item
                                                                                     .getOwner()),
                                                            url);
  }

  /**
   * Reads the whole metadata stream as text in a fixed encoding and POSTs it to the sublayer's
   * metadata endpoint. Failures are only logged at debug and never thrown, so callers cannot
   * detect a failed update. The input stream is left open for the caller to close.
   */
  public void updateFSSublayerMetadata(GWItemInfo itemInfo, String username, InputStream sublayerInputStream,
      String layerNum) {
    try {
      String token = createEncryptedToken(username);
      Map<String, String> params = new HashMap<String, String>();
      params.put(decryptString(14415, 29499), token);
      String metadataStr = IOUtils.toString(sublayerInputStream, decryptString(14386, -3565));
      params.put(decryptString(14445, 14505), metadataStr);
      String url = itemInfo.getUrl();
      url = toPrivateUrl(url);
      url = url + "" + layerNum + decryptString(14488, 5534);
      Map<String, String> headers = GWUtil.createHeadersWithRequestId();
      headers.put(decryptString(14418, 6034), decryptString(14346, -24262));
      FeatureServicesSyncHttpClient.post(url, params, headers);
    } catch (Exception e) {
      String msg = e.getMessage();
      logDebug(decryptString(14473, 21864) + msg);
    }

  }

  /**
   * Builds a classic access token for username and the user's account, sets its expiry and org,
   * and returns it encrypted with crypto. Every remote request in this class is authorized this
   * way.
   */
  private String createEncryptedToken(String username) {
    String encryptedToken = null;
    GWUser gwuser = database.getUser(username);
    // An unknown user fails with a RuntimeException before any request is made.
    if (gwuser == null) {
      throw new RuntimeException(decryptString(14503, -24291));
    }
    AccessToken token = AccessToken.newClassicAccessToken(username, gwuser.getAccountId(),
        decryptString(14511, 1831), -1);
    // The expiry uses the same minute count that bounds the polling loops, for example 120 minutes
    // by default.
    token.setExpiresInMinutes(this.maxTaskWaitTimeInMins);
    token.setUserOrgId(gwuser.getAccountId());
    encryptedToken = token.encrypt(crypto);
    return encryptedToken;
  }

  /**
   * Rewrites the URL only when content and accounts are set, content is a portal and
   * accounts.isEndeavour() holds; in all other cases the URL is returned unchanged.
   */
  private String toPrivateUrl(String url) {
    if (content != null && content.isPortal() && accounts != null && accounts.isEndeavour()) {
      return environment.replaceWithPrivateUrl(url);
    }
    return url;
  }

  private boolean isEndeavourEnabled() {
    return isEndeavour;
  }

  public void init() {

  }

  /**
   * Input to exportService(request). item, itemInfo and account are read there; the other fields
   * are carried for callers.
   */
  public class ServiceExportRequest {

    private String operationId;
    private GWGroup group;
    private GWItem item;
    private GWItemInfo itemInfo;
    private String peerPortalId;
    private GWJob job;
    private GWAccount account;
    /**
     * Starts as an empty map; the setter may replace it with any map, including null.
     */
    private Map<String, String> referenceIds = new HashMap<String, String>();

    public String getOperationId() {
      return operationId;
    }

    public void setOperationId(String operationId) {
      this.operationId = operationId;
    }

    public GWGroup getGroup() {
      return group;
    }

    public void setGroup(GWGroup group) {
      this.group = group;
    }

    public GWItem getItem() {
      return item;
    }

    public void setItem(GWItem item) {
      this.item = item;
    }

    public GWItemInfo getItemInfo() {
      return itemInfo;
    }

    public void setItemInfo(GWItemInfo itemInfo) {
      this.itemInfo = itemInfo;
    }

    public String getPeerPortalId() {
      return peerPortalId;
    }

    public void setPeerPortalId(String peerPortalId) {
      this.peerPortalId = peerPortalId;
    }

    public GWJob getJob() {
      return job;
    }

    public void setJob(GWJob job) {
      this.job = job;
    }

    public GWAccount getAccount() {
      return account;
    }

    public void setAccount(GWAccount account) {
      this.account = account;
    }

    public Map<String, String> getReferenceIds() {
      return referenceIds;
    }

    public void setReferenceIds(Map<String, String> referenceIds) {
      this.referenceIds = referenceIds;
    }
  }

  /**
   * Output of exportService(request), which sets only sdUrl; serviceType, token and referer keep
   * their defaults unless a caller sets them.
   */
  public class ServiceExportResponse {

    private String serviceType;
    private String token = null;
    private String referer = null;
    private String sdUrl;

    public String getServiceType() {
      return serviceType;
    }

    public void setServiceType(String serviceType) {
      this.serviceType = serviceType;
    }

    public String getToken() {
      return token;
    }

    public void setToken(String token) {
      this.token = token;
    }

    public String getReferer() {
      return referer;
    }

    public void setReferer(String referer) {
      this.referer = referer;
    }

    public String getSdUrl() {
      return sdUrl;
    }

    public void setSdUrl(String sdUrl) {
      this.sdUrl = sdUrl;
    }
  }

  /**
   * Input to importService. sdItemId together with the item type chooses the publish path, and
   * fileToImport, itemId and itemInfo are required on both paths.
   */
  public class ServiceImportRequest {

    private String operationId;
    private GWGroup group;
    private String itemId;
    private String peerPortalId;
    private GWJob job;
    private GWAccount account;
    private String fileToImport;
    private GWItem item;
    private GWItemInfo itemInfo;
    private String folderId;
    private String serviceName;
    private String sdItemId;
    /**
     * Passed to publishFSFromServiceDefinition, where it selects the publish mode and whether the
     * source item id is sent.
     */
    private boolean overwrite;
    private String publisherUsername;
    /**
     * When non-null, it must parse as JSON containing the array that buildPublishOptions copies.
     */
    private String dataStoreMapJsonString;
    /**
     * Consulted only on the server-upload path when sdItemId is set, to find the target server by
     * service item id.
     */
    private List<ServiceServerMap> serviceServerMaps;
    /**
     * When non-null, it must contain the array whose entries buildPublishOptions appends after the
     * item's own entry.
     */
    private JSONObject serviceExtensionsJson;

    public String getOperationId() {
      return operationId;
    }

    public void setOperationId(String operationId) {
      this.operationId = operationId;
    }

    public GWGroup getGroup() {
      return group;
    }

    public void setGroup(GWGroup group) {
      this.group = group;
    }

    public String getItemId() {
      return itemId;
    }

    public void setItemId(String itemId) {
      this.itemId = itemId;
    }

    public String getPeerPortalId() {
      return peerPortalId;
    }

    public void setPeerPortalId(String peerPortalId) {
      this.peerPortalId = peerPortalId;
    }

    public GWJob getJob() {
      return job;
    }

    public void setJob(GWJob job) {
      this.job = job;
    }

    public GWAccount getAccount() {
      return account;
    }

    public void setAccount(GWAccount account) {
      this.account = account;
    }

    public String getFileToImport() {
      return fileToImport;
    }

    public void setFileToImport(String fileToImport) {
      this.fileToImport = fileToImport;
    }

    public GWItem getItem() {
      return item;
    }

    public void setItem(GWItem item) {
      this.item = item;
    }

    public GWItemInfo getItemInfo() {
      return itemInfo;
    }

    public void setItemInfo(GWItemInfo itemInfo) {
      this.itemInfo = itemInfo;
    }

    public String getFolderId() {
      return folderId;
    }

    public void setFolderId(String folderId) {
      this.folderId = folderId;
    }

    public String getServiceName() {
      return serviceName;
    }

    public void setServiceName(String serviceName) {
      this.serviceName = serviceName;
    }

    public String getSdItemId() {
      return sdItemId;
    }

    public void setSdItemId(String sdItemId) {
      this.sdItemId = sdItemId;
    }

    public boolean isOverwrite() {
      return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
      this.overwrite = overwrite;
    }

    public void setPublisherUsername(String publisherUsername) {
      this.publisherUsername = publisherUsername;
    }

    public String getPublisherUsername() {
      return publisherUsername;
    }

    public String getDataStoreMapJsonString() {
      return dataStoreMapJsonString;
    }

    public void setDataStoreMapJsonString(String dataStoreMapJsonString) {
      this.dataStoreMapJsonString = dataStoreMapJsonString;
    }

    public List<ServiceServerMap> getServiceServerMaps() {
      return serviceServerMaps;
    }

    public void setServiceServerMaps(List<ServiceServerMap> serviceServerMaps) {
      this.serviceServerMaps = serviceServerMaps;
    }

    public JSONObject getServiceExtensionsJson() {
      return serviceExtensionsJson;
    }

    public void setServiceExtensionsJson(JSONObject serviceExtensionsJson) {
      this.serviceExtensionsJson = serviceExtensionsJson;
    }
  }

  /**
   * Filled only on importService's server-upload path; the feature-service path leaves all three
   * fields null.
   */
  public class ServiceImportResponse {
    private String publishResponse;
    private String serviceUrl;
    private String serviceType;

    public String getServiceType() {
      return serviceType;
    }

    public void setServiceType(String serviceType) {
      this.serviceType = serviceType;
    }

    public String getServiceUrl() {
      return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
      this.serviceUrl = serviceUrl;
    }

    public String getPublishResponse() {
      return publishResponse;
    }

    public void setPublishResponse(String publishResponse) {
      this.publishResponse = publishResponse;
    }
  }

  /**
   * Publishes a feature service from the uploaded service definition item and waits for every
   * publish job to finish.
   *
   * @return the published service item ids mapped to their service urls
   */
  public Map<String, String> publishFSFromServiceDefinition(String sdItemId, GWItem gwItem,
      GWItemInfo gwItemInfo,
      String pathToSDFile, String serviceNamePrefix, String folderId, GWJob job, String publishingUsername,
        GWAccount account,
        String capabilities, boolean overwrite) {
    // One header map serves both the publish POST and every status poll.
    Map<String, String> headers = GWUtil.createHeadersWithRequestId();
    headers.put(decryptString(14418, 6034), decryptString(14346, -24262));

    // Maps each published service item id to its service URL; a result entry that fails its checks
    // aborts the whole method instead of being skipped.
    Map<String, String> layerMap = new HashMap<String, String>();
    String keywordsStr = "";
    try {

      // A missing environment fails early; the outer catch wraps this RuntimeException once more.
      if (environment == null) {
        throw new RuntimeException(decryptString(14431, 26918));
      }

      // The item id is sent as the source only for a new publish, not for an overwrite.
      String sourceUri = gwItem.getId();

      if (content.isPortal()) {
        // the organization is checked only once per agent
        if (!orgCheckDone) {
          // A failing organization check throws here and leaves orgCheckDone false.
          assertOrgCanSupportDataCopy(account, database.getUser(publishingUsername));
          orgCheckDone = true;
        }
      }

      // Used only in log and error text: one label for feature services, another for views, and
      // the item's own type otherwise.
      String type = (ItemChecker.isFeatureService(gwItemInfo)
          ? decryptString(14437, 3366)
          : (ItemChecker.isFeatureServiceView(gwItemInfo)
          ? decryptString(14367, 26893)
          : gwItem.getItemInfoType()));

      // Drops four fixed capability names, compared case-insensitively, and joins the rest. When
      // nothing remains, keywordsStr becomes null and no capabilities are sent.
      if (capabilities != null && !capabilities.isEmpty()) {
        Set<String> keywordsSet = GWUtil.csvToSet(capabilities);
        for (String keyword : keywordsSet) {
          if (!(keyword.equalsIgnoreCase(decryptString(14472, 7231)) ||
              keyword.equalsIgnoreCase(decryptString(14496, 13923)) ||
              keyword.equalsIgnoreCase(decryptString(14388, -7444)) ||
              keyword.equalsIgnoreCase(decryptString(14476, 19105))))
            keywordsStr += keyword + "";
        }
        if (keywordsStr.endsWith("")) {
          keywordsStr = keywordsStr.substring(0, keywordsStr.lastIndexOf(""));
        }
        if (keywordsStr.isEmpty()) {
          keywordsStr = null;
        }
      }
      logDebug(decryptString(14509, -26092) + serviceNamePrefix + decryptString(14485, 62));

      boolean proceed = false;

      // find an available service name, appending a counter to the prefix
      String serviceName = serviceNamePrefix;
      // The loop is bounded by ten minutes of wall time, not by a number of attempts, and it
      // checks again immediately without sleeping. For example, if "roads" and "roads1" are taken
      // but "roads2" is free, serviceName ends as "roads2".
      int idx = 0;
      long maxTimeToWaitMillis = System.currentTimeMillis()
          + TimeUnit.MILLISECONDS.convert(10, TimeUnit.MINUTES);
      do {
        proceed = accounts.isServiceNameAvailable(account.getId(), serviceName, ServiceType.FEATURESERVICE);
        if (!proceed) {
          idx++;
          serviceName = serviceNamePrefix + idx;
        }
      }
      while (!proceed && System.currentTimeMillis() < maxTimeToWaitMillis);

      // No free name within the time limit gives a timed-out error built from the log code.
      if (!proceed) {
        throw new Exception(GWLogCode.COLLABORATION_REQUEST_TIMED_OUT
            .params(decryptString(14492, -21546)).message());
      }

      // The URL is the base from buildBaseUrl, a fixed path, the publishing user, the folder id
      // when one is given, and a fixed suffix.
      String url = buildBaseUrl(account, true, content.isPortal()) + decryptString(14501, 3658)
          + publishingUsername;
      if (folderId != null && !folderId.isEmpty())
        url += "" + folderId;
      url += decryptString(14474, -6970);

      // The publish parameters JSON carries the chosen name, the filtered capabilities when any
      // remain, and, for an overwrite, the name again under a second key.
      JSONObject obj = new JSONObject();
      obj.put(decryptString(14426, -25483), serviceName);
      if (keywordsStr != null && !keywordsStr.isEmpty())
        obj.putOpt(decryptString(14407, -12756), keywordsStr);

      String token = createEncryptedToken(publishingUsername);
      Map<String, String> paramsMap = new HashMap<String, String>();
      paramsMap.put("", decryptString(14336, 16482));
      paramsMap.put(decryptString(14361, -8577), sdItemId);
      paramsMap.put(decryptString(14415, 29499), token);
      if (overwrite) {
        obj.put(decryptString(14345, 2232), serviceName);
      }
      paramsMap.put(decryptString(14403, -20246), obj.toString());
      // overwrite picks one of two publish modes.
      String publishMode = overwrite ? decryptString(14524, 3009) : decryptString(14387, -13722);
      paramsMap.put(decryptString(14486, -11723), publishMode);
      paramsMap.put(decryptString(14360, 7371), decryptString(14517, -7069));
      if (!overwrite) {
        paramsMap.put(decryptString(14441, -31585), sourceUri);
      }

      InputStream publishResp = null;
      JSONObject resultJson = null;
      try {
        logDebug(decryptString(14453, 16969) + sdItemId + decryptString(14457, -27842) + type);
        publishResp = FeatureServicesSyncHttpClient.post(url, paramsMap, headers);
        // The response is parsed and checked inside the try, so any failure, including an
        // unsuccessful response, is logged and becomes a GWException naming sdItemId. The stream
        // is closed in every case.
        resultJson = new JSONObject(StreamUtil.readStringFromStream(publishResp));
        FeatureServicesSyncHttpClient.assertResponseSuccess(resultJson, url);
      } catch (Exception e) {
        logErrorWithMessage(decryptString(14518, 13546) + sdItemId + decryptString(14482, -11573), e);
        String msg = e.getMessage();
        throw new GWException(decryptString(14493, -12279) + sdItemId + decryptString(14352, 15419) + msg);
      } finally {
        IOUtils.closeQuietly(publishResp);
      }

      FeatureServicesSyncHttpClient.assertResponseSuccess(resultJson, url);
      // A response without the result array is reported with its full JSON.
      if (!resultJson.has(decryptString(14468, -26781))) {
        logDebug(decryptString(14523, -32460) + type + decryptString(14500, -9401));
        throw new RuntimeException(decryptString(14505, -4355) + type + decryptString(14417, -23266)
            + String.valueOf(resultJson));
      }

      JSONArray resultArray = resultJson.getJSONArray(decryptString(14432, -27755));

      // Each result entry must report success and carry a job id, a service item id and a service
      // URL before its status is polled.
      for (int i = 0; i < resultArray.length(); i++) {
        JSONObject result = resultArray.getJSONObject(i);
        FeatureServicesSyncHttpClient.assertResponseSuccess(result, url);
        String jobId = result.getString(decryptString(14460, -3667));
        String serviceItemId = result.getString(decryptString(14351, 16608));
        String serviceUrl = result.getString(decryptString(14369, -17056));
        // The status URL is the base, a fixed path, the user, the service item id and a fixed
        // suffix.
        String statusUrl = buildBaseUrl(account, true, content.isPortal()) + decryptString(14452, -25990)
            + publishingUsername + decryptString(14516, -27914) + serviceItemId + decryptString(14353, -17590);
        Map<String, String> statusParams = new HashMap<String, String>();
        statusParams.put("", decryptString(14336, 16482));
        statusParams.put(decryptString(14415, 29499), token);
        statusParams.put(decryptString(14460, -3667), jobId);
        statusParams.put(decryptString(14401, 24035), decryptString(14440, 21430));
        InputStream statusResp = null;
        JSONObject statusJson = null;
        // Each entry gets its own deadline, so publishing three services with the default of 120
        // minutes can wait up to 360 minutes.
        long maxStatusWaitMillis = System.currentTimeMillis()
            + TimeUnit.MILLISECONDS.convert(maxTaskWaitTimeInMins, TimeUnit.MINUTES);
        String status;
        // poll the job status while it reports one of the two pending states
        do {
          try {
            // Sleeping comes before each request, so even a job that has already finished costs
            // two seconds per entry.
            Thread.sleep(2000);
            logDebug(decryptString(14494, -2977) + serviceItemId + decryptString(14393, 6441) + jobId
                + decryptString(14352, 15419));
            statusResp = FeatureServicesSyncHttpClient.get(statusUrl, statusParams, headers);
            // A null stream leaves statusJson from the previous poll in place, so the old status
            // is read again.
            if (statusResp != null) {
              statusJson = new JSONObject(StreamUtil.readStringFromStream(statusResp));
            }
            status = statusJson.optString(decryptString(14490, -24486));
          } finally {
            IOUtils.closeQuietly(statusResp);
          }
        }
        while (System.currentTimeMillis() < maxStatusWaitMillis && status != null
            && (status.equalsIgnoreCase(decryptString(14484, -15136))
            || status.equalsIgnoreCase(decryptString(14449, 5425))));

        logDebug(decryptString(14507, -11724) + serviceItemId + decryptString(14377, -9719) + jobId
            + decryptString(14526, -2803) + status + decryptString(14352, 15419));
        // Only a null status or one fixed failure value aborts. Any other final status, including
        // a pending one left at the deadline, lets the service into the map.
        if (status == null || status.equalsIgnoreCase(decryptString(14399, -5823))) {
          throw new RuntimeException(decryptString(14382, -12306) + type + " " + String.valueOf(statusJson));
        }
        layerMap.put(serviceItemId, serviceUrl);
      }
    } catch (Exception e) {
      // Every exception, including GWExceptions raised above, leaves the method wrapped in a
      // RuntimeException.
      throw new RuntimeException(e);
    }
    // When Node's static state is null, this class's shared state is replaced with a new
    // five-element array; the returned map is not affected.
    if (Node.getState() == null) {
      setState(new int[5]);
    }
    return layerMap;
  }

  /**
   * Takes effect for later calls only. It changes both the polling deadlines and the token expiry,
   * and with 0 each do-while still runs exactly once.
   */
  public void setMaxTaskWaitTimeInMins(int maxTaskWaitTimeInMins) {
    this.maxTaskWaitTimeInMins = maxTaskWaitTimeInMins;
  }

  /**
   * Read only through isEndeavourEnabled in assertOrgCanSupportDataCopy.
   */
  public void setEndeavour(boolean endeavour) {
    this.isEndeavour = endeavour;
  }

  /**
   * @return the database
   */
  public GWDatabase getDatabase() {
    return database;
  }

  /**
   * @param gwDatabase the database to set
   */
  public void setDatabase(GWDatabase gwDatabase) {
    this.database = gwDatabase;
  }

  /**
   * @return the jobManager
   */
  public GWJobManager getJobManager() {
    return jobManager;
  }

  /**
   * @param jobManager the jobManager to set
   */
  public void setJobManager(GWJobManager jobManager) {
    this.jobManager = jobManager;
  }

  /**
   * @return the accounts
   */
  public GWAccounts getAccounts() {
    return accounts;
  }

  /**
   * @param accounts the accounts to set
   */
  public void setAccounts(GWAccounts accounts) {
    this.accounts = accounts;
  }

  /**
   * @return the maxTaskWaitTimeInMins
   */
  public int getMaxTaskWaitTimeInMins() {
    return maxTaskWaitTimeInMins;
  }

  /**
   * @param cache the cache to set
   */
  public void setCache(MemoryCache cache) {
    this.cache = cache;
  }

  /**
   * @param cloudServiceManager the cloudServiceManager to set
   */
  public void setCloudServiceManager(CloudServiceManager cloudServiceManager) {
    this.cloudServiceManager = cloudServiceManager;
  }

  /**
   * @return the crypto
   */
  public GWCryptographer getCrypto() {
    return crypto;
  }

  /**
   * @param crypto the crypto to set
   */
  public void setCrypto(GWCryptographer crypto) {
    this.crypto = crypto;
  }

  /**
   * @return the environment
   */
  public GWEnvironment getEnvironment() {
    return environment;
  }

  /**
   * @param environment the environment to set
   */
  public void setEnvironment(GWEnvironment environment) {
    this.environment = environment;
  }

  /**
   * @return the contentMigrationManager
   */
  public ContentMigrationManager getContentMigrationManager() {
    return contentMigrationManager;
  }

  /**
   * @param contentMigrationManager the contentMigrationManager to set
   */
  public void setContentMigrationManager(ContentMigrationManager contentMigrationManager) {
    this.contentMigrationManager = contentMigrationManager;
  }

  /**
   * Used by buildBaseUrl when it builds non-hosted URLs.
   */
  public void setOrgUrlBase(String orgUrlBase) {
    this.orgUrlBase = orgUrlBase;
  }

  /**
   * @return the content
   */
  public GWContent getContent() {
    return content;
  }

  /**
   * @param gwContent the content to set
   */
  public void setContent(GWContent gwContent) {
    this.content = gwContent;
  }

  /**
   * Sets the shared state array.
   *
   * @param state
   */
  public static void setState(final int[] state) {
    // Static, so one call changes the array seen by every instance.
    ServerServicesExportImportAgent.state = state;
  }

  /**
   * Gets the shared state array.
   *
   * @return
   */
  public static int[] getState() {
    return ServerServicesExportImportAgent.state;
  }

  /**
   * Returns its argument unchanged, so "throw wrapException(ex)" rethrows the same exception.
   * Because the return type is Exception, each call site must sit inside a try that catches
   * Exception for the code to compile.
   */
  private static Exception wrapException(Exception thrown) {
    return thrown;
  }

  // Decodes the packed string with the given index and caches the result
  private static String decryptString(int string, int number) {
    // The argument is XORed with 0x3834 and masked to 16 bits. For example, 14336 is 0x3800, and
    // 0x3800 ^ 0x3834 = 0x34 = 52. The result must be below 194, or the array access throws.
    int index = (string ^ 0x3834) & 0xffff;
    // Only the first call for an index decodes, and later calls return the cached string whatever
    // number they pass, so the number matters only on that first call.
    if (stringCache[index] == null) {
      // A missing table entry is treated as empty, which selects the offset for 0 and decodes to
      // an empty string.
      char[] chars = (stringTable[index] == null ? "" : stringTable[index]).toCharArray();
      //the seed is chosen by the first character
      int initialOffset = 0;
      // Only the low 8 bits of the first character choose the offset: empty input maps to case 0,
      // and 255 falls to the default.
      switch ((chars.length == 0 ? 0 : chars[0] & 0xff)) {
      case 0:
        initialOffset = 132;
        break;
      case 1:
        initialOffset = 30;
        break;
      case 2:
        initialOffset = 36;
        break;
      case 3:
        initialOffset = 186;
        break;
      case 4:
        initialOffset = 92;
        break;
      case 5:
        initialOffset = 178;
        break;
      case 6:
        initialOffset = 40;
        break;
      case 7:
        initialOffset = 172;
        break;
      case 8:
        initialOffset = 62;
        break;
      case 9:
        initialOffset = 184;
        break;
      case 10:
        initialOffset = 205;
        break;
      case 11:
        initialOffset = 63;
        break;
      case 12:
        initialOffset = 44;
        break;
      case 13:
        initialOffset = 221;
        break;
      case 14:
        initialOffset = 183;
        break;
      case 15:
        initialOffset = 42;
        break;
      case 16:
        initialOffset = 182;
        break;
      case 17:
        initialOffset = 245;
        break;
      case 18:
        initialOffset = 159;
        break;
      case 19:
        initialOffset = 41;
        break;
      case 20:
        initialOffset = 86;
        break;
      case 21:
        initialOffset = 185;
        break;
      case 22:
        initialOffset = 46;
        break;
      case 23:
        initialOffset = 227;
        break;
      case 24:
        initialOffset = 103;
        break;
      case 25:
        initialOffset = 157;
        break;
      case 26:
        initialOffset = 33;
        break;
      case 27:
        initialOffset = 55;
        break;
      case 28:
        initialOffset = 233;
        break;
      case 29:
        initialOffset = 1;
        break;
      case 30:
        initialOffset = 127;
        break;
      case 31:
        initialOffset = 88;
        break;
      case 32:
        initialOffset = 2;
        break;
      case 33:
        initialOffset = 193;
        break;
      case 34:
        initialOffset = 14;
        break;
      case 35:
        initialOffset = 219;
        break;
      case 36:
        initialOffset = 255;
        break;
      case 37:
        initialOffset = 23;
        break;
      case 38:
        initialOffset = 246;
        break;
      case 39:
        initialOffset = 190;
        break;
      case 40:
        initialOffset = 102;
        break;
      case 41:
        initialOffset = 207;
        break;
      case 42:
        initialOffset = 21;
        break;
      case 43:
        initialOffset = 123;
        break;
      case 44:
        initialOffset = 240;
        break;
      case 45:
        initialOffset = 236;
        break;
      case 46:
        initialOffset = 166;
        break;
      case 47:
        initialOffset = 130;
        break;
      case 48:
        initialOffset = 74;
        break;
      case 49:
        initialOffset = 162;
        break;
      case 50:
        initialOffset = 58;
        break;
      case 51:
        initialOffset = 216;
        break;
      case 52:
        initialOffset = 7;
        break;
      case 53:
        initialOffset = 175;
        break;
      case 54:
        initialOffset = 124;
        break;
      case 55:
        initialOffset = 108;
        break;
      case 56:
        initialOffset = 204;
        break;
      case 57:
        initialOffset = 28;
        break;
      case 58:
        initialOffset = 47;
        break;
      case 59:
        initialOffset = 214;
        break;
      case 60:
        initialOffset = 144;
        break;
      case 61:
        initialOffset = 243;
        break;
      case 62:
        initialOffset = 229;
        break;
      case 63:
        initialOffset = 195;
        break;
      case 64:
        initialOffset = 155;
        break;
      case 65:
        initialOffset = 101;
        break;
      case 66:
        initialOffset = 134;
        break;
      case 67:
        initialOffset = 209;
        break;
      case 68:
        initialOffset = 119;
        break;
      case 69:
        initialOffset = 197;
        break;
      case 70:
        initialOffset = 81;
        break;
      case 71:
        initialOffset = 17;
        break;
      case 72:
        initialOffset = 19;
        break;
      case 73:
        initialOffset = 224;
        break;
      case 74:
        initialOffset = 235;
        break;
      case 75:
        initialOffset = 251;
        break;
      case 76:
        initialOffset = 135;
        break;
      case 77:
        initialOffset = 200;
        break;
      case 78:
        initialOffset = 84;
        break;
      case 79:
        initialOffset = 147;
        break;
      case 80:
        initialOffset = 35;
        break;
      case 81:
        initialOffset = 50;
        break;
      case 82:
        initialOffset = 153;
        break;
      case 83:
        initialOffset = 120;
        break;
      case 84:
        initialOffset = 48;
        break;
      case 85:
        initialOffset = 137;
        break;
      case 86:
        initialOffset = 24;
        break;
      case 87:
        initialOffset = 177;
        break;
      case 88:
        initialOffset = 237;
        break;
      case 89:
        initialOffset = 133;
        break;
      case 90:
        initialOffset = 248;
        break;
      case 91:
        initialOffset = 57;
        break;
      case 92:
        initialOffset = 18;
        break;
      case 93:
        initialOffset = 210;
        break;
      case 94:
        initialOffset = 253;
        break;
      case 95:
        initialOffset = 151;
        break;
      case 96:
        initialOffset = 220;
        break;
      case 97:
        initialOffset = 165;
        break;
      case 98:
        initialOffset = 202;
        break;
      case 99:
        initialOffset = 83;
        break;
      case 100:
        initialOffset = 76;
        break;
      case 101:
        initialOffset = 206;
        break;
      case 102:
        initialOffset = 138;
        break;
      case 103:
        initialOffset = 78;
        break;
      case 104:
        initialOffset = 167;
        break;
      case 105:
        initialOffset = 29;
        break;
      case 106:
        initialOffset = 208;
        break;
      case 107:
        initialOffset = 25;
        break;
      case 108:
        initialOffset = 187;
        break;
      case 109:
        initialOffset = 114;
        break;
      case 110:
        initialOffset = 161;
        break;
      case 111:
        initialOffset = 39;
        break;
      case 112:
        initialOffset = 66;
        break;
      case 113:
        initialOffset = 109;
        break;
      case 114:
        initialOffset = 180;
        break;
      case 115:
        initialOffset = 136;
        break;
      case 116:
        initialOffset = 0;
        break;
      case 117:
        initialOffset = 73;
        break;
      case 118:
        initialOffset = 8;
        break;
      case 119:
        initialOffset = 231;
        break;
      case 120:
        initialOffset = 72;
        break;
      case 121:
        initialOffset = 252;
        break;
      case 122:
        initialOffset = 10;
        break;
      case 123:
        initialOffset = 80;
        break;
      case 124:
        initialOffset = 143;
        break;
      case 125:
        initialOffset = 94;
        break;
      case 126:
        initialOffset = 6;
        break;
      case 127:
        initialOffset = 188;
        break;
      case 128:
        initialOffset = 249;
        break;
      case 129:
        initialOffset = 150;
        break;
      case 130:
        initialOffset = 37;
        break;
      case 131:
        initialOffset = 118;
        break;
      case 132:
        initialOffset = 34;
        break;
      case 133:
        initialOffset = 152;
        break;
      case 134:
        initialOffset = 141;
        break;
      case 135:
        initialOffset = 52;
        break;
      case 136:
        initialOffset = 254;
        break;
      case 137:
        initialOffset = 170;
        break;
      case 138:
        initialOffset = 59;
        break;
      case 139:
        initialOffset = 107;
        break;
      case 140:
        initialOffset = 91;
        break;
      case 141:
        initialOffset = 158;
        break;
      case 142:
        initialOffset = 5;
        break;
      case 143:
        initialOffset = 64;
        break;
      case 144:
        initialOffset = 181;
        break;
      case 145:
        initialOffset = 168;
        break;
      case 146:
        initialOffset = 139;
        break;
      case 147:
        initialOffset = 234;
        break;
      case 148:
        initialOffset = 122;
        break;
      case 149:
        initialOffset = 250;
        break;
      case 150:
        initialOffset = 110;
        break;
      case 151:
        initialOffset = 15;
        break;
      case 152:
        initialOffset = 100;
        break;
      case 153:
        initialOffset = 191;
        break;
      case 154:
        initialOffset = 212;
        break;
      case 155:
        initialOffset = 90;
        break;
      case 156:
        initialOffset = 211;
        break;
      case 157:
        initialOffset = 121;
        break;
      case 158:
        initialOffset = 128;
        break;
      case 159:
        initialOffset = 215;
        break;
      case 160:
        initialOffset = 244;
        break;
      case 161:
        initialOffset = 113;
        break;
      case 162:
        initialOffset = 174;
        break;
      case 163:
        initialOffset = 230;
        break;
      case 164:
        initialOffset = 22;
        break;
      case 165:
        initialOffset = 38;
        break;
      case 166:
        initialOffset = 32;
        break;
      case 167:
        initialOffset = 228;
        break;
      case 168:
        initialOffset = 77;
        break;
      case 169:
        initialOffset = 176;
        break;
      case 170:
        initialOffset = 129;
        break;
      case 171:
        initialOffset = 53;
        break;
      case 172:
        initialOffset = 97;
        break;
      case 173:
        initialOffset = 104;
        break;
      case 174:
        initialOffset = 247;
        break;
      case 175:
        initialOffset = 116;
        break;
      case 176:
        initialOffset = 68;
        break;
      case 177:
        initialOffset = 93;
        break;
      case 178:
        initialOffset = 12;
        break;
      case 179:
        initialOffset = 149;
        break;
      case 180:
        initialOffset = 169;
        break;
      case 181:
        initialOffset = 222;
        break;
      case 182:
        initialOffset = 217;
        break;
      case 183:
        initialOffset = 31;
        break;
      case 184:
        initialOffset = 173;
        break;
      case 185:
        initialOffset = 242;
        break;
      case 186:
        initialOffset = 11;
        break;
      case 187:
        initialOffset = 171;
        break;
      case 188:
        initialOffset = 145;
        break;
      case 189:
        initialOffset = 239;
        break;
      case 190:
        initialOffset = 9;
        break;
      case 191:
        initialOffset = 89;
        break;
      case 192:
        initialOffset = 82;
        break;
      case 193:
        initialOffset = 126;
        break;
      case 194:
        initialOffset = 61;
        break;
      case 195:
        initialOffset = 238;
        break;
      case 196:
        initialOffset = 16;
        break;
      case 197:
        initialOffset = 163;
        break;
      case 198:
        initialOffset = 56;
        break;
      case 199:
        initialOffset = 51;
        break;
      case 200:
        initialOffset = 142;
        break;
      case 201:
        initialOffset = 154;
        break;
      case 202:
        initialOffset = 140;
        break;
      case 203:
        initialOffset = 131;
        break;
      case 204:
        initialOffset = 105;
        break;
      case 205:
        initialOffset = 75;
        break;
      case 206:
        initialOffset = 213;
        break;
      case 207:
        initialOffset = 85;
        break;
      case 208:
        initialOffset = 125;
        break;
      case 209:
        initialOffset = 115;
        break;
      case 210:
        initialOffset = 196;
        break;
      case 211:
        initialOffset = 226;
        break;
      case 212:
        initialOffset = 164;
        break;
      case 213:
        initialOffset = 232;
        break;
      case 214:
        initialOffset = 203;
        break;
      case 215:
        initialOffset = 43;
        break;
      case 216:
        initialOffset = 79;
        break;
      case 217:
        initialOffset = 20;
        break;
      case 218:
        initialOffset = 148;
        break;
      case 219:
        initialOffset = 111;
        break;
      case 220:
        initialOffset = 87;
        break;
      case 221:
        initialOffset = 4;
        break;
      case 222:
        initialOffset = 13;
        break;
      case 223:
        initialOffset = 146;
        break;
      case 224:
        initialOffset = 98;
        break;
      case 225:
        initialOffset = 156;
        break;
      case 226:
        initialOffset = 70;
        break;
      case 227:
        initialOffset = 201;
        break;
      case 228:
        initialOffset = 49;
        break;
      case 229:
        initialOffset = 71;
        break;
      case 230:
        initialOffset = 160;
        break;
      case 231:
        initialOffset = 117;
        break;
      case 232:
        initialOffset = 223;
        break;
      case 233:
        initialOffset = 199;
        break;
      case 234:
        initialOffset = 60;
        break;
      case 235:
        initialOffset = 218;
        break;
      case 236:
        initialOffset = 54;
        break;
      case 237:
        initialOffset = 198;
        break;
      case 238:
        initialOffset = 45;
        break;
      case 239:
        initialOffset = 179;
        break;
      case 240:
        initialOffset = 112;
        break;
      case 241:
        initialOffset = 95;
        break;
      case 242:
        initialOffset = 27;
        break;
      case 243:
        initialOffset = 96;
        break;
      case 244:
        initialOffset = 69;
        break;
      case 245:
        initialOffset = 241;
        break;
      case 246:
        initialOffset = 99;
        break;
      case 247:
        initialOffset = 225;
        break;
      case 248:
        initialOffset = 26;
        break;
      case 249:
        initialOffset = 65;
        break;
      case 250:
        initialOffset = 194;
        break;
      case 251:
        initialOffset = 67;
        break;
      case 252:
        initialOffset = 192;
        break;
      case 253:
        initialOffset = 3;
        break;
      case 254:
        initialOffset = 106;
        break;
      default:
        initialOffset = 189;
      }
      // The low byte of number gives the key for even positions and the next byte the key for odd
      // ones; each subtracts the offset and wraps into 0..255. For example, number 769 = 0x0301
      // with offset 132 gives 1 - 132 + 256 = 125 and 3 - 132 + 256 = 127. A negative number such
      // as -459 first masks to 0xFE35, giving bytes 53 and 254.
      int evenKey = (number & 0xff) - initialOffset;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((number & 0xffff) >>> 8) - initialOffset;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // even and odd positions use separate keys, each rotated and mixed with the decoded character
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          // The key rotates right by 3 within 8 bits and is then mixed with the character just
          // decoded. For example, 125 rotates to 175. Because each key depends on earlier output,
          // decoding must run from left to right.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        }
        else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      // Interned and cached without synchronization: concurrent first calls for one index each
      // decode the entry and store equal strings.
      stringCache[index] = new String(chars).intern();
    }
    return stringCache[index];
  }
}
