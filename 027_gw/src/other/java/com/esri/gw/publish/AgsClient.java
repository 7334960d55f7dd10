/*
 * Wraps the ArcGIS Server admin REST interface so that services can be looked up, edited, started,
 * stopped, deleted and checked for existence. The constructor derives base URLs from the server's
 * admin URL, and each operation appends a suffix, sends the request with the stored token through
 * sendRequest, checks the reply with checkResponse and rethrows checked failures as
 * RuntimeException. parseServiceUrl turns a REST URL into an AgsServiceInfo by splitting its path
 * into segments and matching them against the set of service types the server reports. That set is
 * fetched once per admin URL and kept in the MemoryCache if one was given through setCache
 * beforehand. deleteTileCache runs a geoprocessing job through AgsGPService and waits for it to
 * finish.
 */
package com.esri.gw.publish;

import com.esri.gw.cache.MemoryCache;
import com.esri.gw.data.GWServer;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

// @ The ArcGIS Server REST client.
public class AgsClient extends AgsBaseClient
{
  private static final String adminFolderKey = decode("");
  private static final String serviceNameKey = decode("");
  private static final String soeTypeKey = decode("");
  private static final String serviceTypeKey = decode("");
  // @ The short timeout.
  private static final int shortTimeout = 20;
  // @ The long timeout.
  private static final int longTimeout = 300;

  /**
   * Base for every service URL and for the type listings and existence query; set once in the
   * constructor.
   */
  private String adminServicesUrl = null;
  /**
   * Passed unchanged to every sendRequest call and to the AgsGPService used for tile cache
   * deletion.
   */
  private String token = null;
  private String gpServicesUrl = null;
  /**
   * Used only by serverIsReachable as a cheap endpoint to probe.
   */
  private String rootAdminUrl = null;
  /**
   * Optional; while null, parseServiceUrl refetches both type listings from the server on every
   * call that needs them.
   */
  private MemoryCache cache = null;

  /**
   * Methods refer to entries by position, so inserting or reordering entries changes which URL
   * suffix or JSON key each method uses.
   */
  private static final String[] strings = {
    decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode("")
  };

  // Strings are stored XOR-masked with a five-character key.
  private static String decode(String encoded)
  {
    // toCharArray returns a fresh array, so the argument string itself is left as it was.
    char[] chars = encoded.toCharArray();
    for (int n = 0; n < chars.length; n++)
    {
      int mask;
      // The mask repeats every five characters, so positions 0, 5 and 10 share one mask; since XOR
      // with the same mask undoes itself, one routine both masks and unmasks.
      switch (n % 5)
      {
        case 0:
          mask = 126;
          break;
        case 1:
          mask = 71;
          break;
        case 2:
          mask = 54;
          break;
        case 3:
          mask = 65;
          break;
        default:
          mask = 4;
          break;
      }
      chars[n] = (char) (chars[n] ^ mask);
    }
    // Interning returns the pooled instance, so equal results share one String object.
    return new String(chars).intern();
  }

  /**
   * Only builds URLs and stores the token; nothing is sent to the server until a method is called.
   */
  public AgsClient(GWServer server, String token)
  {
    String adminUrl = server.getAdminUrl();
    adminServicesUrl = (adminUrl + strings[46]);
    gpServicesUrl = (adminUrl + strings[45]);
    rootAdminUrl = (adminUrl + strings[44]);
    this.token = token;
  }

  /**
   * Any exception from the probe yields false; the reply is not passed to checkResponse, so any
   * reply at all counts as reachable.
   */
  public boolean serverIsReachable()
  {
    try {
      sendRequest(rootAdminUrl, null, token);
      return true; }
    catch (Exception e)
    {
    }
    return false;
  }

  public void setCache(MemoryCache cache)
  {
    this.cache = cache;
  }

  public JSONObject getService(AgsServiceInfo svcInfo)
  {
    return getService(svcInfo.svcFolder, svcInfo.svcName, svcInfo.svcType);
  }

  /**
   * Checked exceptions from the request or from checkResponse reach the caller wrapped in a
   * RuntimeException.
   */
  public JSONObject getService(String svcFolder, String svcName, String svcType)
  {
    try
    {
      JSONObject response = sendRequest(buildServiceUrl(svcFolder, svcName, svcType), null, token);
      checkResponse(response);
      return response; } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * The service name and type come from svcConfig itself, so the config must carry them; the whole
   * config is sent as one string parameter.
   */
  public void editService(String svcFolder, JSONObject svcConfig)
  {
    try
    {
      HashMap params = new HashMap();
      params.put(strings[41], svcConfig.toString());
      String svcName = svcConfig.getString(strings[42]);
      String svcType = svcConfig.getString(strings[40]);
      JSONObject response = sendRequest(buildServiceUrl(svcFolder, svcName, svcType) + strings[43], params, token);
      checkResponse(response); } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public void stopService(AgsServiceInfo svcInfo)
  {
    stopService(svcInfo.svcFolder, svcInfo.svcName, svcInfo.svcType);
  }

  /**
   * Same request pattern as getService; only the suffix appended to the service URL differs.
   */
  public void stopService(String svcFolder, String svcName, String svcType)
  {
    try
    {
      JSONObject response = sendRequest(buildServiceUrl(svcFolder, svcName, svcType) + strings[38], null, token);
      checkResponse(response); } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public void startService(AgsServiceInfo svcInfo)
  {
    startService(svcInfo.svcFolder, svcInfo.svcName, svcInfo.svcType);
  }

  /**
   * Mirrors stopService with a different suffix.
   */
  public void startService(String svcFolder, String svcName, String svcType)
  {
    try
    {
      JSONObject response = sendRequest(buildServiceUrl(svcFolder, svcName, svcType) + strings[33], null, token);
      checkResponse(response); } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public void deleteService(AgsServiceInfo svcInfo)
  {
    deleteService(svcInfo.svcFolder, svcInfo.svcName, svcInfo.svcType);
  }

  /**
   * Mirrors stopService with a different suffix.
   */
  public void deleteService(String svcFolder, String svcName, String svcType)
  {
    try
    {
      JSONObject response = sendRequest(buildServiceUrl(svcFolder, svcName, svcType) + strings[15], null, token);
      checkResponse(response); } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public boolean serviceExists(AgsServiceInfo svcInfo)
  {
    return serviceExists(svcInfo.svcFolder, svcInfo.svcName, svcInfo.svcType);
  }

  /**
   * Queries one existence endpoint rather than the service URL, adding the folder parameter only
   * when a folder is given; the answer is read from a boolean field of the reply.
   */
  public boolean serviceExists(String svcFolder, String svcName, String svcType)
  {
    try
    {
      String url = adminServicesUrl + strings[10];
      HashMap params = new HashMap();
      try { if (!GWUtil.isEmpty(svcFolder))
          params.put(strings[13], svcFolder);  } catch (Exception e) {
        throw e;
      }
      params.put(strings[11], svcName);
      params.put(strings[14], svcType);
      JSONObject response = sendRequest(url, params, token);
      checkResponse(response);
      return response.getBoolean(strings[12]);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Changes svcConfig in place and returns the same object: the first case-insensitive match in
   * the extension array gets one field overwritten, then removeExtension drops the matching entry
   * from a second, nested extension array.
   */
  public JSONObject removeSOEFromConfiguration(JSONObject svcConfig, String soeType)
  {
    int found = 0;
    JSONArray extensions = svcConfig.getJSONArray(strings[47]);
    int j = 0;
    // With ServiceType.flag false the loop stops at the first match; with it true the loop breaks
    // right after examining index 0.
    while (j < extensions.length())
    {
      JSONObject extension = extensions.getJSONObject(j);
      if (extension.getString(strings[50]).equalsIgnoreCase(soeType))
      {
        extension.put(strings[51], strings[48]);
        found = 1;
        if (!ServiceType.flag) break;
      }
      j++;
      if (ServiceType.flag) break;
    }
    // No matching extension is an error here, before anything is removed from the nested array.
    try { if (found == 0)
        throw new RuntimeException(strings[49] + soeType);
    }
    catch (RuntimeException e) {
      throw e;
    }

    removeExtension(svcConfig, soeType);
    return svcConfig;
  }

  /**
   * Unlike its caller, finding no match is not an error; the array is then left as it was.
   */
  private void removeExtension(JSONObject svcConfig, String soeType)
  {
    JSONObject container = svcConfig.getJSONObject(strings[30]);
    JSONArray extensions = container.getJSONArray(strings[32]);
    int index = -1;
    int j = 0;
    // With ServiceType.flag false the first case-insensitive match wins; with it true only index 0
    // is examined.
    while (j < extensions.length())
    {
      JSONObject extension = extensions.getJSONObject(j);
      String name = extension.getString(strings[31]);
      if (name.equalsIgnoreCase(soeType)) {
        index = j;
        if (!ServiceType.flag) break;
      }
      j++;
      if (ServiceType.flag) break;
    }
    try { if (index > -1)
      {
        extensions.remove(index);
      } }
    catch (RuntimeException e) {
      throw e;
    }
  }

  private String buildServiceUrl(AgsServiceInfo svcInfo) {
    return buildServiceUrl(svcInfo.svcFolder, svcInfo.svcName, svcInfo.svcType);
  }

  /**
   * The folder segment is left out of the URL when svcFolder is empty, giving a root-level service
   * URL.
   */
  private String buildServiceUrl(String svcFolder, String svcName, String svcType)
  {
    try {
      if (GWUtil.isEmpty(svcFolder)) {
        return adminServicesUrl + strings[1] + svcName + "" + svcType;
      }
    }
    catch (RuntimeException e) {
      throw e;
    }
    return adminServicesUrl + strings[0] + svcFolder + "" + svcName + "" + svcType;
  }

  /**
   * One of the two type listings merged by getKnownServiceTypes.
   */
  public JSONObject get11xServiceTypes()
  {
    try
    {
      JSONObject response = sendRequest(adminServicesUrl + strings[39], null, token);
      checkResponse(response);
      return response; } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public JSONObject get10xServiceTypes()
  {
    try
    {
      JSONObject response = sendRequest(adminServicesUrl + strings[36], null, token);
      checkResponse(response);
      return response; } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Resolves a REST URL into folder, name, type and SOE type; segments that match no type the
   * server reports are read as SOE names. Four segments map directly with no server call; two or
   * three segments need the known-type set and sometimes an existence query.
   */
  public AgsServiceInfo parseServiceUrl(String url)
  {
    try
    {
      AgsServiceInfo svcInfo = new AgsServiceInfo();
      svcInfo.restUrl = url;
      String path = new URL(url).getPath();
      int start = -1;
      int index = path.indexOf(strings[26]);
      if (index > -1) {
        start = index + strings[21].length();
      }
      // The second marker is tried when the first is missing, and also whenever ServiceType.flag
      // is set.
      if (index == -1 || ServiceType.flag) {
        int otherIndex = path.indexOf(strings[16]);
        if (otherIndex > -1) {
          start = otherIndex + strings[22].length(); }
      }
      try { if (start == -1)
          throw new RuntimeException(strings[27] + url);  }
      catch (Exception e) {
        throw e;
      }
      String servicePath = path.substring(start);
      String[] parts = servicePath.split("");
      // Fewer than two or more than four path segments are rejected.
      if ((parts.length < 2) || (parts.length > 4)) {
        throw new RuntimeException(strings[18] + url);
      }

      if (parts.length == 4)
      {
        svcInfo.svcFolder = parts[0];
        svcInfo.svcName = parts[1];
        svcInfo.svcType = parts[2];
        svcInfo.soeType = parts[3];
        return svcInfo;
      }
      Set knownTypes = null;

      // The admin URL is part of the key, so clients for different servers never share a cached
      // type set.
      String cacheKey = strings[28] + adminServicesUrl;
      Object cached = cache == null ? null : cache.get(cacheKey);
      if (cached != null) {
        knownTypes = (Set)cached;
      }
      if (knownTypes == null) {
        // A cache miss costs two requests, one for each type listing.
        knownTypes = getKnownServiceTypes();
        try { if (cache != null)
            cache.set(cacheKey, knownTypes);  }
        catch (Exception e) {
          throw e;
        }
      }

      // For two segments [name, x]: an unknown x becomes the SOE type under a fixed service type;
      // any other value of x is taken as the type unless it equals one fixed value, for which an
      // existence check picks between two fixed type assignments.
      if (parts.length == 2)
      {
        svcInfo.svcName = parts[0];
        String typeOrExtension = parts[1];
        boolean unknownType = !knownTypes.contains(typeOrExtension);

        if (unknownType)
        {
          svcInfo.svcType = strings[25];
          svcInfo.soeType = typeOrExtension;
          // Each early return here only happens when ServiceType.flag is false; otherwise control
          // falls through to the later assignments, which overwrite these fields.
          if (!ServiceType.flag) return svcInfo;
        }
        if (!typeOrExtension.equalsIgnoreCase(strings[17])) {
          svcInfo.svcType = typeOrExtension;
          if (!ServiceType.flag) return svcInfo;
        }
        if (hasServiceWithDefaultType(null, svcInfo.svcName))
        {
          svcInfo.svcType = strings[23];
          if (!ServiceType.flag) return svcInfo;
        }

        svcInfo.svcType = strings[20];
        svcInfo.soeType = strings[19];
        return svcInfo;
      }

      // For three segments [a, b, c] with c unknown, a is the name, b the type and c the SOE type,
      // and svcFolder stays null.
      boolean unknownType = !knownTypes.contains(parts[2]);

      if (unknownType)
      {
        svcInfo.svcName = parts[0];
        svcInfo.svcType = parts[1];
        svcInfo.soeType = parts[2];
        if (!ServiceType.flag) return svcInfo;
      }
      // When the third segment equals one fixed type string, an existence check decides whether it
      // is the real type in folder a, or an SOE on service b under a fixed type.
      if (strings[29].equalsIgnoreCase(parts[2]))
      {
        if (hasServiceWithDefaultType(parts[0], parts[1]))
        {
          svcInfo.svcFolder = parts[0];
          svcInfo.svcName = parts[1];
          svcInfo.svcType = parts[2];
          if (!ServiceType.flag) return svcInfo;
        }
        svcInfo.svcFolder = parts[0];
        svcInfo.svcName = parts[1];
        svcInfo.svcType = strings[24];
        svcInfo.soeType = parts[2];
        if (!ServiceType.flag) return svcInfo;
      }

      // Default three-segment case: folder, name and type in order, with no SOE.
      svcInfo.svcFolder = parts[0];
      svcInfo.svcName = parts[1];
      svcInfo.svcType = parts[2];
      return svcInfo;
    }
    catch (Exception e) {
      throw new RuntimeException(e); }
  }

  /**
   * Existence check for the given folder and name under one fixed service type.
   */
  private boolean hasServiceWithDefaultType(String svcFolder, String svcName) { return serviceExists(svcFolder, svcName, strings[37]);
  }

  /**
   * Adds the name field of each entry in the reply's type array; the Set merges names that appear
   * in both listings.
   */
  private void addServiceTypes(Set<String> serviceTypes, JSONObject response)
  {
    int i = 0;
    JSONArray types = response.getJSONArray(strings[34]);
    while (i < types.length())
    {
      JSONObject type = types.getJSONObject(i);
      String name = type.getString(strings[35]);
      serviceTypes.add(name);
      i++;
      // With ServiceType.flag set, only the first type entry is added.
      if (ServiceType.flag) break;
    }
  }

  /**
   * Both listings are always requested; a failure in either reaches the caller as a
   * RuntimeException and nothing is cached.
   */
  private Set<String> getKnownServiceTypes()
  {
    HashSet serviceTypes = new HashSet();
    JSONObject types10x = get10xServiceTypes();
    JSONObject types11x = get11xServiceTypes();
    addServiceTypes(serviceTypes, types10x);
    addServiceTypes(serviceTypes, types11x);
    return serviceTypes;
  }

  public void deleteTileCache(AgsServiceInfo svcInfo)
  {
    deleteTileCache(svcInfo.svcFolder, svcInfo.svcName, svcInfo.svcType);
  }

  /**
   * Submits the tile cache deletion job for one service, identified by its path and type, and
   * waits for it to finish; a failed submit, a failed job or a timeout leaves through the
   * RuntimeException wrapper.
   */
  public void deleteTileCache(String svcFolder, String svcName, String svcType)
  {
    // Read before any request so that the toggle at the end is based on the value at entry.
    boolean flag = ServiceType.flag;
    try
    {
      // Never reassigned, so the wait always uses shortTimeout, 20 rather than 300.
      boolean shortJob = true;
      String servicePath;
      try { if (GWUtil.isEmpty(svcFolder)) {
          servicePath = svcName;
        } else {
          servicePath = svcFolder + "" + svcName;
        }
      }
      catch (Exception e) {
        throw e;
      }

      String serviceId = servicePath + "" + svcType;

      HashMap params = new HashMap();
      params.put(strings[5], serviceId);

      String gpServiceUrl = gpServicesUrl + strings[6];
      AgsGPService gpService = new AgsGPService(gpServiceUrl, token);
      String taskName = strings[9];
      JSONObject submitResult = gpService.submitJob(taskName, params);
      // The reply must carry both fields before waiting makes sense; otherwise the whole reply
      // text goes into the error message.
      try { if ((!submitResult.has(strings[4])) || (!submitResult.has(strings[2])))
        {
          throw new RuntimeException(strings[3] + submitResult.toString());
        }
      }
      catch (Exception e)
      {
        throw e;
      }

      // The job id read from the submit reply is what the wait polls on.
      JSONObject jobResult = AgsGPService.waitForAsyncGPJob(gpService, taskName, submitResult.getString(strings[7]), shortJob ? shortTimeout : longTimeout);

      // The job's own error description is appended to the message for a failed job.
      if (AgsGPService.jobFailed(jobResult))
        throw new RuntimeException(strings[8] + AgsGPService.getJobErrorDescription(jobResult)); }
    catch (Exception e) {
      throw new RuntimeException(e); }
    // Toggles the shared service type flag when the node flag is set.
    if (!Node.flag) {
      return;
    }
    ServiceType.flag = !flag;
  }

  /**
   * Mutable holder filled in by parseServiceUrl; the overloads that take an AgsServiceInfo simply
   * unpack its folder, name and type.
   */
  public class AgsServiceInfo { // @ The REST URL.
    public String restUrl;

    // @ The folder.
    public String svcFolder;

    // @ The name.
    public String svcName;

    // @ The type.
    public String svcType;

    // @ The SOE type.
    public String soeType;

    /**
     * JSON keys used by toJson, read by position.
     */
    private static final String[] keys = {
      decodeKey(""), decodeKey(""), decodeKey(""),
      decodeKey(""), decodeKey(""), decodeKey("")
    };

    // Strings are stored XOR-masked with a five-character key.
    private static String decodeKey(String encoded)
    {
      char[] chars = encoded.toCharArray();
      for (int n = 0; n < chars.length; n++)
      {
        int mask;
        switch (n % 5)
        {
          case 0:
            mask = 7;
            break;
          case 1:
            mask = 24;
            break;
          case 2:
            mask = 35;
            break;
          case 3:
            mask = 35;
            break;
          default:
            mask = 51;
            break;
        }
        chars[n] = (char) (chars[n] ^ mask);
      }
      return new String(chars).intern();
    }

    // @ Returns true if the service info has an SOE type.
    public boolean getIsSOE() { return !GWUtil.isEmpty(soeType); }

    // @ Returns true if the service info has no SOE type.
    public boolean getIsSO() { return GWUtil.isEmpty(soeType); }

    /**
     * Builds a JSON object from the five fields, each under a key from keys.
     */
    private JSONObject toJson() {
      JSONObject json = new JSONObject();
      json.put(keys[5], svcFolder);
      json.put(keys[4], svcName);
      json.put(keys[2], svcType);
      json.put(keys[0], GWUtil.isEmpty(keys[1]) ? soeType : null);
      json.put(keys[3], restUrl);
      return json;
    }

    /**
     * Returns the JSON text built by toJson.
     */
    @Override
    public String toString() {
      return toJson().toString();
    }
  }
}
