/*
 * Validates inputs for a WebGIS backup and restore tool: directory and file paths, URLs and their
 * ports, whether a component answers and issues a token, and JSON records of the running
 * deployment against an incoming one. Portal, server and data store records are paired either by
 * first array element or by mapping URL and checked by getValidatedPortals, getValidatedComponents
 * and getValidatedComponent; portals and servers also pass the shared mode and base-timestamp rule
 * in validateBackupRestore. A mismatch is printed to the console and log and then either returns
 * null or throws WebGISException, while a pass copies selected incoming fields into the running
 * JSON object and returns that object. JSON keys and many message arguments come from a 69-entry
 * string table built by the static initializer and decoded on demand by decryptString into a
 * cache. Storage JSON is encrypted or decrypted through one shared Cryptographer, with a boolean
 * entry recording which state it is in.
 */
package com.esri.arcgis.webgis.util;

import com.esri.arcgis.discovery.util.DateTimeUtil;
import com.esri.arcgis.portal.util.Cryptographer;
import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.portal.util.StringUtil;
import com.esri.arcgis.webgis.BackupRestoreMode;
import com.esri.arcgis.webgis.ComponentType;
import com.esri.arcgis.webgis.Messages;
import com.esri.arcgis.webgis.WebGISComponent;
import com.esri.arcgis.webgis.WebGISConfigType;
import com.esri.arcgis.webgis.WebGISException;
import com.esri.arcgis.webgis.WebGISRequestType;
import com.esri.arcgis.webgis.component.DataStore;
import com.esri.arcgis.webgis.component.Server;
import com.esri.arcgis.webgis.storageservice.ProviderType;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static methods and static state; the private constructor below prevents instances.
 */
public class ValidationUtil
{
  /**
   * Shared logger; many failures are written both here and to System.out, though the console and
   * log arguments are not always identical.
   */
  private static final Logger logger = LoggerFactory.getLogger(ValidationUtil.class);
  /**
   * One instance is shared by encryptStorageJson and decryptStorageJson.
   */
  private static final Cryptographer cryptographer = new Cryptographer();
  /**
   * Raw encoded entries filled by the static initializer; entry i is read only through
   * decryptString, which maps its first argument to i.
   */
  private static final String[] strings;
  /**
   * Lazy cache parallel to strings: it starts as 69 nulls and gets entry i the first time
   * decryptString asks for it. After that the second argument of later calls for the same index is
   * ignored, so each index must always be requested with the same key pair.
   */
  private static final String[] decodedStrings;
  
  private ValidationUtil() {}
  
  /**
   * Checks run in a fixed order (empty, exists, is a directory, writable per FileUtil.canWrite),
   * and the first failure throws WebGISException with the path in its message. A null argument
   * fails with NullPointerException at isEmpty before any check.
   */
  public static void validateDirectory(String backupDir) throws Exception {
    if (backupDir.isEmpty()) {
      throw new WebGISException(Messages.FOLDER_EMPTY.getMessage());
    }
    
    if (!new File(backupDir).exists()) {
      throw new WebGISException(Messages.FOLDER_NOT_EXISTS.getMessage(new Object[] { backupDir }));
    }
    
    if (!new File(backupDir).isDirectory()) {
      throw new WebGISException(Messages.NOT_FOLDER.getMessage(new Object[] { backupDir }));
    }
    
    if (!FileUtil.canWrite(backupDir)) {
      throw new WebGISException(Messages.FOLDER_HAS_NO_WRITE_ACCESS.getMessage(new Object[] { backupDir }));
    }
  }
  
  /**
   * Same checks with no caller message, so a missing file always reports FILE_NOT_EXISTS.
   */
  public static void validateFile(String filePath) throws Exception {
    validateFile(filePath, null);
  }
  
  /**
   * Accepts only a non-empty path naming an existing regular file; a directory passes the
   * existence check and then fails as NOT_FILE. The optional message is used only in the
   * missing-file case, where a non-empty one selects FILE_NOT_EXISTS_MSG with the message placed
   * before the path.
   */
  public static void validateFile(String filePath, String message) throws Exception {
    if (filePath.isEmpty()) {
      throw new WebGISException(Messages.FILE_EMPTY.getMessage());
    }
    
    if (!new File(filePath).exists()) {
      if (!StringUtil.isEmpty(message)) {
        throw new WebGISException(Messages.FILE_NOT_EXISTS_MSG.getMessage(new Object[] { message, filePath }));
      }
      throw new WebGISException(Messages.FILE_NOT_EXISTS.getMessage(new Object[] { filePath }));
    }
    
    if (!new File(filePath).isFile()) {
      throw new WebGISException(Messages.NOT_FILE.getMessage(new Object[] { filePath }));
    }
  }
  
  // Builds the encoded string table: each blob is a run of length-prefixed segments,
  // every segment masked with a 7-value repeating key.
  static
  {
    // The size 69 must match decodedStrings and cover every index decryptString derives; an index
    // of 69 or more would throw ArrayIndexOutOfBoundsException.
    String[] decoded = new String[69];
    int count = 0;
    String blob = "";
    int blobLength = "".length();
    // Each blob starts with an implicit first segment length (9 for the first blob, 11 for the
    // second); later lengths are read from the character just before each segment.
    int segmentLength = 9;
    int pos = -1;
    boolean secondBlob = false;
    for (;;) {
      // The increment steps over the length character, or at the start moves pos from -1 to 0, so
      // the segment begins right after it.
      pos++;
      String segment = blob.substring(pos, pos + segmentLength);
      char[] chars = segment.toCharArray();
      int j = 0;
      do {
        int position = j % 7;
        // The mask cycles through seven values by position within the segment: for j = 8, 8 % 7 =
        // 1 picks 34, and j = 14 wraps to position 0 and picks 38. The cycle restarts at j = 0 for
        // every segment.
        int mask = position == 0 ? 38 : position == 1 ? 34 : position == 2 ? 110 : position == 3 ? 11 : position == 4 ? 109 : position == 5 ? 60 : 109;
        chars[j] = ((char)(chars[j] ^ mask));
        j++;
      } while (j < chars.length);
      // Entries are stored in blob order, so count ends as the total number of segments in both
      // blobs; interning makes equal entries the same String instance.
      decoded[(count++)] = new String(chars).intern();
      pos += segmentLength;
      // After skipping the segment, pos points at the next length character if one remains;
      // otherwise the current blob is finished.
      if (pos < blobLength) {
        segmentLength = blob.charAt(pos);
        continue;
      }
      if (secondBlob) {
        break;
      }
      // Switches once to the second blob with its own starting length; the secondBlob flag makes
      // the next exhaustion end the loop.
      blob = "";
      blobLength = "".length();
      segmentLength = 11;
      pos = -1;
      secondBlob = true;
    }
    strings = decoded;
    // The cache is created empty here and filled only by decryptString; nothing writes to strings
    // after this point.
    decodedStrings = new String[69];
  }
  
  /**
   * Requires the input to carry, under the portal component's JSON name, a non-empty array whose
   * first element is a JSON object; otherwise it logs and throws WebGISException. Nothing is
   * returned or changed, and elements after the first are not inspected.
   */
  public static void validateWebGISInfo(JSONObject arcGISInfoJson) throws MalformedURLException {
    JSONArray jsonArray = arcGISInfoJson.optJSONArray(ComponentType.PORTAL.getJSONName());
    if ((jsonArray == null) || (jsonArray.length() == 0)) {
      logger.error(Messages.FAIL_GET_COMPONENT_INFO.getMessage(new Object[] { ComponentType.PORTAL.getJSONName() }));
      throw new WebGISException(Messages.FAIL_GET_COMPONENT_INFO.getMessage(new Object[] { ComponentType.PORTAL.getJSONName() }));
    }
    
    JSONObject portal = jsonArray.optJSONObject(0);
    if (portal == null) {
      logger.error(Messages.FAIL_GET_COMPONENT_INFO.getMessage(new Object[] { ComponentType.PORTAL.getJSONName() }));
      throw new WebGISException(Messages.FAIL_GET_COMPONENT_INFO.getMessage(new Object[] { ComponentType.PORTAL.getName() }));
    }
  }
  
  /**
   * Compares the first portal object of the running and incoming arrays and returns one of three
   * results: an empty array when there is nothing to validate, null after printing a mismatch to
   * the console and log, or a one-element array holding the running portal object after it has
   * been updated in place. Only element 0 of each array is read; a missing mapping value or a
   * failed backup rule throws WebGISException.
   */
  public static JSONArray getValidatedPortals(JSONArray portalJsonArray, JSONArray incomingPortalJsonArray) throws MalformedURLException {
    JSONArray updatedPortalArray = new JSONArray();
    JSONObject incomingPortalJson = incomingPortalJsonArray.optJSONObject(0);
    JSONObject portalJson = portalJsonArray.optJSONObject(0);
    // An incoming array with no object at index 0, or an empty object, yields an empty array even
    // when the running portal is also missing.
    if ((incomingPortalJson == null) || (incomingPortalJson.length() <= 0)) {
      return updatedPortalArray;
    }
    // optString yields an empty string, not null, for a missing key, so the later isEmpty checks
    // also cover absent keys.
    String incomingPortalName = incomingPortalJson.optString(decryptString(-805, -2011));
    String incomingPortalUrl = incomingPortalJson.optString(decryptString(-848, 4326));
    String incomingMappingPortalName = incomingPortalJson.optString(decryptString(-894, -27375));
    String incomingMappingPortalUrl = incomingPortalJson.optString(decryptString(-851, -19514));
    
    // The comparison path needs a present, non-empty running portal object; otherwise the else
    // branch below reports the missing current configuration.
    if ((portalJson != null) && (portalJson.length() != 0))
    {
      String portalName = portalJson.optString(decryptString(-893, 27842));
      String portalUrl = portalJson.optString(decryptString(-846, 6041));
      // When the incoming object supplies the first compared value, it must equal the running
      // value ignoring case: values differing only in letter case pass, while any other difference
      // prints both values and returns null without touching portalJson.
      if (!StringUtils.isEmpty(incomingPortalUrl)) {
        if (!StringUtils.equalsIgnoreCase(incomingPortalUrl, portalName))
        {
          System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(new Object[] { decryptString(-893, 27842), decryptString(-882, 6939) }));
          logger.error(Messages.VALIDATE_PARAM_FAIL.getMessage(new Object[] { decryptString(-893, 27842), decryptString(-882, 6939) }));
          System.out.println();
          
          System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(new Object[] { decryptString(-893, 27842), decryptString(-882, 6939), decryptString(-849, -10709) }));
          logger.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(new Object[] { decryptString(-893, 27842), decryptString(-882, 6939), decryptString(-849, -10709) }));
          System.out.println(incomingPortalUrl);
          logger.info(incomingPortalUrl);
          System.out.println();
          
          System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(new Object[] { decryptString(-893, 27842), decryptString(-882, 6939), WebGISConfigType.CURRENT.getName() }));
          logger.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(new Object[] { decryptString(-893, 27842), decryptString(-882, 6939), WebGISConfigType.CURRENT.getName() }));
          if (!portalName.isEmpty()) {
            System.out.println(portalName);
            logger.info(portalName);
          }
          System.out.println();
          // Null signals a mismatch that was already reported; callers must tell it apart from the
          // empty array that means nothing to validate.
          return null;
        }
      } else if (StringUtils.isEmpty(incomingMappingPortalName))
      {
        // Reached only when the first incoming value is empty and no mapping name is given; a
        // non-empty mapping value must then match the running one ignoring case, else both values
        // are printed and null is returned.
        if ((!StringUtils.isEmpty(incomingMappingPortalUrl)) && (!StringUtils.equalsIgnoreCase(incomingMappingPortalUrl, portalUrl)))
        {
          System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(new Object[] { decryptString(-846, 6041), decryptString(-882, 6939), decryptString(-849, -10709) }));
          logger.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(new Object[] { decryptString(-846, 6041), decryptString(-882, 6939), decryptString(-849, -10709) }));
          System.out.println(incomingMappingPortalUrl);
          logger.info(incomingMappingPortalUrl);
          System.out.println();
          
          System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(new Object[] { decryptString(-846, 6041), decryptString(-882, 6939), WebGISConfigType.CURRENT.getName() }));
          logger.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(new Object[] { decryptString(-846, 6041), decryptString(-882, 6939), WebGISConfigType.CURRENT.getName() }));
          if (!portalUrl.isEmpty()) {
            System.out.println(portalUrl);
            logger.info(portalUrl);
          }
          System.out.println();
          System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(new Object[] { decryptString(-846, 6041), decryptString(-882, 6939) }));
          logger.error(Messages.VALIDATE_PARAM_FAIL.getMessage(new Object[] { decryptString(-846, 6041), decryptString(-882, 6939) }));
          System.out.println();
          return null;
        }
        // With no mapping value either, the incoming side cannot be matched, so this case throws
        // instead of returning null.
        if (StringUtils.isEmpty(incomingMappingPortalUrl)) {
          logger.error(Messages.FAIL_GET_INFO.getMessage(new Object[] { decryptString(-882, 6939), WebGISConfigType.INCOMING.getName() }));
          throw new WebGISException(Messages.FAIL_GET_INFO.getMessage(new Object[] { decryptString(-882, 6939), WebGISConfigType.INCOMING.getName() }));
        }
      }
      
      // getLong throws JSONException when either object lacks the timestamp key, so both sides
      // must carry it before the backup-mode check.
      long portalJsonTimestamp = portalJson.getLong(decryptString(-878, 30574));
      long incomingPortalJsonTimestamp = incomingPortalJson.getLong(decryptString(-878, 30574));
      
      BackupRestoreMode runningBackupRestoreMode = null;
      BackupRestoreMode incomingBackupRestoreMode = null;
      // An empty or missing mode string leaves the mode null, while a non-empty string that is not
      // an exact BackupRestoreMode constant name makes valueOf throw IllegalArgumentException.
      String runningBackupRestoreModeStr = portalJson.optString(decryptString(-875, 10909));
      if (!StringUtils.isEmpty(runningBackupRestoreModeStr)) {
        runningBackupRestoreMode = BackupRestoreMode.valueOf(runningBackupRestoreModeStr);
      }
      String incomingBackupRestoreModeStr = incomingPortalJson.optString(decryptString(-875, 10909));
      if (!StringUtils.isEmpty(incomingBackupRestoreModeStr)) {
        incomingBackupRestoreMode = BackupRestoreMode.valueOf(incomingBackupRestoreModeStr);
      }
      // When the incoming object sets this boolean, the running mode becomes FULL both locally and
      // in portalJson, which skips the incremental timestamp checks; an incoming mode other than
      // FULL then fails the mode comparison. A missing flag reads as false.
      if (incomingPortalJson.optBoolean(decryptString(-866, 21993))) {
        runningBackupRestoreMode = BackupRestoreMode.FULL;
        portalJson.put(decryptString(-875, 10909), runningBackupRestoreMode.name());
      }
      // Any WebGISException from the mode and timestamp rules propagates; the product name in
      // messages is a table prefix followed by the incoming portal name.
      validateBackupRestore(decryptString(-859, 21127) + incomingPortalName, runningBackupRestoreMode, incomingBackupRestoreMode, portalJsonTimestamp, incomingPortalJsonTimestamp);
      // Copies one string from the incoming object into the running one, so the caller's
      // portalJson is changed and placed in the result rather than copied; a missing incoming
      // value is written as an empty string.
      portalJson.put(decryptString(-843, 21799), incomingPortalJson.optString(decryptString(-843, 21799)));
      updatedPortalArray.put(portalJson);
    } else {
      // No running portal: the failure is printed and logged, then an empty incoming name gives an
      // empty array and a non-empty one gives null after printing the name.
      System.out.println(Messages.FAIL_GET_INFO.getMessage(new Object[] { decryptString(-873, 1231), WebGISConfigType.CURRENT.getName() }));
      logger.error(Messages.FAIL_GET_INFO.getMessage(new Object[] { decryptString(-882, 6939), WebGISConfigType.CURRENT.getName() }));
      if (StringUtils.isEmpty(incomingPortalName)) {
        return updatedPortalArray;
      }
      System.out.println(decryptString(-841, 18707) + incomingPortalName);
      logger.error(decryptString(-865, 24511) + incomingPortalName);
      return null;
    }
    return updatedPortalArray;
  }
  
  /**
   * Shared rule for one component: if the incoming mode is set, the running mode must be set and
   * equal to it, and if the running mode is INCREMENTAL the running base timestamp must be
   * non-zero and, when the incoming one is positive, equal to it. Each failure logs and throws
   * WebGISException; a null incoming mode skips only the mode comparison.
   */
  public static void validateBackupRestore(String componentProductName, BackupRestoreMode runningComponentBackupRestoreMode, BackupRestoreMode incomingComponentBackupRestoreMode, long basebackuptimestamp_RunningComponent, long basebackuptimestamp_incomingComponent)
  {
    if (incomingComponentBackupRestoreMode != null) {
      if (runningComponentBackupRestoreMode == null)
      {
        logger.error(Messages.NO_BACKUP_RESTORE_MODE.getMessage(new Object[] { componentProductName }));
        throw new WebGISException(Messages.NO_BACKUP_RESTORE_MODE.getMessage(new Object[] { componentProductName }));
      }
      
      if (runningComponentBackupRestoreMode != incomingComponentBackupRestoreMode)
      {
        logger.error(Messages.INVALID_BACKUP_FILE.getMessage(new Object[] { incomingComponentBackupRestoreMode.name(), runningComponentBackupRestoreMode.name(), componentProductName }));
        
        throw new WebGISException(Messages.INVALID_BACKUP_FILE.getMessage(new Object[] { incomingComponentBackupRestoreMode.name(), runningComponentBackupRestoreMode.name(), componentProductName }));
      }
    }
    if (runningComponentBackupRestoreMode != null)
    {
      if (runningComponentBackupRestoreMode == BackupRestoreMode.INCREMENTAL)
      {
        // Worked cases for INCREMENTAL: running 0 with incoming 0 gives FULL_BACKUP_REQUIRED, and
        // running 0 with incoming 500 gives FULL_RESTORE_REQUIRED. FULL or null running modes
        // never reach these timestamp checks.
        if (basebackuptimestamp_RunningComponent == 0L) {
          if (basebackuptimestamp_incomingComponent == 0L)
          {
            logger.error(Messages.FULL_BACKUP_REQUIRED.getMessage(new Object[] { componentProductName }));
            throw new WebGISException(Messages.FULL_BACKUP_REQUIRED.getMessage(new Object[] { componentProductName }));
          }
          logger.error(Messages.FULL_RESTORE_REQUIRED.getMessage(new Object[] { componentProductName }));
          throw new WebGISException(Messages.FULL_RESTORE_REQUIRED.getMessage(new Object[] { componentProductName }));
        }
        // Running 1000 with incoming 2000 gives INVALID_BASE_TIMESTAMP, while incoming 1000, 0 or
        // any negative value passes.
        if (basebackuptimestamp_incomingComponent > 0L) {
          if (basebackuptimestamp_incomingComponent != basebackuptimestamp_RunningComponent)
          {
            logger.error(Messages.INVALID_BASE_TIMESTAMP.getMessage(new Object[] { componentProductName, DateTimeUtil.getFormattedZonedDateTime(basebackuptimestamp_incomingComponent), DateTimeUtil.getFormattedZonedDateTime(basebackuptimestamp_RunningComponent) }));
            
            throw new WebGISException(Messages.INVALID_BASE_TIMESTAMP.getMessage(new Object[] { componentProductName, DateTimeUtil.getFormattedZonedDateTime(basebackuptimestamp_incomingComponent), DateTimeUtil.getFormattedZonedDateTime(basebackuptimestamp_RunningComponent) }));
          }
        }
      }
    }
  }
  
  /**
   * Single-sided form of the incremental rule: only an INCREMENTAL mode with a zero base timestamp
   * fails, as FULL_BACKUP_REQUIRED for EXPORT or FULL_RESTORE_REQUIRED for IMPORT. Any other mode
   * or timestamp returns normally, as does a request type that is neither EXPORT nor IMPORT.
   */
  public static void validateComponentBackupRestoreModeAndTimeStamp(WebGISRequestType webgisRequestType, String componentProductName, BackupRestoreMode componentBackupRestoreMode, long basebackuptimestamp_webComponent)
  {
    if ((componentBackupRestoreMode != null) && 
      (componentBackupRestoreMode == BackupRestoreMode.INCREMENTAL) && 
      (basebackuptimestamp_webComponent == 0L)) {
      if (webgisRequestType == WebGISRequestType.EXPORT)
      {
        logger.error(Messages.FULL_BACKUP_REQUIRED.getMessage(new Object[] { componentProductName }));
        throw new WebGISException(Messages.FULL_BACKUP_REQUIRED.getMessage(new Object[] { componentProductName }));
      }
      if (webgisRequestType == WebGISRequestType.IMPORT)
      {
        logger.error(Messages.FULL_RESTORE_REQUIRED.getMessage(new Object[] { componentProductName }));
        throw new WebGISException(Messages.FULL_RESTORE_REQUIRED.getMessage(new Object[] { componentProductName }));
      }
    }
  }
  
  /**
   * Validates one running component JSON against one incoming one and on success returns the
   * running object updated in place. Null means nothing to merge: either argument is null, the
   * data stores share no store type, or the component type is neither SERVER nor DATASTORE. A
   * value mismatch or a failed backup rule throws WebGISException.
   */
  public static JSONObject getValidatedComponent(JSONObject webgisServerJson, JSONObject incomingwebgisServerJson, ComponentType componentType, BackupRestoreMode backupRestoreMode)
  {
    if ((webgisServerJson == null) || (incomingwebgisServerJson == null)) {
      return null;
    }
    
    String portalUrl = webgisServerJson.optString(decryptString(-834, 22606));
    String incomingPortalUrl = incomingwebgisServerJson.optString(decryptString(-867, -30886));
    // The two compared values must match ignoring case; any difference ends in
    // SERVER_VALIDATION_FAIL, with details printed first only when the running object has a
    // non-empty mapping value.
    if (!StringUtils.equalsIgnoreCase(incomingPortalUrl, portalUrl))
    {
      String mappingPortal = webgisServerJson.optString(decryptString(-884, -28335));
      if (!StringUtils.isEmpty(mappingPortal))
      {
        // Only the part before the first occurrence of the separator entry is shown; when the
        // separator does not occur the whole value is kept.
        mappingPortal = StringUtils.substringBefore(mappingPortal, decryptString(-861, 23555));
        if (!StringUtils.isEmpty(portalUrl))
        {
          System.out.print(Messages.WEBGIS_INFO_MESSAGE.getMessage(new Object[] { decryptString(-867, -30886), mappingPortal, decryptString(-863, -4459) }));
          logger.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(new Object[] { decryptString(-867, -30886), mappingPortal, decryptString(-860, 12704) }));
          System.out.println(" " + portalUrl);
          logger.info(portalUrl);
          System.out.println();
        }
        if (!StringUtils.isEmpty(incomingPortalUrl))
        {
          System.out.print(Messages.WEBGIS_INFO_MESSAGE.getMessage(new Object[] { decryptString(-867, -30886), mappingPortal, decryptString(-849, -10709) }));
          logger.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(new Object[] { decryptString(-867, -30886), mappingPortal, decryptString(-849, -10709) }));
          System.out.println(" " + incomingPortalUrl);
          logger.info(incomingPortalUrl);
          System.out.println();
        }
      }
      logger.error(Messages.SERVER_VALIDATION_FAIL.getMessage(new Object[] { decryptString(-867, -30886) }));
      throw new WebGISException(Messages.SERVER_VALIDATION_FAIL.getMessage(new Object[] { decryptString(-867, -30886) }));
    }
    
    // Both timestamps are read with getLong before the type branch, so a missing key throws
    // JSONException even for data store records, whose path does not use them.
    long portalJsonTimestamp = webgisServerJson.getLong(decryptString(-895, -18723));
    long incomingPortalJsonTimestamp = incomingwebgisServerJson.getLong(decryptString(-878, 30574));
    
    BackupRestoreMode runningComponentBackupRestoreMode = null;
    BackupRestoreMode incomingComponentBackupRestoreMode = null;
    String runningComponentBackupRestoreModeStr = webgisServerJson.optString(decryptString(-839, 27094));
    if (!StringUtils.isEmpty(runningComponentBackupRestoreModeStr)) {
      runningComponentBackupRestoreMode = BackupRestoreMode.valueOf(runningComponentBackupRestoreModeStr);
    }
    String incomingComponentBackupRestoreModeStr = incomingwebgisServerJson.optString(decryptString(-875, 10909));
    if (!StringUtils.isEmpty(incomingComponentBackupRestoreModeStr)) {
      incomingComponentBackupRestoreMode = BackupRestoreMode.valueOf(incomingComponentBackupRestoreModeStr);
    }
    // Servers go through validateBackupRestore with the running record's name in the message, then
    // get one incoming string copied over and are returned; the backupRestoreMode argument is not
    // consulted here.
    if (componentType == ComponentType.SERVER)
    {
      String serverName = webgisServerJson.optString(decryptString(-884, -28335));
      validateBackupRestore(decryptString(-847, -15581) + serverName, runningComponentBackupRestoreMode, incomingComponentBackupRestoreMode, portalJsonTimestamp, incomingPortalJsonTimestamp);
      webgisServerJson.put(decryptString(-850, 8437), incomingwebgisServerJson.optString(decryptString(-843, 21799)));
      return webgisServerJson;
    }
    // Data stores skip validateBackupRestore; with an INCREMENTAL request the incoming and running
    // name arrays must both be non-empty and agree position by position.
    if (componentType == ComponentType.DATASTORE) {
      if (backupRestoreMode == BackupRestoreMode.INCREMENTAL)
      {
        JSONArray incomingDataStoreNames = incomingwebgisServerJson.optJSONArray(decryptString(-896, -16657));
        if ((incomingDataStoreNames == null) || (incomingDataStoreNames.length() == 0)) {
          String dataStoreName = incomingwebgisServerJson.optString(decryptString(-890, -8813));
          throw new WebGISException(Messages.BACKUP_DATASTORE_NO_ANCESTORS.getMessage(new Object[] { decryptString(-854, 31642), dataStoreName }));
        }
        JSONArray dataStoreNames = webgisServerJson.optJSONArray(decryptString(-835, -6909));
        if ((dataStoreNames == null) || (dataStoreNames.length() == 0)) {
          String dataStoreName_1 = webgisServerJson.optString(decryptString(-805, -2011));
          throw new WebGISException(Messages.BACKUP_DATASTORE_NO_ANCESTORS.getMessage(new Object[] { decryptString(-806, 7528), dataStoreName_1 }));
        }
        
        // Only the common prefix is compared: incoming [a, b, c] against running [A, B] checks two
        // positions and passes, while [a, x] against [a, b] throws DATASTORE_BACKUP_NOT_MATCH at
        // index 1.
        int dataStoreScanLength = Math.min(incomingDataStoreNames.length(), dataStoreNames.length());
        for (int i = 0; i < dataStoreScanLength; i++) {
          if (!StringUtils.equalsIgnoreCase(incomingDataStoreNames.optString(i), dataStoreNames.optString(i))) {
            throw new WebGISException(Messages.DATASTORE_BACKUP_NOT_MATCH.getMessage(new Object[] { decryptString(-840, -16608), backupRestoreMode.name(), incomingDataStoreNames.get(i), dataStoreNames.get(i) }));
          }
        }
      }
      
      JSONArray incomingStoreTypeArray = incomingwebgisServerJson.optJSONArray(decryptString(-880, 2714));
      JSONArray storeTypeArray = webgisServerJson.optJSONArray(decryptString(-889, -26491));
      Set<DataStore.StoreType> incomingStoreTypes = DataStore.fromJSONStoreTypes(incomingStoreTypeArray);
      Set<DataStore.StoreType> storeTypes = DataStore.fromJSONStoreTypes(storeTypeArray);
      Set<DataStore.StoreType> commonStores = new HashSet();
      commonStores.addAll(incomingStoreTypes);
      commonStores.retainAll(storeTypes);
      // The record is merged only when the two store-type sets share at least one type: sets {A,
      // B} and {B} share B and three incoming values are copied over, while disjoint sets return
      // null without an error.
      if (commonStores.size() > 0)
      {
        webgisServerJson.put(decryptString(-869, 25944), incomingwebgisServerJson.optString(decryptString(-886, -13091)));
        
        webgisServerJson.put(decryptString(-883, 22296), incomingwebgisServerJson.optString(decryptString(-885, 17273)));
        webgisServerJson.put(decryptString(-835, -6909), incomingwebgisServerJson.optJSONArray(decryptString(-835, -6909)));
        return webgisServerJson;
      }
      return null;
    }
    
    return null;
  }
  
  /**
   * Matches running and incoming components by mapping URL and validates each pair through
   * getValidatedComponent, collecting the non-null results. Returns null, after printing details,
   * when any incoming mapping URL has no running counterpart; component types other than SERVER
   * and DATASTORE give an empty array. A WebGISException from any pair propagates and stops the
   * whole scan.
   */
  public static JSONArray getValidatedComponents(Collection<WebGISComponent> jsoncomponents, Collection<WebGISComponent> incomingComponentsJson, ComponentType componentType, BackupRestoreMode backupRestoreMode)
    throws JSONException, Exception
  {
    JSONArray updatedComponentArray = new JSONArray();
    
    // Both sets hold exact, non-empty mapping URLs, so the difference test is case-sensitive even
    // though filterByMappingUrl later matches ignoring case.
    Set<String> incomingUrlSet = collectMappingUrls(incomingComponentsJson);
    Set<String> urlSet = collectMappingUrls(jsoncomponents);
    Set<String> difference = new HashSet(incomingUrlSet);
    difference.removeAll(urlSet);
    // Incoming {u1, u2} against running {u1} leaves {u2}, which is reported and makes the method
    // return null; running URLs that no incoming component uses are allowed.
    if (difference.size() > 0) {
      logComponentDetails(difference, incomingComponentsJson);
      return null;
    }
    for (String url : incomingUrlSet) {
      List<WebGISComponent> incomingComponents = filterByMappingUrl(incomingComponentsJson, url);
      // Every incoming URL is also in urlSet, which only holds mapping URLs of running components,
      // so this list has at least one entry and components.get(0) below has an element to return.
      List<WebGISComponent> components = filterByMappingUrl(jsoncomponents, url);
      if ((incomingComponents != null) && (incomingComponents.size() > 0))
      {
        // For servers only the first component on each side with this URL is compared; further
        // servers sharing the URL are not examined.
        if (componentType == ComponentType.SERVER)
        {
          JSONObject incomingComponentJson = ((WebGISComponent)incomingComponents.get(0)).toJSON();
          JSONObject componentUpdatedJson = getValidatedComponent(((WebGISComponent)components.get(0)).toJSON(), incomingComponentJson, componentType, backupRestoreMode);
          
          if (componentUpdatedJson != null) {
            updatedComponentArray.put(componentUpdatedJson);
          }
        }
        else if (componentType == ComponentType.DATASTORE) {
          // Each incoming data store is paired with the first running data store that shares a
          // store type; if none does, or the incoming one lists no types, the first running
          // component with the URL is used instead.
          for (WebGISComponent incomingComponent : incomingComponents)
          {
            if (incomingComponent != null)
              if ((incomingComponent instanceof DataStore))
              {
                Set<DataStore.StoreType> incomingStoreTypes = ((DataStore)incomingComponent).getStoreTypes();
                boolean updateComponents = false;
                if ((incomingStoreTypes != null) && (incomingStoreTypes.size() > 0)) {
                  for (WebGISComponent component : components) {
                    if ((component instanceof DataStore)) {
                      Set<DataStore.StoreType> storeTypes = ((DataStore)component).getStoreTypes();
                      Set<DataStore.StoreType> commonStores = new HashSet();
                      commonStores.addAll(incomingStoreTypes);
                      commonStores.retainAll(storeTypes);
                      if (commonStores.size() > 0) {
                        updateComponents = true;
                        JSONObject componentUpdatedJson = getValidatedComponent(component.toJSON(), incomingComponent.toJSON(), componentType, backupRestoreMode);
                        
                        // The search stops at the first type-sharing running store whether or not
                        // validation produced a result, and updateComponents stays true so the
                        // fallback below is skipped.
                        if (componentUpdatedJson == null)
                          break;
                        updatedComponentArray.put(componentUpdatedJson);
                        
                        break;
                      }
                    }
                  }
                }
                // The fallback still goes through getValidatedComponent, which checks the JSON
                // store types again and returns null when they share none, so a non-matching pair
                // adds nothing.
                if (!updateComponents) {
                  JSONObject componentUpdatedJson = getValidatedComponent(((WebGISComponent)components.get(0)).toJSON(), incomingComponent.toJSON(), componentType, backupRestoreMode);
                  
                  if (componentUpdatedJson != null)
                    updatedComponentArray.put(componentUpdatedJson);
                }
              }
          }
        }
      }
    }
    // Results follow the iteration order of the incoming URL HashSet, not the order of the input
    // collections.
    return updatedComponentArray;
  }
  
  /**
   * Returns true only when every non-null incoming object has a value that equals, ignoring case,
   * the value of some non-null stored object; null entries are skipped and an empty incoming array
   * gives true. On the first miss the incoming value is printed and logged and false is returned
   * at once.
   */
  private static boolean containsAllComponents(JSONArray jsoncomponents, JSONArray incomingCompArray) throws MalformedURLException
  {
    boolean isCompContainsCorrectly = true;
    for (int i = 0; i < incomingCompArray.length(); i++) {
      boolean isCompExists = false;
      JSONObject incomingComp = incomingCompArray.optJSONObject(i);
      if (incomingComp != null) {
        String incomingCompMappingPortalURL = incomingComp.optString(decryptString(-868, -32708));
        
        for (int j = 0; j < jsoncomponents.length(); j++) {
          JSONObject storedComp = jsoncomponents.optJSONObject(j);
          if ((storedComp != null) && (StringUtils.equalsIgnoreCase(incomingCompMappingPortalURL, storedComp.optString(decryptString(-884, -28335)))))
          {
            isCompExists = true;
            break;
          }
        }
        isCompContainsCorrectly = (isCompContainsCorrectly) && (isCompExists);
        if (!isCompContainsCorrectly) {
          System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(new Object[] { decryptString(-856, -13383), decryptString(-838, 12918), decryptString(-879, -22531) }));
          
          logger.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(new Object[] { decryptString(-864, 10892), decryptString(-801, 11833), decryptString(-849, -10709) }));
          
          if (!incomingCompMappingPortalURL.isEmpty())
          {
            System.out.println(incomingCompMappingPortalURL);
            logger.info(incomingCompMappingPortalURL);
          }
          System.out.println();
          
          System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(new Object[] { decryptString(-864, 10892), decryptString(-801, 11833) }));
          
          logger.error(Messages.VALIDATE_PARAM_FAIL.getMessage(new Object[] { decryptString(-864, 10892), incomingCompMappingPortalURL, decryptString(-801, 11833) }));
          
          System.out.println();
          return false;
        }
      }
    }
    return isCompContainsCorrectly;
  }
  
  /**
   * Accepts a non-empty, parseable URL whose explicit port, if any, agrees with the supplied port
   * for its scheme. The only return is true; every failure is thrown instead.
   */
  public static boolean validateURLPort(String arcGISHome, Integer httpPort, Integer httpsPort, String productName)
    throws Exception
  {
    if (StringUtils.isEmpty(arcGISHome)) {
      throw new WebGISException(Messages.URL_EMPTY.getMessage(new Object[] { productName }));
    }
    URL url = parseUrl(arcGISHome);
    if (url == null) {
      throw new WebGISException(Messages.INVALID_URL.getMessage(new Object[] { arcGISHome }));
    }
    // Only one branch runs: the second scheme is checked when httpPort is null or the protocol is
    // not the first scheme entry, and a protocol matching neither entry leaves the port unchecked.
    if ((httpPort != null) && (url.getProtocol().equalsIgnoreCase(decryptString(-891, -24572))))
    {
      // getPort returns -1 when the URL has no explicit port, so such URLs pass; with httpPort
      // 6080, ports 6080, 80 and none pass while 8080 throws MalformedURLException with the port
      // in the message.
      if ((url.getPort() != httpPort.intValue()) && (url.getPort() != 80) && (url.getPort() != -1))
      {
        throw new MalformedURLException(Messages.INVALID_URL_PORT.getMessage(new Object[] { Integer.valueOf(url.getPort()), productName + decryptString(-870, 32402) + arcGISHome }));
      }
    }
    else if ((httpsPort != null) && (url.getProtocol().equalsIgnoreCase(decryptString(-877, -627))))
    {
      // Same rule with 443 as the fixed accepted port: with httpsPort 7443, ports 7443, 443 and
      // none pass, while 8443 throws.
      if ((url.getPort() != httpsPort.intValue()) && (url.getPort() != 443) && (url.getPort() != -1))
      {
        throw new MalformedURLException(Messages.INVALID_URL_PORT.getMessage(new Object[] { Integer.valueOf(url.getPort()), productName + decryptString(-855, 23667) + arcGISHome }));
      }
    }
    return true;
  }
  
  /**
   * Null or empty input returns false, an unparseable URL throws WebGISException, and otherwise
   * the result is whether the protocol equals one table entry ignoring case.
   */
  public static boolean isHttps(String arcgisUrl) {
    if (!StringUtils.isEmpty(arcgisUrl)) {
      URL aGSUrl = parseUrl(arcgisUrl);
      if (aGSUrl == null) {
        throw new WebGISException(Messages.INVALID_URL.getMessage(new Object[] { arcgisUrl }));
      }
      return aGSUrl.getProtocol().equalsIgnoreCase(decryptString(-874, -7233));
    }
    return false;
  }
  
  /**
   * Returns false only when the admin URL fails the availability check; otherwise it retries token
   * generation until a non-empty token arrives (true) or the deadline passes (WebGISException).
   * Failures other than WebGISException are wrapped in one.
   */
  public static boolean isComponentReachable(WebGISComponent component, long timeoutInMillies) throws Exception {
    Args.checkForNull(component);
    
    long timespent = 0L;
    try {
      long startTime = System.currentTimeMillis();
      String componentUrl = component.getAdminUrl();
      // HttpUtil.isURLAvailable is given an absolute end time five seconds from now, separate from
      // the caller's timeoutInMillies.
      long endTime = startTime + 5000L;
      boolean isWorking = HttpUtil.isURLAvailable(componentUrl, endTime);
      if (!isWorking) {
        logger.error(Messages.NOT_RUN.getMessage(new Object[] { component.getProductName(), componentUrl }));
        return false;
      }
      // A token is requested only after the URL answered; an empty or null token starts the retry
      // loop.
      String token = component.generateToken(componentUrl);
      
      // timeoutInMillies is compared against the wall clock, so it acts as a deadline
      while (StringUtils.isEmpty(token)) {
        try {
          timespent = System.currentTimeMillis();
          if (timespent > timeoutInMillies) {
            logger.error(Messages.COMPONENT_TOKEN_EMPTY.getMessage(new Object[] { component.getComponentType().getName() }));
            throw new WebGISException(Messages.COMPONENT_TOKEN_EMPTY.getMessage(new Object[] { component.getComponentType().getName() }));
          }
          // Retries are five seconds apart, so a deadline 30,000 ms ahead allows about six sleeps,
          // not counting time spent in generateToken. An interrupted sleep skips the new token
          // request and the loop goes round again with the same empty token.
          Thread.sleep(5000L);
          token = component.generateToken(componentUrl);
        }
        catch (InterruptedException ignoredException) {}
      }
      return true;
    } catch (WebGISException ex) {
      // Rethrown unchanged so its message is not wrapped a second time by the generic handler
      // below.
      throw ex;
    } catch (Exception ex) {
      logger.debug(ex.getLocalizedMessage(), ex);
      throw new WebGISException(ex.getLocalizedMessage(), ex);
    }
  }
  
  /**
   * Null or empty input gives null; otherwise the host part of the URL, with MalformedURLException
   * for unparseable text.
   */
  public static String getHostName(String url) throws MalformedURLException
  {
    String hostName = null;
    if (!StringUtils.isEmpty(url)) {
      URL aGSUrl = new URL(url);
      if (aGSUrl != null) {
        hostName = aGSUrl.getHost();
      }
    }
    return hostName;
  }
  
  /**
   * Two URLs count as the same when both are non-empty and either their URIs are equal or their
   * hosts match ignoring case, so different ports or paths on one host still compare equal.
   */
  public static boolean isSameUrl(String url1, String url2) throws Exception {
    if ((StringUtil.isEmpty(url1)) || (StringUtil.isEmpty(url2))) {
      return false;
    }
    try {
      URI uri1 = new URI(url1);
      URI uri2 = new URI(url2);
      if ((uri1 == null) || (uri2 == null)) {
        return false;
      }
      if (uri1.equals(uri2)) {
        return true;
      }
      // A URI without a host, such as a relative path, makes getHost return null and this call
      // throw NullPointerException, which the catch turns into false.
      if (uri1.getHost().equalsIgnoreCase(uri2.getHost())) {
        return true;
      }
    }
    catch (Exception ignoredException) {
      return false;
    }
    return false;
  }
  
  /**
   * Returns null instead of throwing and logs the reason at debug level. A string with an
   * unescaped space in its path can parse as a URL yet fail toURI, which is why both steps run.
   */
  private static URL parseUrl(String url) {
    URL parsedURL;
    try {
      parsedURL = new URL(url);
    }
    catch (MalformedURLException e)
    {
      logger.debug(e.getLocalizedMessage());
      return null;
    }
    // Also reject URLs that are not valid URIs
    try {
      parsedURL.toURI();
      return parsedURL;
    }
    catch (URISyntaxException e)
    {
      logger.debug(e.getLocalizedMessage());
      return null;
    }
  }
  
  /**
   * Indexes non-null objects by the string under key; entries with an empty or missing value are
   * skipped and a later duplicate replaces an earlier one. Keys compare case-sensitively, and a
   * null or empty array gives an empty map.
   */
  private static Map<String, JSONObject> mapByKey(JSONArray components, String key) {
    Map<String, JSONObject> lookup = new HashMap();
    if ((components != null) && (components.length() > 0))
    {
      for (int i = 0; i < components.length(); i++) {
        JSONObject ow = components.optJSONObject(i);
        if (ow != null) {
          String k = ow.optString(key);
          if (!StringUtils.isEmpty(k)) {
            lookup.put(k, ow);
          }
        }
      }
    }
    return lookup;
  }
  
  /**
   * Never returns null: null or empty input gives an empty set, and URLs that differ only in case
   * stay separate entries.
   */
  private static Set<String> collectMappingUrls(Collection<WebGISComponent> components)
  {
    Set<String> urlSet = new HashSet();
    if ((components != null) && (components.size() > 0)) {
      for (WebGISComponent component : components) {
        String url = component.getMappingUrl();
        if (!StringUtils.isEmpty(url)) {
          urlSet.add(url);
        }
      }
    }
    return urlSet;
  }
  
  /**
   * Case-insensitive selection in the input's iteration order; a null or empty url, or no
   * components, gives an empty list, never null.
   */
  private static List<WebGISComponent> filterByMappingUrl(Collection<WebGISComponent> components, String url) {
    List<WebGISComponent> filteredList = new ArrayList();
    if ((components == null) || (components.size() <= 0) || (StringUtils.isEmpty(url))) {
      return filteredList;
    }
    for (WebGISComponent component : components) {
      if (StringUtils.equalsIgnoreCase(component.getMappingUrl(), url))
      {
        filteredList.add(component);
      }
    }
    return filteredList;
  }
  
  /**
   * Prints and logs, for each reported mapping URL, every component from comps that carries it:
   * servers get a validation failure plus the URL and admin URL, and data stores also get their
   * store-type array. Components of other kinds print nothing.
   */
  private static void logComponentDetails(Set<String> componentUrlsToCompare, Collection<WebGISComponent> comps) throws JSONException, Exception
  {
    if ((componentUrlsToCompare != null) && (componentUrlsToCompare.size() > 0)) {
      for (String url : componentUrlsToCompare) {
        List<WebGISComponent> expectedComponents = filterByMappingUrl(comps, url);
        if ((expectedComponents != null) && (expectedComponents.size() > 0)) {
          String mUrl = url;
          for (WebGISComponent component : expectedComponents) {
            String adminUrl = component.getAdminUrl();
            
            if ((component instanceof Server))
            {
              System.out.println(Messages.SERVER_VALIDATION_FAIL.getMessage(new Object[] { decryptString(-808, -7507) }));
              
              logger.error(Messages.SERVER_VALIDATION_FAIL.getMessage(new Object[] { decryptString(-888, -3890) }));
              
              System.out.println();
              if (!mUrl.isEmpty())
              {
                // The truncated value is written back to mUrl, so later components under the same
                // URL, data stores included, print the truncated form.
                mUrl = StringUtils.substringBefore(mUrl, decryptString(-862, -11341));
                
                System.out.println(mUrl);
                logger.info(mUrl);
                System.out.println();
              }
              if (!adminUrl.isEmpty())
              {
                System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(new Object[] { decryptString(-887, -22291), decryptString(-836, -26716), decryptString(-849, -10709) }));
                
                logger.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(new Object[] { decryptString(-852, -8226), decryptString(-892, 5513), decryptString(-849, -10709) }));
                
                System.out.println(adminUrl);
                logger.info(adminUrl);
                System.out.println();
              } } else if ((component instanceof DataStore))
            {
              // Store types are read from the component's JSON form and printed only when the
              // array is non-empty.
              JSONArray storeArray = component.toJSON().optJSONArray(decryptString(-889, -26491));
              
              System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(new Object[] { decryptString(-853, -22846), decryptString(-845, 7059) }));
              
              logger.error(Messages.VALIDATE_PARAM_FAIL.getMessage(new Object[] { decryptString(-853, -22846), decryptString(-857, 18730) }));
              
              System.out.println();
              
              System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(new Object[] { decryptString(-864, 10892), decryptString(-853, -22846), decryptString(-849, -10709) }));
              
              logger.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(new Object[] { decryptString(-864, 10892), decryptString(-853, -22846), decryptString(-849, -10709) }));
              if (!mUrl.isEmpty())
              {
                System.out.println(mUrl);
                logger.info(mUrl);
              }
              
              System.out.println();
              
              if (!adminUrl.isEmpty())
              {
                System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(new Object[] { decryptString(-852, -8226), decryptString(-853, -22846), decryptString(-849, -10709) }));
                
                logger.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(new Object[] { decryptString(-852, -8226), decryptString(-853, -22846), decryptString(-849, -10709) }));
                System.out.println(adminUrl);
                logger.info(adminUrl);
                System.out.println();
              }
              
              System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(new Object[] { decryptString(-889, -26491), decryptString(-853, -22846), decryptString(-849, -10709) }));
              
              logger.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(new Object[] { decryptString(-889, -26491), decryptString(-853, -22846), decryptString(-849, -10709) }));
              if ((storeArray != null) && (storeArray.length() > 0))
              {
                System.out.println(storeArray.toString());
                logger.info(storeArray.toString());
              }
              System.out.println();
            }
          }
        }
      }
    }
  }
  
  /**
   * Parses the storage JSON and, when it is marked encrypted and holds the connection entry,
   * replaces that entry with its decrypted form and clears the flag; the result is the serialized
   * object. A parse failure or any later failure raises WebGISException, and an existing
   * WebGISException passes through unchanged.
   */
  public static String decryptStorageJson(String json)
  {
    try
    {
      JSONObject storage;
      try {
        storage = new JSONObject(json);
      } catch (Exception ex) {
        throw new WebGISException(decryptString(-872, -7495));
      }
      boolean isEncrypted = false;
      if (storage.has(decryptString(-871, -8458))) {
        isEncrypted = storage.getBoolean(decryptString(-833, -20209));
      }
      if ((isEncrypted) && (storage.has(decryptString(-876, -32741)))) {
        String connObj = storage.getString(decryptString(-876, -32741));
        
        // A failure here falls to the outer catch and is wrapped with the generic table message.
        String _connectionString = cryptographer.decrypt(connObj);
        try {
          // Decrypted text that parses as a JSON object is stored as a nested object; any other
          // text is stored as a plain string.
          JSONObject cs = new JSONObject(_connectionString);
          storage.put(decryptString(-876, -32741), cs);
        } catch (Exception ex) {
          storage.put(decryptString(-876, -32741), _connectionString);
        }
        // With the flag cleared, encryptStorageJson will encrypt this entry again, while a second
        // decryptStorageJson call leaves it alone.
        storage.put(decryptString(-833, -20209), false);
      }
      return storage.toString();
    } catch (Exception ex) {
      if ((ex instanceof WebGISException)) {
        throw ((WebGISException)ex);
      }
      throw new WebGISException(decryptString(-858, -2123), ex);
    }
  }
  
  /**
   * Inverse of decryptStorageJson: when the flag is absent or false and the connection entry
   * exists, the entry, whether nested object or string, is serialized with toString, encrypted,
   * stored as a string and the flag set to true. Input already marked encrypted comes back
   * unchanged apart from reserialization. Every failure, a WebGISException included, is wrapped in
   * a new WebGISException.
   */
  public static String encryptStorageJson(String json) {
    try {
      JSONObject storage = new JSONObject(json);
      boolean isEncrypted = false;
      if (storage.has(decryptString(-833, -20209))) {
        isEncrypted = storage.getBoolean(decryptString(-833, -20209));
      }
      if ((!isEncrypted) && (storage.has(decryptString(-876, -32741)))) {
        Object obj = storage.get(decryptString(-876, -32741));
        String userCredentialStr = obj.toString();
        userCredentialStr = cryptographer.encrypt(userCredentialStr);
        
        storage.put(decryptString(-876, -32741), userCredentialStr);
        storage.put(decryptString(-833, -20209), true);
      }
      return storage.toString();
    } catch (Exception ex) {
      throw new WebGISException(decryptString(-842, 21419), ex);
    }
  }
  
  /**
   * Requires a non-empty connection type and, for the FileSystem provider, one more string entry;
   * it returns the same object it was given without changing it. Other provider types get no
   * further checks here.
   */
  public static JSONObject validateStorageson(JSONObject object)
    throws Exception
  {
    // optString never yields null for a missing key, so the length test is what catches an absent
    // type.
    String connectionType = object.optString(decryptString(-837, 8928));
    if ((connectionType == null) || (connectionType.length() == 0)) {
      throw new WebGISException(decryptString(-844, 31981));
    }
    if ((connectionType == null) || (connectionType.length() == 0)) {
      throw new WebGISException(decryptString(-881, -25612));
    }
    ProviderType proType = ProviderType.fromValue(connectionType);
    if (proType == ProviderType.FileSystem) {
      // fails when the required entry is missing
      object.getString(decryptString(-807, -4131));
    }
    return object;
  }
  
  // Decodes and caches an entry of the string table.
  private static String decryptString(int key1, int key2) {
    // Maps the first argument to a table index by XOR with a fixed constant, keeping the low 16
    // bits: for -805, 0xFFFFFCDB ^ 0xFFFFFC9B = 0x40, giving index 64. Indices above 68 fall
    // outside both arrays.
    int idx = (key1 ^ 0xFFFFFC9B) & 0xFFFF;
    if (decodedStrings[idx] == null) {
      char[] chars = strings[idx].toCharArray();
      // The low byte of the entry's first character selects, through a fixed 256-case table, the
      // seed subtracted from both bytes of the second argument.
      int selector = chars[0] & 0xFF;
      int seed = selector == 0 ? 110 : selector == 1 ? 174 : selector == 2 ? 31 : selector == 3 ? 145 : selector == 4 ? 253 : selector == 5 ? 37 : selector == 6 ? 203 : selector == 7 ? 86 : selector == 8 ? 227 : selector == 9 ? 169 : selector == 10 ? 52 : selector == 11 ? 9 : selector == 12 ? 11 : selector == 13 ? 97 : selector == 14 ? 223 : selector == 15 ? 142 : selector == 16 ? 68 : selector == 17 ? 185 : selector == 18 ? 196 : selector == 19 ? 234 : selector == 20 ? 245 : selector == 21 ? 129 : selector == 22 ? 122 : selector == 23 ? 104 : selector == 24 ? 181 : selector == 25 ? 76 : selector == 26 ? 239 : selector == 27 ? 149 : selector == 28 ? 240 : selector == 29 ? 147 : selector == 30 ? 53 : selector == 31 ? 146 : selector == 32 ? 35 : selector == 33 ? 168 : selector == 34 ? 148 : selector == 35 ? 171 : selector == 36 ? 42 : selector == 37 ? 205 : selector == 38 ? 20 : selector == 39 ? 247 : selector == 40 ? 132 : selector == 41 ? 207 : selector == 42 ? 51 : selector == 43 ? 134 : selector == 44 ? 165 : selector == 45 ? 212 : selector == 46 ? 69 : selector == 47 ? 64 : selector == 48 ? 111 : selector == 49 ? 105 : selector == 50 ? 45 : selector == 51 ? 100 : selector == 52 ? 19 : selector == 53 ? 61 : selector == 54 ? 189 : selector == 55 ? 226 : selector == 56 ? 177 : selector == 57 ? 199 : selector == 58 ? 108 : selector == 59 ? 50 : selector == 60 ? 74 : selector == 61 ? 141 : selector == 62 ? 79 : selector == 63 ? 38 : selector == 64 ? 213 : selector == 65 ? 13 : selector == 66 ? 144 : selector == 67 ? 254 : selector == 68 ? 137 : selector == 69 ? 12 : selector == 70 ? 156 : selector == 71 ? 82 : selector == 72 ? 150 : selector == 73 ? 216 : selector == 74 ? 1 : selector == 75 ? 33 : selector == 76 ? 58 : selector == 77 ? 192 : selector == 78 ? 155 : selector == 79 ? 221 : selector == 80 ? 241 : selector == 81 ? 46 : selector == 82 ? 17 : selector == 83 ? 225 : selector == 84 ? 154 : selector == 85 ? 66 : selector == 86 ? 231 : selector == 87 ? 186 : selector == 88 ? 71 : selector == 89 ? 158 : selector == 90 ? 75 : selector == 91 ? 30 : selector == 92 ? 210 : selector == 93 ? 59 : selector == 94 ? 43 : selector == 95 ? 7 : selector == 96 ? 187 : selector == 97 ? 25 : selector == 98 ? 182 : selector == 99 ? 80 : selector == 100 ? 215 : selector == 101 ? 3 : selector == 102 ? 116 : selector == 103 ? 124 : selector == 104 ? 96 : selector == 105 ? 14 : selector == 106 ? 81 : selector == 107 ? 103 : selector == 108 ? 222 : selector == 109 ? 229 : selector == 110 ? 77 : selector == 111 ? 94 : selector == 112 ? 211 : selector == 113 ? 131 : selector == 114 ? 159 : selector == 115 ? 175 : selector == 116 ? 195 : selector == 117 ? 191 : selector == 118 ? 200 : selector == 119 ? 24 : selector == 120 ? 157 : selector == 121 ? 152 : selector == 122 ? 62 : selector == 123 ? 65 : selector == 124 ? 117 : selector == 125 ? 99 : selector == 126 ? 251 : selector == 127 ? 139 : selector == 128 ? 128 : selector == 129 ? 27 : selector == 130 ? 176 : selector == 131 ? 32 : selector == 132 ? 10 : selector == 133 ? 41 : selector == 134 ? 73 : selector == 135 ? 29 : selector == 136 ? 206 : selector == 137 ? 179 : selector == 138 ? 88 : selector == 139 ? 6 : selector == 140 ? 2 : selector == 141 ? 246 : selector == 142 ? 0 : selector == 143 ? 95 : selector == 144 ? 130 : selector == 145 ? 184 : selector == 146 ? 16 : selector == 147 ? 83 : selector == 148 ? 98 : selector == 149 ? 238 : selector == 150 ? 107 : selector == 151 ? 243 : selector == 152 ? 143 : selector == 153 ? 236 : selector == 154 ? 18 : selector == 155 ? 164 : selector == 156 ? 8 : selector == 157 ? 125 : selector == 158 ? 224 : selector == 159 ? 34 : selector == 160 ? 57 : selector == 161 ? 160 : selector == 162 ? 89 : selector == 163 ? 115 : selector == 164 ? 101 : selector == 165 ? 230 : selector == 166 ? 123 : selector == 167 ? 21 : selector == 168 ? 178 : selector == 169 ? 202 : selector == 170 ? 138 : selector == 171 ? 183 : selector == 172 ? 93 : selector == 173 ? 49 : selector == 174 ? 190 : selector == 175 ? 78 : selector == 176 ? 172 : selector == 177 ? 26 : selector == 178 ? 91 : selector == 179 ? 252 : selector == 180 ? 170 : selector == 181 ? 44 : selector == 182 ? 90 : selector == 183 ? 22 : selector == 184 ? 106 : selector == 185 ? 201 : selector == 186 ? 188 : selector == 187 ? 40 : selector == 188 ? 36 : selector == 189 ? 121 : selector == 190 ? 233 : selector == 191 ? 161 : selector == 192 ? 119 : selector == 193 ? 133 : selector == 194 ? 70 : selector == 195 ? 127 : selector == 196 ? 242 : selector == 197 ? 4 : selector == 198 ? 48 : selector == 199 ? 15 : selector == 200 ? 28 : selector == 201 ? 255 : selector == 202 ? 114 : selector == 203 ? 204 : selector == 204 ? 167 : selector == 205 ? 235 : selector == 206 ? 126 : selector == 207 ? 118 : selector == 208 ? 87 : selector == 209 ? 23 : selector == 210 ? 140 : selector == 211 ? 102 : selector == 212 ? 136 : selector == 213 ? 72 : selector == 214 ? 219 : selector == 215 ? 56 : selector == 216 ? 232 : selector == 217 ? 173 : selector == 218 ? 67 : selector == 219 ? 218 : selector == 220 ? 249 : selector == 221 ? 163 : selector == 222 ? 92 : selector == 223 ? 228 : selector == 224 ? 220 : selector == 225 ? 214 : selector == 226 ? 193 : selector == 227 ? 135 : selector == 228 ? 63 : selector == 229 ? 153 : selector == 230 ? 237 : selector == 231 ? 39 : selector == 232 ? 180 : selector == 233 ? 84 : selector == 234 ? 85 : selector == 235 ? 112 : selector == 236 ? 166 : selector == 237 ? 244 : selector == 238 ? 55 : selector == 239 ? 120 : selector == 240 ? 194 : selector == 241 ? 198 : selector == 242 ? 54 : selector == 243 ? 47 : selector == 244 ? 209 : selector == 245 ? 217 : selector == 246 ? 60 : selector == 247 ? 109 : selector == 248 ? 151 : selector == 249 ? 250 : selector == 250 ? 5 : selector == 251 ? 162 : selector == 252 ? 197 : selector == 253 ? 113 : selector == 254 ? 208 : 248;
      
      // Low byte of key2 minus the seed, wrapped into 0..255: for key2 = -2011 the low byte is
      // 0x25 = 37, and with seed 110 that gives -73, plus 256 = 183.
      int evenKey = (key2 & 0xFF) - seed;
      if (evenKey < 0) {
        evenKey += 256;
      }
      // Second byte of key2 minus the seed, wrapped the same way: for -2011, 0xF825 >>> 8 = 248,
      // and with seed 110 that gives 138.
      int oddKey = ((key2 & 0xFFFF) >>> 8) - seed;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions use separate running keys, so each key depends on all earlier
      // decoded characters of the same parity, starting with the selector character at position 0,
      // which is decoded too.
      for (int j = 0; j < chars.length; j++) {
        if (j % 2 == 0) {
          chars[j] = ((char)(chars[j] ^ evenKey));
          // The 8-bit key is rotated right by three and mixed with the character just decoded; key
          // 1 rotates to 32, since 1 >>> 3 is 0 and 1 << 5 is 32.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[j]) & 0xFF;
        } else {
          chars[j] = ((char)(chars[j] ^ oddKey));
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[j]) & 0xFF;
        }
      }
      // Stored once per index; later calls return this cached string whatever key2 they pass.
      decodedStrings[idx] = new String(chars).intern();
    }
    return decodedStrings[idx];
  }
}
