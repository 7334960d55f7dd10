/*
 * Static checks run before WebGIS configuration moves between a live environment and an incoming
 * backup: folder and file checks, URL port and protocol checks, a polling wait until a component
 * returns a token, and encryption or decryption of a storage JSON. The main path is
 * getValidatedComponents, which groups components by mapping URL, reports incoming URLs the live
 * side lacks, and passes each pairing to getValidatedComponent, which calls validateBackupRestore.
 * getValidatedPortals does the same for the first portal entry. The merge methods write selected
 * incoming fields into the live JSON objects they receive and return them. Most JSON keys and many
 * message arguments come from STRINGS, filled once when the class loads. Failures surface as
 * WebGISException, which methods throw without declaring it, so it is unchecked.
 */
package com.esri.arcgis.webgis.util;

import com.esri.arcgis.portal.util.Args;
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
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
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
 * Class with validation util methods for WebGIS
 */
public class ValidationUtil
{

  /**
   * Decoded string table. Methods read entries by fixed index as JSON keys, message arguments and
   * separators, so every entry must keep its position.
   */
  private static final String[] STRINGS;

  private final static Logger LOGGER;

  /**
   * Runs once at class load. Each encoded entry is passed through decode, and the resulting array
   * becomes STRINGS with the same length and order as the encoded array.
   */
  static
  {
    //string table, decoded once when the class is loaded
    String[] encoded = new String[] {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", ""
    };
    String[] decoded = new String[encoded.length];
    for (int i = 0; i < encoded.length; i++)
    {
      // Index i of the decoded array comes from index i of the encoded array, which keeps every
      // STRINGS[n] lookup at its position.
      decoded[i] = decode(encoded[i]);
    }
    STRINGS = decoded;
    LOGGER = LoggerFactory.getLogger(ValidationUtil.class);
  }

  /**
   * Decodes one entry of the string table.
   * @param s
   * @return 
   */
  private static String decode(String s)
  {
    // Works on a copy of the characters. Each character is XORed with one of five keys picked by
    // its position modulo 5, so positions 0 and 5 share a key, 1 and 6 share the next, and so on.
    // XOR with the same key undoes itself, so the same pass applied to the output restores the
    // input. An empty input gives an empty result.
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 116;
          break;
        case 1:
          key = 39;
          break;
        case 2:
          key = 57;
          break;
        case 3:
          key = 125;
          break;
        default:
          key = 4;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // The result is interned, so equal table entries share one String instance.
    return new String(chars).intern();
  }
  
  /**
   * Checks that the folder is given, exists, is a folder and is writable.
   * @param dir
   * @throws Exception 
   */
  public static void validateDirectory(String dir) throws Exception
  {
    // The checks run in order and stop at the first failure: an empty name, then a missing path,
    // then a path that is not a folder, then no write access. dir must be non-null, because
    // isEmpty is called on it directly.
    try
    {
      if (dir.isEmpty())
      {
        throw new WebGISException(Messages.FOLDER_EMPTY.getMessage());
      }

    }
    catch (Exception ex)
    {
      throw ex;
    }
    try
    {
      // A path that exists but is a plain file passes this check and is rejected by the
      // isDirectory check that follows.
      if (!new File(dir).exists())
      {
        throw new WebGISException(Messages.FOLDER_NOT_EXISTS.getMessage(dir));
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }    

    try
    {
      if (!new File(dir).isDirectory())
      {
        throw new WebGISException(Messages.NOT_FOLDER.getMessage(dir));
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }

    try
    {
      // FileUtil.canWrite decides write access. Only a false result from it is turned into a
      // WebGISException here.
      if (!FileUtil.canWrite(dir))
      {
        throw new WebGISException(Messages.FOLDER_HAS_NO_WRITE_ACCESS.getMessage(dir));
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  /**
   * Checks that the file is given, exists and is a file.
   * @param filePath
   * @throws Exception 
   */
  public static void validateFile(String filePath) throws Exception
  {    
    // Same ordered checks as validateDirectory, without the write check, and filePath must be
    // non-null. Example: a folder path exists, so it passes the exists check and then fails isFile
    // with NOT_FILE.
    try
    {
      if (filePath.isEmpty())
      {
        throw new WebGISException(Messages.FILE_EMPTY.getMessage());
      }

    }
    catch (Exception ex)
    {
      throw ex;
    }
    try
    {
      if (!new File(filePath).exists())
      {
        throw new WebGISException(Messages.FILE_NOT_EXISTS.getMessage(filePath));
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }  

    try
    {
      if (!new File(filePath).isFile())
      {
        throw new WebGISException(Messages.NOT_FILE.getMessage(filePath));
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }      
  }

  /**
   * Checks that the WebGIS json contains a portal.
   * @param webgis
   * @throws java.net.MalformedURLException 
   */
  public static void validateWebGISInfo(JSONObject webgis) throws MalformedURLException
  {
    //get "portal" json array
    JSONArray oPortals = webgis.optJSONArray(ComponentType.PORTAL.getJSONName());
    // optJSONArray returns null when the key is absent or its value is not an array, so a missing
    // key and an empty array give the same failure.
    if (oPortals == null || oPortals.length() == 0)
    {
      LOGGER.error(Messages.FAIL_GET_COMPONENT_INFO.getMessage(ComponentType.PORTAL.getJSONName()));
      throw new WebGISException(Messages.FAIL_GET_COMPONENT_INFO.getMessage(ComponentType.PORTAL.getJSONName()));
    }
    
    // Only the first entry is inspected. optJSONObject yields null when that entry is not a JSON
    // object, for example a bare string in the array.
    JSONObject oPortal = oPortals.optJSONObject(0);
    if (oPortal == null)
    {
      LOGGER.error(Messages.FAIL_GET_COMPONENT_INFO.getMessage(ComponentType.PORTAL.getJSONName()));        
      throw new WebGISException(Messages.FAIL_GET_COMPONENT_INFO.getMessage(ComponentType.PORTAL.getName()));
    }
  }

  /**
   * Compares the incoming portal with the live portal and returns the
   * merged portal, an empty array when there is nothing to merge, or null
   * when the portals do not match.
   * @param live
   * @param incoming
   * @return
   * @throws java.net.MalformedURLException
   */
  public static JSONArray getValidatedPortals(JSONArray live, JSONArray incoming) throws MalformedURLException
  {
    // Result array. It stays empty when there is nothing to merge, and it receives the merged live
    // portal at the end.
    JSONArray oPortals = new JSONArray();
    // Only element 0 of each array is compared; any further portals in either array are ignored.
    JSONObject oTempPortal = incoming.optJSONObject(0);
    JSONObject oCurPortal = live.optJSONObject(0);
    // An absent or empty incoming portal means there is nothing to restore. The caller gets an
    // empty array rather than null.
    if (oTempPortal == null || oTempPortal.length() <= 0)
    {
      return oPortals;
    }

    // optString gives an empty string for missing keys, so the later isEmpty and equalsIgnoreCase
    // checks never see null.
    String sTempProductName = oTempPortal.optString(STRINGS[69]);
    String sTempPrimary = oTempPortal.optString(STRINGS[58]);
    String sTempAlternate = oTempPortal.optString(STRINGS[70]);
    String sTempSecondary = oTempPortal.optString(STRINGS[71]);
    // No live portal: the method returns an empty array only when the incoming portal carries no
    // product name. Otherwise it prints and logs the product name and returns null.
    if (oCurPortal == null || oCurPortal.length() == 0)
    {
      System.out.println(Messages.FAIL_GET_INFO.getMessage(STRINGS[85], WebGISConfigType.CURRENT.getName()));
      LOGGER.error(Messages.FAIL_GET_INFO.getMessage(STRINGS[62], WebGISConfigType.CURRENT.getName()));        

      if (StringUtils.isEmpty(sTempProductName))
      {
        return oPortals;
      }
      System.out.println(STRINGS[66] + sTempProductName);
      LOGGER.error(STRINGS[90] + sTempProductName);
      return null;
    }

    String sCurPrimary = oCurPortal.optString(STRINGS[92]);
    String sCurSecondary = oCurPortal.optString(STRINGS[104]);
    // Three cases follow. An incoming primary value must equal the live primary, ignoring case.
    // With no primary and no alternate, the secondary values are compared instead. With an
    // alternate value and no primary, neither comparison runs.
    if (!StringUtils.isEmpty(sTempPrimary))
    {
      // Example: incoming and live values that differ only in letter case pass. Any other
      // difference prints both values and returns null.
      if (!StringUtils.equalsIgnoreCase(sTempPrimary, sCurPrimary))
      {
        System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[76], STRINGS[93]));        
        LOGGER.error(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[84], STRINGS[63]));
        System.out.println();

        System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[77], STRINGS[95], STRINGS[87]));
        LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[102], STRINGS[94], STRINGS[80]));
        System.out.println(sTempPrimary);
        LOGGER.info(sTempPrimary);
        System.out.println();

        System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[67], STRINGS[64], WebGISConfigType.CURRENT.getName()));
        LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[59], STRINGS[61], WebGISConfigType.CURRENT.getName()));
        // The live value is printed only when present, since optString yields an empty string for
        // a missing key.
        if (!sCurPrimary.isEmpty())
        {
          System.out.println(sCurPrimary);
          LOGGER.info(sCurPrimary);

        }
        System.out.println();
        return null;
      }
    }
    else if (StringUtils.isEmpty(sTempAlternate))
    {
      // An empty incoming secondary skips this comparison and reaches the exception below instead.
      if (!StringUtils.isEmpty(sTempSecondary) && !StringUtils.equalsIgnoreCase(sTempSecondary, sCurSecondary))
      {
        System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[79], STRINGS[74], STRINGS[97]));          
        LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[99], STRINGS[78], STRINGS[91]));          
        System.out.println(sTempSecondary);
        LOGGER.info(sTempSecondary);
        System.out.println();

        System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[96], STRINGS[103], WebGISConfigType.CURRENT.getName()));
        LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[72], STRINGS[101], WebGISConfigType.CURRENT.getName()));
        if (!sCurSecondary.isEmpty())
        {
          System.out.println(sCurSecondary);
          LOGGER.info(sCurSecondary);
        }
        System.out.println();

        System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[73], STRINGS[83]));                  
        LOGGER.error(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[75], STRINGS[86]));          
        System.out.println();
        return null;
      }

      // With primary, alternate and secondary all empty, the incoming portal cannot be matched.
      // This is an error rather than a null result.
      if (StringUtils.isEmpty(sTempSecondary))
      {
        LOGGER.error(Messages.FAIL_GET_INFO.getMessage(STRINGS[82], WebGISConfigType.INCOMING.getName()));
        throw new WebGISException(Messages.FAIL_GET_INFO.getMessage(STRINGS[100], WebGISConfigType.INCOMING.getName()));
      }
    }

    // getLong throws JSONException when the key is missing or not numeric, so both portals must
    // carry base timestamps by this point.
    long lCurrentBaseTimeStamp = oCurPortal.getLong(STRINGS[98]);
    long lRequestedBaseTimeStamp = oTempPortal.getLong(STRINGS[81]);

    BackupRestoreMode nCurMode = null;
    BackupRestoreMode nReqMode = null;
    // An empty mode string leaves the mode null. A non-empty one must be the exact name of a
    // BackupRestoreMode constant, or valueOf throws IllegalArgumentException.
    String sMode = oCurPortal.optString(STRINGS[68]);
    if (!StringUtils.isEmpty(sMode))
    {
      nCurMode = BackupRestoreMode.valueOf(sMode);
    }

    sMode = oTempPortal.optString(STRINGS[65]);
    if (!StringUtils.isEmpty(sMode))
    {
      nReqMode = BackupRestoreMode.valueOf(sMode);
    }

    // Any mode or timestamp conflict throws WebGISException, which reaches the caller instead of
    // producing null.
    validateBackupRestore(STRINGS[60] + sTempProductName, nCurMode, nReqMode,
            lCurrentBaseTimeStamp, lRequestedBaseTimeStamp);

    // Copies one incoming value into the live portal object, changing the caller's live array
    // element in place, and returns that object wrapped in the new array.
    oCurPortal.put(STRINGS[88], oTempPortal.optString(STRINGS[89]));
    oPortals.put(oCurPortal);

    return oPortals;
  }

  /**
   * Checks that the incoming backup/restore mode and base timestamps fit the
   * current ones.
   * @param productName
   * @param currentMode
   * @param incomingMode
   * @param currentBaseBackupTimeStamp
   * @param incomingBaseBackupTimeStamp 
   */
  public static void validateBackupRestore(String productName, BackupRestoreMode currentMode,
          BackupRestoreMode incomingMode, long currentBaseBackupTimeStamp, long incomingBaseBackupTimeStamp)
  {
    // Mode check. When the incoming side names a mode, the live side must have one, and it must be
    // the same constant. With no incoming mode this block is skipped and only the timestamp rules
    // below apply.
    try
    {
      //if we have no incoming backup mode, only the timestamps are checked
      if (incomingMode != null)
      {
        try
        {
          //if We have not retrieve the component mode, 
          //it means this compoent used to be not include the backup file
          //we could not backup/restore the component
          if (currentMode == null)
          {
            LOGGER.error(Messages.NO_BACKUP_RESTORE_MODE.getMessage(productName));
            throw new WebGISException(Messages.NO_BACKUP_RESTORE_MODE.getMessage(productName));
          }
        }
        catch (WebGISException ex)
        {
          throw ex;
        }

        //if incoming backup file info does not match with current environment, 
        //we could not backup/restore the component
        try
        {
          // Enum constants are compared by identity, so two modes with the same constant name
          // match.
          if (currentMode != incomingMode)
          {
            LOGGER.error(Messages.INVALID_BACKUP_FILE.getMessage(incomingMode.name(), currentMode.name(), productName));
            throw new WebGISException(Messages.INVALID_BACKUP_FILE.getMessage(incomingMode.name(), currentMode.name(), productName));
          }

        }
        catch (WebGISException ex)
        {
          throw ex;
        }
      }
    }
    catch (WebGISException ex)
    {
      throw ex;
    }

    try
    {
      // The timestamp rules apply only when the live mode is INCREMENTAL, whatever the incoming
      // mode is. Any other live mode, or none, returns without further checks.
      try
      {
        //If we are in INCREMENTAL mode and the baseTimeStamp is 0
        //this is means this is the FIRST upgrade job, 
        //we have to run full backup/restore
        if (currentMode != null && currentMode == BackupRestoreMode.INCREMENTAL)
        {
          //if the current time stamp equals 0, 
          //it means this upgrade job is the first one            
          if (currentBaseBackupTimeStamp == 0L)
          {
            // A live base timestamp of 0 means no base exists yet. If the incoming value is also
            // 0, the message asks for a full backup; for any other incoming value it asks for a
            // full restore. Either way the call fails.
            if (incomingBaseBackupTimeStamp == 0L)
            {
              LOGGER.error(Messages.FULL_BACKUP_REQUIRED.getMessage(productName));
              throw new WebGISException(Messages.FULL_BACKUP_REQUIRED.getMessage(productName));
            }
            else
            {
              LOGGER.error(Messages.FULL_RESTORE_REQUIRED.getMessage(productName));
              throw new WebGISException(Messages.FULL_RESTORE_REQUIRED.getMessage(productName));
            }
          }

          //the incoming base timestamp has to match the current one
          if (incomingBaseBackupTimeStamp > 0L && !(incomingBaseBackupTimeStamp == currentBaseBackupTimeStamp))
          {
            // Only positive incoming timestamps are compared. Example: live 1000 with incoming 0
            // passes, while live 1000 with incoming 2000 fails. Both values are shown as localized
            // dates built from their epoch milliseconds.
            LOGGER.error(Messages.INVALID_BASE_TIMESTAMP.getMessage(productName, 
                    WebGISUtil.getlocalizedDate(new Date(incomingBaseBackupTimeStamp)),
                    WebGISUtil.getlocalizedDate(new Date(currentBaseBackupTimeStamp))));
            throw new WebGISException(Messages.INVALID_BASE_TIMESTAMP.getMessage(productName,
                    WebGISUtil.getlocalizedDate(new Date(incomingBaseBackupTimeStamp)),
                    WebGISUtil.getlocalizedDate(new Date(currentBaseBackupTimeStamp))));
          }
        }
      }
      catch (WebGISException ex)
      {
        throw ex;
      }
    }
    catch (WebGISException ex)
    {
      throw ex;
    }
  }

  /**
   * Requires a full backup or restore when an incremental component has no
   * base timestamp yet.
   * @param requestType
   * @param productName
   * @param mode
   * @param baseBackupTimeStamp 
   */
  public static void validateComponentBackupRestore(WebGISRequestType requestType, String productName,
          BackupRestoreMode mode, long baseBackupTimeStamp)
  {
    try
    {
      try
      {
        // Fails only for INCREMENTAL mode with a base timestamp of 0: EXPORT asks for a full
        // backup and IMPORT for a full restore. Any other request type, mode or timestamp returns
        // normally.
        if (mode != null)
        {
          if (mode == BackupRestoreMode.INCREMENTAL)
          {
            if (baseBackupTimeStamp == 0L)
            {
              if (requestType == WebGISRequestType.EXPORT)
              {
                LOGGER.error(Messages.FULL_BACKUP_REQUIRED.getMessage(productName));
                throw new WebGISException(Messages.FULL_BACKUP_REQUIRED.getMessage(productName));
              }
              else if (requestType == WebGISRequestType.IMPORT)
              {
                LOGGER.error(Messages.FULL_RESTORE_REQUIRED.getMessage(productName));
                throw new WebGISException(Messages.FULL_RESTORE_REQUIRED.getMessage(productName));                
              }
            }
          }

        }
      }
      catch (WebGISException ex)
      {
        throw ex;
      }
    }
    catch (WebGISException ex)
    {
      throw ex;
    }
  }

  /**
   * Validates the incoming component against the live one and returns the
   * merged live component, or null when they can not be merged.
   * @param liveComponent
   * @param incomingComponent
   * @param type
   * @param backupRestoreMode
   * @return
   */
  public static JSONObject getValidatedComponent(JSONObject liveComponent, JSONObject incomingComponent, ComponentType type,
          BackupRestoreMode backupRestoreMode)
  {
    // Null on either side means no merge, not an error.
    if (liveComponent == null || incomingComponent == null)
    {
      return null;
    }

    try
    {
      try
      {
        // Each component is identified by a key read with optString. The comparison ignores case,
        // and two missing keys count as equal because both become empty strings.
        String sLiveKey = liveComponent.optString(STRINGS[40]);
        String sIncomingKey = incomingComponent.optString(STRINGS[32]);

        //the incoming component has to match the live one
        if (!StringUtils.equalsIgnoreCase(sIncomingKey, sLiveKey))
        {
          // Details are printed only when the live component has a reference value. Its label is
          // the part before a table separator, or the whole value when the separator is absent.
          String sLiveRef = liveComponent.optString(STRINGS[29]);
          if (!StringUtils.isEmpty(sLiveRef))
          {
            String sLabel = StringUtils.substringBefore(sLiveRef, STRINGS[9]);
            try
            {
              if (!StringUtils.isEmpty(sLiveKey))
              {
                System.out.print(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[35], sLabel, STRINGS[34]));
                LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[16], sLabel, STRINGS[20]));
                System.out.println(" " + sLiveKey);
                LOGGER.info(sLiveKey);
                System.out.println();
              }
            }
            catch (WebGISException ex)
            {
              throw ex;
            }

            try
            {
              if (!StringUtils.isEmpty(sIncomingKey))
              {
                System.out.print(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[37], sLabel, STRINGS[36]));
                LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[18], sLabel, STRINGS[38]));

                System.out.println(" " + sIncomingKey);
                LOGGER.info(sIncomingKey);
                System.out.println();
              }
            }
            catch (WebGISException ex)
            {
              throw ex;
            }

          }

          LOGGER.error(Messages.SERVER_VALIDATION_FAIL.getMessage(STRINGS[33]));

          // A key mismatch is an error. A store type mismatch further down yields null instead.
          throw new WebGISException(Messages.SERVER_VALIDATION_FAIL.getMessage(STRINGS[31]));
        }

        //get current component current timestamp
        long lCurrentBaseTimeStamp = liveComponent.getLong(STRINGS[39]);
        //get incoming component requested time stamp
        long lRequestedBaseTimeStamp = incomingComponent.getLong(STRINGS[25]);

        // The timestamps above are read with getLong, so a missing value throws JSONException. The
        // modes below are parsed as in getValidatedPortals, where an empty string means null.
        BackupRestoreMode nCurMode = null;
        BackupRestoreMode nReqMode = null;

        //get current component mode
        String sMode = liveComponent.optString(STRINGS[43]);
        if (!StringUtils.isEmpty(sMode))
        {
          nCurMode = BackupRestoreMode.valueOf(sMode);
        }

        //get incoming component mode
        sMode = incomingComponent.optString(STRINGS[17]);
        if (!StringUtils.isEmpty(sMode))
        {
          nReqMode = BackupRestoreMode.valueOf(sMode);
        }

        // A server gets the mode and timestamp check and then one copied field. The live JSON
        // object is changed in place and returned.
        if (type == ComponentType.SERVER)
        {
          String sProductName = liveComponent.optString(STRINGS[44]);
          validateBackupRestore(STRINGS[15] + sProductName, nCurMode, nReqMode,
                  lCurrentBaseTimeStamp, lRequestedBaseTimeStamp);

          liveComponent.put(STRINGS[26], incomingComponent.optString(STRINGS[22]));

          return liveComponent;
        }
        else if (type == ComponentType.DATASTORE)
        {
          // For data stores, the backupRestoreMode argument drives the ancestry check rather than
          // the modes read from the JSON, and validateBackupRestore is not called.
          if (backupRestoreMode == BackupRestoreMode.INCREMENTAL)
          {
            JSONArray oTempList = incomingComponent.optJSONArray(STRINGS[21]);
            // Incremental data store work needs an ancestry list on both sides. An absent or empty
            // list on either side throws BACKUP_DATASTORE_NO_ANCESTORS with that side's info
            // value.
            if (oTempList == null || oTempList.length() == 0)
            {
              String sInfo = incomingComponent.optString(STRINGS[27]);
              throw new WebGISException(Messages.BACKUP_DATASTORE_NO_ANCESTORS.getMessage(STRINGS[19], sInfo));
            }
            else
            {
              JSONArray oCurList = liveComponent.optJSONArray(STRINGS[30]);
              if (oCurList == null || oCurList.length() == 0)
              {
                String sInfo = liveComponent.optString(STRINGS[24]);
                throw new WebGISException(Messages.BACKUP_DATASTORE_NO_ANCESTORS.getMessage(STRINGS[45], sInfo));
              }

              // Entries are compared pairwise up to the shorter length, ignoring case. Example:
              // incoming [a, b, c] against live [A, B] compares two pairs and passes, while [a, x]
              // against [a, b] fails at index 1.
              int nCount = Math.min(oTempList.length(), oCurList.length());
              for (int i = 0; i < nCount; i++)
              {
                try
                {
                  if (!StringUtils.equalsIgnoreCase(oTempList.optString(i), oCurList.optString(i)))
                  {
                    throw new WebGISException(Messages.DATASTORE_BACKUP_NOT_MATCH.getMessage(STRINGS[14],
                            backupRestoreMode.name(), oTempList.get(i), oCurList.get(i)));
                  }
                }
                catch (WebGISException ex)
                {
                  throw ex;
                }
              }

            }
          }

          //check datastore type
          JSONArray oTempTypes = incomingComponent.optJSONArray(STRINGS[28]);
          JSONArray oCurTypes = liveComponent.optJSONArray(STRINGS[12]);

          // fromJSONStoreTypes receives whatever optJSONArray returned, which is null when a side
          // has no array under that key.
          Set nNewTypes = DataStore.fromJSONStoreTypes(oTempTypes);
          Set nInstTypes = DataStore.fromJSONStoreTypes(oCurTypes);
          // Difference set: incoming types minus live types. Example: incoming {x, y} against live
          // {x} leaves {y}, so the method falls through and returns null. Incoming {x} against
          // live {x, y} leaves nothing, and the merge goes ahead.
          Set nMissTypes = new HashSet<>();

          //try to fetch the missing types
          nMissTypes.addAll(nNewTypes);
          nMissTypes.removeAll(nInstTypes);

          //if we could not find any missing types, 
          //the current store has all of the incoming types
          if (nMissTypes.size() == 0)
          {
            // Three incoming values overwrite fields of the live object before it is returned.
            liveComponent.put(STRINGS[41], incomingComponent.optString(STRINGS[10]));
            liveComponent.put(STRINGS[13], incomingComponent.optString(STRINGS[11]));
            liveComponent.put(STRINGS[23], incomingComponent.optJSONArray(STRINGS[42]));
            return liveComponent;
          }
        }
      }
      catch (WebGISException ex)
      {
        throw ex;
      }
    }
    catch (WebGISException ex)
    {
      throw ex;
    }

    // Reached by a data store whose types are not covered, and by any component type other than
    // SERVER or DATASTORE.
    return null;
  }

  /**
   * Matches every incoming component with a live component of the same
   * mapping url and returns the merged components, or null when some
   * incoming mapping url is missing in the live environment.
   * @param live
   * @param incoming
   * @param type
   * @param backupRestoreMode
   * @return
   * @throws Exception 
   */
  public static JSONArray getValidatedComponents(Collection<WebGISComponent> live,
          Collection<WebGISComponent> incoming, ComponentType type, BackupRestoreMode backupRestoreMode)
          throws JSONException, Exception
  {
    // Collects the merged live components. A pairing that getValidatedComponent rejects with null
    // is left out rather than failing the whole call.
    JSONArray oContainers = new JSONArray();
    //for all incoming components, try to find this component in current
    //environment by the mapping url
    Set<String> nTempUrls = mappingUrls(incoming);
    // Mapping URLs are gathered from both sides as exact strings, with empty ones dropped.
    Set<String> nCurUrls = mappingUrls(live);

    Set<String> nMissUrls = new HashSet<>(nTempUrls);
    try
    {
      // Any incoming URL absent from the live set aborts the whole call: the affected incoming
      // components are reported, and null is returned before any merge.
      nMissUrls.removeAll(nCurUrls);

      //find all missing urls
      if (nMissUrls.size() > 0)
      {
        reportComponents(nMissUrls, incoming);
        return null;
      }
    }
    catch (JSONException ex)
    {
      throw ex;
    }

    // Every incoming URL is in the live set at this point, so componentsByUrl finds at least one
    // live component for each, and instlist.get(0) has an element.
    for (String sUrl : nTempUrls)
    {
      //find all components with same url
      List<WebGISComponent> newlist = componentsByUrl(incoming, sUrl);
      List<WebGISComponent> instlist = componentsByUrl(live, sUrl);
      try
      {
        if (newlist != null && newlist.size() > 0)
        {
          //for Server, we just get first server from each array
          if (type == ComponentType.SERVER)
          {            
            // Only the first server per URL on each side is merged; further servers sharing that
            // URL are not compared.
            JSONObject tempServer = newlist.get(0).toJSON();
            JSONObject instServer = instlist.get(0).toJSON();

            JSONObject oMerged = getValidatedComponent(instServer, tempServer, type, backupRestoreMode);
            try
            {
              if (oMerged != null)
              {
                oContainers.put(oMerged);
              }
            }
            catch (JSONException ex)
            {
              throw ex;
            }
          }
          else if (type == ComponentType.DATASTORE)
          {
            //for each incoming datastore,
            //find out a current datastore with same store types
            for (WebGISComponent ntempStore : newlist)
            {
              try
              {
                if (ntempStore != null)
                {
                  // Incoming entries that are null or not DataStore instances are skipped without
                  // error.
                  if (ntempStore instanceof DataStore)
                  {
                    boolean bMatched = false;
                    Set nNewTypes = ((DataStore) ntempStore).getStoreTypes();
                    Set nMissTypes = new HashSet<>();

                    // Scans the live components under the same URL in order and picks the first
                    // DataStore whose store types contain all of the incoming ones.
                    for (WebGISComponent instStore : instlist)
                    {
                      if (instStore instanceof DataStore)
                      {
                        Set nInstTypes = ((DataStore) instStore).getStoreTypes();
                        //try to fetch the missing types
                        nMissTypes.addAll(nNewTypes);
                        // Calling addAll before removeAll rebuilds the difference for each live
                        // store. Leftovers from an earlier store do not carry over, and the set
                        // becomes exactly the incoming types minus this store's types.
                        nMissTypes.removeAll(nInstTypes);

                        //if we could not find any missing types, 
                        //the current store has all of the incoming types
                        if (nMissTypes.size() == 0)
                        {
                          bMatched = true;
                          JSONObject oMerged = getValidatedComponent(instStore.toJSON(), ntempStore.toJSON(), type, backupRestoreMode);
                          try
                          {
                            if (oMerged != null)
                            {
                              oContainers.put(oMerged);
                            }
                          }
                          catch (JSONException ex)
                          {
                            throw ex;
                          }
                          // Stops at the first covering store, so this loop merges each incoming
                          // store at most once.
                          break;
                        }
                      }
                    }

                    // With no covering store, the first live component under the URL is tried. It
                    // is added only if getValidatedComponent's own type check on the JSON forms
                    // passes.
                    if (!bMatched)
                    {
                      //no single match, fall back to the first current store
                      JSONObject oMerged = getValidatedComponent(instlist.get(0).toJSON(), ntempStore.toJSON(), type, backupRestoreMode);
                      try
                      {
                        if (oMerged != null)
                        {
                          oContainers.put(oMerged);
                        }
                      }
                      catch (JSONException ex)
                      {
                        throw ex;
                      }

                    }
                  }
                }
              }
              catch (JSONException ex)
              {
                throw ex;
              }
            }
          }

        }
      }
      catch (JSONException ex)
      {
        throw ex;
      }

    }

    // Empty when no incoming component has a mapping URL.
    return oContainers;
  }

  /**
   * Checks that each object in required has an object in available whose key matches, ignoring
   * case. It stops at the first object without a match, prints and logs that key, and returns
   * false. Null entries in required are skipped, and an empty required array gives true.
   */
  private static boolean matchesAll(JSONArray available, JSONArray required)
          throws MalformedURLException
  {
    boolean allFound = true;

    for (int i = 0; i < required.length(); i++)
    {
      JSONObject item = required.optJSONObject(i);

      boolean found = false;
      if (item != null)
      {
        String sKey = item.optString(STRINGS[46]);
        // Linear search over available for each required item, so the cost grows with the product
        // of the two lengths.
        for (int j = 0; j < available.length(); j++)
        {
          JSONObject candidate = available.optJSONObject(j);
          if (candidate != null
                  && StringUtils.equalsIgnoreCase(sKey, candidate.optString(STRINGS[55])))
          {
            found = true;
            break;
          }
        }

        allFound = allFound && found;
        if (!allFound)
        {
          System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[50], STRINGS[56], STRINGS[51]));
          LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[47], STRINGS[53], STRINGS[54]));
          if (!sKey.isEmpty())
          {
            System.out.println(sKey);
            LOGGER.info(sKey);
          }
          System.out.println();

          System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[52], STRINGS[48]));
          LOGGER.error(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[57], sKey, STRINGS[49]));
          System.out.println();
          return false;
        }
      }
    }
    return allFound;
  }

  /**
   * Checks that the url port fits the given http or https port.
   * @param urlStr
   * @param httpPort
   * @param httpsPort
   * @param name
   * @return
   * @throws Exception 
   */
  public static boolean validateURLPort(String urlStr, Integer httpPort, Integer httpsPort, String name)
          throws Exception
  {
    try
    {
      // The name argument only labels messages. The URL must be non-empty and accepted by toUrl,
      // or a WebGISException is thrown.
      if (StringUtils.isEmpty(urlStr))
      {
        throw new WebGISException(Messages.URL_EMPTY.getMessage(name));
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }

    URL oURL = toUrl(urlStr);

    try
    {
      if (oURL == null)
      {
        throw new WebGISException(Messages.INVALID_URL.getMessage(urlStr));
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }

    try
    {
      // For the protocol tied to httpPort, a port that differs from httpPort passes only when it
      // is 80 or -1, which URL.getPort returns when no port is written. Example: httpPort 8080
      // with port 80 passes, while port 9090 throws MalformedURLException.
      if (httpPort != null && oURL.getProtocol().equalsIgnoreCase(STRINGS[141]))
      {
        // httpPort is unboxed for this comparison. It is non-null here because of the check above.
        if (oURL.getPort() != httpPort)
        {
          try
          {
            //the default port or no port at all is accepted,
            //otherwise, the port does not match, this is conflict
            if (oURL.getPort() != 80 && oURL.getPort() != -1)
            {
              throw new MalformedURLException(Messages.INVALID_URL_PORT.getMessage(oURL.getPort(), name + STRINGS[143] + urlStr));
            }
          }
          catch (Exception ex)
          {
            throw ex;
          }
        }
      }

      // For the protocol tied to httpsPort, an exact match, 443 or no port returns true at once,
      // and any other port throws. When neither protocol matches, or the matching port argument is
      // null, the URL passes.
      if (httpsPort != null && oURL.getProtocol().equalsIgnoreCase(STRINGS[142]))
      {
        if (oURL.getPort() == httpsPort)
        {
          return true;
        }

        try
        {
          //the default port or no port at all is accepted
          if (oURL.getPort() == 443)
          {
            return true;
          }

          if (oURL.getPort() == -1)
          {
            return true;
          }

          //otherwise, the port does not match, this is conflict
          throw new MalformedURLException(Messages.INVALID_URL_PORT.getMessage(oURL.getPort(), name + STRINGS[144] + urlStr));
        }
        catch (Exception ex)
        {
          throw ex;
        }

      }
    }
    catch (Exception ex)
    {
      throw ex;
    }

    return true;
  }

  /**
   * Tells whether the url uses the secure protocol.
   * @param urlStr
   * @return 
   */
  public static boolean isHttps(String urlStr)
  {
    // Null or empty input returns false without parsing. A non-empty string that toUrl rejects
    // throws WebGISException instead.
    if (!StringUtils.isEmpty(urlStr))
    {
      URL oURL = toUrl(urlStr);
      try
      {
        if (oURL == null)
        {
          throw new WebGISException(Messages.INVALID_URL.getMessage(urlStr));
        }
      }
      catch (WebGISException ex)
      {
        throw ex;
      }
      
      // The protocol is compared with a table entry, ignoring case.
      return oURL.getProtocol().equalsIgnoreCase(STRINGS[152]);
    }
    
    return false;
  }

  /**
   * This method will be used to confirm the component is got started, and the
   * adminURL is able to be reached ok
   *
   * @param component
   * @param maxWaitTime time in milliseconds until which a token is requested
   * @return 
   */
  public static boolean isComponentReachable(WebGISComponent component, long maxWaitTime) throws Exception
  {
    // Args.checkForNull rejects a null component before any network call.
    Args.checkForNull(component);

    try
    {      
      String sURL = component.getAdminUrl();      
      // First gate: the admin URL must become available within about five seconds from now.
      // Otherwise the method logs and returns false without asking for a token.
      if (!HttpUtil.isURLAvailable(sURL, Long.sum(System.currentTimeMillis(), 1000 * 5))) //wait for 5 seconds
      {
        LOGGER.error(Messages.NOT_RUN.getMessage(component.getProductName(), sURL));
        return false;
      }

      //the component is ready as soon as we get a valid token
      String token = component.generateToken(sURL);

      // Polls every five seconds until generateToken gives a non-empty token or the clock passes
      // maxWaitTime. maxWaitTime is therefore an absolute time in epoch milliseconds, not a
      // duration. Example: passing currentTimeMillis() plus 60000 allows about twelve retries.
      while (true)
      {        
        if (!StringUtils.isEmpty(token))
        {
          return true;
        }

        // The deadline is checked only between attempts, so a slow generateToken call can run past
        // it.
        if (System.currentTimeMillis() > maxWaitTime)
        {
          LOGGER.error(Messages.COMPONENT_TOKEN_EMPTY.getMessage(component.getComponentType().getName()));
          throw new WebGISException(Messages.COMPONENT_TOKEN_EMPTY.getMessage(component.getComponentType().getName()));
        }

        // An interrupted sleep skips that attempt's token request and goes straight to the next
        // deadline check.
        try
        {
          //wait for 5 seconds for next checking
          Thread.sleep(1000 * 5);
          token = component.generateToken(sURL);
        }
        catch (InterruptedException ex)
        {
          //keep waiting until the deadline
        }
      }
    }
    catch (WebGISException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      // WebGISException passes through unchanged. Any other failure, including one from the URL
      // check or generateToken, is logged at debug level and wrapped in a WebGISException with the
      // same message.
      LOGGER.debug(ex.getLocalizedMessage(), ex);
      throw new WebGISException(ex.getLocalizedMessage(), ex);      
    }
  }

  /**
   * @param adminURL
   * @return the host of the url, or null when the url is empty
   * @throws java.net.MalformedURLException 
   */
  public static String getHostName(String adminURL) throws MalformedURLException
  {
    String sName = null;
    // Null or empty input yields null. A non-empty string that is not a valid URL throws
    // MalformedURLException from the URL constructor.
    if (!StringUtils.isEmpty(adminURL))
    {
      URL url = new URL(adminURL);
      if (url != null)
      {
        sName = url.getHost();
      }
    }
    return sName;
  }

  /**
   * Two urls are the same when they are equal or have the same host.
   * @param url1
   * @param url2
   * @return 
   */
  public static boolean isSameUrl(String url1, String url2) throws Exception
  {
    try
    {
      try
      {
        try
        {
          // If either string is empty, the URLs do not count as the same.
          if (StringUtil.isEmpty(url1) || StringUtil.isEmpty(url2))
          {
            return false;
          }
        }
        catch (Exception ex)
        {
          throw ex;
        }

        // URI parsing throws URISyntaxException on bad input. The catch below turns that, and any
        // other failure in this block, into false.
        java.net.URI oURI1 = new java.net.URI(url1);
        java.net.URI oURI2 = new java.net.URI(url2);

        try
        {
          if (oURI1 == null || oURI2 == null)
          {
            return false;
          }
        }
        catch (Exception ex)
        {
          throw ex;
        }

        // URI equality compares the whole URI, so differing paths or schemes fall through to the
        // host comparison.
        if (oURI1.equals(oURI2))
        {
          return true;
        }

        // Hosts match ignoring case. Example: two URLs to the same host with different schemes and
        // paths count as the same. A URI without a host makes getHost return null, which throws
        // and is caught as false.
        if (oURI1.getHost().equalsIgnoreCase(oURI2.getHost()))
        {
          return true;
        }

        return false;
      }
      catch (Exception ex)
      {
        return false;
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  /**
   * Decrypts the encrypted part of the storage json.
   * @param storageString
   * @return 
   */
  public static String decryptStorageJson(String storageString)
  {
    try
    {
      //parse storage json
      JSONObject oStorageJson = null;

      try
      {
        // Any parse failure becomes a WebGISException with a table message, and the original cause
        // is dropped.
        oStorageJson = new JSONObject(storageString);
      }
      catch (Exception ex)
      {
        throw new WebGISException(STRINGS[0]);
      }

      //check if this is an encrypted message
      boolean encrypted = false;
      // The encrypted flag stays false when the checked key is absent. getBoolean throws
      // JSONException if the value is not a boolean or a boolean string.
      if (oStorageJson.has(STRINGS[8]))
      {
        encrypted = oStorageJson.getBoolean(STRINGS[3]);
      }

      try
      {
        if (encrypted && oStorageJson.has(STRINGS[4]))
        {
          //decrypt the value
          String toDecrypt = oStorageJson.getString(STRINGS[1]);
          // The stored string goes to Cryptographer.decrypt, and the result is then tried as a
          // JSON object.
          String json= new Cryptographer().decrypt(toDecrypt);

          //check if decrypted value is valid json
          try
          {
            // A decrypted JSON object is stored as a nested object. Any other text is stored as a
            // string by the catch below.
            JSONObject oStorageConfig = new JSONObject(json);
            oStorageJson.put(STRINGS[5], oStorageConfig);
          }
          catch(Exception ex)
          {               
            //not json, treat as plain string
            oStorageJson.put(STRINGS[6], json);
          }

          // Marks the object as no longer encrypted after the decrypted value has been stored.
          oStorageJson.put(STRINGS[2], false);   
        }
      }
      catch (Exception ex)
      {
        throw ex;
      }

      return oStorageJson.toString();
    }
    catch (Exception ex)
    {
      // WebGISExceptions, including the parse failure above, are rethrown unchanged. Anything
      // else, such as a JSONException or a decryption failure, is wrapped with a table message and
      // keeps its cause.
      try
      {
        if (ex instanceof WebGISException)
        {
          throw (WebGISException)ex;
        }
      }
      catch (Exception ex1)
      {
        throw ex1;
      }
      throw new WebGISException(STRINGS[7], ex);
    }     
  }

  /**
   * Encrypts the plain part of the storage json.
   * @param storageString
   * @return 
   */
  public static String encryptStorageJson(String storageString)
  {
    // Unlike decryptStorageJson, a parse failure gets no separate handling: every exception, parse
    // errors included, is wrapped in one WebGISException that keeps the cause.
    try
    {
      //parse storage json
      JSONObject oStorageJson = new JSONObject(storageString);

      //check if this is an encrypted message
      boolean encrypted = false;
      // Encryption runs only when the object is not already flagged as encrypted. An object
      // already flagged comes back unchanged apart from being serialized again.
      if (oStorageJson.has(STRINGS[147]))
      {
        encrypted = oStorageJson.getBoolean(STRINGS[146]);
      }

      try
      {            
        //if this is not an encrypted message, we encrypt data.
        if (!encrypted && oStorageJson.has(STRINGS[148]))
        {
          // Calling toString on the stored value means a nested JSON object is encrypted as its
          // serialized text, which is the form decryptStorageJson tries to parse back into an
          // object.
          String toEncrypt = oStorageJson.get(STRINGS[149]).toString();
          String sEncrypted = new Cryptographer().encrypt(toEncrypt);

          oStorageJson.put(STRINGS[145], sEncrypted);
          // Sets a flag to true after the encrypted text has been stored.
          oStorageJson.put(STRINGS[150], true);
        }
      }
      catch (Exception ex)
      {
        throw ex;
      }

      return oStorageJson.toString();
    }
    catch (Exception ex)
    {            
      throw new WebGISException(STRINGS[151], ex);
    }    
  }
  
  /**
   * Requires a non-empty provider type and maps it through ProviderType.fromValue. For the
   * FileSystem provider it also requires one more key, and getString throws JSONException when
   * that key is absent. The same object is returned unmodified.
   */
  public static JSONObject validateStorageson(JSONObject storageJSON) throws Exception
  {
    //get provider type
    String sType = storageJSON.optString(STRINGS[106]);
    try
    {
      if (sType == null || sType.length() == 0)
      {
        throw new WebGISException(STRINGS[108]);
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }
    
    try
    {
      if (sType == null || sType.length() == 0)
      {
        throw new WebGISException(STRINGS[105]);
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }
    
    //get provider enum
    ProviderType oProvider = ProviderType.fromValue(sType);
    
    if (oProvider == ProviderType.FileSystem)
    {
      //the value is not used, but it has to be present
      storageJSON.getString(STRINGS[107]);
    }
    else if (oProvider == ProviderType.AmazonS3)
    {
      //nothing to check for this provider
    }
    
    return storageJSON;
  }

  /**
   * This method will convert a URL string to URL object,
   * returns null if this url is invalid
   * @param urlStr
   * @return 
   */
  private static URL toUrl(String urlStr)
  {
    URL oURL = null;

    try
    {
      // Two-stage parse. The URL constructor rejects malformed specs and unknown protocols, and
      // toURI also rejects strings that URL accepts but URI syntax does not, such as ones
      // containing spaces. Either failure is logged at debug level and gives null.
      oURL = new URL(urlStr);
    }
    catch (MalformedURLException ex)
    {
      LOGGER.debug(ex.getLocalizedMessage());      
      return null;
    }

    try
    {
      oURL.toURI();
    }
    catch (URISyntaxException ex)
    {
      LOGGER.debug(ex.getLocalizedMessage());
      return null;
    }

    return oURL;
  }

  /**
   * Maps each object's property value to that object. Entries that are not objects or have an
   * empty value are skipped, and a later object with the same value replaces the earlier one. A
   * null or empty array gives an empty map.
   */
  private static Map<String, JSONObject> indexByKey(JSONArray jArray, String propertyName)
  {
    Map map = new HashMap<>();
    try
    {
      if (jArray == null || jArray.length() <= 0)
      {
        return map;
      }
    }
    catch (WebGISException ex)
    {
      throw ex;
    }

    for (int i = 0; i < jArray.length(); i++)
    {
      JSONObject obj = jArray.optJSONObject(i);
      if (obj != null)
      {
        String propVal = obj.optString(propertyName);
        try
        {
          if (!StringUtils.isEmpty(propVal))
          {
            map.put(propVal, obj);
          }
        }
        catch (WebGISException ex)
        {
          throw ex;
        }
      }
    }
    return map;
  }

  /**
   * A null or empty collection gives an empty set. Duplicates collapse and the strings are kept as
   * they are, so URLs that differ only in case stay distinct here, even though componentsByUrl
   * matches them ignoring case.
   */
  private static <T extends WebGISComponent> Set<String> mappingUrls(Collection<T> oComps)
  {
    Set<String> oUrls = new HashSet<>();
    if (oComps == null || oComps.size() <= 0)
    {
      return oUrls;
    }
    for (T t : oComps)
    {
      //get current item mapping url
      String sMappingUrl = t.getMappingUrl();
      try
      {
        if (!StringUtils.isEmpty(sMappingUrl))
        {
          oUrls.add(sMappingUrl);
        }
      }
      catch (WebGISException ex)
      {
        throw ex;
      }

    }

    return oUrls;
  }

  /**
   * Returns the components whose mapping url equals the given url.
   * @param <T>
   * @param components
   * @param url
   * @return
   */
  private static <T extends WebGISComponent> List<T> componentsByUrl(Collection<T> components, String url)
  {
    List<T> oComponents = new ArrayList<>();

    try
    {
      if (components == null || components.size() <= 0)
      {
        return oComponents;
      }
    }
    catch (WebGISException ex)
    {
      throw ex;
    }

    // An empty url matches nothing, so components without a mapping URL are never returned.
    if (StringUtils.isEmpty(url))
    {
      return oComponents;
    }

    for (T t : components)
    {
      try
      {
        // The match ignores case, and the result follows the collection's iteration order.
        if (StringUtils.equalsIgnoreCase(t.getMappingUrl(), url))
        {
          oComponents.add(t);
        }
      }
      catch (WebGISException ex)
      {
        throw ex;
      }

    }

    return oComponents;
  }

  /**
   * Prints and logs the components whose mapping urls are missing.
   * @param <T>
   * @param nMissUrls
   * @param components
   */
  private static <T extends WebGISComponent> void reportComponents(Set<String> nMissUrls,
          Collection<T> components) throws JSONException, Exception
  {
    try
    {
      // Nothing is reported for a null or empty set.
      if (nMissUrls == null || nMissUrls.size() <= 0)
      {
        return;
      }
    }
    catch (JSONException ex)
    {
      throw ex;
    }

    for (String sUrl : nMissUrls)
    {
      // Looks up the missing URL in the collection passed in, which getValidatedComponents
      // supplies as the incoming side.
      List<T> oComponents = componentsByUrl(components, sUrl);

      try
      {
        if (oComponents != null && oComponents.size() > 0)
        {
          for (T component : oComponents)
          {
            String sAdminURL = component.getAdminUrl();
            try
            {
              // Servers and data stores print different details. Components of any other class
              // print nothing.
              if (component instanceof Server)
              {
                System.out.println(Messages.SERVER_VALIDATION_FAIL.getMessage(STRINGS[130]));
                LOGGER.error(Messages.SERVER_VALIDATION_FAIL.getMessage(STRINGS[127]));
                System.out.println();
                if (!sUrl.isEmpty())
                {
                  // The URL is cut before a table separator for display. The shortened value
                  // replaces sUrl, so later components under the same missing URL also print the
                  // shortened form.
                  sUrl = StringUtils.substringBefore(sUrl, STRINGS[111]);
                  System.out.println(sUrl);
                  LOGGER.info(sUrl);
                  System.out.println();
                }

                if (!sAdminURL.isEmpty())
                {
                  System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[138], STRINGS[133], STRINGS[134]));
                  LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[139], STRINGS[120], STRINGS[140]));

                  System.out.println(sAdminURL);
                  LOGGER.info(sAdminURL);
                  System.out.println();
                }

              }
              else if (component instanceof DataStore)
              {
                // The data store's JSON supplies an info array, which is printed as serialized
                // JSON at the end when it is non-empty.
                JSONObject componentJson = component.toJSON();
                JSONArray oInfo = componentJson.optJSONArray(STRINGS[116]);

                System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[118], STRINGS[112]));
                LOGGER.error(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[109], STRINGS[122]));
                System.out.println();

                System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[137], STRINGS[119], STRINGS[113]));
                LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[110], STRINGS[131], STRINGS[132]));

                if (!sUrl.isEmpty())
                {
                  System.out.println(sUrl);
                  LOGGER.info(sUrl);
                }
                System.out.println();

                if (!sAdminURL.isEmpty())
                {
                  System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[136], STRINGS[123], STRINGS[117]));
                  LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[114], STRINGS[124], STRINGS[115]));
                  if (!sAdminURL.isEmpty())
                  {
                    System.out.println(sAdminURL);
                    LOGGER.info(sAdminURL);
                  }
                  System.out.println();
                }
                System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[125], STRINGS[135], STRINGS[129]));
                LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[128], STRINGS[126], STRINGS[121]));


                if (oInfo != null && oInfo.length() > 0)
                {
                  System.out.println(oInfo.toString());
                  LOGGER.info(oInfo.toString());

                }
                System.out.println();
              }

            }
            catch (JSONException ex)
            {
              throw ex;
            }
          }
        }
      }
      catch (JSONException ex)
      {
        throw ex;
      }

    }
  }

}
