/*
 * Runs the content-store step of a portal upgrade. init takes the content store, the source
 * version and a backup path from a MigrationRequest, and processUpgrade then sets up portal
 * content and merges three JSON documents from the backup into the live store. The steps run in a
 * fixed order: content setup, portal properties, account settings, then account config settings.
 * Each merge step reads the backup through the store and saves its result back through the same
 * store. Progress goes to the MigrationManager singleton as in_progress and then completed or
 * failed, while JSON keys, paths and debug texts come from a static table that decode unpacks and
 * caches on first use.
 */
package com.esri.arcgis.portal.admin.core.site.migration.managers;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.util.JSONUtil;
import com.esri.arcgis.discovery.util.PathLocator;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.core.ResponseStatus;
import com.esri.arcgis.portal.admin.core.site.StageState;
import com.esri.arcgis.portal.admin.core.site.migration.MigrationConstants;
import com.esri.arcgis.portal.admin.core.site.migration.MigrationException;
import com.esri.arcgis.portal.admin.core.site.migration.MigrationManager;
import com.esri.arcgis.portal.admin.core.site.migration.MigrationRequest;
import com.esri.arcgis.portal.admin.core.site.migration.MigrationResponse;
import com.esri.arcgis.portal.admin.core.site.migration.PortalVersion;
import com.esri.arcgis.portal.admin.core.site.migration.UpgradeStage;
import com.esri.arcgis.portal.admin.core.store.content.ContentStore;
import com.esri.arcgis.portal.admin.core.util.ConfigUtil;
import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.portal.util.PathFinder;
import com.esri.arcgis.portal.util.StringUtil;

import java.io.File;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Holds state for one run: init must be called before processUpgrade, and cleanup on success
 * leaves the instance needing init again before it can be reused.
 */
public class ContentStoreMigrationManager implements ResourceMigrationManager {
  /**
   * Assigned last in the static block, after the string table is built, so nothing in this class
   * may log while the table is being unpacked.
   */
  private static final Logger logger;
  /**
   * contentStore, portalVersion and backupLocation are set by init and nulled by cleanup; the
   * merge methods receive them as arguments from processUpgrade rather than reading the fields.
   */
  ContentStore contentStore = null;
  PortalVersion portalVersion = null;
  /**
   * Path of the upgrade backup; every merge step returns early without saving when it is empty.
   */
  String backupLocation = null;
  /**
   * Not cleared by cleanup; processUpgrade uses it only to supply a request id for logging.
   */
  MigrationRequest migrationRequest = null;
  /**
   * encodedStrings has 54 slots filled by the static block, and decodedStrings is a cache of the
   * same size that decode fills lazily, slot for slot.
   */
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  static {
    // Unpack the encoded string pool chunk by chunk; each chunk after the first is prefixed by its length.
    String[] strings = new String[54];
    // count is the next free slot in strings and grows by one per unpacked chunk.
    int count = 0;
    String data = "";
    int dataLength = data.length();
    // The first chunk's length is fixed here; every later length is read from the data itself.
    int chunkLength = 7;
    // Starts at -1 because the loop pre-increments, which steps over the length character in front
    // of each later chunk.
    int position = -1;
    int key = 44;
    boolean lastPart = false;
    while (true) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask cycles through seven values by the character's position within its chunk, so
        // positions 0 and 7 share a mask.
        switch (index % 7) {
          case 0: mask = 119; break;
          case 1: mask = 36; break;
          case 2: mask = 39; break;
          case 3: mask = 35; break;
          case 4: mask = 75; break;
          case 5: mask = 46; break;
          default: mask = 50; break;
        }
        // Each character is XORed with the block key combined with the positional mask; the key
        // differs between the two blocks.
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      // Interned so equal entries share one String instance.
      strings[count++] = new String(chars).intern();
      position += chunkLength;
      // The character just after a chunk holds the length of the next chunk, so position now
      // points at that length character.
      if (position < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      // After the second block is exhausted the table is complete and the loop ends.
      if (lastPart) {
        break;
      }
      // Switches to the second block, which has its own data, first chunk length and key; lastPart
      // makes this switch happen at most once.
      data = "";
      dataLength = data.length();
      chunkLength = 30;
      position = -1;
      key = 105;
      lastPart = true;
    }
    encodedStrings = strings;
    decodedStrings = new String[54];
    // The logger writes to the portal admin log, etc and stats directories given by PathLocator.
    logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
  }

  @Override
  public void init(MigrationRequest req, String sourcePath) {
    // req must be non-null; the store, the from-version and the request itself are all taken from
    // it.
    this.migrationRequest = req;
    this.contentStore = req.getContentStore();
    this.portalVersion = req.getFromVersion();
    // A missing from-version is fatal because mergeAccountConfigSettings compares it against fixed
    // versions; the throw happens before backupLocation is set.
    if (this.portalVersion == null) {
      throw new MigrationException(decode(10801, 15361));
    }
    this.backupLocation = sourcePath;
  }
  

  @Override
  public void cleanup()
  {
    // migrationRequest is left in place, so a later run can still read its request id.
    this.contentStore = null;
    this.portalVersion = null;
    this.backupLocation = null;
  }
  


  /**
   * Reports stage progress around the four steps; any exception marks the stage failed and is
   * rethrown unchanged, and in that case cleanup is not called.
   */
  public void processUpgrade(MigrationResponse httpResp)
    throws Exception
  {
    // Marked in_progress before any work, so a failure in the first step still moves the stage to
    // failed through the catch block.
    MigrationManager.getInstance().updateUpgradeStageState(UpgradeStage.Name.portal_content_upgrade, StageState.in_progress);
    try {
      String reqid = Logger.getRequestID();
      
      // Only fills in the request id when the thread has none, so log lines from the steps below
      // share the migration request's id without overwriting an id that is already set.
      if (StringUtils.isBlank(reqid)) {
        Logger.setRequestID(this.migrationRequest.getRequestId());
      }
      long start = System.currentTimeMillis();
      
      // Content setup runs first; its failure arrives as a MigrationException and stops the
      // remaining merges.
      configurePortalContent(this.contentStore);
      
      mergePortalProperties(this.contentStore, this.backupLocation);
      
      mergeAccountSettings(this.contentStore, this.portalVersion, this.backupLocation);
      
      mergeAccountConfigSettings(this.contentStore, this.portalVersion, this.backupLocation);
      
      // A status already placed on the response is kept; success is only filled in when nothing
      // set one.
      if (httpResp.getStatus() == null) {
        httpResp.setStatus(ResponseStatus.success);
      }
      // Clears the fields before the timing log and stage update; nothing after this line reads
      // them.
      cleanup();
      
      // Elapsed milliseconds, formatted by ConfigUtil.getTime for the log message.
      long timeTaken = System.currentTimeMillis() - start;
      logger.log(Level.INFO, AdminLogCode.CONTENT_STORE_MIGRATION_TIME_TAKEN.params(ConfigUtil.getTime(timeTaken)), new String[0]);
      
      // completed is reported only after all four steps have returned without throwing.
      MigrationManager.getInstance().updateUpgradeStageState(UpgradeStage.Name.portal_content_upgrade, StageState.completed);
    }
    catch (Exception e) {
      MigrationManager.getInstance().updateUpgradeStageState(UpgradeStage.Name.portal_content_upgrade, StageState.failed);
      throw e;
    }
  }
  


  /**
   * Copies the portal properties from the backup into the live properties JSON, keeping the live
   * helper services entry, and saves only when something was copied.
   */
  private void mergePortalProperties(ContentStore cs, String sourcePath)
    throws Exception
  {
    if ((cs == null) || (StringUtils.isEmpty(sourcePath))) {
      return;
    }
    // Log file path built from the tokenized files directory plus three decoded path segments
    // joined with the platform separator.
    String migrationLog = PathFinder.getTokenizedFilesDir(false) + File.separator + decode(10776, 13565) + File.separator + decode(10760, -19783) + File.separator + decode(10770, 12595);
    
    logger.log(Level.INFO, AdminLogCode.MERGING_HELPER_SERVICES, new String[0]);
    
    // Despite its name, this flag records whether any value was copied into the target, which
    // decides whether the save happens.
    boolean isGeowatchHelperPresent = false;
    
    // Source is the backup's properties read from sourcePath; target is the store's current
    // properties.
    JSONObject propertiesSourceObj = cs.getUpgradeBackupPropertiesJson(sourcePath);
    JSONObject propertiesTargetObj = cs.getPropertiesJson();
    
    // If either document is missing, nothing is merged and nothing is saved.
    if ((propertiesSourceObj == null) || (propertiesTargetObj == null)) {
      return;
    }
    
    // Captures the live helper services object before the nested object is replaced, so it can be
    // carried over into the backup's copy.
    JSONObject helperservicesTargetObj = null;
    if (propertiesTargetObj.has(decode(10771, 32369))) {
      JSONObject portalPropertiesObj = propertiesTargetObj.getJSONObject(decode(10771, 32369));
      if (portalPropertiesObj.has(decode(10777, -6577))) {
        helperservicesTargetObj = portalPropertiesObj.getJSONObject(decode(10796, 11516));
      }
    }
    // The backup's nested object replaces the live one entirely, except that a non-empty live
    // helper services object is put back into it, so live helper services win and the backup wins
    // for every other nested key.
    if (propertiesSourceObj.has(decode(10771, 32369))) {
      JSONObject portalPropertiesObj = propertiesSourceObj.getJSONObject(decode(10771, 32369));
      if ((helperservicesTargetObj != null) && (helperservicesTargetObj.length() > 0))
      {
        portalPropertiesObj.put(decode(10796, 11516), helperservicesTargetObj);
      }
      propertiesTargetObj.put(decode(10771, 32369), portalPropertiesObj);
      isGeowatchHelperPresent = true;
    }
    
    // A top-level string is copied from the backup only when it is non-empty; an absent key gives
    // "" and leaves the target unchanged.
    String portalhttpsenabled = propertiesSourceObj.optString(decode(10755, -10793), "");
    if (portalhttpsenabled.length() > 0) {
      propertiesTargetObj.put(decode(10781, -12454), portalhttpsenabled);
      isGeowatchHelperPresent = true;
    }
    // The store is saved and the merged JSON written to the log file only when one of the two
    // copies above happened.
    if (isGeowatchHelperPresent) {
      cs.SavePropertiesJson(propertiesTargetObj);
      FileUtil.writeStringToFile(migrationLog, propertiesTargetObj.toString(), true);
    }
  }
  

  /**
   * Merges the backup account settings into the live ones, resets one string key, filters and
   * fills defaults on a nested storage array, and saves the result.
   */
  private void mergeAccountSettings(ContentStore cs, PortalVersion portalVersion, String sourcePath)
    throws Exception
  {
    if ((cs == null) || (StringUtils.isEmpty(sourcePath))) {
      return;
    }
    

    logger.log(Level.INFO, AdminLogCode.MERGING_ACCOUNTSETTINGS_PROPERTIES, new String[0]);
    // A null result means the backup has no account settings, and then nothing is merged or saved.
    JSONObject accountsettingsSourceObj = cs.getUpgradeBackupAccountSettings(sourcePath);
    

    if (accountsettingsSourceObj != null)
    {

      logger.debug(decode(10782, 29685) + accountsettingsSourceObj);
      JSONObject accountsettingsTargetObj = cs.getAccountSettings();
      

      logger.debug(decode(10809, 32274) + accountsettingsTargetObj);
      // Combines the live settings with the backup settings through JSONUtil.mergeJsonOrdered, and
      // the result is what gets saved.
      JSONObject amergedObj = JSONUtil.mergeJsonOrdered(accountsettingsTargetObj, accountsettingsSourceObj);
      

      logger.debug(decode(10765, -28337) + amergedObj);
      String payType = "";
      
      if (accountsettingsSourceObj.has(decode(10806, 11023))) {
        payType = accountsettingsSourceObj.getString(decode(10812, -7394));
        if (payType.isEmpty()) {
          amergedObj.put(decode(10812, -7394), payType);
        }
      }
      // Whatever the branch above did, the merged object ends with an empty string under this key.
      payType = "";
      amergedObj.put(decode(10812, -7394), payType);
      
      if (amergedObj.has(decode(10815, 28520))) {
        JSONObject subinfoObj = amergedObj.getJSONObject(decode(10771, 32369));
        if (subinfoObj.has(decode(10783, 12660))) {
          // Entries are copied into a new array only if they pass the checks below, so skipped
          // entries disappear from the saved settings.
          JSONArray memberStorageArr = subinfoObj.getJSONArray(decode(10752, 25841));
          JSONArray memberStorageArrNew = new JSONArray();
          // number of entries kept so far, used to number the descriptions
          int addedCount = 0;
          if (memberStorageArr.length() > 0) {
            for (int i = 0; i < memberStorageArr.length(); i++) {
              JSONObject memberStorageObj = memberStorageArr.getJSONObject(i);
              // An entry without a URL value is dropped; the URL, when present, must parse as
              // java.net.URL or the whole merge throws.
              if (memberStorageObj.has(decode(10763, -8446))) {
                String urlStr = memberStorageObj.getString(decode(10780, 30440));
                // The host is normalized to lower case before it is compared.
                String storageHost = StringUtil.normalize(new URL(urlStr).getHost(), StringUtil.LOWER);
                // An entry is dropped only when its host equals the decoded host and its URL also
                // contains the decoded text; failing either test keeps it.
                if ((!storageHost.equalsIgnoreCase(decode(10811, 6712))) || (!StringUtils.containsIgnoreCase(urlStr, decode(10764, 25901)))) {
                  if (!memberStorageObj.has(decode(10803, -18345))) {
                    // The first kept entry gets a fixed description; later kept entries get a
                    // prefix plus their kept count, so the third kept entry is numbered 2.
                    if (addedCount != 0)
                    {
                      String desc = decode(10779, 22824) + Integer.toString(addedCount);
                      memberStorageObj.put(decode(10774, 22084), desc);
                    }
                    else {
                      memberStorageObj.put(decode(10774, 22084), decode(10756, -25654));
                    }
                  }
                  // Missing fields get defaults: an empty string, the number 10000 and two true
                  // flags, while existing values are never overwritten.
                  if (!memberStorageObj.has(decode(10767, 28131))) {
                    memberStorageObj.put(decode(10761, -6674), "");
                  }
                  if (!memberStorageObj.has(decode(10773, -7963))) {
                    memberStorageObj.put(decode(10798, -10423), 10000);
                  }
                  if (!memberStorageObj.has(decode(10768, -8769))) {
                    memberStorageObj.put(decode(10757, 12566), true);
                  }
                  if (!memberStorageObj.has(decode(10808, -1069))) {
                    memberStorageObj.put(decode(10775, 32432), true);
                  }
                  memberStorageArrNew.put(memberStorageObj);
                  // Counts only kept entries, so dropped entries do not leave gaps in the
                  // description numbers.
                  addedCount++;
                }
              }
            }
          }
          // If every entry was dropped, the new array is empty and the original array stays in
          // place unchanged.
          if (memberStorageArrNew.length() > 0) {
            subinfoObj.put(decode(10752, 25841), memberStorageArrNew);
          }
        }
        amergedObj.put(decode(10771, 32369), subinfoObj);
      }
      // Saved even when the nested object is absent, so the merged top-level settings are always
      // written once backup settings exist.
      cs.SaveAccountSettings(amergedObj);

    }
    
  }
  
  /**
   * Merges backup account config settings for sources at 10.8 or later, then removes retired
   * properties for sources before 11.4; either part can run without the other.
   */
  private void mergeAccountConfigSettings(ContentStore cs, PortalVersion portalVersion, String sourcePath) throws Exception
  {
    if ((cs == null) || (StringUtils.isEmpty(sourcePath))) {
      return;
    }
    logger.log(Level.INFO, AdminLogCode.MERGING_ACCOUNT_CONFIG_SETTINGS_PROPERTIES, new String[0]);
    
    // Read before the version check, so a backup whose config settings are null or empty skips the
    // merge block entirely.
    JSONObject sourceObj = cs.getUpgradeBackupAccountConfigSettings(sourcePath);
    
    logger.debug(decode(10762, -28390) + sourceObj);
    // portalVersion is non-null here because init rejects a missing from-version.
    if ((!portalVersion.lessThan(PortalVersion.PORTAL_10_8)) && (sourceObj != null) && (sourceObj.length() > 0))
    {
      JSONObject sourceInternalObj = sourceObj.optJSONObject(decode(10753, 14200));
      JSONObject targetObj = cs.getAccountConfigSettings();
      logger.debug(decode(10810, -32308) + targetObj);
      
      // The target's internal object is taken before the top-level merge, so mergeConfigSettings
      // works on the live values as they were before the merge.
      JSONObject targetObjInternal = (targetObj != null) ? targetObj.optJSONObject(decode(10753, 14200)) : null;
      
      // With no live settings, the backup is deep-copied by a round trip through its JSON text
      // instead of being merged.
      if ((targetObj == null) || (targetObj.length() == 0)) {
        targetObj = new JSONObject(sourceObj.toString());
      } else {
        targetObj = JSONUtil.mergeJsonOrdered(targetObj, sourceObj);
      }
      
      logger.debug(decode(10754, -21999) + targetObj);
      // When the backup has a non-empty internal object, the specially merged copy replaces
      // whatever the top-level merge left under that key; otherwise the top-level result is kept.
      JSONObject mgstore = mergeConfigSettings(sourceInternalObj, targetObjInternal);
      if (mgstore != null) {
        logger.debug(decode(10778, -32474) + mgstore);
        targetObj.put(decode(10753, 14200), mgstore);
      }
      cs.SaveAccountConfigSettings(targetObj);
    }
    
    // Runs after the save above, so the removal sees the merged settings that were just written.
    if (portalVersion.lessThan(PortalVersion.PORTAL_11_4)) {
      removePortalConfigProperties(cs);
    }
  }
  
  /**
   * Re-reads the config settings from the store, removes every listed key present in one nested
   * object, and saves.
   */
  private void removePortalConfigProperties(ContentStore cs) throws Exception {
    if ((cs == null) || (MigrationConstants.REMOVED_PORTAL_CONFIG_PROPERTIES.isEmpty()))
    {
      return;
    }
    JSONObject targetObj = cs.getAccountConfigSettings();
    // Nothing to prune when the store holds no config settings or the nested object is absent or
    // empty; each case logs a debug line and returns.
    if ((targetObj == null) || (targetObj.length() == 0))
    {
      logger.debug(decode(10772, 26621));
      return;
    }
    

    JSONObject internalObj = targetObj.optJSONObject(decode(10797, -12271));
    if ((internalObj == null) || (internalObj.length() == 0))
    {
      logger.debug(decode(10814, -29357));
      return;
    }
    

    logger.debug(decode(10799, 6483));
    
    // Keys that are absent are skipped, so the list can name properties that older installs never
    // had.
    for (String removedKey : MigrationConstants.REMOVED_PORTAL_CONFIG_PROPERTIES) {
      if (internalObj.has(removedKey)) {
        internalObj.remove(removedKey, true);
      }
    }
    
    // Saved even if no listed key was present.
    cs.SaveAccountConfigSettings(targetObj);
  }
  
  /**
   * Returns null when the first argument is null or empty, which tells the caller to keep its own
   * result; otherwise merges the objects and then replaces three array properties with their
   * union.
   */
  private JSONObject mergeConfigSettings(JSONObject frompv56, JSONObject frompv64) {
    if ((frompv56 == null) || (frompv56.length() == 0))
    {
      return null;
    }
    
    // A missing second object is treated as empty, so the result carries the first object's
    // values.
    if (frompv64 == null) {
      frompv64 = new JSONObject();
    }
    

    JSONObject frompv64config = JSONUtil.mergeJsonOrdered(frompv64, frompv56);
    

    // Each of the three properties is overwritten with an ordered union of both arrays, for
    // example ["a","b"] and ["b","c"] give ["a","b","c"].
    putMergedArray(frompv56, frompv64, decode(10758, 55), frompv64config);
    putMergedArray(frompv56, frompv64, decode(10794, -21240), frompv64config);
    putMergedArray(frompv56, frompv64, decode(10759, -3518), frompv64config);
    
    return frompv64config;
  }
  


  /**
   * Writes the merged array into the given config object; when no array results, the object keeps
   * the value the object-level merge gave it.
   */
  private void putMergedArray(JSONObject frompv56, JSONObject frompv64, String prop, JSONObject frompv64config)
  {
    if (frompv64config == null)
    {
      frompv64config = new JSONObject();
    }
    
    JSONArray mergedArray = mergeJsonArrays(frompv56, frompv64, prop);
    
    if (mergedArray != null) {
      frompv64config.put(prop, mergedArray);
    }
  }
  


  /**
   * Returns an ordered, duplicate-free union of two string arrays stored under prop, with source
   * entries first.
   */
  private JSONArray mergeJsonArrays(JSONObject source, JSONObject target, String prop)
  {
    // No source object, an empty one or a blank property name gives null, which callers treat as
    // leaving the property alone.
    if ((source == null) || (source.length() == 0) || (StringUtils.isBlank(prop)))
    {
      return null;
    }
    
    if (target == null)
    {
      target = new JSONObject();
    }
    
    JSONArray sourceArray = source.optJSONArray(prop);
    JSONArray targetArray = target.optJSONArray(prop);
    
    // When the source has no array under prop, the target's array is returned as it is, or null if
    // it has none either.
    if (sourceArray == null)
    {
      if (targetArray != null) {
        return targetArray;
      }
      return null;
    }
    
    // LinkedHashSet keeps the first place where a string appears and drops later repeats.
    Set<String> mergedSet = new LinkedHashSet();
    
    Set<String> sourceSet = new LinkedHashSet(JSONUtil.fromStringJsonArray(sourceArray));
    Set<String> targetSet = new LinkedHashSet(JSONUtil.fromStringJsonArray(targetArray));
    
    // Source entries are added before target entries, which puts source values first in the
    // result.
    mergedSet.addAll(sourceSet);
    mergedSet.addAll(targetSet);
    
    return JSONUtil.toJsonArray(mergedSet);
  }
  

  /**
   * Sets up initial portal content and then site content; either failure is logged and rethrown as
   * a MigrationException that keeps the original as its cause.
   */
  private void configurePortalContent(ContentStore cs)
    throws Exception
  {
    try
    {
      cs.configureInitialPortalContent(true);
      cs.configurePortalSiteContent();
    } catch (Exception e) {
      // The full exception goes to the debug log, while the severe entry and the thrown message
      // carry only its localized text.
      logger.debug(e);
      logger.log(Level.SEVERE, AdminLogCode.FAILED_TO_IMPORT_DATA_TO_CONTENT_DIRECTORY_CORRECTLY.params(e.getLocalizedMessage()), new String[0]);
      throw new MigrationException(AdminLogCode.FAILED_TO_IMPORT_DATA_TO_CONTENT_DIRECTORY_CORRECTLY.params(e.getLocalizedMessage()).message(), e);
    }
  }

  // Decodes and caches an entry of the string pool; the seed supplies the starting xor keys.
  private static String decode(int id, int seed) {
    // Maps an id to a slot by XOR with 0x2a1f: 10783 gives slot 0 and 10801 gives slot 46.
    int index = (id ^ 0x2a1f) & 0xffff;
    // Decoding happens only on the first request for a slot; later calls return the cached string,
    // so their seed is ignored.
    if (decodedStrings[index] == null) {
      char[] chars = encodedStrings[index].toCharArray();
      int base;
      // The base subtracted from both starting keys is chosen by the low byte of the entry's first
      // character.
      switch (chars[0] & 0xff) {
        case 0: base = 54; break;
        case 1: base = 248; break;
        case 2: base = 121; break;
        case 3: base = 201; break;
        case 4: base = 191; break;
        case 5: base = 229; break;
        case 6: base = 25; break;
        case 7: base = 239; break;
        case 8: base = 240; break;
        case 9: base = 249; break;
        case 10: base = 63; break;
        case 11: base = 230; break;
        case 12: base = 203; break;
        case 13: base = 40; break;
        case 14: base = 61; break;
        case 15: base = 56; break;
        case 16: base = 44; break;
        case 17: base = 234; break;
        case 18: base = 141; break;
        case 19: base = 143; break;
        case 20: base = 136; break;
        case 21: base = 127; break;
        case 22: base = 233; break;
        case 23: base = 104; break;
        case 24: base = 71; break;
        case 25: base = 190; break;
        case 26: base = 88; break;
        case 27: base = 53; break;
        case 28: base = 199; break;
        case 29: base = 11; break;
        case 30: base = 206; break;
        case 31: base = 83; break;
        case 32: base = 77; break;
        case 33: base = 26; break;
        case 34: base = 231; break;
        case 35: base = 243; break;
        case 36: base = 48; break;
        case 37: base = 91; break;
        case 38: base = 174; break;
        case 39: base = 7; break;
        case 40: base = 110; break;
        case 41: base = 232; break;
        case 42: base = 38; break;
        case 43: base = 251; break;
        case 44: base = 133; break;
        case 45: base = 161; break;
        case 46: base = 43; break;
        case 47: base = 37; break;
        case 48: base = 27; break;
        case 49: base = 250; break;
        case 50: base = 192; break;
        case 51: base = 60; break;
        case 52: base = 177; break;
        case 53: base = 193; break;
        case 54: base = 207; break;
        case 55: base = 152; break;
        case 56: base = 85; break;
        case 57: base = 183; break;
        case 58: base = 80; break;
        case 59: base = 227; break;
        case 60: base = 49; break;
        case 61: base = 23; break;
        case 62: base = 13; break;
        case 63: base = 154; break;
        case 64: base = 4; break;
        case 65: base = 52; break;
        case 66: base = 241; break;
        case 67: base = 120; break;
        case 68: base = 9; break;
        case 69: base = 130; break;
        case 70: base = 215; break;
        case 71: base = 178; break;
        case 72: base = 126; break;
        case 73: base = 94; break;
        case 74: base = 112; break;
        case 75: base = 219; break;
        case 76: base = 108; break;
        case 77: base = 115; break;
        case 78: base = 210; break;
        case 79: base = 97; break;
        case 80: base = 75; break;
        case 81: base = 139; break;
        case 82: base = 119; break;
        case 83: base = 35; break;
        case 84: base = 140; break;
        case 85: base = 6; break;
        case 86: base = 16; break;
        case 87: base = 189; break;
        case 88: base = 245; break;
        case 89: base = 142; break;
        case 90: base = 162; break;
        case 91: base = 98; break;
        case 92: base = 149; break;
        case 93: base = 204; break;
        case 94: base = 117; break;
        case 95: base = 102; break;
        case 96: base = 68; break;
        case 97: base = 39; break;
        case 98: base = 255; break;
        case 99: base = 106; break;
        case 100: base = 76; break;
        case 101: base = 168; break;
        case 102: base = 18; break;
        case 103: base = 124; break;
        case 104: base = 150; break;
        case 105: base = 205; break;
        case 106: base = 73; break;
        case 107: base = 21; break;
        case 108: base = 10; break;
        case 109: base = 70; break;
        case 110: base = 135; break;
        case 111: base = 12; break;
        case 112: base = 223; break;
        case 113: base = 64; break;
        case 114: base = 235; break;
        case 115: base = 32; break;
        case 116: base = 212; break;
        case 117: base = 146; break;
        case 118: base = 111; break;
        case 119: base = 107; break;
        case 120: base = 95; break;
        case 121: base = 160; break;
        case 122: base = 173; break;
        case 123: base = 225; break;
        case 124: base = 0; break;
        case 125: base = 93; break;
        case 126: base = 69; break;
        case 127: base = 14; break;
        case 128: base = 156; break;
        case 129: base = 89; break;
        case 130: base = 213; break;
        case 131: base = 195; break;
        case 132: base = 217; break;
        case 133: base = 59; break;
        case 134: base = 175; break;
        case 135: base = 197; break;
        case 136: base = 158; break;
        case 137: base = 125; break;
        case 138: base = 5; break;
        case 139: base = 128; break;
        case 140: base = 200; break;
        case 141: base = 129; break;
        case 142: base = 151; break;
        case 143: base = 67; break;
        case 144: base = 29; break;
        case 145: base = 2; break;
        case 146: base = 66; break;
        case 147: base = 185; break;
        case 148: base = 92; break;
        case 149: base = 153; break;
        case 150: base = 194; break;
        case 151: base = 236; break;
        case 152: base = 57; break;
        case 153: base = 138; break;
        case 154: base = 99; break;
        case 155: base = 211; break;
        case 156: base = 116; break;
        case 157: base = 145; break;
        case 158: base = 184; break;
        case 159: base = 86; break;
        case 160: base = 244; break;
        case 161: base = 246; break;
        case 162: base = 51; break;
        case 163: base = 242; break;
        case 164: base = 252; break;
        case 165: base = 62; break;
        case 166: base = 238; break;
        case 167: base = 186; break;
        case 168: base = 3; break;
        case 169: base = 188; break;
        case 170: base = 58; break;
        case 171: base = 30; break;
        case 172: base = 42; break;
        case 173: base = 134; break;
        case 174: base = 90; break;
        case 175: base = 78; break;
        case 176: base = 132; break;
        case 177: base = 34; break;
        case 178: base = 224; break;
        case 179: base = 8; break;
        case 180: base = 157; break;
        case 181: base = 105; break;
        case 182: base = 113; break;
        case 183: base = 33; break;
        case 184: base = 187; break;
        case 185: base = 31; break;
        case 186: base = 100; break;
        case 187: base = 101; break;
        case 188: base = 82; break;
        case 189: base = 196; break;
        case 190: base = 237; break;
        case 191: base = 148; break;
        case 192: base = 131; break;
        case 193: base = 216; break;
        case 194: base = 74; break;
        case 195: base = 50; break;
        case 196: base = 36; break;
        case 197: base = 137; break;
        case 198: base = 1; break;
        case 199: base = 228; break;
        case 200: base = 208; break;
        case 201: base = 163; break;
        case 202: base = 47; break;
        case 203: base = 214; break;
        case 204: base = 209; break;
        case 205: base = 114; break;
        case 206: base = 181; break;
        case 207: base = 22; break;
        case 208: base = 55; break;
        case 209: base = 179; break;
        case 210: base = 72; break;
        case 211: base = 103; break;
        case 212: base = 165; break;
        case 213: base = 176; break;
        case 214: base = 220; break;
        case 215: base = 118; break;
        case 216: base = 123; break;
        case 217: base = 253; break;
        case 218: base = 144; break;
        case 219: base = 41; break;
        case 220: base = 19; break;
        case 221: base = 28; break;
        case 222: base = 218; break;
        case 223: base = 147; break;
        case 224: base = 81; break;
        case 225: base = 46; break;
        case 226: base = 247; break;
        case 227: base = 122; break;
        case 228: base = 166; break;
        case 229: base = 84; break;
        case 230: base = 65; break;
        case 231: base = 159; break;
        case 232: base = 254; break;
        case 233: base = 198; break;
        case 234: base = 226; break;
        case 235: base = 20; break;
        case 236: base = 155; break;
        case 237: base = 170; break;
        case 238: base = 171; break;
        case 239: base = 24; break;
        case 240: base = 180; break;
        case 241: base = 202; break;
        case 242: base = 79; break;
        case 243: base = 15; break;
        case 244: base = 182; break;
        case 245: base = 172; break;
        case 246: base = 222; break;
        case 247: base = 221; break;
        case 248: base = 169; break;
        case 249: base = 87; break;
        case 250: base = 109; break;
        case 251: base = 167; break;
        case 252: base = 45; break;
        case 253: base = 164; break;
        case 254: base = 96; break;
        default: base = 17; break;
      }
      // The low byte of the seed minus the base, wrapped into 0 to 255: a low byte of 10 with base
      // 240 gives -230, then 26.
      int lowKey = (seed & 0xff) - base;
      if (lowKey < 0) {
        lowKey += 256;
      }
      // Taking the low 16 bits first makes negative seeds work: seed -1 becomes 0xffff, so this
      // byte is 255 before the base is subtracted.
      int highKey = ((seed & 0xffff) >>> 8) - base;
      if (highKey < 0) {
        highKey += 256;
      }
      // Even positions use one key and odd positions the other, and each key changes after every
      // character it decodes.
      for (int pos = 0; pos < chars.length; pos++) {
        if (pos % 2 == 0) {
          chars[pos] = (char) (chars[pos] ^ lowKey);
          // An 8-bit rotate right by 3 (1 becomes 32), then XOR with the decoded character, so
          // every later character depends on the ones decoded before it.
          lowKey = ((lowKey >>> 3 | lowKey << 5) ^ chars[pos]) & 0xff;
        } else {
          chars[pos] = (char) (chars[pos] ^ highKey);
          highKey = ((highKey >>> 3 | highKey << 5) ^ chars[pos]) & 0xff;
        }
      }
      // Interned and stored in the cache, so every later call for this slot returns the same
      // instance.
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }
}
