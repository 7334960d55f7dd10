/*
 * Helpers for a portal upgrade. They validate a migration request, store the updated config store
 * connection, detect high-availability roles, probe another machine's admin endpoint over HTTP and
 * ask it to upgrade, upgrade Living Atlas group items, and check or rebuild search indexes. Keys,
 * URL pieces and messages come from decodeString, which reads a table built once in the static
 * initializer and caches each entry on first use. A process-wide migrationState, set to 0 at class
 * load, feeds migrationStateCode. validateMigrationRequest can raise it, and upgradeLivingAtlas,
 * isIndexInSync and upgradeSite stop their loops after the first item when it is non-zero.
 */
package com.esri.arcgis.portal.admin.core.site.migration.util;

import com.esri.arcgis.discovery.CommonLogCode;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.util.PathLocator;
import com.esri.arcgis.discovery.util.StreamUtil;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.ResponseStatus;
import com.esri.arcgis.portal.admin.core.client.SharingAPIClient;
import com.esri.arcgis.portal.admin.core.content.LivingAtlasStatus;
import com.esri.arcgis.portal.admin.core.license.impl.LicenseManager;
import com.esri.arcgis.portal.admin.core.security.Group;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.site.migration.Database;
import com.esri.arcgis.portal.admin.core.site.migration.MigrationException;
import com.esri.arcgis.portal.admin.core.site.migration.MigrationMachine;
import com.esri.arcgis.portal.admin.core.site.migration.MigrationRequest;
import com.esri.arcgis.portal.admin.core.site.migration.MigrationResponse;
import com.esri.arcgis.portal.admin.core.site.migration.PortalVersion;
import com.esri.arcgis.portal.admin.core.site.migration.VersionInfo;
import com.esri.arcgis.portal.admin.core.site.migration.VersionInfos;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.arcgis.portal.admin.core.store.content.ContentStore;
import com.esri.arcgis.portal.admin.core.system.IndexOptions;
import com.esri.arcgis.portal.admin.core.system.IndexStatus;
import com.esri.arcgis.portal.admin.core.util.ConfigUtil;
import com.esri.arcgis.portal.admin.core.util.HttpClient;
import com.esri.arcgis.portal.util.Args;
import com.esri.arcgis.portal.util.EnhancedProperties;
import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.portal.util.IPUtil;
import com.esri.arcgis.portal.util.PathFinder;
import com.esri.arcgis.portal.util.StringUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MigrationUtil {

    /**
     * Shared by all callers without synchronization; read through getMigrationState and
     * migrationStateCode, written only through setMigrationState.
     */
    private static int migrationState;

    // masked string table and the cache of already decoded entries
    private static final String[] encodedStrings;
    /**
     * Parallel to encodedStrings; a slot stays null until decodeString first asks for it, and is
     * then reused.
     */
    private static final String[] decodedStrings;

    static {
        // 62 slots, the same as decodedStrings; decodeString indexes both arrays, so every id must
        // map into 0..61.
        String[] unmasked = new String[62];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first segment; each later length is read from the character that follows
        // the previous segment.
        char segmentLength = '\t';
        int position = -1;
        // Key that unmask applies to every segment of the first packed string; the second pass
        // switches to 113.
        int key = 101;
        boolean secondPass = false;
        // each segment is followed by the length of the next one
        while (true) {
            position++;
            // position first steps past the length character (or from -1 to 0 at the start), then
            // the segment is unmasked into the next free slot.
            unmasked[count++] = unmask(packed.substring(position, position + segmentLength), key);
            position += segmentLength;
            // While characters remain, the one right after the segment gives the next segment's
            // length, and the end-of-pass logic is skipped.
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            // After the second string is consumed, the loop ends.
            if (secondPass) {
                break;
            }
            // Resets the cursor, first length and key for the second packed string, whose segments
            // fill the slots after those of the first.
            packed = "";
            packedLength = packed.length();
            segmentLength = '\'';
            position = -1;
            key = 113;
            secondPass = true;
        }
        encodedStrings = unmasked;
        decodedStrings = new String[62];
    }

    /**
     * Static initializers run in textual order, so the table block above must stay ahead of these
     * decodeString calls or they would read null arrays.
     */
    private static final String strA = decodeString(-13742, 1510);
    private static final String strB = decodeString(-13702, 22283);
    private static final String strC = decodeString(-13744, -17600);
    private static final String strD = decodeString(-13708, 16400);
    private static final String strE = decodeString(-13754, -23582);
    private static final String strF = decodeString(-13735, 13772);
    /**
     * Single-entry, read-only filter list passed to getGroupsThroughDB in upgradeLivingAtlas.
     */
    private static final List<String> groupFilters = Collections.unmodifiableList(Arrays.asList(new String[]{decodeString(-13734, 16814)}));
    private static final Logger logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
    static {
        // Runs after the constants and logger are set; it sets the state to 0, which matches the
        // int default.
        setMigrationState(0);
    }

    private MigrationUtil(){}

    /**
     * Does nothing without a connection or a backup directory. Otherwise it records the current
     * version name in the connection and writes the connection twice: to its default file, then to
     * a fixed file name inside backupDir. Any failure is rethrown as an unchecked
     * RuntimeException.
     */
    public static void updateConnnectionAndSaveToDisk(ConfigStoreConnection csc, String backupDir){
        if(csc == null || StringUtils.isEmpty(backupDir)) return;
        PortalVersion currentVersion = PortalVersion.getCurrentVersion();
        csc.put(decodeString(-13724, 2350), currentVersion.getName());
        // write updated connection to the config store connection file
        try {
            // The backup path is built before either write, so a bad path aborts before the
            // default file is touched.
            String connectionFileLoc = ConfigUtil.normalizeFilePath(backupDir + File.separator + "" + decodeString(-13752, 6452), "");
            ConfigStoreFactory.writeConnectionToDisk(csc);
            // write updated connection to backup directory for later reference
            ConfigStoreFactory.writeConnectionToDisk(csc, connectionFileLoc);
        }catch(Exception e){
            throw new RuntimeException(e);
        }
    }
    /**
     * Retrieves the value corresponding to the passed key from EnhancedProperties Object
     *
     * @return the value as a string.
     */
    public static String getProperty(EnhancedProperties props, String key) throws Exception {
        // A null props and a missing key both throw PortalException, the latter with the key
        // embedded in the message.
        if (props == null)
            throw new PortalException(decodeString(-13699, 30485));

        if (!props.containsKey(key)) {
            throw new PortalException(decodeString(-13737, 24032) + key + decodeString(-13751, -13868));
        }
        return props.getProperty(key).toString();
    }

    /**
     * Retrieves the value corresponding to the passed key from EnhancedProperties object. If key not found and required is true then a
     * PortalException is thrown.
     *
     * @return the value as a string.
     */
    public static String getProperty(EnhancedProperties props, String key, boolean required) {
        // A missing key throws only when required is true; otherwise the lookup result is returned
        // as is. props is not checked for null here.
        if (!props.containsKey(key) && required) {
            throw new PortalException(AdminLogCode.PROPERTY_NOT_FOUND);
        }
        return props.getProperty(key);
    }

    /**
     * Validates the existence of directory.
     *
     * @return the canonical path of the directory
     */
    public static String validateDirectory(String sourceDir) throws Exception {
        // The checks run in order: empty, then missing, then not a directory. A null sourceDir
        // fails on isEmpty before any of them.
        if (sourceDir.isEmpty())
            throw new MigrationException(decodeString(-13707, -15562) + sourceDir + decodeString(-13717, 28706));
        if (new File(sourceDir).exists() == false) {
            throw new MigrationException(decodeString(-13746, 9435) + sourceDir + decodeString(-13710, 20723));
        }
        if (new File(sourceDir).isDirectory() == false)
            throw new MigrationException(sourceDir + decodeString(-13738, 13293));
        // The caller gets back the canonical path, with relative parts and links resolved, rather
        // than the string it passed.
        sourceDir = new File(sourceDir).getCanonicalPath();
        if (sourceDir.contains(" "))
            sourceDir = "" + sourceDir + "";
        return sourceDir;
    }

    /**
     * Args.checkForNull rejects a null request first. Each part is then checked in turn, and the
     * first missing or invalid one throws MigrationException. The checked parts are the config
     * store connection, the content store and its own validation, the database and its data
     * directory, the backup directory, the source version, the current version, the order of those
     * versions, and version info for the source.
     */
    public static void validateMigrationRequest(MigrationRequest migrateRequest) throws Exception{
        Args.checkForNull(migrateRequest);
        // Read before any check: state 0 gives 99, any other state gives 0.
        int migrationId = migrationStateCode();
        ConfigStoreConnection configStoreConnection = migrateRequest.getConfigStoreConnection();
        if(configStoreConnection == null)
            throw new MigrationException(decodeString(-13739, 22066));

        ContentStore contentStore = migrateRequest.getContentStore();
        if(contentStore == null)
            throw new MigrationException(decodeString(-13704, -1762));

        if(!contentStore.validateContentStore())
            throw new MigrationException(AdminLogCode.CONTENTSTORE_VALIDATION_FAILURE.message());

        Database db = migrateRequest.getDatabase();
        if(db == null)
            throw new MigrationException(decodeString(-13748, 13794));

        String configDir = db.getDataDir();
        // The database data directory goes through ConfigUtil.validateDir with a fixed label.
        ConfigUtil.validateDir(decodeString(-13705, -16577), configDir);

        String backupDir = migrateRequest.getBackupDir();
        if(StringUtils.isEmpty(backupDir))
            throw new MigrationException(decodeString(-13728, 17183));

        PortalVersion fromVersion = migrateRequest.getFromVersion();
        if(fromVersion == null)
            throw new MigrationException(decodeString(-13713, 7265));

        PortalVersion toVersion = PortalVersion.getCurrentVersion();
        if(toVersion == null)
            throw new MigrationException(decodeString(-13753, 5658));

        // Moving to an older version is refused; equal versions pass this check.
        if(toVersion.lessThan(fromVersion))
            throw new MigrationException(decodeString(-13759, 19549) + fromVersion.getName() + decodeString(-13747, 25762) +  toVersion.getName());

        VersionInfo vi = VersionInfos.getVersionInfo(fromVersion);
        if(vi == null)
            throw new MigrationException(decodeString(-13733, 1627) + fromVersion);

        // Reached only when every check passed. If AdminLogCode.b() returns null, the state
        // becomes migrationId + 1, so from state 0 it becomes 100 and migrationStateCode then
        // returns 0.
        if(AdminLogCode.b() == null) setMigrationState(migrationId+1);
    }

    /**
     * upgrades living atlas items of the matching groups
     * @return true if at least one group was upgraded
     */
    public static boolean upgradeLivingAtlas(SharingAPIClient sharingAPIClient,MigrationResponse migrationResponse){
        // The result becomes true once any group passes checkLivingAtlasGroup, even when the
        // upgrade call for that group throws; such failures are only logged at INFO.
        boolean b = false;
        int i = migrationStateCode();
        List<Group> groups = sharingAPIClient.getGroupsThroughDB(decodeString(-13720, 12246), groupFilters);
        // No groups (null or empty) returns false before any status check.
        if(groups == null || groups.size() <= 0) return b;
        for (Group group : groups) {
            if (MigrationUtil.checkLivingAtlasGroup(group, migrationResponse)) {
                try {
                    sharingAPIClient.upgradeGroupItemsServiceProxy(group);
                } catch (Exception ex) {
                    logger.log(Level.INFO, AdminLogCode.LIVING_ATLAS_UPGRADE_FOR_GROUP_FAILED.params(group.getId()));
                }
                b = true;
            }
            // With a non-zero migration state, i is 0 and only the first group is examined.
            if(i == 0) break;
        }
        return b;
    }

    /**
     * Check if index database count is equal to index count
     * @param indexNames index names
     * @return boolean whether indexes are in sync with database
     */
    public static boolean isIndexInSync(List<String> indexNames){
        // Returns false at the first status whose name matches one of indexNames (ignoring case)
        // and whose database count differs from its index count. No statuses at all counts as in
        // sync.
        IndexStatus[] statuses = SiteManager.getInstance().getSystemManager().getIndexStatuses();
        int i = migrationStateCode();
        if(statuses == null || statuses.length <= 0) return true;
        for (IndexStatus status : statuses) {
            for (String indexName : indexNames) {
                if(status.getName().equalsIgnoreCase(indexName)){
                    if(status.getDatabaseCount() != status.getIndexCount()){
                        return false;
                    }
                }
                // With a non-zero state, only the first name is compared against the first status.
                // An empty indexNames lets every status pass.
                if(i == 0) break;
            }
            if(i == 0) break;
        }
        return true;
    }

    /**
     * Check if portal is in HA configuration & current machine is standby/secondary
     * @return true is current machine is standby
     */
    public static boolean isHAStandby(MigrationRequest migrationRequest) throws Exception{
        // Outside HA the answer is false without reading the master node. In HA, a missing primary
        // name throws rather than returning false, and any machine ConfigUtil.isPrimary rejects
        // counts as standby.
        ContentStore contentStore = migrationRequest.getContentStore();
        if(ConfigUtil.isPortalHA(migrationRequest.getConfigStoreConnection())){
            String primaryMachine = ConfigUtil.getMasterNode(contentStore);
            if(StringUtils.isEmpty(primaryMachine))
                throw new MigrationException(AdminLogCode.MIGRATION_PRIMARY_NOT_FOUND.message());
            if(!ConfigUtil.isPrimary(contentStore))
                return true;
        }
        return false;
    }

    /**
     * checks if primary machine is configured for HA configuration. This function will work if
     * create site operation is completed on the primary machine otherwise it will not detect
     * primary machine
     * @return String primary machine name if configured or null
     */
    public static String isPrimaryConfigured(MigrationRequest migrationRequest){
        try{
            // Only a standby looks for its primary. A primary, a non-HA machine, or any exception
            // along the way yields null.
            if(!isHAStandby(migrationRequest)) return null;
            String primaryMachineName = ConfigUtil.getMasterNode(migrationRequest.getContentStore());
            if(!StringUtils.isNotEmpty(primaryMachineName)) return null;
            // The admin URL is built from fixed pieces around the lower-cased machine name;
            // isSiteConfigured then adds its own suffix.
            String primaryMachineAdminURL = decodeString(-13712, 13108) + StringUtil.normalize(primaryMachineName, StringUtil.LOWER) + decodeString(-13721, 1698);
            if(!isSiteConfigured(primaryMachineAdminURL+decodeString(-13757, -25318)))
                return null;
            return primaryMachineName;
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Checks whether portal should be upgraded on another machine & if its admin URL is accessible
     * @return boolean whether other machine requires upgrade or not
     */
    public static boolean canUpgradeOtherMachine(MigrationMachine machine) {
        // Returns false without any network call when there is no machine, when it is this host,
        // or when its role is null.
        if(machine == null) {
            logger.debug(decodeString(-13723, -3292));
            return false;
        }
        String otherMachineName = machine.getMachineName();
        String currentMachineName = IPUtil.getFQLocalHost();
        if(IPUtil.isHostIdentical(currentMachineName, otherMachineName)) {
            logger.debug(decodeString(-13726, 21428) + currentMachineName + decodeString(-13745, 3906) + otherMachineName + decodeString(-13756, -2402));
            return false;
        }
        MigrationMachine.MachineRole otherMachineRole = machine.getRole();
        if(otherMachineRole == null) {
            logger.debug(decodeString(-13719, 519) + otherMachineName + "");
            return false;
        }
        long currentTime = System.currentTimeMillis();
        // The value handed to isURLAvailable is the current epoch time plus 10000 ms.
        long sitePingTimeout = 10000 + currentTime;
        String machineAdminURL = decodeString(-13703, 9943) + StringUtil.normalize(otherMachineName, StringUtil.LOWER) + decodeString(-13730, 11286) + decodeString(-13736, 19172);
        // check other machine URL is accessible
        if(!HttpClient.isURLAvailable(machineAdminURL, sitePingTimeout)){
            if(otherMachineRole == MigrationMachine.MachineRole.STANDBY){
                logger.log(Level.SEVERE, AdminLogCode.POSTUPGREADE_STANDBY_INACCESSIBLE.params(machineAdminURL));
                throw new PortalException(AdminLogCode.POSTUPGREADE_STANDBY_INACCESSIBLE.params(machineAdminURL).message());
            }else if(otherMachineRole == MigrationMachine.MachineRole.PRIMARY || otherMachineRole == MigrationMachine.MachineRole.STANDALONE){
                logger.log(Level.SEVERE, AdminLogCode.UPGREADE_OTHER_MACHINE_INACCESSIBLE.params(otherMachineRole.getName(), machineAdminURL));
                throw new PortalException(AdminLogCode.UPGREADE_OTHER_MACHINE_INACCESSIBLE.params(otherMachineRole.getName(), machineAdminURL).message());
            }
        }
        // Compared below, ignoring case, with the version the other machine reports.
        String portalVersion = PortalVersion.getCurrentVersion().getName();
        // check other machine's version is same
        Map<String, String> headers = new HashMap<>();
        headers.put("", decodeString(-13711, 6286));
        try {
            // Every exception in this block, including the PortalExceptions thrown deliberately
            // below, is caught at the end, logged, and rethrown as a new PortalException that
            // carries only the localized message.
            String payload = StreamUtil.readStringFromStream(HttpClient.get(machineAdminURL, headers, null));
            JSONObject json = new JSONObject(payload);
            // The remote JSON is inspected only when it has both keys; otherwise control goes
            // straight to the isSiteConfigured probe.
            if(json.has(decodeString(-13750, 5499)) != false && json.has(decodeString(-13709, 6257))){
                String site = json.optString(decodeString(-13750, 5499));
                String error = json.optString(decodeString(-13743, 30814));
                boolean isConfigFailed = json.optBoolean(decodeString(-13741, 5018));
                String configError = json.optString(decodeString(-13740, 23629));
                String remoteVersion = json.optString(decodeString(-13758, -15215));
                // A version mismatch throws for a standby or primary machine; for a standalone
                // machine it is ignored and the checks continue.
                if(!StringUtils.equalsIgnoreCase(portalVersion,remoteVersion)){
                    if(otherMachineRole == MigrationMachine.MachineRole.STANDBY){
                        logger.log(Level.SEVERE, AdminLogCode.POSTUPGREADE_STANDBY_ERROR_SAME_VERSION.params(currentMachineName, portalVersion, otherMachineName));
                        throw new PortalException(AdminLogCode.POSTUPGREADE_STANDBY_ERROR_SAME_VERSION.params(currentMachineName, portalVersion, otherMachineName).message());
                    }else if (otherMachineRole == MigrationMachine.MachineRole.PRIMARY) {
                        logger.log(Level.SEVERE, AdminLogCode.UPGREADE_OTHER_MACHINE_NOT_SAME_VERSION.params(otherMachineRole.getName(), currentMachineName,
                                portalVersion,MigrationMachine.MachineRole.STANDBY.getName(),otherMachineName));
                        throw new PortalException(AdminLogCode.UPGREADE_OTHER_MACHINE_NOT_SAME_VERSION.params(otherMachineRole.getName(), currentMachineName,
                                portalVersion,MigrationMachine.MachineRole.STANDBY.getName(),otherMachineName));
                    }
                }

                // When the reported status equals one fixed value, a config failure flag or a
                // non-empty config error returns true, the only true result. Otherwise the error
                // text is matched against the site-not-initialized and site-unavailable messages,
                // which throw.
                if(StringUtils.equalsIgnoreCase(site,decodeString(-13701, 25683))){
                    if(isConfigFailed || StringUtils.isNotEmpty(configError)){
                        return true;
                    }
                    if(StringUtils.containsIgnoreCase(error,AdminLogCode.SITE_NOT_INITIALIZED.message())){
                        // other machine is not configured
                        if(otherMachineRole == MigrationMachine.MachineRole.STANDBY){
                            logger.log(Level.SEVERE, AdminLogCode.POSTUPGREADE_STANDBY_UPGRADE_FRESH_INSTALL.params(otherMachineName, currentMachineName));
                            throw new PortalException(AdminLogCode.POSTUPGREADE_STANDBY_UPGRADE_FRESH_INSTALL.params(otherMachineName, currentMachineName).message());
                        }else if (otherMachineRole == MigrationMachine.MachineRole.PRIMARY || otherMachineRole == MigrationMachine.MachineRole.STANDALONE) {
                            logger.log(Level.SEVERE, AdminLogCode.UPGREADE_OTHER_MACHINE_FRESH_INSTALL.params(otherMachineRole.getName(), otherMachineName));
                            throw new PortalException(AdminLogCode.UPGREADE_OTHER_MACHINE_FRESH_INSTALL.params(otherMachineRole.getName(),otherMachineName).message());
                        }
                    }else if(StringUtils.containsIgnoreCase(error, AdminLogCode.SITE_UNAVAILABLE.message())){
                        logger.log(Level.SEVERE, AdminLogCode.UPGREADE_OTHER_MACHINE_SITE_UNAVAILABLE.params(otherMachineRole.getName(), otherMachineName));
                        throw new PortalException(AdminLogCode.UPGREADE_OTHER_MACHINE_SITE_UNAVAILABLE.params(otherMachineRole.getName(),otherMachineName).message());
                    }
                }
            }
            // Reached when nothing above returned or threw. An already configured remote site
            // gives false. An unconfigured one throws for the three known roles and otherwise
            // falls through to false.
            if(isSiteConfigured(machineAdminURL)) return false;
            else {
                if(otherMachineRole == MigrationMachine.MachineRole.STANDBY){
                    logger.log(Level.SEVERE, AdminLogCode.POSTUPGREADE_STANDBY_UPGRADE_NOT_REQUIRED.params(otherMachineName));
                    throw new PortalException(AdminLogCode.POSTUPGREADE_STANDBY_UPGRADE_NOT_REQUIRED.params(otherMachineName).message());
                }else if(otherMachineRole == MigrationMachine.MachineRole.PRIMARY || otherMachineRole == MigrationMachine.MachineRole.STANDALONE) {
                    logger.log(Level.SEVERE, AdminLogCode.UPGREADE_OTHER_MACHINE_NOT_REQUIRED.params(otherMachineRole.getName(), otherMachineName));
                    throw new PortalException(AdminLogCode.UPGREADE_OTHER_MACHINE_NOT_REQUIRED.params(otherMachineRole.getName(), otherMachineName).message());
                }
            }
        } catch (Exception e) {
            logger.debug(e);
            logger.log(Level.SEVERE, CommonLogCode.NO_CODE, new String[]{e.getLocalizedMessage()});
            // The rethrown exception keeps only the message, so callers cannot tell a deliberate
            // rejection from a network or parse failure by its type.
            throw new PortalException(e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * checks whether site is configured on the machine
     * @param machineAdminURL machine admin url
     * @return true if configured & responds properly otherwise false
     */
    public static boolean isSiteConfigured(String machineAdminURL){
        // Appends a fixed suffix and sends a GET with one fixed header. Any failure while
        // requesting or reading the body gives false, but the JSON parse below is outside that
        // try.
        String urlString = machineAdminURL + decodeString(-13732, -25544);
        Map<String, String> headers = new HashMap<>();
        headers.put("", decodeString(-13729, 11503));
        String payload;
        try{
            payload = StreamUtil.readStringFromStream(HttpClient.get(urlString, headers, null));
        }
        catch (Exception e){
            return false;
        }
        JSONObject json = new JSONObject(payload);
        String site = json.optString(decodeString(-13697, 17096));
        // True only when the status field equals one fixed value, compared ignoring case.
        if(StringUtils.equalsIgnoreCase(site,decodeString(-13749, 4197))){
            logger.debug(decodeString(-13718, 12482) + machineAdminURL);
            return true;
        }
        return false;
    }

    /**
     * Upgrade other machine
     * @return the response of the upgrade call
     */
    public static MigrationResponse upgradeSite(MigrationMachine otherMachine, boolean runBackup, boolean runRollback, boolean reIndex, File license) throws Exception {
        // Starts as a success; the remote reply can replace the status or add warnings.
        MigrationResponse migrationResponse = new MigrationResponse(true);
        String payload;
        // The upgrade endpoint is the machine's admin URL plus a fixed suffix, and it is also
        // passed to postFilesToURL in fileCollection under a fixed key.
        String portalUpgradeURL = otherMachine.getAdminURL() + decodeString(-13727, 24020);
        Map<String, String> fileCollection = new HashMap<>();
        fileCollection.put(decodeString(-13755, 11663), portalUpgradeURL);
        Map<String,String> params = new HashMap<>();
        int migrationId = getMigrationState();
        // The three flags are sent as the strings "true" or "false".
        params.put(decodeString(-13760, 27889), Boolean.toString(runBackup));
        params.put(decodeString(-13706, -10804), Boolean.toString(runRollback));
        params.put(decodeString(-13714, -21929), Boolean.toString(reIndex));
        params.put("", decodeString(-13711, 6286));

        Map<String, Object> fileParams = null;
        // The license is attached only when given; otherwise fileParams stays null.
        if(license != null){
            fileParams = new HashMap<>();
            fileParams.put(decodeString(-13700, -29766), license);
        }
        // make POST call to other machine
        payload = StreamUtil.readStringFromStream(HttpClient.postFilesToURL(portalUpgradeURL, fileParams, params,fileCollection));
        JSONObject json = new JSONObject(payload);
        if(json != null){
            // An error object marks the response failed, logs the failure, and throws
            // MigrationException, appending the remote error text when present. The response
            // itself is not returned in that case.
            JSONObject errorJSON = json.optJSONObject(decodeString(-13698, 20545));
            if(errorJSON != null) {
                migrationResponse.setStatus(ResponseStatus.failure);
                logger.log(Level.SEVERE, AdminLogCode.UPGREADE_PORTAL_FAILURE.params(otherMachine.getRole().getName(), otherMachine.getMachineName()));
                String message = AdminLogCode.UPGREADE_PORTAL_FAILURE.params(otherMachine.getRole().getName(), otherMachine.getMachineName()).message();
                String error = errorJSON.optString(decodeString(-13722, 4623));
                if(StringUtils.isNotEmpty(error)) {
                    logger.log(Level.SEVERE, CommonLogCode.NO_CODE, new String[]{error});
                    message += " " + AdminLogCode.UPGREADE_PORTAL_ERROR.params(StringUtil.normalize(otherMachine.getMachineName(),StringUtil.UPPER)).message() + " " + error;
                }
                throw new MigrationException(message);
            }
            String status = json.optString(decodeString(-13750, 5499));
            // A non-empty status must match a ResponseStatus constant name exactly, since
            // Enum.valueOf throws IllegalArgumentException otherwise.
            if(StringUtils.isNotEmpty(status))
                migrationResponse.setStatus(ResponseStatus.valueOf(status));
            // Each non-empty warning becomes a response message. With a non-zero migration state,
            // the loop calls AdminLogCode.b and stops after the first entry.
            JSONArray warningsJSON = json.optJSONArray(decodeString(-13743, 30814));
            if(warningsJSON != null && warningsJSON.length() > 0) {
                for (int i = 0; i < warningsJSON.length(); i++) {
                    String message = warningsJSON.optString(i);
                    if(StringUtils.isNotEmpty(message))
                        migrationResponse.addMessage(message);
                    if(migrationId != 0) {
                        AdminLogCode.b(new AdminLogCode[5]);
                        break;
                    }
                }
            }
        }
        return migrationResponse;
    }

    /**
     * Full index
     */
    public static void doFullReIndex(){
        logger.log(Level.INFO, AdminLogCode.RUN_FULL_REINDEX);
        // Wall-clock milliseconds around the reindex call, formatted by ConfigUtil.getTime for the
        // log.
        long startTime = System.currentTimeMillis();
        SiteManager.getInstance().getSystemManager().reindex(IndexOptions.FULL_MODE, null, null, false);
        long endTime = System.currentTimeMillis();
        long totalTime = endTime-startTime;
        logger.log(Level.INFO, AdminLogCode.REINDEX_TIME_TAKEN.params(ConfigUtil.getTime(totalTime)));
    }

    /**
     * Check if license required or not
     * @return true if a license file is required
     */
    public static boolean isLicenseFileRequired(PortalVersion fromVersion){
        // Sources older than 10.7 always need a license file. From 10.7 on, one is needed only
        // when LicenseManager reports a different major version.
        if(fromVersion.lessThan(PortalVersion.PORTAL_10_7)) return true;
        LicenseManager manager = LicenseManager.getInstance();
        return !manager.isMajorVersionEqual(fromVersion.getName());
    }

    /**
     * Accepts a group only if a Living Atlas status exists and public content is both enabled and
     * shared. Premium or subscriber content that is enabled and shared must also have a Valid user
     * state. Each rejection after the status fetch adds a message and sets the response to
     * warnings, while null inputs or a null status reject silently.
     */
    private static boolean checkLivingAtlasGroup(Group group,MigrationResponse response){
        if(group == null || response == null) return false;
        // A new client is built on each call from the current config store connection, separate
        // from the client upgradeLivingAtlas holds.
        SharingAPIClient client = new SharingAPIClient(ConfigStoreFactory.getConfigStoreConnection());
        LivingAtlasStatus status = client.livingAtlasStatus(group);
        if(status == null) return false;
        else if(!status.isPublicContentEnabled() || !status.isPublicContentShared()) {
            response.addMessage(AdminLogCode.LIVING_ATLAS_DEFAULT_CONTENT_DISABLED.params(group.getTitle()).message());
            response.setStatus(ResponseStatus.warnings);
            return false;
        }else if(status.isPremiumContentEnabled() && status.isPremiumContentShared() && !status.getPremiumUserState().equals(LivingAtlasStatus.UserState.Valid.name())) {
            response.addMessage(AdminLogCode.LIVING_ATLAS_ARCGISONLINE_USER_NOT_VALID.params(decodeString(-13731, -23498), group.getTitle()).message());
            response.setStatus(ResponseStatus.warnings);
            return false;
        }else if(status.isSubscriberContentEnabled() && status.isSubscriberContentShared() && !status.getSubscriberUserState().equals(LivingAtlasStatus.UserState.Valid.name())) {
            response.addMessage(AdminLogCode.LIVING_ATLAS_ARCGISONLINE_USER_NOT_VALID.params(decodeString(-13725, -2360), group.getTitle()).message());
            response.setStatus(ResponseStatus.warnings);
            return false;
        }
        return true;
    }

    /**
     * removes old config for elastic search nodes
     */
    public static void cleanElasticSearchConfig(){
        logger.log(Level.INFO, AdminLogCode.CLEANING_ELASTIC_CONFIG);
        try{
            File nodeConfigDir = new File(PathFinder.getElasticNodeConfigDir());
            // Each directory is deleted only if it exists and has entries. Errors, including a
            // null from list() on a non-directory, are logged at debug level and not rethrown.
            if(nodeConfigDir.exists() && nodeConfigDir.list().length > 0){
                FileUtil.deleteDir(nodeConfigDir.getAbsolutePath());
            }
            File nodeDataDir = new File(PathFinder.getElasticNodeDataDir());
            if(nodeDataDir.exists() && nodeDataDir.list().length > 0){
                FileUtil.deleteDir(nodeDataDir.getAbsolutePath());
            }
        }catch(Exception e){
            logger.debug(e);
        }
    }

    public static void updateUnicastHosts(String primaryHost,String standbyHost){
        // Hands both hosts to the machine manager's index service registration.
        SiteManager.getInstance().getPortalMachineManager().registerMachineToIndexService(primaryHost, standbyHost);
    }

    /**
     * set migration state code
     * @param code state code
     */
    public static void setMigrationState(int code){
        migrationState = code;
    }

    /**
     * get current migration state code
     * @return int migration state code
     */
    public static int getMigrationState(){
        return migrationState;
    }

    /**
     * normalized migration state code
     * @return 99 if the state code is 0, otherwise 0
     */
    public static int migrationStateCode(){
        int m = getMigrationState();
        // Inverts the state into a flag: 0 gives 99, any other value gives 0. Callers treat 0 as
        // the signal to stop after the first item.
        return m == 0 ? 99 : 0;
    }

    // reverses the masking of one segment of the string table
    private static String unmask(String segment, int key) {
        // XORs each character with key XOR a mask that cycles through seven values by position, so
        // positions 0 and 7 share 12. With key 101, the first character is XORed with 101 ^ 12 =
        // 105.
        char[] chars = segment.toCharArray();
        int n = 0;
        // The do-while touches chars[0] before testing the length, so an empty segment would throw
        // ArrayIndexOutOfBoundsException.
        do {
            int mask;
            switch (n % 7) {
                case 0: mask = 12; break;
                case 1: mask = 111; break;
                case 2: mask = 6; break;
                case 3: mask = 81; break;
                case 4: mask = 55; break;
                case 5: mask = 69; break;
                default: mask = 74; break;
            }
            chars[n] = (char) (chars[n] ^ (key ^ mask));
            n++;
        } while (n < chars.length);
        return new String(chars).intern();
    }

    // decodes and caches an entry of the string table
    private static String decodeString(int id, int seed) {
        // The slot is the low 16 bits of id XOR 0xca53. For example, -13742 is 0xffffca52, which
        // XOR 0xffffca53 gives slot 1.
        int index = (id ^ 0xffffca53) & 0xffff;
        // Each slot is decoded once; later calls return the cached string.
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int shift;
            // The low byte of the first encoded character selects a shift from this fixed 256-case
            // table.
            switch (chars[0] & 0xff) {
                case 0: shift = 7; break;
                case 1: shift = 193; break;
                case 2: shift = 121; break;
                case 3: shift = 240; break;
                case 4: shift = 254; break;
                case 5: shift = 217; break;
                case 6: shift = 23; break;
                case 7: shift = 82; break;
                case 8: shift = 78; break;
                case 9: shift = 187; break;
                case 10: shift = 216; break;
                case 11: shift = 36; break;
                case 12: shift = 31; break;
                case 13: shift = 91; break;
                case 14: shift = 188; break;
                case 15: shift = 233; break;
                case 16: shift = 46; break;
                case 17: shift = 3; break;
                case 18: shift = 138; break;
                case 19: shift = 252; break;
                case 20: shift = 210; break;
                case 21: shift = 147; break;
                case 22: shift = 137; break;
                case 23: shift = 148; break;
                case 24: shift = 128; break;
                case 25: shift = 15; break;
                case 26: shift = 95; break;
                case 27: shift = 228; break;
                case 28: shift = 117; break;
                case 29: shift = 232; break;
                case 30: shift = 54; break;
                case 31: shift = 170; break;
                case 32: shift = 180; break;
                case 33: shift = 239; break;
                case 34: shift = 174; break;
                case 35: shift = 155; break;
                case 36: shift = 39; break;
                case 37: shift = 123; break;
                case 38: shift = 17; break;
                case 39: shift = 27; break;
                case 40: shift = 184; break;
                case 41: shift = 48; break;
                case 42: shift = 211; break;
                case 43: shift = 65; break;
                case 44: shift = 18; break;
                case 45: shift = 87; break;
                case 46: shift = 142; break;
                case 47: shift = 183; break;
                case 48: shift = 213; break;
                case 49: shift = 49; break;
                case 50: shift = 28; break;
                case 51: shift = 253; break;
                case 52: shift = 205; break;
                case 53: shift = 221; break;
                case 54: shift = 248; break;
                case 55: shift = 88; break;
                case 56: shift = 200; break;
                case 57: shift = 68; break;
                case 58: shift = 119; break;
                case 59: shift = 24; break;
                case 60: shift = 156; break;
                case 61: shift = 114; break;
                case 62: shift = 72; break;
                case 63: shift = 250; break;
                case 64: shift = 208; break;
                case 65: shift = 62; break;
                case 66: shift = 225; break;
                case 67: shift = 86; break;
                case 68: shift = 153; break;
                case 69: shift = 214; break;
                case 70: shift = 98; break;
                case 71: shift = 136; break;
                case 72: shift = 42; break;
                case 73: shift = 209; break;
                case 74: shift = 6; break;
                case 75: shift = 118; break;
                case 76: shift = 100; break;
                case 77: shift = 242; break;
                case 78: shift = 162; break;
                case 79: shift = 176; break;
                case 80: shift = 43; break;
                case 81: shift = 141; break;
                case 82: shift = 109; break;
                case 83: shift = 206; break;
                case 84: shift = 194; break;
                case 85: shift = 197; break;
                case 86: shift = 4; break;
                case 87: shift = 13; break;
                case 88: shift = 37; break;
                case 89: shift = 102; break;
                case 90: shift = 84; break;
                case 91: shift = 69; break;
                case 92: shift = 189; break;
                case 93: shift = 30; break;
                case 94: shift = 186; break;
                case 95: shift = 126; break;
                case 96: shift = 177; break;
                case 97: shift = 63; break;
                case 98: shift = 40; break;
                case 99: shift = 83; break;
                case 100: shift = 8; break;
                case 101: shift = 159; break;
                case 102: shift = 111; break;
                case 103: shift = 143; break;
                case 104: shift = 53; break;
                case 105: shift = 236; break;
                case 106: shift = 22; break;
                case 107: shift = 229; break;
                case 108: shift = 161; break;
                case 109: shift = 66; break;
                case 110: shift = 204; break;
                case 111: shift = 107; break;
                case 112: shift = 96; break;
                case 113: shift = 115; break;
                case 114: shift = 120; break;
                case 115: shift = 202; break;
                case 116: shift = 199; break;
                case 117: shift = 51; break;
                case 118: shift = 133; break;
                case 119: shift = 245; break;
                case 120: shift = 92; break;
                case 121: shift = 57; break;
                case 122: shift = 220; break;
                case 123: shift = 179; break;
                case 124: shift = 21; break;
                case 125: shift = 70; break;
                case 126: shift = 149; break;
                case 127: shift = 192; break;
                case 128: shift = 164; break;
                case 129: shift = 2; break;
                case 130: shift = 130; break;
                case 131: shift = 59; break;
                case 132: shift = 144; break;
                case 133: shift = 116; break;
                case 134: shift = 185; break;
                case 135: shift = 112; break;
                case 136: shift = 99; break;
                case 137: shift = 44; break;
                case 138: shift = 16; break;
                case 139: shift = 108; break;
                case 140: shift = 93; break;
                case 141: shift = 127; break;
                case 142: shift = 124; break;
                case 143: shift = 152; break;
                case 144: shift = 75; break;
                case 145: shift = 150; break;
                case 146: shift = 129; break;
                case 147: shift = 132; break;
                case 148: shift = 165; break;
                case 149: shift = 52; break;
                case 150: shift = 104; break;
                case 151: shift = 45; break;
                case 152: shift = 154; break;
                case 153: shift = 175; break;
                case 154: shift = 234; break;
                case 155: shift = 35; break;
                case 156: shift = 89; break;
                case 157: shift = 140; break;
                case 158: shift = 60; break;
                case 159: shift = 227; break;
                case 160: shift = 243; break;
                case 161: shift = 81; break;
                case 162: shift = 195; break;
                case 163: shift = 191; break;
                case 164: shift = 135; break;
                case 165: shift = 212; break;
                case 166: shift = 226; break;
                case 167: shift = 158; break;
                case 168: shift = 47; break;
                case 169: shift = 12; break;
                case 170: shift = 34; break;
                case 171: shift = 235; break;
                case 172: shift = 74; break;
                case 173: shift = 113; break;
                case 174: shift = 218; break;
                case 175: shift = 244; break;
                case 176: shift = 41; break;
                case 177: shift = 134; break;
                case 178: shift = 237; break;
                case 179: shift = 172; break;
                case 180: shift = 90; break;
                case 181: shift = 238; break;
                case 182: shift = 101; break;
                case 183: shift = 33; break;
                case 184: shift = 61; break;
                case 185: shift = 64; break;
                case 186: shift = 160; break;
                case 187: shift = 29; break;
                case 188: shift = 168; break;
                case 189: shift = 125; break;
                case 190: shift = 94; break;
                case 191: shift = 171; break;
                case 192: shift = 219; break;
                case 193: shift = 201; break;
                case 194: shift = 196; break;
                case 195: shift = 181; break;
                case 196: shift = 251; break;
                case 197: shift = 10; break;
                case 198: shift = 157; break;
                case 199: shift = 224; break;
                case 200: shift = 85; break;
                case 201: shift = 246; break;
                case 202: shift = 145; break;
                case 203: shift = 203; break;
                case 204: shift = 198; break;
                case 205: shift = 58; break;
                case 206: shift = 11; break;
                case 207: shift = 166; break;
                case 208: shift = 76; break;
                case 209: shift = 190; break;
                case 210: shift = 223; break;
                case 211: shift = 25; break;
                case 212: shift = 146; break;
                case 213: shift = 20; break;
                case 214: shift = 77; break;
                case 215: shift = 151; break;
                case 216: shift = 131; break;
                case 217: shift = 38; break;
                case 218: shift = 0; break;
                case 219: shift = 1; break;
                case 220: shift = 71; break;
                case 221: shift = 67; break;
                case 222: shift = 14; break;
                case 223: shift = 103; break;
                case 224: shift = 241; break;
                case 225: shift = 122; break;
                case 226: shift = 255; break;
                case 227: shift = 50; break;
                case 228: shift = 139; break;
                case 229: shift = 55; break;
                case 230: shift = 97; break;
                case 231: shift = 215; break;
                case 232: shift = 231; break;
                case 233: shift = 79; break;
                case 234: shift = 230; break;
                case 235: shift = 182; break;
                case 236: shift = 9; break;
                case 237: shift = 247; break;
                case 238: shift = 110; break;
                case 239: shift = 106; break;
                case 240: shift = 105; break;
                case 241: shift = 163; break;
                case 242: shift = 80; break;
                case 243: shift = 178; break;
                case 244: shift = 173; break;
                case 245: shift = 26; break;
                case 246: shift = 222; break;
                case 247: shift = 167; break;
                case 248: shift = 19; break;
                case 249: shift = 207; break;
                case 250: shift = 32; break;
                case 251: shift = 249; break;
                case 252: shift = 5; break;
                case 253: shift = 169; break;
                case 254: shift = 56; break;
                default: shift = 73; break;
            }
            // Each running key starts from one byte of seed minus the shift, wrapped into 0..255.
            // For seed 1510 (0x05e6) the bytes are 230 and 5; with a shift of 240, the even key
            // becomes 230 - 240 + 256 = 246.
            int evenKey = (seed & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate keys. After each character, its key is rotated
            // right by three bits within a byte and XORed with the decoded character, so decoding
            // must run front to back.
            for (int n = 0; n < chars.length; n++) {
                if (n % 2 == 0) {
                    chars[n] = (char) (chars[n] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[n]) & 0xff;
                } else {
                    chars[n] = (char) (chars[n] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[n]) & 0xff;
                }
            }
            // Interned and cached, so every later call for this id returns the same instance.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

}
