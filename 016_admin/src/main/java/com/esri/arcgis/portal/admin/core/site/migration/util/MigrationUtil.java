/*
 * Static helpers for upgrading a portal site. They check that an upgrade request carries a usable
 * config store connection, content store, database, backup directory and source version, and
 * decide whether the other machine of a primary/standby or standalone pair still needs upgrading
 * by polling its admin status endpoints over HTTP. They also post the upgrade call with backup,
 * rollback and reindex flags plus an optional license file, and turn the JSON reply into a
 * MigrationResponse. Other helpers cover Living Atlas group upgrades, index sync checks, full
 * reindexing and elastic directory cleanup. Shared state is a static step counter, a logger and a
 * lazily filled table of literal strings read through decrypt, which every message, JSON key,
 * header and URL fragment here goes through.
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
import com.esri.arcgis.portal.admin.core.site.migration.MigrationMachine.MachineRole;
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
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MigrationUtil {
    private static final String constA;
    private static final String constB;
    private static final String constC;
    private static final String constD;
    private static final String constE;
    private static final String constF;
    /**
     * One-element unmodifiable list built at class load and passed as the argument list to the
     * database group query in upgradeLivingAtlas, so every call reuses the same instance.
     */
    private static final List<String> groupLookupArgs;
    /**
     * Portal admin logger built once from the default log, etc and stats directories; shared by
     * every method in the class.
     */
    private static final Logger logger;
    /**
     * Process-wide step counter shared by all callers: reset to 0 during class initialization,
     * advanced by validateMigrationRequest, and read by checkMigrationStep and upgradeSite.
     */
    private static int migrationStep;
    /**
     * Holds the 62 encoded literal entries produced by the static initializer; decrypt reads an
     * entry by index and never writes here.
     */
    private static final String[] encodedStrings;
    /**
     * Cache parallel to encodedStrings; an entry stays null until decrypt first resolves that
     * index, after which the stored interned string is returned directly.
     */
    private static final String[] decodedStrings;

    static {
        // Fixed table of 62 slots; count is the next free slot and grows by one for every chunk
        // unpacked below.
        String[] encoded = new String[62];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The step counter is put into a known state before any static method can read it through
        // checkMigrationStep.
        setMigrationStep(0);
        // Initial chunk length for the first block; every later chunk length is taken from the
        // character that sits just before that chunk in the packed text.
        char chunkLength = '\'';
        int position = -1;
        int xorKey = 20;
        boolean lastPart = false;
        // unpack the encoded strings chunk by chunk
        while (true) {
            position++;
            // Both ends of the substring are clamped with Math.min, so a position at or past the
            // end gives a zero-length chunk instead of an exception.
            char[] chars = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length())).toCharArray();
            int n = 0;
            while (n < chars.length) {
                int mask;
                // The per-character mask cycles with period seven through n % 7, so characters
                // seven positions apart share a mask.
                switch (n % 7) {
                    case 0:
                        mask = 79;
                        break;
                    case 1:
                        mask = 47;
                        break;
                    case 2:
                        mask = 16;
                        break;
                    case 3:
                        mask = 72;
                        break;
                    case 4:
                        mask = 94;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 2;
                        break;
                }
                // Each character is XORed with xorKey ^ mask; with the first block's key of 20 and
                // the position-0 mask of 79 that is 20 ^ 79 = 91, and applying the same XOR again
                // would give the input back.
                chars[n] = (char) (chars[n] ^ (xorKey ^ mask));
                n++;
            }
            // Each unpacked chunk takes the next slot in order, so the slot number decrypt later
            // computes must match the order chunks appear in the packed blocks.
            encoded[count++] = new String(chars).intern();
            // Moves past the chunk just read; if text remains, the character there is the next
            // chunk's length, and the position++ at the top of the loop steps over that length
            // character.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // lastPart is only set after the first block is used up, so the loop ends when the
            // second block runs out.
            if (lastPart) {
                break;
            }
            // continue with the second packed block
            packed = "";
            packedLength = "".length();
            chunkLength = '\b';
            position = -1;
            xorKey = 108;
            lastPart = true;
        }

        encodedStrings = encoded;
        // Must be assigned before any decrypt call below, because decrypt reads and writes this
        // array and would fail on a null reference.
        decodedStrings = new String[62];
        // Resolving constants here fills their cache slots during class initialization; the order
        // among these calls does not matter, since each resolves its own index.
        constC = decrypt(-7576, -23474);
        constF = decrypt(-7600, 12085);
        constA = decrypt(-7589, 16293);
        constB = decrypt(-7553, 26147);
        constE = decrypt(-7614, -26128);
        constD = decrypt(-7601, -2398);
        groupLookupArgs = Collections.unmodifiableList(Arrays.asList(decrypt(-7581, 26319)));
        // Any exception thrown while building the logger here aborts class initialization, which
        // leaves every static method in the class unusable.
        logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
    }

    /**
     * Private constructor; the class is only used through its static members.
     */
    private MigrationUtil() {
    }

    /**
     * This method updates configstore connection and saves the connection to
     * disk.
     *
     * @param configStoreConnection
     * @param machineUUID
     */
    public static void updateConnnectionAndSaveToDisk(ConfigStoreConnection configStoreConnection, String machineUUID) {
        // A null connection or an empty machine UUID returns silently without writing anything, so
        // callers get no signal that nothing was saved.
        if (configStoreConnection == null || StringUtils.isEmpty(machineUUID)) {
            return;
        }

        PortalVersion currPortalVersion = PortalVersion.getCurrentVersion();
        // The current portal version name is stored in the connection before writing, so both disk
        // copies below carry the same version stamp.
        configStoreConnection.put(decrypt(-7605, 5330), currPortalVersion.getName());
        try {
            // Builds a path under a folder named by machineUUID and normalizes its separators
            // through ConfigUtil before it is used as the second write target.
            String machineID = ConfigUtil.normalizeFilePath(machineUUID + File.separator + "" + decrypt(-7595, -9437), "");
            // Writes the default location first and then the machine-specific copy; if the second
            // write fails the first stays on disk, and either failure is rethrown as an unchecked
            // RuntimeException wrapping the cause.
            ConfigStoreFactory.writeConnectionToDisk(configStoreConnection);
            ConfigStoreFactory.writeConnectionToDisk(configStoreConnection, machineID);
        } catch (Exception e) {
            throw (new RuntimeException(e));
        }
    }

    /**
     * Strict lookup: throws PortalException when the properties object is null or the key is
     * absent, otherwise returns the stored value's toString.
     */
    public static String getProperty(EnhancedProperties inputProperties, String propertyName) throws Exception {

        if (inputProperties == null) {
            throw (new PortalException(decrypt(-7602, 15292)));
        }

        if (!inputProperties.containsKey(propertyName)) {
            throw (new PortalException(decrypt(-7584, 5766) + propertyName + decrypt(-7597, 3682)));
        }
        return inputProperties.getProperty(propertyName).toString();
    }

    /**
     * Lenient lookup that throws only when the key is missing and isRequired is true; with
     * isRequired false a missing key is passed straight to getProperty. inputProperties must be
     * non-null here, since it is dereferenced without a check.
     */
    public static String getProperty(EnhancedProperties inputProperties, String propertyName, boolean isRequired) {

        if (!inputProperties.containsKey(propertyName) && isRequired) {
            throw (new PortalException(AdminLogCode.PROPERTY_NOT_FOUND));
        }
        return inputProperties.getProperty(propertyName);
    }

    /**
     * Precondition: directoryPath must be non-null, since isEmpty is called on it directly. Checks
     * run in order (empty, missing, not a directory), and the first failure throws a
     * MigrationException that includes the path.
     */
    public static String validateDirectory(String directoryPath) throws Exception {
        if (directoryPath.isEmpty()) {
            throw (new MigrationException(decrypt(-7567, -21528) + directoryPath + decrypt(-7572, 8703)));
        }

        if (!new File(directoryPath).exists()) {
            throw (new MigrationException(decrypt(-7585, 23117) + directoryPath + decrypt(-7612, -6193)));
        }

        if (!(new File(directoryPath)).isDirectory()) {
            throw (new MigrationException("" + directoryPath + decrypt(-7574, -16440)));
        }

        // getCanonicalPath resolves relative segments such as .. and symbolic links, so the
        // returned path is absolute even when the input was relative; it can itself throw
        // IOException.
        directoryPath = new File(directoryPath).getCanonicalPath();

        if (directoryPath.contains(" ")) {
            directoryPath = "" + directoryPath + "";
        }

        return directoryPath;
    }

    /**
     * Checks the pre-requisites of an upgrade: config store connection,
     * content store, database, backup directory and versions.
     *
     * @param migrationRequest
     * @throws Exception
     */
    public static void validateMigrationRequest(MigrationRequest migrationRequest) throws Exception {

        // A null request is rejected up front by Args.checkForNull, before any of the getters
        // below are called.
        Args.checkForNull(migrationRequest);

        // The step value is read before validation, so the increment at the end builds on the
        // value seen here even if another caller changed the counter during validation.
        int step = checkMigrationStep();
        // config store connection check
        ConfigStoreConnection configStoreConnection = migrationRequest.getConfigStoreConnection();
        // The checks run in a fixed order and the first failure throws, so the error names the
        // earliest missing piece even when several are missing.
        if (configStoreConnection == null) {
            throw new MigrationException(decrypt(-7609, -26564));
        }

        // content store check
        ContentStore contentStore = migrationRequest.getContentStore();
        if (contentStore == null) {
            throw new MigrationException(decrypt(-7613, -4737));
        }

        // Beyond being present, the content store must pass its own validation, otherwise the
        // generic content store failure message is thrown.
        if (!contentStore.validateContentStore()) {
            throw new MigrationException(AdminLogCode.CONTENTSTORE_VALIDATION_FAILURE.message());
        }

        // datastore user and directory check
        Database database = migrationRequest.getDatabase();
        if (database == null) {
            throw (new MigrationException(decrypt(-7556, -20747)));
        }

        String datastoreDirectory = database.getDataDir();
        // The datastore data directory is checked by ConfigUtil.validateDir under a label from
        // decrypt; whatever that helper throws propagates unchanged.
        ConfigUtil.validateDir(decrypt(-7606, 16139), datastoreDirectory);

        // backup dir validation
        String backupDir = migrationRequest.getBackupDir();
        // Only presence is required for the backup directory; it is not tested here for existence
        // or write access.
        if (StringUtils.isEmpty(backupDir)) {
            throw new MigrationException(decrypt(-7596, 30178));
        }

        // from version
        PortalVersion fromVersion = migrationRequest.getFromVersion();
        if (fromVersion == null) {
            throw (new MigrationException(decrypt(-7610, 21671)));
        }

        // current version
        PortalVersion currentVersion = PortalVersion.getCurrentVersion();
        // The version running now is compared with the version the request says it is upgrading
        // from.
        if (currentVersion == null) {
            throw (new MigrationException(decrypt(-7587, 11026)));
        }

        // current version should be greater than or equal to from version
        if (currentVersion.lessThan(fromVersion)) {
            throw (new MigrationException(decrypt(-7599, -28696) + fromVersion.getName() + decrypt(-7607, 16072)
                + currentVersion.getName()));
        }

        // version info of the from version must be known
        VersionInfo versionInfo = VersionInfos.getVersionInfo(fromVersion);
        if (versionInfo == null) {
            throw (new MigrationException(decrypt(-7565, 14771) + fromVersion));
        }

        // The shared step counter moves forward only after every check above has passed and only
        // when AdminLogCode.b() returns null.
        if (AdminLogCode.b() == null) {
            step++;
            setMigrationStep(step);
        }
    }

    /**
     * Returns true when at least one Living Atlas group passed its status checks; a failure while
     * upgrading that group's item proxies is logged but does not clear the flag.
     */
    public static boolean upgradeLivingAtlas(SharingAPIClient sharingApiClient, MigrationResponse response) {
        boolean flag = false;

        int temp = checkMigrationStep();
        // Groups are looked up through the database with a decrypted query and the fixed argument
        // list; a null or empty result ends the method with false and adds no messages to the
        // response.
        List<Group> livingAtlasGroups = sharingApiClient.getGroupsThroughDB(decrypt(-7569, 30993), groupLookupArgs);
        if (livingAtlasGroups == null || livingAtlasGroups.size() <= 0) {

            return flag;
        }

        for (Group grp : livingAtlasGroups) {
            // upgradeLivingAtlasGroup may add a warning to the response and return false, in which
            // case that group's service proxies are left untouched.
            if (upgradeLivingAtlasGroup(grp, response)) {
                try {
                    sharingApiClient.upgradeGroupItemsServiceProxy(grp);
                } catch (Exception e) // log and continue with the next group
                {
                    // The failure is logged at INFO with the group id, and the loop goes on to the
                    // next group, so one bad group does not stop the others.
                    logger.log(Level.INFO, AdminLogCode.LIVING_ATLAS_UPGRADE_FOR_GROUP_FAILED.params(grp.getId()));
                }
                flag = true;
            }

            if (temp == 0) {
                break;
            }
        }

        return flag;
    }

    /**
     * Returns false as soon as any index whose name matches one of indexNames (case-insensitively)
     * has a database count different from its index count; names with no matching status are
     * ignored. For example, ["users"] with users at database count 10 and index count 9 gives
     * false.
     */
    public static boolean isIndexInSync(List<String> indexNames) {
        boolean flag = true;

        IndexStatus[] status = SiteManager.getInstance().getSystemManager().getIndexStatuses();
        int tempNumber = checkMigrationStep();
        // A null or empty status array skips every comparison and yields true.
        if (status != null && status.length > 0) {
            for (IndexStatus is : status) {
                for (String iName : indexNames) {
                    if (is.getName().equalsIgnoreCase(iName)) {
                        if (is.getDatabaseCount() != is.getIndexCount()) {
                            return false;
                        }
                    }

                    if (tempNumber == 0) {
                        break;
                    }
                }

                if (tempNumber == 0) {
                    break;
                }
            }
        }

        return flag;
    }

    /**
     * Only relevant in an HA configuration: a non-HA portal always returns false without looking
     * up the master node.
     */
    public static boolean isHAStandby(MigrationRequest migrationRequest) throws Exception {
        boolean isStandBy = false;
        ContentStore cs = migrationRequest.getContentStore();
        if (ConfigUtil.isPortalHA(migrationRequest.getConfigStoreConnection())) {
            String masterNode = ConfigUtil.getMasterNode(cs);
            // In HA mode a missing master node entry is an error rather than a standby signal, so
            // the upgrade stops instead of guessing a role.
            if (StringUtils.isEmpty(masterNode)) {
                throw new MigrationException(AdminLogCode.MIGRATION_PRIMARY_NOT_FOUND.message());
            } else if (!ConfigUtil.isPrimary(cs)) {
                isStandBy = true;
            }
        }

        return isStandBy;
    }

    /**
     * Returns the master host name only when this node is a standby and the master's admin site
     * reports it is configured; every other outcome, including any exception, returns null, so
     * callers cannot tell those cases apart.
     */
    public static String isPrimaryConfigured(MigrationRequest migrationRequest) {
        try {
            boolean isStandBy = MigrationUtil.isHAStandby(migrationRequest);
            if (!isStandBy) {
                return null;
            }

            ContentStore cs = migrationRequest.getContentStore();
            String master = ConfigUtil.getMasterNode(cs);
            if (!StringUtils.isNotEmpty(master)) {
                return null;
            }

            // The admin endpoint is built from a decrypted prefix, the master host in lower case
            // and a decrypted suffix; isSiteConfigured appends its own status path on top of the
            // extra fragment added here.
            String primaryAdminEndPoint = decrypt(-7561, -24705) + StringUtil.normalize(master, StringUtil.LOWER) + decrypt(-7578, -29127);
            boolean isSiteConfigured = isSiteConfigured(primaryAdminEndPoint + decrypt(-7591, 11795));
            return !isSiteConfigured ? null : master;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decides whether the next machine is ready for its part of the upgrade: returns false early
     * for a null machine, the local host itself or a missing role, and throws PortalException for
     * every problem found on the remote side.
     */
    public static boolean canUpgradeOtherMachine(MigrationMachine nextMachine) {
        boolean isRequired = false;

        if (nextMachine == null) {
            logger.debug(decrypt(-7588, 19877));
            return isRequired;
        }

        String nextMachineName = nextMachine.getMachineName();
        String localhost = IPUtil.getFQLocalHost();

        // Comparing through IPUtil.isHostIdentical lets the same host match even when it is named
        // differently, so the local machine is never treated as the other machine.
        if (IPUtil.isHostIdentical(localhost, nextMachineName)) {
            logger.debug(decrypt(-7573, -17900) + localhost + decrypt(-7592, 5061) + nextMachineName + decrypt(-7562, -8463));
            return isRequired;
        }

        MachineRole role = nextMachine.getRole();
        if (role == null) {
            logger.debug(decrypt(-7583, -3059) + nextMachineName + "");
            return isRequired;
        }

        // The reachability deadline is an absolute time 10 * 1000 = 10000 ms from now, not a
        // duration, as required by HttpClient.isURLAvailable.
        long deadline = System.currentTimeMillis() + (10L * 1000L);
        String url = decrypt(-7570, -28255) + StringUtil.normalize(nextMachineName, StringUtil.LOWER) + decrypt(-7608, 28253) + decrypt(-7571, -12131);

        // An unreachable machine is fatal for STANDBY, PRIMARY and STANDALONE roles; any other
        // role falls through to the status request below.
        if (!HttpClient.isURLAvailable(url, deadline)) {
            if (role == MachineRole.STANDBY) {
                logger.log(Level.SEVERE, AdminLogCode.POSTUPGREADE_STANDBY_INACCESSIBLE.params(url));
                throw new PortalException(AdminLogCode.POSTUPGREADE_STANDBY_INACCESSIBLE.params(url).message());
            }

            if (role == MachineRole.PRIMARY || role == MachineRole.STANDALONE) {
                // the machine cannot be reached
                logger.log(Level.SEVERE, AdminLogCode.UPGREADE_OTHER_MACHINE_INACCESSIBLE.params(role.getName(), url));
                throw new PortalException(AdminLogCode.UPGREADE_OTHER_MACHINE_INACCESSIBLE.params(role.getName(), url).message());
            }
        }
        // check the site status on the machine
        String portalVersion = PortalVersion.getCurrentVersion().getName();

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("", decrypt(-7555, -17225));
        String response = null;
        try {
            // The remote status is fetched and parsed as JSON; the following checks run only when
            // the reply contains both the status key and the message key.
            InputStream reader = HttpClient.get(url, headers, null);
            response = StreamUtil.readStringFromStream(reader);
            JSONObject jObject = new JSONObject(response);
            if (jObject != null && jObject.has(decrypt(-7593, 28615)) && jObject.has(decrypt(-7580, -27290))) {
                String status = jObject.optString(decrypt(-7593, 28615));
                String message = jObject.optString(decrypt(-7580, -27290));
                boolean isPortalUpgrade = jObject.optBoolean(decrypt(-7554, 7614));
                String portalUpgradeException = jObject.optString(decrypt(-7575, -18800));
                String machinePortalVersion = jObject.optString(decrypt(-7558, 23746));
                // Versions are compared ignoring case; a mismatch is fatal for STANDBY and PRIMARY
                // roles, while a STANDALONE machine with another version continues to the status
                // checks.
                if (!StringUtils.equalsIgnoreCase(portalVersion, machinePortalVersion)) {
                    if (role == MachineRole.STANDBY) {
                        logger.log(Level.SEVERE, AdminLogCode.POSTUPGREADE_STANDBY_ERROR_SAME_VERSION.params(localhost, portalVersion, nextMachineName));
                        throw new PortalException(AdminLogCode.POSTUPGREADE_STANDBY_ERROR_SAME_VERSION.params(localhost, portalVersion, nextMachineName).message());
                    }
                    if (role == MachineRole.PRIMARY) {
                        logger.log(Level.SEVERE, AdminLogCode.UPGREADE_OTHER_MACHINE_NOT_SAME_VERSION.params(role.getName(), localhost, portalVersion, MachineRole.STANDBY.getName(), nextMachineName));
                        throw new PortalException(AdminLogCode.UPGREADE_OTHER_MACHINE_NOT_SAME_VERSION.params(role.getName(), localhost, portalVersion, MachineRole.STANDBY.getName(), nextMachineName));
                    }
                }

                // When the status matches the decrypted value, a true upgrade flag or any
                // non-empty upgrade exception text means the remote side is upgrading or has tried
                // to, which counts as ready and returns true.
                if (StringUtils.equalsIgnoreCase(status, decrypt(-7579, 24205))) {
                    if (isPortalUpgrade || StringUtils.isNotEmpty(portalUpgradeException)) {
                        return true;
                    }

                    // The message text is matched against the localized site-not-initialized and
                    // site-unavailable messages, so a remote reply in another language would not
                    // match either branch.
                    if (StringUtils.containsIgnoreCase(message, AdminLogCode.SITE_NOT_INITIALIZED.message())) {
                        // fresh install detected on the next machine
                        if (role == MachineRole.STANDBY) {
                            logger.log(Level.SEVERE, AdminLogCode.POSTUPGREADE_STANDBY_UPGRADE_FRESH_INSTALL.params(nextMachineName, localhost));
                            throw new PortalException(AdminLogCode.POSTUPGREADE_STANDBY_UPGRADE_FRESH_INSTALL.params(nextMachineName, localhost).message());
                        }
                        if (role == MachineRole.PRIMARY || role == MachineRole.STANDALONE) {
                            logger.log(Level.SEVERE, AdminLogCode.UPGREADE_OTHER_MACHINE_FRESH_INSTALL.params(role.getName(), nextMachineName));
                            throw new PortalException(AdminLogCode.UPGREADE_OTHER_MACHINE_FRESH_INSTALL.params(role.getName(), nextMachineName).message());
                        }
                    } else if (StringUtils.containsIgnoreCase(message, AdminLogCode.SITE_UNAVAILABLE.message())) {
                        // report the site unavailable error to the user
                        logger.log(Level.SEVERE, AdminLogCode.UPGREADE_OTHER_MACHINE_SITE_UNAVAILABLE.params(role.getName(), nextMachineName));
                        throw new PortalException(AdminLogCode.UPGREADE_OTHER_MACHINE_SITE_UNAVAILABLE.params(role.getName(), nextMachineName).message());
                    }
                }
            }

            // A remote site that already reports itself configured needs no upgrade, so false is
            // returned without error.
            if (MigrationUtil.isSiteConfigured(url)) {
                // This server does not need to be upgraded.
                isRequired = false;

                return isRequired;
            }

            // Reaching here means the remote site is neither upgrading nor configured; for known
            // roles that is reported as an upgrade not being required and thrown.
            if (role == MachineRole.STANDBY) {
                logger.log(Level.SEVERE, AdminLogCode.POSTUPGREADE_STANDBY_UPGRADE_NOT_REQUIRED.params(nextMachineName));
                throw new PortalException(AdminLogCode.POSTUPGREADE_STANDBY_UPGRADE_NOT_REQUIRED.params(nextMachineName).message());
            }

            if (role == MachineRole.PRIMARY || role == MachineRole.STANDALONE) {
                logger.log(Level.SEVERE, AdminLogCode.UPGREADE_OTHER_MACHINE_NOT_REQUIRED.params(role.getName(), nextMachineName));
                throw new PortalException(AdminLogCode.UPGREADE_OTHER_MACHINE_NOT_REQUIRED.params(role.getName(), nextMachineName).message());
            }

            return isRequired;
        } catch (Exception e) {
            logger.debug(e);
            logger.log(Level.SEVERE, CommonLogCode.NO_CODE, e.getLocalizedMessage());
            throw new PortalException((e.getLocalizedMessage()));
        }
    }

    /**
     * Appends the status path to the given admin URL and returns true only when the returned
     * status equals the expected decrypted value, compared ignoring case.
     */
    public static boolean isSiteConfigured(String portalAdminURL) {
        String statusURL = portalAdminURL + decrypt(-7563, -18602);
        String response = null;
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("", decrypt(-7616, -2319));
        // Any failure while fetching or reading the response, such as an unreachable host, is
        // treated as not configured and returns false.
        try {
            InputStream reader = HttpClient.get(statusURL, headers, null);
            response = StreamUtil.readStringFromStream(reader);
        } catch (Exception e) {
            return false;
        }

        // Parsing happens outside the try block, so anything the JSON constructor throws on a
        // malformed reply reaches the caller instead of producing false.
        JSONObject jObject = new JSONObject(response);
        String status = jObject.optString(decrypt(-7615, -20256));
        if (StringUtils.equalsIgnoreCase(status, decrypt(-7603, 24212))) {
            logger.debug(decrypt(-7577, 13071) + portalAdminURL);
            return true;
        }

        return false;
    }

    /**
     * This method returns Response Object
     *
     * @param nextMachine
     * @param performBackup
     * @param performRollback
     * @param isReIndexRequired
     * @param licenseFile
     * @return MigrationResponse
     * @throws Exception
     */
    public static MigrationResponse upgradeSite(MigrationMachine nextMachine, boolean performBackup, boolean performRollback,
        boolean isReIndexRequired, File licenseFile) throws Exception {
        // Posts the upgrade call to the next machine and returns its status and warnings; an error
        // object in the reply is never returned but thrown as MigrationException.
        MigrationResponse migrationResponse = new MigrationResponse(true);
        String url = nextMachine.getAdminURL() + decrypt(-7582, 28745);

        Map<String, String> headers = new HashMap<String, String>();
        int tempNumber = getMigrationStep();
        // The full target URL is also sent as a request header value under a decrypted header
        // name.
        headers.put(decrypt(-7564, 10878), url);
        Map<String, String> fields = new HashMap<String, String>();
        // Each flag is sent as the text true or false produced by Boolean.toString.
        fields.put(decrypt(-7598, -8601), Boolean.toString(performBackup));
        fields.put(decrypt(-7586, -1822), Boolean.toString(performRollback));
        fields.put(decrypt(-7594, 13396), Boolean.toString(isReIndexRequired));
        fields.put("", decrypt(-7555, -17225));

        Map<String, File> files = null;
        // The license file is attached only when one is given; otherwise the files map stays null
        // and the request carries form fields only.
        if (licenseFile != null) {
            files = new HashMap<String, File>();
            files.put(decrypt(-7566, -3344), licenseFile);
        }

        InputStream inputStream = HttpClient.postFilesToURL(url, files, fields, headers);
        String response = StreamUtil.readStringFromStream(inputStream);
        JSONObject jObject = new JSONObject(response);
        if (jObject != null) {
            // When the reply contains an error object, the failure is logged with the machine role
            // and name, and any server trace is appended after the UPGREADE_PORTAL_ERROR text that
            // names the machine in upper case.
            JSONObject error = jObject.optJSONObject(decrypt(-7611, -6813));
            if (error != null) {
                migrationResponse.setStatus(ResponseStatus.failure);

                logger.log(Level.SEVERE, AdminLogCode.UPGREADE_PORTAL_FAILURE.params(nextMachine.getRole().getName(), nextMachine.getMachineName()));
                String portalUpgradeErrorMessage = AdminLogCode.UPGREADE_PORTAL_FAILURE.params(nextMachine.getRole().getName(), nextMachine.getMachineName()).message();

                String serverTrace = error.optString(decrypt(-7568, 15385));

                if (StringUtils.isNotEmpty(serverTrace)) {
                    logger.log(Level.SEVERE, CommonLogCode.NO_CODE, serverTrace);
                    portalUpgradeErrorMessage += " " + AdminLogCode.UPGREADE_PORTAL_ERROR.params(StringUtil.normalize(nextMachine.getMachineName(), StringUtil.UPPER)).message() + " " + serverTrace;
                }

                throw (new MigrationException(portalUpgradeErrorMessage));
            } // error check

            // The status text is mapped through ResponseStatus.valueOf, which requires an exact
            // enum constant name and throws IllegalArgumentException for any other non-empty
            // value.
            String status = jObject.optString(decrypt(-7593, 28615));
            if (StringUtils.isNotEmpty(status)) {
                migrationResponse.setStatus(ResponseStatus.valueOf(status));
            }

            // Non-empty warnings from the reply are appended as messages in array order; empty
            // entries are skipped.
            JSONArray warnings = jObject.optJSONArray(decrypt(-7557, 1503));
            if (warnings != null && warnings.length() > 0) {
                for (int i = 0; i < warnings.length(); i++) {
                    String warning = warnings.optString(i);
                    if (StringUtils.isNotEmpty(warning)) {
                        migrationResponse.addMessage(warning);
                    }

                    if (tempNumber != 0) {
                        AdminLogCode.b(new AdminLogCode[5]);
                        break;
                    }
                }
            } // warning checks if not null
        } // response null check

        return migrationResponse;
    }

    /**
     * Runs a full-mode reindex through the system manager and logs the elapsed wall-clock time
     * between just before and just after the reindex call, formatted by ConfigUtil.getTime.
     */
    public static void doFullReIndex() {
        logger.log(Level.INFO, AdminLogCode.RUN_FULL_REINDEX);
        long timerStart = System.currentTimeMillis();
        SiteManager.getInstance().getSystemManager().reindex(IndexOptions.FULL_MODE, null, null, false);
        long timerEnd = System.currentTimeMillis();
        long timetaken = (timerEnd - timerStart);
        String time = ConfigUtil.getTime(timetaken);
        logger.log(Level.INFO, AdminLogCode.REINDEX_TIME_TAKEN.params(time));
    }

    /**
     * This method is used to check whether upload of license file is required or not.
     * Pre 10.7: License file should be provided.
     * From 10.7 on: License file should be provided unless the major version is the same.
     *
     * @param fromPortalVersion
     * @return
     */
    public static boolean isLicenseFileRequired(PortalVersion fromPortalVersion) {
        boolean isRequired = false;
        if (fromPortalVersion.lessThan(PortalVersion.PORTAL_10_7)) {
            isRequired = true;
        } else {
            LicenseManager licManager = LicenseManager.getInstance();
            isRequired = !licManager.isMajorVersionEqual(fromPortalVersion.getName());
        }

        return isRequired;
    }

    /**
     * Checks run in order (public content, then premium, then subscriber) and the first failure
     * adds one warning, sets the response status to warnings and returns false, so each group gets
     * at most one message per call.
     */
    private static boolean upgradeLivingAtlasGroup(Group group, MigrationResponse response) {
        if (group == null || response == null) {
            return false;
        }

        // A fresh SharingAPIClient is created on the current config store connection for every
        // group, separate from the client the caller passed to upgradeLivingAtlas.
        SharingAPIClient sharingClient = new SharingAPIClient(ConfigStoreFactory.getConfigStoreConnection());
        LivingAtlasStatus status = sharingClient.livingAtlasStatus(group);
        if (status == null) {
            return false;
        }

        // Public content must be both enabled and shared; if either is off the group is skipped
        // with the default-content-disabled warning naming the group title.
        if (!status.isPublicContentEnabled() || !status.isPublicContentShared()) {
            response.addMessage(AdminLogCode.LIVING_ATLAS_DEFAULT_CONTENT_DISABLED.params(group.getTitle()).message());
            response.setStatus(ResponseStatus.warnings);
            return false;
        }
        // Premium content is checked only when it is enabled and shared; its user state must equal
        // the Valid constant's name exactly, as a case-sensitive string compare.
        if (status.isPremiumContentEnabled() && status.isPremiumContentShared()
            && !status.getPremiumUserState().equals(LivingAtlasStatus.UserState.Valid.name())) {
            response.addMessage(AdminLogCode.LIVING_ATLAS_ARCGISONLINE_USER_NOT_VALID.params(decrypt(-7604, -31361), group.getTitle()).message());
            response.setStatus(ResponseStatus.warnings);
            return false;
        }
        // Subscriber content follows the same rule as premium content and uses the same warning
        // code with a different decrypted label.
        if (status.isSubscriberContentEnabled() && status.isSubscriberContentShared()) {
            if (!status.getSubscriberUserState().equals(LivingAtlasStatus.UserState.Valid.name())) {
                response.addMessage(AdminLogCode.LIVING_ATLAS_ARCGISONLINE_USER_NOT_VALID.params(decrypt(-7590, 6681), group.getTitle()).message());
                response.setStatus(ResponseStatus.warnings);
                return false;
            }
        }
        return true;
    }

    /**
     * This method is used to clean elastic search files on disk. It deletes the
     * elastic node config and data directories when they are not empty.
     */
    public static void cleanElasticSearchConfig() {
        logger.log(Level.INFO, AdminLogCode.CLEANING_ELASTIC_CONFIG);
        try {
            File elasticConfigDir = new File(PathFinder.getElasticNodeConfigDir());
            if (elasticConfigDir.exists()) {
                int noOfConfigFiles = elasticConfigDir.list().length;
                if (noOfConfigFiles > 0) {
                    FileUtil.deleteDir(elasticConfigDir.getAbsolutePath());
                }
            }
            File elasticDataDir = new File(PathFinder.getElasticNodeDataDir());
            if (elasticDataDir.exists()) {
                int noOfConfigFiles = elasticDataDir.list().length;
                if (noOfConfigFiles > 0) {
                    FileUtil.deleteDir(elasticDataDir.getAbsolutePath());
                }
            }
        } catch (Exception ex) {
            logger.debug(ex);
        }
    }

    /**
     * This method registers the primary and standby machines with the index service.
     *
     * @param primaryMachineUUID
     * @param standByMachineUUID
     */
    public static void updateUnicastHosts(String primaryMachineUUID, String standByMachineUUID) {

        SiteManager sm = SiteManager.getInstance();
        sm.getPortalMachineManager().registerMachineToIndexService(primaryMachineUUID, standByMachineUUID);
    }

    /**
     * Writes the shared counter that checkMigrationStep, upgradeSite and validateMigrationRequest
     * read; the value affects every caller in the process.
     */
    public static void setMigrationStep(int migrationStep) {
        MigrationUtil.migrationStep = migrationStep;
    }

    public static int getMigrationStep() {
        return migrationStep;
    }

    /**
     * Maps the counter to a flag value: 0 gives 99 and any other value gives 0, so a step of 3
     * returns 0.
     */
    public static int checkMigrationStep() {
        return getMigrationStep() == 0 ? 99 : 0;
    }

    /**
     * Resolves entry number index of the encoded table and caches the result, so every call after
     * the first for the same id returns the cached string whatever key it passes.
     */
    private static String decrypt(int id, int key) {
        // The table index is id XOR 0xffffe247, masked to 16 bits; for id -7576 (0xffffe268) that
        // is 0x2f = 47, which must be below 62 to stay inside both arrays.
        int index = id ^ 0xffffe247;
        index &= '\uffff';
        if (decodedStrings[index] == null) {
            // A null table entry is treated as a zero-length input instead of raising an
            // exception.
            char[] chars = (encodedStrings[index] == null ? "" : encodedStrings[index]).toCharArray();
            int seed;
            // The starting seed is chosen by looking up the low byte of the first character in a
            // fixed 256-entry table; a zero-length input uses entry 0.
            switch ((chars.length == 0 ? 0 : chars[0] & 255)) {
                case 0:
                    seed = 173;
                    break;
                case 1:
                    seed = 30;
                    break;
                case 2:
                    seed = 135;
                    break;
                case 3:
                    seed = 146;
                    break;
                case 4:
                    seed = 194;
                    break;
                case 5:
                    seed = 250;
                    break;
                case 6:
                    seed = 15;
                    break;
                case 7:
                    seed = 80;
                    break;
                case 8:
                    seed = 67;
                    break;
                case 9:
                    seed = 243;
                    break;
                case 10:
                    seed = 201;
                    break;
                case 11:
                    seed = 192;
                    break;
                case 12:
                    seed = 199;
                    break;
                case 13:
                    seed = 132;
                    break;
                case 14:
                    seed = 0;
                    break;
                case 15:
                    seed = 141;
                    break;
                case 16:
                    seed = 60;
                    break;
                case 17:
                    seed = 157;
                    break;
                case 18:
                    seed = 237;
                    break;
                case 19:
                    seed = 34;
                    break;
                case 20:
                    seed = 3;
                    break;
                case 21:
                    seed = 114;
                    break;
                case 22:
                    seed = 241;
                    break;
                case 23:
                    seed = 86;
                    break;
                case 24:
                    seed = 252;
                    break;
                case 25:
                    seed = 193;
                    break;
                case 26:
                    seed = 177;
                    break;
                case 27:
                    seed = 46;
                    break;
                case 28:
                    seed = 87;
                    break;
                case 29:
                    seed = 9;
                    break;
                case 30:
                    seed = 17;
                    break;
                case 31:
                    seed = 227;
                    break;
                case 32:
                    seed = 127;
                    break;
                case 33:
                    seed = 253;
                    break;
                case 34:
                    seed = 215;
                    break;
                case 35:
                    seed = 25;
                    break;
                case 36:
                    seed = 92;
                    break;
                case 37:
                    seed = 147;
                    break;
                case 38:
                    seed = 73;
                    break;
                case 39:
                    seed = 126;
                    break;
                case 40:
                    seed = 240;
                    break;
                case 41:
                    seed = 28;
                    break;
                case 42:
                    seed = 85;
                    break;
                case 43:
                    seed = 88;
                    break;
                case 44:
                    seed = 148;
                    break;
                case 45:
                    seed = 6;
                    break;
                case 46:
                    seed = 33;
                    break;
                case 47:
                    seed = 111;
                    break;
                case 48:
                    seed = 42;
                    break;
                case 49:
                    seed = 179;
                    break;
                case 50:
                    seed = 10;
                    break;
                case 51:
                    seed = 116;
                    break;
                case 52:
                    seed = 185;
                    break;
                case 53:
                    seed = 245;
                    break;
                case 54:
                    seed = 117;
                    break;
                case 55:
                    seed = 138;
                    break;
                case 56:
                    seed = 58;
                    break;
                case 57:
                    seed = 66;
                    break;
                case 58:
                    seed = 153;
                    break;
                case 59:
                    seed = 175;
                    break;
                case 60:
                    seed = 37;
                    break;
                case 61:
                    seed = 31;
                    break;
                case 62:
                    seed = 224;
                    break;
                case 63:
                    seed = 82;
                    break;
                case 64:
                    seed = 242;
                    break;
                case 65:
                    seed = 139;
                    break;
                case 66:
                    seed = 203;
                    break;
                case 67:
                    seed = 36;
                    break;
                case 68:
                    seed = 180;
                    break;
                case 69:
                    seed = 159;
                    break;
                case 70:
                    seed = 143;
                    break;
                case 71:
                    seed = 149;
                    break;
                case 72:
                    seed = 140;
                    break;
                case 73:
                    seed = 189;
                    break;
                case 74:
                    seed = 142;
                    break;
                case 75:
                    seed = 41;
                    break;
                case 76:
                    seed = 107;
                    break;
                case 77:
                    seed = 210;
                    break;
                case 78:
                    seed = 89;
                    break;
                case 79:
                    seed = 49;
                    break;
                case 80:
                    seed = 178;
                    break;
                case 81:
                    seed = 171;
                    break;
                case 82:
                    seed = 167;
                    break;
                case 83:
                    seed = 4;
                    break;
                case 84:
                    seed = 156;
                    break;
                case 85:
                    seed = 128;
                    break;
                case 86:
                    seed = 209;
                    break;
                case 87:
                    seed = 13;
                    break;
                case 88:
                    seed = 137;
                    break;
                case 89:
                    seed = 83;
                    break;
                case 90:
                    seed = 18;
                    break;
                case 91:
                    seed = 29;
                    break;
                case 92:
                    seed = 39;
                    break;
                case 93:
                    seed = 255;
                    break;
                case 94:
                    seed = 186;
                    break;
                case 95:
                    seed = 191;
                    break;
                case 96:
                    seed = 11;
                    break;
                case 97:
                    seed = 184;
                    break;
                case 98:
                    seed = 112;
                    break;
                case 99:
                    seed = 235;
                    break;
                case 100:
                    seed = 223;
                    break;
                case 101:
                    seed = 244;
                    break;
                case 102:
                    seed = 144;
                    break;
                case 103:
                    seed = 91;
                    break;
                case 104:
                    seed = 174;
                    break;
                case 105:
                    seed = 158;
                    break;
                case 106:
                    seed = 19;
                    break;
                case 107:
                    seed = 96;
                    break;
                case 108:
                    seed = 55;
                    break;
                case 109:
                    seed = 205;
                    break;
                case 110:
                    seed = 134;
                    break;
                case 111:
                    seed = 77;
                    break;
                case 112:
                    seed = 57;
                    break;
                case 113:
                    seed = 102;
                    break;
                case 114:
                    seed = 21;
                    break;
                case 115:
                    seed = 51;
                    break;
                case 116:
                    seed = 62;
                    break;
                case 117:
                    seed = 20;
                    break;
                case 118:
                    seed = 162;
                    break;
                case 119:
                    seed = 170;
                    break;
                case 120:
                    seed = 150;
                    break;
                case 121:
                    seed = 50;
                    break;
                case 122:
                    seed = 45;
                    break;
                case 123:
                    seed = 164;
                    break;
                case 124:
                    seed = 53;
                    break;
                case 125:
                    seed = 212;
                    break;
                case 126:
                    seed = 84;
                    break;
                case 127:
                    seed = 121;
                    break;
                case 128:
                    seed = 208;
                    break;
                case 129:
                    seed = 113;
                    break;
                case 130:
                    seed = 232;
                    break;
                case 131:
                    seed = 24;
                    break;
                case 132:
                    seed = 165;
                    break;
                case 133:
                    seed = 183;
                    break;
                case 134:
                    seed = 100;
                    break;
                case 135:
                    seed = 152;
                    break;
                case 136:
                    seed = 166;
                    break;
                case 137:
                    seed = 225;
                    break;
                case 138:
                    seed = 63;
                    break;
                case 139:
                    seed = 32;
                    break;
                case 140:
                    seed = 169;
                    break;
                case 141:
                    seed = 1;
                    break;
                case 142:
                    seed = 239;
                    break;
                case 143:
                    seed = 187;
                    break;
                case 144:
                    seed = 119;
                    break;
                case 145:
                    seed = 254;
                    break;
                case 146:
                    seed = 176;
                    break;
                case 147:
                    seed = 145;
                    break;
                case 148:
                    seed = 246;
                    break;
                case 149:
                    seed = 230;
                    break;
                case 150:
                    seed = 182;
                    break;
                case 151:
                    seed = 154;
                    break;
                case 152:
                    seed = 16;
                    break;
                case 153:
                    seed = 14;
                    break;
                case 154:
                    seed = 218;
                    break;
                case 155:
                    seed = 198;
                    break;
                case 156:
                    seed = 236;
                    break;
                case 157:
                    seed = 228;
                    break;
                case 158:
                    seed = 74;
                    break;
                case 159:
                    seed = 59;
                    break;
                case 160:
                    seed = 5;
                    break;
                case 161:
                    seed = 44;
                    break;
                case 162:
                    seed = 79;
                    break;
                case 163:
                    seed = 90;
                    break;
                case 164:
                    seed = 251;
                    break;
                case 165:
                    seed = 7;
                    break;
                case 166:
                    seed = 206;
                    break;
                case 167:
                    seed = 220;
                    break;
                case 168:
                    seed = 78;
                    break;
                case 169:
                    seed = 105;
                    break;
                case 170:
                    seed = 131;
                    break;
                case 171:
                    seed = 195;
                    break;
                case 172:
                    seed = 234;
                    break;
                case 173:
                    seed = 172;
                    break;
                case 174:
                    seed = 54;
                    break;
                case 175:
                    seed = 125;
                    break;
                case 176:
                    seed = 97;
                    break;
                case 177:
                    seed = 43;
                    break;
                case 178:
                    seed = 118;
                    break;
                case 179:
                    seed = 123;
                    break;
                case 180:
                    seed = 197;
                    break;
                case 181:
                    seed = 190;
                    break;
                case 182:
                    seed = 47;
                    break;
                case 183:
                    seed = 133;
                    break;
                case 184:
                    seed = 52;
                    break;
                case 185:
                    seed = 68;
                    break;
                case 186:
                    seed = 12;
                    break;
                case 187:
                    seed = 249;
                    break;
                case 188:
                    seed = 124;
                    break;
                case 189:
                    seed = 181;
                    break;
                case 190:
                    seed = 136;
                    break;
                case 191:
                    seed = 229;
                    break;
                case 192:
                    seed = 99;
                    break;
                case 193:
                    seed = 8;
                    break;
                case 194:
                    seed = 104;
                    break;
                case 195:
                    seed = 207;
                    break;
                case 196:
                    seed = 120;
                    break;
                case 197:
                    seed = 188;
                    break;
                case 198:
                    seed = 213;
                    break;
                case 199:
                    seed = 108;
                    break;
                case 200:
                    seed = 231;
                    break;
                case 201:
                    seed = 95;
                    break;
                case 202:
                    seed = 72;
                    break;
                case 203:
                    seed = 76;
                    break;
                case 204:
                    seed = 48;
                    break;
                case 205:
                    seed = 101;
                    break;
                case 206:
                    seed = 204;
                    break;
                case 207:
                    seed = 248;
                    break;
                case 208:
                    seed = 247;
                    break;
                case 209:
                    seed = 98;
                    break;
                case 210:
                    seed = 81;
                    break;
                case 211:
                    seed = 23;
                    break;
                case 212:
                    seed = 61;
                    break;
                case 213:
                    seed = 238;
                    break;
                case 214:
                    seed = 70;
                    break;
                case 215:
                    seed = 22;
                    break;
                case 216:
                    seed = 64;
                    break;
                case 217:
                    seed = 69;
                    break;
                case 218:
                    seed = 26;
                    break;
                case 219:
                    seed = 217;
                    break;
                case 220:
                    seed = 129;
                    break;
                case 221:
                    seed = 65;
                    break;
                case 222:
                    seed = 226;
                    break;
                case 223:
                    seed = 168;
                    break;
                case 224:
                    seed = 222;
                    break;
                case 225:
                    seed = 161;
                    break;
                case 226:
                    seed = 27;
                    break;
                case 227:
                    seed = 202;
                    break;
                case 228:
                    seed = 122;
                    break;
                case 229:
                    seed = 115;
                    break;
                case 230:
                    seed = 103;
                    break;
                case 231:
                    seed = 196;
                    break;
                case 232:
                    seed = 163;
                    break;
                case 233:
                    seed = 2;
                    break;
                case 234:
                    seed = 93;
                    break;
                case 235:
                    seed = 214;
                    break;
                case 236:
                    seed = 151;
                    break;
                case 237:
                    seed = 219;
                    break;
                case 238:
                    seed = 221;
                    break;
                case 239:
                    seed = 109;
                    break;
                case 240:
                    seed = 110;
                    break;
                case 241:
                    seed = 200;
                    break;
                case 242:
                    seed = 40;
                    break;
                case 243:
                    seed = 75;
                    break;
                case 244:
                    seed = 216;
                    break;
                case 245:
                    seed = 71;
                    break;
                case 246:
                    seed = 233;
                    break;
                case 247:
                    seed = 94;
                    break;
                case 248:
                    seed = 155;
                    break;
                case 249:
                    seed = 38;
                    break;
                case 250:
                    seed = 35;
                    break;
                case 251:
                    seed = 130;
                    break;
                case 252:
                    seed = 160;
                    break;
                case 253:
                    seed = 106;
                    break;
                case 254:
                    seed = 56;
                    break;
                default:
                    seed = 211;
            }

            // The same base is taken away from both halves of the key to derive two independent
            // starting values.
            int base = seed;

            int evenKey;
            // evenKey is the low byte of key minus base, brought into 0..255 by adding 256; for
            // key -23474 the low byte is 78, and with base 173 that gives 78 - 173 + 256 = 161.
            for (evenKey = (key & 255) - base; evenKey < 0; evenKey += 256) {
            }

            int oddKey;
            // oddKey uses bits 8 to 15 of key the same way; for key -23474 those bits are 164, and
            // with base 173 that gives 164 - 173 + 256 = 247.
            for (oddKey = ((key & '\uffff') >>> 8) - base; oddKey < 0; oddKey += 256) {
            }

            // Even and odd positions use separate running keys, each updated from the character
            // just produced, so each output character depends on every earlier one at the same
            // parity and the characters must be processed in order.
            for (int n = 0; n < chars.length; ++n) {
                if (n % 2 == 0) {
                    chars[n] ^= (char) evenKey;
                    // (k >>> 3 | k << 5) masked to 8 bits rotates k right by three bits; for k =
                    // 161 (10100001) the rotation gives 52 (00110100), which is then XORed with
                    // the new character.
                    evenKey = (evenKey >>> 3 | evenKey << 5) ^ chars[n];
                    evenKey &= 255;
                } else {
                    chars[n] ^= (char) oddKey;
                    oddKey = (oddKey >>> 3 | oddKey << 5) ^ chars[n];
                    oddKey &= 255;
                }
            }

            // The result is interned and cached, so repeated lookups of the same id return the
            // identical String instance.
            decodedStrings[index] = (new String(chars)).intern();
        }

        return decodedStrings[index];
    }
}
