/*
 * Runs the content-store stage of a portal upgrade: init records the request, source version and
 * backup folder, then processUpgrade imports the initial and site content and merges settings from
 * the backup into the new store. The merges run in a fixed order: properties JSON, then account
 * settings, then account config settings. Each merge reads a backup copy and a current copy from
 * the same ContentStore, combines them, and saves the result back through that store. The stage is
 * marked in progress, then completed or failed, through the MigrationManager singleton. Literal
 * keys and messages come from an encoded table that decodeString decodes on first use.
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

public class ContentStoreMigrationManager implements ResourceMigrationManager {

    /**
     * These fields are set by init and read by processUpgrade. cleanup clears this field and the
     * next two but leaves request in place, so init must run again before another processUpgrade.
     */
    ContentStore contentStore = null;
    PortalVersion fromVersion = null;
    String backupLocation = null;
    MigrationRequest request = null;

    // Masks applied per character position while unpacking the string table
    private static final int[] UNPACK_MASKS = {118, 111, 45, 79, 91, 106, 118};

    // Key offset chosen by the first character of an encoded table entry
    private static final int[] SUBSTITUTION_TABLE = {
            65, 121, 223, 146, 220, 85, 103, 140, 8, 93,
            189, 100, 96, 104, 245, 149, 31, 2, 222, 185,
            142, 250, 202, 32, 6, 158, 66, 80, 155, 113,
            67, 190, 171, 232, 145, 184, 177, 99, 178, 75,
            196, 111, 114, 47, 46, 153, 131, 57, 112, 143,
            52, 29, 73, 148, 77, 138, 5, 21, 159, 243,
            188, 229, 219, 17, 209, 206, 174, 238, 157, 173,
            45, 215, 39, 129, 176, 23, 92, 26, 91, 183,
            136, 169, 101, 186, 151, 164, 14, 37, 43, 70,
            216, 108, 62, 175, 36, 221, 98, 58, 152, 74,
            71, 246, 231, 25, 133, 156, 253, 207, 1, 53,
            255, 233, 198, 19, 106, 139, 197, 170, 84, 78,
            213, 116, 166, 228, 248, 49, 135, 214, 16, 10,
            242, 234, 249, 182, 82, 51, 107, 247, 130, 59,
            83, 235, 105, 141, 40, 79, 225, 168, 180, 203,
            194, 160, 81, 42, 201, 241, 35, 41, 150, 18,
            244, 9, 119, 54, 86, 3, 64, 0, 109, 22,
            124, 211, 27, 212, 122, 72, 87, 154, 147, 63,
            204, 11, 187, 123, 88, 28, 12, 33, 192, 179,
            210, 4, 193, 125, 132, 205, 120, 50, 161, 115,
            61, 230, 224, 76, 252, 44, 95, 13, 165, 60,
            90, 127, 254, 20, 110, 240, 172, 251, 128, 89,
            118, 237, 38, 117, 97, 7, 163, 191, 94, 102,
            227, 15, 24, 48, 226, 195, 55, 134, 218, 236,
            34, 239, 144, 181, 199, 217, 137, 126, 167, 30,
            162, 56, 68, 69, 208, 200
    };

    /**
     * Holds the unpacked entries, indexed by the slot that decodeString derives from its first
     * argument.
     */
    private static final String[] decodeSource;
    /**
     * Has the same 54 slots as decodeSource. A null slot means that entry has not been decoded
     * yet.
     */
    private static final String[] decodeCache;

    static {
        // Both packed segments go into one 54-slot table. The second call starts at the count
        // returned by the first, so its entries follow straight on.
        String[] unpacked = new String[54];
        int count = unpackStrings("", 7, 51, unpacked, 0);
        unpackStrings("", 5, 90, unpacked, count);
        decodeSource = unpacked;
        decodeCache = new String[54];
    }

    /**
     * Java runs static initializers in source order, so these must come after the static block;
     * placed above it, decodeString would read a null decodeSource. Example slot: -32559 is
     * 0xFFFF80D1, and XOR with 0xFFFF80FD gives 0x2C, which is slot 44.
     */
    private static final String preloadedText44 = decodeString(-32559, -15190);
    private static final String preloadedText46 = decodeString(-32557, 15812);
    private static final String preloadedText12 = decodeString(-32527, 1785);
    private static final String preloadedText15 = decodeString(-32526, 10097);
    private static final String preloadedText10 = decodeString(-32521, -10144);
    private static final String preloadedText6 = decodeString(-32517, -29746);
    private static final String preloadedText11 = decodeString(-32522, 22794);
    private static final String preloadedText36 = decodeString(-32551, -7621);
    private static final String preloadedText39 = decodeString(-32550, -9440);
    private static final Logger logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());

    @Override
    public void init(MigrationRequest request, String backupLocation) {
        this.request = request;
        this.contentStore = request.getContentStore();
        this.fromVersion = request.getFromVersion();

        // A source version is required. A null throws MigrationException, which must be unchecked
        // since init declares no exceptions. backupLocation is stored only after this check, so on
        // that path it keeps its earlier value.
        if (this.fromVersion == null) {
            throw new MigrationException(decodeString(-32538, -31603));
        }

        this.backupLocation = backupLocation;
    }

    @Override
    public void cleanup() {
        // processUpgrade calls this only on success, so after a failure these fields stay set.
        this.contentStore = null;
        this.fromVersion = null;
        this.backupLocation = null;
    }

    /**
     * Runs the import and then the three merges in order. Any failure is rethrown after the stage
     * is marked failed. The merges return quietly when contentStore or backupLocation is missing,
     * but the import always runs.
     */
    public void processUpgrade(MigrationResponse response) throws Exception {
        MigrationManager migrationManager = MigrationManager.getInstance();
        migrationManager.updateUpgradeStageState(UpgradeStage.Name.portal_content_upgrade, StageState.in_progress);
        try {
            String requestID = Logger.getRequestID();
            // Keeps any request ID already on the logging context and fills it from the migration
            // request only when blank.
            if (StringUtils.isBlank(requestID)) {
                Logger.setRequestID(this.request.getRequestId());
            }

            // The measured time covers the import, the three merges and cleanup, and it is logged
            // only on success.
            long startTime = System.currentTimeMillis();

            // The import comes first. If it throws, no merge runs and the catch below marks the
            // stage failed.
            importPortalContent(contentStore);

            mergePropertiesJson(contentStore, backupLocation);

            mergeAccountSettings(contentStore, fromVersion, backupLocation);

            mergeAccountConfigSettings(contentStore, fromVersion, backupLocation);

            // Success is set only when no earlier step recorded a status, so an existing status is
            // kept.
            if (response.getStatus() == null) {
                response.setStatus(ResponseStatus.success);
            }

            cleanup();

            long totalTimeTaken = System.currentTimeMillis() - startTime;

            ContentStoreMigrationManager.logger.log(Level.INFO, AdminLogCode.CONTENT_STORE_MIGRATION_TIME_TAKEN.params(ConfigUtil.getTime(totalTimeTaken)));
            migrationManager.updateUpgradeStageState(UpgradeStage.Name.portal_content_upgrade, StageState.completed);
        } catch (Exception e) {
            // The stage is marked failed before the original exception is rethrown. cleanup is not
            // called on this path.
            migrationManager.updateUpgradeStageState(UpgradeStage.Name.portal_content_upgrade, StageState.failed);
            throw e;
        }
    }

    /**
     * Replaces the current properties' nested object with the backup's copy while keeping the
     * current helper sub-object, and copies one non-empty string entry from the backup. Nothing is
     * saved unless one of these changes happened.
     */
    private void mergePropertiesJson(ContentStore contentStore, String backupLocation) throws JSONException, Exception {

        if (contentStore == null || StringUtils.isEmpty(backupLocation)) {
            return;
        }
        // Builds a path from the tokenized files directory plus three decoded segments joined with
        // File.separator. The path is built even when nothing later changes.
        String validationResultFileName = new StringBuilder().append(PathFinder.getTokenizedFilesDir(false)).append(File.separator).append(decodeString(-32514, -9419)).append(File.separator).append(decodeString(-32542, -9514)).append(File.separator).append(decodeString(-32529, -1711)).toString();
        ContentStoreMigrationManager.logger.log(Level.INFO, AdminLogCode.MERGING_HELPER_SERVICES);

        boolean updated = false;

        JSONObject existingBackupProperties = contentStore.getUpgradeBackupPropertiesJson(backupLocation);
        JSONObject currentProperties = contentStore.getPropertiesJson();

        // If either JSON is missing there is nothing to merge, so the method returns without
        // saving or writing the file.
        if (existingBackupProperties == null || currentProperties == null) {
            return;
        }

        // Stays null unless the current properties pass both has checks below. When it stays null,
        // the backup's nested object is used unchanged.
        JSONObject helperServices = null;

        if (currentProperties.has(decodeString(-32530, 18408))) {
            JSONObject services = currentProperties.getJSONObject(decodeString(-32561, -26384));
            if (services.has(decodeString(-32549, -427))) {
                helperServices = services.getJSONObject(decodeString(-32554, 22325));
            }
        }

        if (existingBackupProperties.has(decodeString(-32561, -26384))) {
            JSONObject services = existingBackupProperties.getJSONObject(decodeString(-32561, -26384));

            // An empty current sub-object is not copied, so the backup's own sub-object survives.
            // Example: if current has none, the backup's is kept; if current has one, it replaces
            // the backup's.
            if (helperServices != null && helperServices.length() > 0) {
                services.put(decodeString(-32554, 22325), helperServices);
            }

            currentProperties.put(decodeString(-32561, -26384), services);
            updated = true;
        }

        // The "" default treats a missing entry and an empty one the same way: neither is copied.
        String portalResImageURL = existingBackupProperties.optString(decodeString(-32515, 10296), "");
        if (portalResImageURL.length() > 0) {
            currentProperties.put(decodeString(-32546, -28219), portalResImageURL);
            updated = true;
        }

        // The store is saved, and the same JSON text is written to the path built above, only when
        // something changed.
        if (updated) {
            contentStore.SavePropertiesJson(currentProperties);
            FileUtil.writeStringToFile(validationResultFileName, currentProperties.toString(), true);
        }

    }

    /**
     * Merges current account settings with the backup through JSONUtil.mergeJsonOrdered, then
     * reworks the link array in the nested object before saving. Any exception, such as one from a
     * malformed link URL, propagates to processUpgrade and fails the stage.
     */
    private void mergeAccountSettings(ContentStore contentStore, PortalVersion fromVersion, String backupLocation) throws Exception {
        if (contentStore == null || StringUtils.isEmpty(backupLocation)) {
            return;
        }
        ContentStoreMigrationManager.logger.log(Level.INFO, AdminLogCode.MERGING_ACCOUNTSETTINGS_PROPERTIES);
        JSONObject backupAccountSettings = contentStore.getUpgradeBackupAccountSettings(backupLocation);
        // With no backup, the account settings are left untouched and are not saved.
        if (backupAccountSettings == null) {
            return;
        }
        ContentStoreMigrationManager.logger.debug(decodeString(-32555, 6595) + backupAccountSettings);
        JSONObject currentAccountSettings = contentStore.getAccountSettings();
        ContentStoreMigrationManager.logger.debug(decodeString(-32516, 1277) + currentAccountSettings);
        JSONObject accountSettings = JSONUtil.mergeJsonOrdered(currentAccountSettings, backupAccountSettings);
        ContentStoreMigrationManager.logger.debug(decodeString(-32536, -25377) + accountSettings);
        if (backupAccountSettings.has(decodeString(-32539, -11059))) {
            String roleDefinition = backupAccountSettings.getString(decodeString(-32524, 7283));
            if (roleDefinition.isEmpty()) {
                accountSettings.put(decodeString(-32524, 7283), roleDefinition);
            }
        }

        accountSettings.put(decodeString(-32524, 7283), "");

        // The nested object is reworked only when present. Otherwise the merged settings are saved
        // as merged.
        if (accountSettings.has(decodeString(-32561, -26384))) {
            JSONObject uiSettings = accountSettings.getJSONObject(decodeString(-32561, -26384));
            if (uiSettings.has(decodeString(-32525, 22554))) {
                JSONArray links = uiSettings.getJSONArray(decodeString(-32556, 29515));
                // Collects the kept links in their original order.
                JSONArray newLinks = new JSONArray();

                // Counts kept links, including those that already have the tested key, so each
                // default gets its position. Example: with three kept links all lacking the key,
                // the first gets the plain default text, and the next two get the other text
                // followed by "1" and "2".
                int cntEmailBody_Opportunity = 0;
                for (int i = 0; i < links.length(); i++) {
                    JSONObject link = links.getJSONObject(i);

                    // Links lacking this entry are left out entirely and do not advance the
                    // counter.
                    if (!link.has(decodeString(-32531, -32764))) {
                        continue;
                    }

                    String strLinkUrl = link.getString(decodeString(-32537, 31655));
                    // new URL throws MalformedURLException for a value that is not an absolute
                    // URL, and that aborts the whole merge. The host is lower-cased before
                    // comparing.
                    String host = StringUtil.normalize(new URL(strLinkUrl).getHost(), StringUtil.LOWER);
                    // A link is dropped only when both the host matches and the full URL contains
                    // the second text, ignoring case.
                    if ((host.equalsIgnoreCase(decodeString(-32535, -19671))) && (StringUtils.containsIgnoreCase(strLinkUrl, decodeString(-32523, 466)))) {
                        continue;
                    }
                    if (!link.has(decodeString(-32513, -3063))) {
                        if (cntEmailBody_Opportunity == 0) {
                            link.put(decodeString(-32563, -122), decodeString(-32553, -17091));
                        } else {
                            link.put(decodeString(-32563, -122), new StringBuilder().append(decodeString(-32558, -10637)).append(Integer.toString(cntEmailBody_Opportunity)).toString());
                        }
                    }

                    // Missing entries receive defaults: an empty string, the number 10000, and two
                    // true flags. Entries already present are kept as they are.
                    if (!link.has(decodeString(-32552, 3504))) {
                        link.put(decodeString(-32520, -949), "");
                    }

                    if (!link.has(decodeString(-32519, 30722))) {
                        link.put(decodeString(-32544, 25844), 10000);
                    }

                    if (!link.has(decodeString(-32534, -17686))) {
                        link.put(decodeString(-32560, -1442), true);
                    }

                    if (!link.has(decodeString(-32564, -230))) {
                        link.put(decodeString(-32567, -5542), true);
                    }
                    newLinks.put(link);
                    cntEmailBody_Opportunity++;
                }

                // When every link was dropped, the original array stays in place rather than being
                // replaced by an empty one.
                if (newLinks.length() > 0) {
                    uiSettings.put(decodeString(-32556, 29515), newLinks);
                }

            }
            accountSettings.put(decodeString(-32561, -26384), uiSettings);
        }

        // Saved whether or not the nested object existed.
        contentStore.SaveAccountSettings(accountSettings);
    }

    private void mergeAccountConfigSettings(ContentStore contentStore, PortalVersion fromVersion, String backupLocation) throws Exception {
        if (contentStore == null || StringUtils.isEmpty(backupLocation)) {
            return;
        }
        ContentStoreMigrationManager.logger.log(Level.INFO, AdminLogCode.MERGING_ACCOUNT_CONFIG_SETTINGS_PROPERTIES);
        JSONObject backupAccountConfigSettings = contentStore.getUpgradeBackupAccountConfigSettings(backupLocation);
        ContentStoreMigrationManager.logger.debug(decodeString(-32562, -26342) + backupAccountConfigSettings);
        // fromVersion is non-null here because init rejects null and cleanup runs only after all
        // merges. The merge runs only when migrating from PORTAL_10_8 or later and the backup
        // config is non-empty.
        if (!fromVersion.lessThan(PortalVersion.PORTAL_10_8) && backupAccountConfigSettings != null
                && backupAccountConfigSettings.length() > 0) {

            // May be null. In that case mergeConfigObjects returns null and the nested entry is
            // left as the outer merge produced it.
            JSONObject backupConfig = backupAccountConfigSettings.optJSONObject(decodeString(-32541, -23417));

            JSONObject currentAccountConfigSettings = contentStore.getAccountConfigSettings();
            ContentStoreMigrationManager.logger.debug(decodeString(-32518, 8845) + currentAccountConfigSettings);
            JSONObject currentConfig = (currentAccountConfigSettings != null) ? currentAccountConfigSettings.optJSONObject(decodeString(-32541, -23417)) : null;

            JSONObject portalConfigSettings;
            // With no current settings, the backup is copied by serialising and reparsing it, so
            // later puts do not touch the backup object itself.
            if (currentAccountConfigSettings == null || currentAccountConfigSettings.length() == 0) {
                portalConfigSettings = new JSONObject(backupAccountConfigSettings.toString());
            } else {
                portalConfigSettings = JSONUtil.mergeJsonOrdered(currentAccountConfigSettings, backupAccountConfigSettings);
            }

            logger.debug(decodeString(-32568, -30324) + portalConfigSettings);
            // The nested object is merged on its own so that its three string arrays become
            // ordered unions.
            JSONObject mergedObject = mergeConfigObjects(backupConfig, currentConfig);
            if (mergedObject != null) {
                logger.debug(decodeString(-32532, -30237) + mergedObject);
                portalConfigSettings.put(decodeString(-32541, -23417), mergedObject);
            }

            contentStore.SaveAccountConfigSettings(portalConfigSettings);
        }

        // Runs even when the merge above was skipped. Example: from a version below PORTAL_10_8
        // only this removal runs; from PORTAL_11_4 on it does not run.
        if (fromVersion.lessThan(PortalVersion.PORTAL_11_4)) {
            removeRemovedPortalConfigProperties(contentStore);
        }

    }

    /**
     * Rereads the config from the store, so it sees what the merge just saved. It deletes each
     * listed key present in the nested object, then saves the whole settings. An empty list,
     * missing settings or an empty nested object end the method without saving.
     */
    private void removeRemovedPortalConfigProperties(ContentStore contentStore) throws Exception {
        if (contentStore == null || MigrationConstants.REMOVED_PORTAL_CONFIG_PROPERTIES.isEmpty()) {
            return;
        }
        JSONObject accountSettings = contentStore.getAccountConfigSettings();
        if (accountSettings == null || accountSettings.length() == 0) {
            logger.debug(decodeString(-32547, 974));
            return;
        }
        JSONObject accountConfigSettings = accountSettings.optJSONObject(decodeString(-32548, 11928));
        if (accountConfigSettings == null || accountConfigSettings.length() == 0) {
            logger.debug(decodeString(-32528, 30104));
            return;
        }

        logger.debug(decodeString(-32543, -8584));
        for (String key : MigrationConstants.REMOVED_PORTAL_CONFIG_PROPERTIES) {
            if (accountConfigSettings.has(key)) {
                accountConfigSettings.remove(key, true);
            }
        }

        contentStore.SaveAccountConfigSettings(accountSettings);
    }

    /**
     * Returns null for a null or empty backup object, which tells the caller to leave the entry
     * alone. Otherwise it merges with the current object (empty if null), then overwrites three
     * array entries with ordered unions.
     */
    private JSONObject mergeConfigObjects(JSONObject backupObj, JSONObject currentObj) {
        if (backupObj == null || backupObj.length() == 0) {
            return null;
        }

        if (currentObj == null) {
            currentObj = new JSONObject();
        }

        JSONObject zContainer = JSONUtil.mergeJsonOrdered(currentObj, backupObj);

        // Each call replaces one named array in zContainer. The three names are independent, so
        // their order here does not change the result.
        mergeArrayInto(backupObj, currentObj, decodeString(-32545, -32130), zContainer);

        mergeArrayInto(backupObj, currentObj, decodeString(-32540, -20531), zContainer);

        mergeArrayInto(backupObj, currentObj, decodeString(-32533, -20768), zContainer);

        return zContainer;
    }

    /**
     * The union is written into container only when one was produced, so an array absent from both
     * sides keeps whatever the container holds.
     */
    private void mergeArrayInto(JSONObject backupObj, JSONObject currentObj, String objName, JSONObject container) {
        if (container == null) {
            container = new JSONObject();
        }

        JSONArray zArray = mergeStringArrays(backupObj, currentObj, objName);
        if (zArray != null) {
            container.put(objName, zArray);
        }
    }

    /**
     * Backup entries come first, then current entries not already present; LinkedHashSet drops
     * duplicates and keeps insertion order. Example: backup [a, b] and current [b, c] give [a, b,
     * c]. If the backup lacks the array, the current array is returned as is, or null if it is
     * absent too.
     */
    private JSONArray mergeStringArrays(JSONObject backupObj, JSONObject currentObj, String objName) {
        if (backupObj == null || backupObj.length() == 0 || StringUtils.isBlank(objName)) {
            return null;
        }

        if (currentObj == null) {
            currentObj = new JSONObject();
        }

        JSONArray backupArray = backupObj.optJSONArray(objName);
        JSONArray currentArray = currentObj.optJSONArray(objName);

        if (backupArray == null) {
            if (currentArray != null) {
                return currentArray;
            } else {
                return null;
            }
        }

        Set<String> newSet = new LinkedHashSet<String>();

        Set<String> backupSet = new LinkedHashSet<String>(JSONUtil.fromStringJsonArray(backupArray));
        Set<String> currentSet = new LinkedHashSet<String>(JSONUtil.fromStringJsonArray(currentArray));

        newSet.addAll(backupSet);
        newSet.addAll(currentSet);

        return JSONUtil.toJsonArray(newSet);
    }

    /**
     * Both configuration calls must succeed. Any exception is logged at debug with its trace and
     * at SEVERE with its message. It is then wrapped in MigrationException with the same message
     * and the original as its cause.
     */
    private void importPortalContent(ContentStore contentStore) throws Exception {

        try {
            contentStore.configureInitialPortalContent(true);
            contentStore.configurePortalSiteContent();
        } catch (Exception e) {
            logger.debug(e);
            logger.log(Level.SEVERE, AdminLogCode.FAILED_TO_IMPORT_DATA_TO_CONTENT_DIRECTORY_CORRECTLY.params(e.getLocalizedMessage()));
            throw new MigrationException(AdminLogCode.FAILED_TO_IMPORT_DATA_TO_CONTENT_DIRECTORY_CORRECTLY.params(e.getLocalizedMessage()).message(), e);
        }
    }

    // Splits a packed text into length-prefixed chunks, unmasks each chunk and stores it in the table
    private static int unpackStrings(String packed, int firstChunkLength, int key, String[] target, int count) {
        int length = packed.length();
        int chunkLength = firstChunkLength;
        // Starts at -1 because each pass increments position first. On later passes, that
        // increment steps past the length char read at the end of the previous pass.
        int position = -1;
        while (true) {
            position++;
            // The do-while unmasks at least one char, so a zero-length chunk fails at index 0.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do {
                // Each char is XORed with key XOR the mask picked by i % 7. Example: key 51 at i 0
                // gives 51 ^ 118 = 69.
                chars[i] = (char) (chars[i] ^ (key ^ UNPACK_MASKS[i % 7]));
                i++;
            } while (i < chars.length);
            target[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= length) {
                return count;
            }
            // The char right after a chunk gives the next chunk's length. Only the first length
            // comes from the caller.
            chunkLength = packed.charAt(position);
        }
    }

    // Decodes a table entry on first use and caches the result
    private static String decodeString(int n, int seed) {
        // XOR with 0xffff80fd, keeping the low 16 bits, gives the slot. Example: -32568 is
        // 0xFFFF80C8, which gives 0x35, slot 53, the last of the 54.
        int index = (n ^ 0xffff80fd) & 0xFFFF;
        if (decodeCache[index] == null) {
            char[] chars = decodeSource[index].toCharArray();
            // The first char's low byte selects an offset that is subtracted from both key bytes.
            int offset = SUBSTITUTION_TABLE[chars[0] & 0xFF];
            // The keys are the low and high bytes of seed minus the offset, wrapped into 0..255.
            // Example: seed -15190 is 0xC4AA, giving 170 and 196 before subtracting; an offset of
            // 200 would turn 170 into 226.
            int lKeyStream = (seed & 0xFF) - offset;
            if (lKeyStream < 0) {
                lKeyStream += 256;
            }
            int hKeyStream = ((seed & 0xFFFF) >>> 8) - offset;
            if (hKeyStream < 0) {
                hKeyStream += 256;
            }

            // Even positions use the low key and odd positions the high key. After each char, its
            // key is rotated right three bits within a byte and XORed with the char just decoded,
            // so each char depends on earlier ones of the same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] ^= lKeyStream;
                    lKeyStream = (((lKeyStream >>> 3) | (lKeyStream << 5)) ^ chars[i]) & 0xFF;

                } else {
                    chars[i] ^= hKeyStream;
                    hKeyStream = (((hKeyStream >>> 3) | (hKeyStream << 5)) ^ chars[i]) & 0xFF;

                }
            }

            // Interning lets equal texts share one instance, and the slot returns that instance on
            // every later call.
            decodeCache[index] = new String(chars).intern();
        }
        return decodeCache[index];
    }
}
