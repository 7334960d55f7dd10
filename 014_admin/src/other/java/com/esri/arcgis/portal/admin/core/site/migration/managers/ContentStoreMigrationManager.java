/*
 * Carries portal content-store settings from a pre-upgrade backup into the upgraded portal as one
 * tracked upgrade stage. init binds a request and a backup location. processUpgrade then
 * configures the content store and runs three merges in a fixed order: general properties, account
 * settings, then account config settings. Each merge reads the backup copy and the current copy
 * from the ContentStore, combines them, and saves the result back through the store. String keys
 * and messages come from a lazily decoded static table through decryptString.
 */
package com.esri.arcgis.portal.admin.core.site.migration.managers;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONException;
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
 * Implements ResourceMigrationManager; the four instance fields link init, processUpgrade and
 * cleanup, so init must run before each processUpgrade because processUpgrade clears them again.
 */
public class ContentStoreMigrationManager implements ResourceMigrationManager {	
	/**
	 * Raw table entries filled once by the static initializer; each is read by decryptString
	 * through a slot number.
	 */
	private static final String[] encodedStrings;
	/**
	 * Per-slot cache of decoded text, same size as the raw table; a null slot means it has not
	 * been decoded yet.
	 */
	private static final String[] decodedStrings;

	// builds the encoded string table from the packed data blocks
	static {
		// Fills up to 54 slots from two blocks; each block is a run of pieces, and each piece is
		// preceded by one char giving its length.
		String[] table = new String[54];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// The first piece of the first block has its length given here instead of by a prefix
		// char.
		char partLength = '\u0016';
		int position = -1;
		int key = 31;
		boolean lastBlock = false;
		while (true) {
			// Stepping past the length char; at the start position -1 becomes 0, so the first
			// piece begins at offset 0.
			position++;
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles with the char's position in the piece, period 7, and is XORed
				// with the block key; with key 31, position 0 uses 31^8 = 23.
				switch (index % 7) {
					case 0:
						mask = 8;
						break;
					case 1:
						mask = 100;
						break;
					case 2:
						mask = 114;
						break;
					case 3:
						mask = 24;
						break;
					case 4:
						mask = 120;
						break;
					case 5:
						mask = 55;
						break;
					default:
						mask = 83;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			// Advances past the piece; if data remains, the char there is the next piece's length
			// and the loop's increment skips it.
			if ((position += partLength) < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			// The second block sets lastBlock, so the loop ends after two blocks.
			if (lastBlock) {
				break;
			}
			// continue with the second data block
			data = "";
			dataLength = data.length();
			partLength = '\t';
			position = -1;
			key = 11;
			lastBlock = true;
		}
		encodedStrings = table;
		decodedStrings = new String[54];
	}

	/**
	 * One shared admin logger for all instances, built from the default log, etc and stats
	 * directories.
	 */
	private static final Logger logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
	
	ContentStore contentStore=null;
	PortalVersion fromVersion =null;
	String backupLocation=null;
	MigrationRequest request=null;
	
	/**
	 * Fails at once when the request has no source version, because the later merges compare that
	 * version and would otherwise have nothing to compare against.
	 */
	@Override
	public void init(MigrationRequest request, String backupLocation) {
		this.request=request;
		contentStore = request.getContentStore();
		fromVersion = request.getFromVersion();
		if(fromVersion==null){
			throw new MigrationException(decryptString(21096, 19344));
		}
		
		this.backupLocation=backupLocation;
	}

	/**
	 * Drops the store, version and backup location; request stays set.
	 */
	@Override
	public void cleanup() {
		contentStore=null;
		fromVersion=null;
		backupLocation=null;
	}

	/**
	 * Runs the content-upgrade stage and reports its state to the MigrationManager singleton:
	 * in_progress first, then completed or failed.
	 */
	public void processUpgrade(MigrationResponse response) throws Exception {
		
		MigrationManager mm = MigrationManager.getInstance();
		mm.updateUpgradeStageState(UpgradeStage.Name.portal_content_upgrade, StageState.in_progress);
		
		try {
			// Reuses the thread's current request ID if one is set, and falls back to the
			// migration request's ID so that log lines can be correlated.
			String requestId = Logger.getRequestID();
			if (StringUtils.isBlank(requestId)) {
				Logger.setRequestID(request.getRequestId());
			}
			
			long starttime = System.currentTimeMillis();
			
			// Content configuration runs before any merge, so the merges read and save against a
			// configured store.
			configureContent(contentStore);
			
			// Order matters: each merge loads its own JSON from the store, so properties, account
			// settings and account config are saved independently, and account config is merged
			// last.
			mergeUpgradeProperties(contentStore, backupLocation);
		    mergeAccountSettings(contentStore, fromVersion, backupLocation);
		    mergeAccountConfigSettings(contentStore, fromVersion, backupLocation);

			// Keeps any status an earlier step already put on the response and sets success only
			// when none was set.
			if(response.getStatus()==null){
				response.setStatus(ResponseStatus.success);
			}
		
			// Runs before the timing log, so fields are already cleared when the stage is marked
			// completed.
			cleanup();
		
			long endtime = System.currentTimeMillis();
			long time = endtime-starttime;
			logger.log(Level.INFO, AdminLogCode.CONTENT_STORE_MIGRATION_TIME_TAKEN.params(ConfigUtil.getTime(time)));
			mm.updateUpgradeStageState(UpgradeStage.Name.portal_content_upgrade, StageState.completed);
		
		} catch (Exception e) {
			mm.updateUpgradeStageState(UpgradeStage.Name.portal_content_upgrade, StageState.failed);
			throw e;
		}
	}
	
	
	/**
	 * Merges the backup properties JSON into the current one, saves it to the store, and writes a
	 * copy under the tokenized files directory; it does nothing when no store or backup location
	 * is given.
	 */
	private void mergeUpgradeProperties(ContentStore contentStore, String backupPropertiesLocation) throws JSONException, Exception {
		if (contentStore == null || StringUtils.isEmpty(backupPropertiesLocation)) {
			return;
		}

		// The copy path is the tokenized files directory followed by three decoded path segments
		// joined with the platform separator.
		String propertiesCopyFile = PathFinder.getTokenizedFilesDir(false)+File.separator +decryptString(21102, 2282) +File.separator +decryptString(21117, 25853)+ File.separator+decryptString(21087, -27086);

		logger.log(Level.INFO, AdminLogCode.MERGING_HELPER_SERVICES);
		boolean saveSettings = false;

		JSONObject backupPropertiesJson=contentStore.getUpgradeBackupPropertiesJson(backupPropertiesLocation);
		JSONObject currentPropertiesJson=contentStore.getPropertiesJson();
		
		// A missing backup or current properties object ends the merge with nothing saved.
		if(backupPropertiesJson==null || currentPropertiesJson==null){
			//nothing to do here, lets return;
			return ;
		}

		// A nested object from the current properties is captured before the backup section
		// overwrites the current one, so that it can be put back afterwards.
		JSONObject preservedSubSection = null;
		if(currentPropertiesJson.has(decryptString(21105, 26176))){
			JSONObject sectionProps = currentPropertiesJson.getJSONObject(decryptString(21105, 26176));
			if(sectionProps.has(decryptString(21064, -14949))){
				preservedSubSection = sectionProps.getJSONObject(decryptString(21094, 14190));
			}
		}
		
		// The backup's section replaces the current section wholesale; only the captured nested
		// object, if it is non-empty, is carried over from the current copy.
		if(backupPropertiesJson.has(decryptString(21105, 26176))){
			JSONObject sectionProps = backupPropertiesJson.getJSONObject(decryptString(21105, 26176));
			
			if(preservedSubSection !=null && preservedSubSection.length() > 0){
				sectionProps.put(decryptString(21094, 14190), preservedSubSection);	
			}
		
			currentPropertiesJson.put(decryptString(21105, 26176), sectionProps);
			saveSettings=true;
		}
		// optString with a "" default means an absent or empty backup value leaves the current
		// properties untouched.
		String backupValue = backupPropertiesJson.optString(decryptString(21080, 2068), "");
		if (backupValue.length() > 0) {
			currentPropertiesJson.put(decryptString(21110, -27210), backupValue);
			saveSettings = true;
		}

		// Both the store and the copy file are written only when at least one part was merged.
		if(saveSettings){
			contentStore.SavePropertiesJson(currentPropertiesJson);
			FileUtil.writeStringToFile(propertiesCopyFile, currentPropertiesJson.toString(), true);
		}
		
	}

	/**
	 * Merges backup account settings into the current ones, resets one key to empty, and
	 * normalises a list of URL entries; currentVersion is not read here.
	 */
	private void mergeAccountSettings(ContentStore contentStore, PortalVersion currentVersion, String backupPropertiesLocation) throws Exception {
		if (contentStore == null || StringUtils.isEmpty(backupPropertiesLocation)) {
			return;
		}
		
		logger.log(Level.INFO, AdminLogCode.MERGING_ACCOUNTSETTINGS_PROPERTIES);

		
		// When the backup has no account settings the method saves nothing.
		JSONObject backupAccountSettingsJson=contentStore.getUpgradeBackupAccountSettings(backupPropertiesLocation);
		if(backupAccountSettingsJson!=null){
			logger.debug(decryptString(21093, -20519)+backupAccountSettingsJson);
			
			JSONObject currentAccountSettingsJson=contentStore.getAccountSettings();
			logger.debug(decryptString(21109, 18640)+currentAccountSettingsJson);
			
			//  Merge json objects
			JSONObject updatedAccountSettingsJson=JSONUtil.mergeJsonOrdered(currentAccountSettingsJson,backupAccountSettingsJson);
			logger.debug(decryptString(21113, -2615)+updatedAccountSettingsJson);
			if(backupAccountSettingsJson.has(decryptString(21119, -17891))){
				String nval=backupAccountSettingsJson.getString(decryptString(21084, 9306));
				
				if(nval.isEmpty()){
					updatedAccountSettingsJson.put(decryptString(21084, 9306), nval);
				}
				
			}
			// Runs whatever the earlier check found, so this key always ends up as an empty
			// string.
			updatedAccountSettingsJson.put(decryptString(21084, 9306), "");
			// The has-check and the section fetch use separately decoded keys; the fetch throws a
			// JSONException if the section is absent.
			if(updatedAccountSettingsJson.has(decryptString(21116, -6460))){
				JSONObject section = updatedAccountSettingsJson.getJSONObject(decryptString(21105, 26176));
				if (section.has(decryptString(21097, -29480))) {
					JSONArray entries = section.getJSONArray(decryptString(21104, -11458));
					JSONArray filteredEntries = new JSONArray();
					int addedCount=0;
					if (entries.length() > 0) {
						// Each entry that is kept is edited in place and copied to
						// filteredEntries; entries without the URL field are dropped.
						for (int i = 0; i < entries.length(); i++) {
							JSONObject item = entries.getJSONObject(i);
							if (item.has(decryptString(21095, -29363))) {
								String url = item.getString(decryptString(21066, -26466));
								// A malformed URL throws MalformedURLException, which aborts the
								// whole stage through processUpgrade.
								URL entryUrl = new URL(url);
								// The host is lowercased so that the excluded-host test below does
								// not depend on case.
								String hostname = StringUtil.normalize(entryUrl.getHost(), StringUtil.LOWER);

								// entries on the excluded host and path are dropped
								if (hostname.equalsIgnoreCase(decryptString(21067, -22142)) && StringUtils.containsIgnoreCase(url, decryptString(21075, -18953))) {
									continue;
								}
								
								// Fills a missing field from addedCount, which counts entries kept
								// so far, not the loop index: the first kept entry gets a fixed
								// value, and the third kept entry gets the prefix plus "2".
								if (!item.has(decryptString(21083, -12259))) {
									if(addedCount==0){
										item.put(decryptString(21103, 16482), decryptString(21118, -748));
									} else {
										item.put(decryptString(21103, 16482), decryptString(21086, -7484)+Integer.toString(addedCount));
									}
								}
								// Missing fields are filled with defaults: an empty string, the
								// number 10000, and true for two flags; fields already set are
								// left as they are.
								if (!item.has(decryptString(21077, -29131))) {
									item.put(decryptString(21081, -21229), "");
								}
								if (!item.has(decryptString(21071, 13126))) {
									item.put(decryptString(21065, -14547), 10000);
								}
								if (!item.has(decryptString(21090, 30280))) {
									item.put(decryptString(21088, 5762), true);
								}
								if (!item.has(decryptString(21092, -29548))) {
									item.put(decryptString(21072, -10826), true);
								}
								
								filteredEntries.put(item);
								addedCount++;
							}
						}

						}
					// If every entry was dropped the original array is kept, not replaced with an
					// empty one.
					if(filteredEntries.length() >0){
						section.put(decryptString(21104, -11458), filteredEntries);
					}
				}
				updatedAccountSettingsJson.put(decryptString(21105, 26176), section);
				
				}
			
				// Saved whenever backup settings exist, even if the section step changed nothing.
				contentStore.SaveAccountSettings(updatedAccountSettingsJson);
			}
		}


	  /**
	   * Merges backup account config settings into the current ones, then removes retired
	   * properties; currentVersion is the source version checked non-null in init.
	   */
	  private void mergeAccountConfigSettings(ContentStore contentStore, PortalVersion currentVersion, String backupPropertiesLocation)
	    throws Exception
	  {
	    if (contentStore == null || StringUtils.isEmpty(backupPropertiesLocation)) {
	      return;
	    }
	    
	    logger.log(Level.INFO, AdminLogCode.MERGING_ACCOUNT_CONFIG_SETTINGS_PROPERTIES);

	    
	    JSONObject backupAccountConfigSettings = contentStore.getUpgradeBackupAccountConfigSettings(backupPropertiesLocation);
	    logger.debug(decryptString(21111, 30169) + backupAccountConfigSettings);
	    
	    // Backups from versions before 10.8 are ignored, so the merge below is skipped for them.
	    if (currentVersion.lessThan(PortalVersion.PORTAL_10_8)) {
	      backupAccountConfigSettings = null;
	    }
	    
	    if ((backupAccountConfigSettings != null) && (backupAccountConfigSettings.length() > 0)) {
	      // The backup's sub-object is taken before merging; its array fields get a union merge
	      // later in place of the plain ordered merge.
	      JSONObject backupAppSettings = backupAccountConfigSettings.optJSONObject(decryptString(21112, 731));
	      JSONObject updatedAccountConfigSettings = contentStore.getAccountConfigSettings();
	      logger.debug(decryptString(21100, 17562) + updatedAccountConfigSettings);
	      
	      // The current sub-object is read before the top-level merge, so mergeJsonObjects sees
	      // the pre-merge current values.
	      JSONObject currentAppSettings = (updatedAccountConfigSettings != null) ? updatedAccountConfigSettings.optJSONObject(decryptString(21112, 731)) : null;
	      if (updatedAccountConfigSettings == null || updatedAccountConfigSettings.length() == 0) {
	        // With no current settings the backup becomes the result, reparsed from its text so
	        // that later puts do not touch the backup object.
	        updatedAccountConfigSettings = new JSONObject(backupAccountConfigSettings.toString());
	      } else {
	        updatedAccountConfigSettings = JSONUtil.mergeJsonOrdered(updatedAccountConfigSettings, backupAccountConfigSettings);
	      }
	      logger.debug(decryptString(21074, 2800) + updatedAccountConfigSettings);
	      
	      // A null result, from an empty or missing backup sub-object, leaves the top-level merge
	      // result under that key as it is.
	      JSONObject mergedJson = mergeJsonObjects(backupAppSettings, currentAppSettings);
	      if (mergedJson != null)
	      {
	        logger.debug(decryptString(21106, 17729) + mergedJson);
	        updatedAccountConfigSettings.put(decryptString(21112, 731), mergedJson);
	      }
	      
	      contentStore.SaveAccountConfigSettings(updatedAccountConfigSettings);
	    }
	    // Runs for sources before 11.4 whether or not a backup was merged; it reloads settings
	    // from the store, so it sees what was just saved.
	    if (currentVersion.lessThan(PortalVersion.PORTAL_11_4)) {
	      removeRemovedPortalConfigProperties(contentStore);
	    }
	  }
	  
	  /**
	   * Strips each name in MigrationConstants.REMOVED_PORTAL_CONFIG_PROPERTIES from one section
	   * of the stored account config and saves; it stops early with a debug line when there is
	   * nothing to scan.
	   */
	  private void removeRemovedPortalConfigProperties(ContentStore contentStore)
	    throws Exception
	  {
	    if ((contentStore == null) || (MigrationConstants.REMOVED_PORTAL_CONFIG_PROPERTIES.isEmpty())) {
	      return;
	    }
	    
	    JSONObject accountConfigSettings = contentStore.getAccountConfigSettings();
	    if ((accountConfigSettings == null) || (accountConfigSettings.length() == 0))
	    {
	      logger.debug(decryptString(21082, -5407));
	      return;
	    }
	    
	    JSONObject configSection = accountConfigSettings.optJSONObject(decryptString(21115, -15981));
	    
	    if ((configSection == null) || (configSection.length() == 0))
	    {
	      logger.debug(decryptString(21085, 15482));
	      return;
	    }
	    
	    logger.debug(decryptString(21114, 5087));
	    // Only names present in the section are removed; names not present are skipped.
	    for (String p : MigrationConstants.REMOVED_PORTAL_CONFIG_PROPERTIES) {
	      if (configSection.has(p)) {
	        configSection.remove(p, true);
	      }
	    }
	    
	    contentStore.SaveAccountConfigSettings(accountConfigSettings);
	  }
	  
	  /**
	   * Combines two settings objects: an ordered merge of jsonB with jsonA, then a union of three
	   * string-array fields, with jsonA's items first. It returns null when jsonA is null or
	   * empty, and a null jsonB counts as empty.
	   */
	  private JSONObject mergeJsonObjects(JSONObject jsonA, JSONObject jsonB)
	  {
	    JSONObject mergedJson = null;
	    
	    if ((jsonA == null) || (jsonA.length() == 0)) {
	      return mergedJson;
	    }
	    if (jsonB == null) {
	      jsonB = new JSONObject();
	    }
	    
	    // jsonB, the current side, is passed first and jsonA, the backup side, second, the same
	    // order used for the top-level merge.
	    mergedJson = JSONUtil.mergeJsonOrdered(jsonB, jsonA);
	    
	    // Each named array replaces the merged value with a union of both sides' arrays, when
	    // either side has that array.
	    mergeJsonArrayField(jsonA, jsonB, decryptString(21079, 5605), mergedJson);
	    mergeJsonArrayField(jsonA, jsonB, decryptString(21076, 25162), mergedJson);
	    mergeJsonArrayField(jsonA, jsonB, decryptString(21078, 5738), mergedJson);
	    
	    return mergedJson;
	  }
	  
	  /**
	   * Writes the union of one array field into mergedJson; when the union is null the field
	   * keeps whatever the ordered merge gave it.
	   */
	  private void mergeJsonArrayField(JSONObject jsonA, JSONObject jsonB, String arrayFieldName, JSONObject mergedJson)
	  {
	    if (mergedJson == null) {
	      mergedJson = new JSONObject();
	    }
	    
	    JSONArray mergedArray = mergeStringArrays(jsonA, jsonB, arrayFieldName);
	    if (mergedArray != null) {
	      mergedJson.put(arrayFieldName, mergedArray);
	    }
	  }
	  
	  /**
	   * Returns the de-duplicated union of a string array from both objects, keeping first-seen
	   * order with jsonA's items before jsonB's; for example ["x","y"] and ["y","z"] give
	   * ["x","y","z"].
	   */
	  private JSONArray mergeStringArrays(JSONObject jsonA, JSONObject jsonB, String arrayFieldName)
	  {
	    if ((jsonA == null) || (jsonA.length() == 0) || (StringUtils.isBlank(arrayFieldName))) {
	      return null;
	    }
	    if (jsonB == null) {
	      jsonB = new JSONObject();
	    }
	    
	    JSONArray jsonA_array = jsonA.optJSONArray(arrayFieldName);
	    JSONArray jsonB_array = jsonB.optJSONArray(arrayFieldName);
	    
	    // When jsonA lacks the array, jsonB's array is returned as is, or null if it lacks one
	    // too.
	    if (jsonA_array == null)
	    {
	      if (jsonB_array != null) {
	        return jsonB_array;
	      }
	      return null;
	    }
	    
	    // LinkedHashSet keeps insertion order while dropping duplicates, so repeated entries
	    // collapse to their first position.
	    Set<String> set = new LinkedHashSet();
	    LinkedHashSet<String> linkedHashSetA = new LinkedHashSet(JSONUtil.fromStringJsonArray(jsonA_array));
	    LinkedHashSet<String> linkedHashSetB = new LinkedHashSet(JSONUtil.fromStringJsonArray(jsonB_array));
	    set.addAll(linkedHashSetA);
	    set.addAll(linkedHashSetB);
	    
	    return JSONUtil.toJsonArray(set);
	  }
	  
	  /**
	   * Loads the initial portal content, then the site content, in that order; any failure is
	   * logged and rethrown as a MigrationException that keeps the cause.
	   */
	  private void configureContent(ContentStore contentStore) throws Exception
	  {
	    try
	    {
	      contentStore.configureInitialPortalContent(true);
	      contentStore.configurePortalSiteContent();
	    } catch (Exception e) {
	      // The full exception goes to debug output; the SEVERE entry and the thrown message carry
	      // only the localized message.
	      logger.debug(e);
	      logger.log(Level.SEVERE, AdminLogCode.FAILED_TO_IMPORT_DATA_TO_CONTENT_DIRECTORY_CORRECTLY.params(new String[] { e.getLocalizedMessage() }));

	      throw new MigrationException(AdminLogCode.FAILED_TO_IMPORT_DATA_TO_CONTENT_DIRECTORY_CORRECTLY.params(new String[] { e.getLocalizedMessage() }).message(), e);
	    }
	  }

	  // decodes an entry of the encoded string table on first use and caches it
	  private static String decryptString(int index, int seed)
	  {
	    // The slot is index XOR 0x527b, kept to 16 bits; for example index 21096 is 0x5268, and
	    // 0x5268 ^ 0x527b = 0x13, which is slot 19.
	    int slot = (index ^ 0x527b) & 0xffff;
	    if (decodedStrings[slot] == null) {
	      char[] chars = encodedStrings[slot].toCharArray();
	      int base;
	      // The low byte of the entry's first char selects a base value from this 256-case table;
	      // the base is subtracted from both seed bytes.
	      switch (chars[0] & 0xff) {
	        case 0: base = 187; break;
	        case 1: base = 109; break;
	        case 2: base = 220; break;
	        case 3: base = 250; break;
	        case 4: base = 71; break;
	        case 5: base = 53; break;
	        case 6: base = 201; break;
	        case 7: base = 69; break;
	        case 8: base = 110; break;
	        case 9: base = 41; break;
	        case 10: base = 86; break;
	        case 11: base = 224; break;
	        case 12: base = 72; break;
	        case 13: base = 5; break;
	        case 14: base = 245; break;
	        case 15: base = 210; break;
	        case 16: base = 55; break;
	        case 17: base = 114; break;
	        case 18: base = 7; break;
	        case 19: base = 154; break;
	        case 20: base = 22; break;
	        case 21: base = 208; break;
	        case 22: base = 247; break;
	        case 23: base = 39; break;
	        case 24: base = 10; break;
	        case 25: base = 166; break;
	        case 26: base = 117; break;
	        case 27: base = 239; break;
	        case 28: base = 168; break;
	        case 29: base = 231; break;
	        case 30: base = 82; break;
	        case 31: base = 190; break;
	        case 32: base = 159; break;
	        case 33: base = 177; break;
	        case 34: base = 236; break;
	        case 35: base = 85; break;
	        case 36: base = 93; break;
	        case 37: base = 119; break;
	        case 38: base = 151; break;
	        case 39: base = 40; break;
	        case 40: base = 28; break;
	        case 41: base = 225; break;
	        case 42: base = 20; break;
	        case 43: base = 27; break;
	        case 44: base = 214; break;
	        case 45: base = 246; break;
	        case 46: base = 136; break;
	        case 47: base = 118; break;
	        case 48: base = 89; break;
	        case 49: base = 161; break;
	        case 50: base = 25; break;
	        case 51: base = 195; break;
	        case 52: base = 218; break;
	        case 53: base = 17; break;
	        case 54: base = 49; break;
	        case 55: base = 165; break;
	        case 56: base = 126; break;
	        case 57: base = 101; break;
	        case 58: base = 138; break;
	        case 59: base = 87; break;
	        case 60: base = 174; break;
	        case 61: base = 33; break;
	        case 62: base = 152; break;
	        case 63: base = 230; break;
	        case 64: base = 52; break;
	        case 65: base = 3; break;
	        case 66: base = 81; break;
	        case 67: base = 150; break;
	        case 68: base = 45; break;
	        case 69: base = 170; break;
	        case 70: base = 219; break;
	        case 71: base = 90; break;
	        case 72: base = 153; break;
	        case 73: base = 141; break;
	        case 74: base = 253; break;
	        case 75: base = 13; break;
	        case 76: base = 139; break;
	        case 77: base = 146; break;
	        case 78: base = 116; break;
	        case 79: base = 102; break;
	        case 80: base = 135; break;
	        case 81: base = 215; break;
	        case 82: base = 223; break;
	        case 83: base = 217; break;
	        case 84: base = 121; break;
	        case 85: base = 155; break;
	        case 86: base = 193; break;
	        case 87: base = 34; break;
	        case 88: base = 4; break;
	        case 89: base = 147; break;
	        case 90: base = 24; break;
	        case 91: base = 80; break;
	        case 92: base = 68; break;
	        case 93: base = 78; break;
	        case 94: base = 182; break;
	        case 95: base = 240; break;
	        case 96: base = 169; break;
	        case 97: base = 30; break;
	        case 98: base = 8; break;
	        case 99: base = 198; break;
	        case 100: base = 183; break;
	        case 101: base = 46; break;
	        case 102: base = 91; break;
	        case 103: base = 108; break;
	        case 104: base = 216; break;
	        case 105: base = 137; break;
	        case 106: base = 63; break;
	        case 107: base = 99; break;
	        case 108: base = 37; break;
	        case 109: base = 47; break;
	        case 110: base = 163; break;
	        case 111: base = 124; break;
	        case 112: base = 127; break;
	        case 113: base = 232; break;
	        case 114: base = 200; break;
	        case 115: base = 143; break;
	        case 116: base = 175; break;
	        case 117: base = 65; break;
	        case 118: base = 31; break;
	        case 119: base = 172; break;
	        case 120: base = 125; break;
	        case 121: base = 23; break;
	        case 122: base = 130; break;
	        case 123: base = 248; break;
	        case 124: base = 156; break;
	        case 125: base = 228; break;
	        case 126: base = 227; break;
	        case 127: base = 133; break;
	        case 128: base = 97; break;
	        case 129: base = 76; break;
	        case 130: base = 32; break;
	        case 131: base = 88; break;
	        case 132: base = 129; break;
	        case 133: base = 226; break;
	        case 134: base = 194; break;
	        case 135: base = 197; break;
	        case 136: base = 18; break;
	        case 137: base = 191; break;
	        case 138: base = 149; break;
	        case 139: base = 244; break;
	        case 140: base = 145; break;
	        case 141: base = 162; break;
	        case 142: base = 95; break;
	        case 143: base = 196; break;
	        case 144: base = 104; break;
	        case 145: base = 199; break;
	        case 146: base = 70; break;
	        case 147: base = 184; break;
	        case 148: base = 16; break;
	        case 149: base = 255; break;
	        case 150: base = 106; break;
	        case 151: base = 19; break;
	        case 152: base = 144; break;
	        case 153: base = 180; break;
	        case 154: base = 61; break;
	        case 155: base = 123; break;
	        case 156: base = 237; break;
	        case 157: base = 132; break;
	        case 158: base = 15; break;
	        case 159: base = 14; break;
	        case 160: base = 203; break;
	        case 161: base = 241; break;
	        case 162: base = 206; break;
	        case 163: base = 213; break;
	        case 164: base = 50; break;
	        case 165: base = 120; break;
	        case 166: base = 83; break;
	        case 167: base = 178; break;
	        case 168: base = 26; break;
	        case 169: base = 235; break;
	        case 170: base = 1; break;
	        case 171: base = 204; break;
	        case 172: base = 75; break;
	        case 173: base = 67; break;
	        case 174: base = 188; break;
	        case 175: base = 251; break;
	        case 176: base = 173; break;
	        case 177: base = 140; break;
	        case 178: base = 209; break;
	        case 179: base = 207; break;
	        case 180: base = 128; break;
	        case 181: base = 73; break;
	        case 182: base = 35; break;
	        case 183: base = 48; break;
	        case 184: base = 36; break;
	        case 185: base = 74; break;
	        case 186: base = 54; break;
	        case 187: base = 84; break;
	        case 188: base = 122; break;
	        case 189: base = 103; break;
	        case 190: base = 92; break;
	        case 191: base = 60; break;
	        case 192: base = 29; break;
	        case 193: base = 113; break;
	        case 194: base = 142; break;
	        case 195: base = 176; break;
	        case 196: base = 212; break;
	        case 197: base = 115; break;
	        case 198: base = 6; break;
	        case 199: base = 58; break;
	        case 200: base = 134; break;
	        case 201: base = 229; break;
	        case 202: base = 164; break;
	        case 203: base = 42; break;
	        case 204: base = 242; break;
	        case 205: base = 181; break;
	        case 206: base = 77; break;
	        case 207: base = 105; break;
	        case 208: base = 44; break;
	        case 209: base = 107; break;
	        case 210: base = 111; break;
	        case 211: base = 56; break;
	        case 212: base = 243; break;
	        case 213: base = 57; break;
	        case 214: base = 11; break;
	        case 215: base = 252; break;
	        case 216: base = 192; break;
	        case 217: base = 66; break;
	        case 218: base = 205; break;
	        case 219: base = 100; break;
	        case 220: base = 186; break;
	        case 221: base = 43; break;
	        case 222: base = 94; break;
	        case 223: base = 158; break;
	        case 224: base = 62; break;
	        case 225: base = 64; break;
	        case 226: base = 254; break;
	        case 227: base = 112; break;
	        case 228: base = 160; break;
	        case 229: base = 2; break;
	        case 230: base = 202; break;
	        case 231: base = 171; break;
	        case 232: base = 51; break;
	        case 233: base = 238; break;
	        case 234: base = 234; break;
	        case 235: base = 0; break;
	        case 236: base = 96; break;
	        case 237: base = 79; break;
	        case 238: base = 98; break;
	        case 239: base = 38; break;
	        case 240: base = 131; break;
	        case 241: base = 157; break;
	        case 242: base = 179; break;
	        case 243: base = 59; break;
	        case 244: base = 222; break;
	        case 245: base = 148; break;
	        case 246: base = 9; break;
	        case 247: base = 233; break;
	        case 248: base = 189; break;
	        case 249: base = 12; break;
	        case 250: base = 21; break;
	        case 251: base = 249; break;
	        case 252: base = 185; break;
	        case 253: base = 221; break;
	        case 254: base = 211; break;
	        default: base = 167; break;
	      }
	      // The even-position key is the seed's low byte minus base, wrapped into 0 to 255; for
	      // example a low byte of 144 with a base of 100 gives 44.
	      int evenKey = (seed & 0xff) - base;
	      if (evenKey < 0) {
	        evenKey += 256;
	      }
	      // The odd-position key comes from the seed's second byte in the same way; for example 75
	      // with a base of 100 gives -25, which wraps to 231.
	      int oddKey = ((seed & 0xffff) >>> 8) - base;
	      if (oddKey < 0) {
	        oddKey += 256;
	      }
	      // Even and odd positions keep separate keys; after each char is decoded, its key is
	      // rotated right by 3 bits within 8 bits and XORed with the decoded char, so each output
	      // depends on all earlier outputs of the same parity.
	      for (int pos = 0; pos < chars.length; pos++) {
	        if (pos % 2 == 0) {
	          chars[pos] = (char) (chars[pos] ^ evenKey);
	          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
	        } else {
	          chars[pos] = (char) (chars[pos] ^ oddKey);
	          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
	        }
	      }
	      // Interned and cached, so later calls with the same slot skip the decode and return the
	      // same instance.
	      decodedStrings[slot] = new String(chars).intern();
	    }
	    return decodedStrings[slot];
	  }
}
