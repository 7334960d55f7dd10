/*
 * Static helpers for a portal upgrade. They check a migration request, stamp the current version
 * into the config-store connection and save it, probe another machine's upgrade status page over
 * HTTP and start its upgrade, upgrade Living Atlas groups, check index counts, run a full reindex,
 * and carry web-server SSL settings forward from the config store. No state is kept between calls
 * except one logger and two parallel string tables: encryptedStrings and decodedStringCache.
 * decodeString reads every literal text from those tables, so the static initializer must fill
 * them before any other member runs. canUpgradeOtherMachine and isPrimaryConfigured both rely on
 * isSiteConfigured to read a remote status page, and upgradeLivingAtlas asks
 * shouldUpgradeLivingAtlasGroup about each group.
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
import com.esri.arcgis.portal.admin.core.security.SSLConfig;
import com.esri.arcgis.portal.admin.core.security.SSLManager;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.site.migration.Database;
import com.esri.arcgis.portal.admin.core.site.migration.MigrationException;
import com.esri.arcgis.portal.admin.core.site.migration.MigrationMachine;
import com.esri.arcgis.portal.admin.core.site.migration.MigrationRequest;
import com.esri.arcgis.portal.admin.core.site.migration.MigrationResponse;
import com.esri.arcgis.portal.admin.core.site.migration.PortalVersion;
import com.esri.arcgis.portal.admin.core.site.migration.VersionInfo;
import com.esri.arcgis.portal.admin.core.site.migration.VersionInfos;
import com.esri.arcgis.portal.admin.core.store.ConfigStore;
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
import com.esri.arcgis.portal.util.TomcatUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public class MigrationUtil {
	/**
	 * These keys are decoded once in the static initializer from fixed table entries, so each
	 * holds the same text for the life of the class.
	 */
	private static final String versionKey;
	private static final String pathKey;
	private static final String hostKey;
	private static final String dirKey;
	private static final String portKey;
	private static final String sslKey;
	private static final String machineKey;
	private static final String standbyKey;
	private static final String primaryKey;
	/**
	 * Unmodifiable one-element list of group ids, passed as the filter to getGroupsThroughDB in
	 * upgradeLivingAtlas.
	 */
	private static final List<String> livingAtlasGroupIds;
	private static final Logger logger;

	/**
	 * Mutable and not final: the static initializer sets it to a one-element array, and
	 * validateMigrationRequest may replace it with a four-element array.
	 */
	private static String[] sharedStrings;

	/**
	 * Packed table of 79 entries filled by unpackStrings; decodeString maps its first argument to
	 * an index into this array.
	 */
	private static final String[] encryptedStrings;

	/**
	 * Parallel to encryptedStrings and the same size; a null slot means that entry has not been
	 * decoded yet.
	 */
	private static final String[] decodedStringCache;

	static {
		// The order of this block matters: the tables must exist before the first decodeString
		// call, and the logger is assigned last, so nothing above may log.
		setSharedStrings(new String[1]);
		String[] unpacked = new String[79];
		// unpackStrings returns the next free slot, so the second call appends its entries right
		// after those written by the first.
		int count = unpackStrings("", 5, 84, unpacked, 0);
		unpackStrings("", 8, 77, unpacked, count);
		encryptedStrings = unpacked;
		// Must be assigned before the field initializers below, because decodeString reads and
		// writes this cache.
		decodedStringCache = new String[79];
		versionKey = decodeString(-704, 11263);
		pathKey = decodeString(-726, -5045);
		hostKey = decodeString(-684, 22754);
		dirKey = decodeString(-723, 1815);
		standbyKey = decodeString(-643, -11390);
		portKey = decodeString(-658, 13772);
		sslKey = decodeString(-678, 16934);
		primaryKey = decodeString(-653, 26623);
		machineKey = decodeString(-729, 15092);
		livingAtlasGroupIds = Collections.unmodifiableList(Arrays.asList(new String[] { decodeString(-690, 22028) }));
		// Built last, from the default log, etc and stats directories located by PathLocator.
		logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
	}

	private MigrationUtil() {
	}

	/**
	 * Does nothing when conn is null or dbDir is empty. Otherwise it writes the same connection
	 * twice: once to the factory's default location and once to a file under dbDir, so both copies
	 * carry the version stamped below.
	 */
	public static void updateConnnectionAndSaveToDisk(ConfigStoreConnection conn, String dbDir) {
		if ((conn == null) || (StringUtils.isEmpty(dbDir))) {
			return;
		}

		PortalVersion currentVersion = PortalVersion.getCurrentVersion();
		// The put comes before the writes so that both saved copies include the current version
		// name; conn keeps this change even if a write fails.
		conn.put(decodeString(-725, -6660), currentVersion.getName());

		try {
			// Any failure, including one from the second write after the first has succeeded, is
			// rethrown unchecked as a RuntimeException that wraps the cause.
			String connFilePath = ConfigUtil.normalizeFilePath(dbDir + File.separator + "" + decodeString(-651, -4913), "");
			ConfigStoreFactory.writeConnectionToDisk(conn);
			ConfigStoreFactory.writeConnectionToDisk(conn, connFilePath);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Strict lookup: a null props or a missing key raises PortalException. The missing-key message
	 * embeds the key between two decoded fragments.
	 */
	public static String getProperty(EnhancedProperties props, String key) throws Exception {
		if (props == null) {
			throw new PortalException(decodeString(-724, -365));
		}

		if (!props.containsKey(key)) {
			throw new PortalException(decodeString(-727, 32664) + key + decodeString(-668, -2401));
		}

		return props.getProperty(key).toString();
	}

	/**
	 * Lenient lookup: returns the value, which may be null, when the key is present or when
	 * mandatory is false, and throws PROPERTY_NOT_FOUND only for a missing mandatory key. props
	 * must not be null.
	 */
	public static String getProperty(EnhancedProperties props, String key, boolean mandatory) {
		if ((props.containsKey(key)) || (!mandatory)) {
			return props.getProperty(key);
		}

		throw new PortalException(AdminLogCode.PROPERTY_NOT_FOUND);
	}

	/**
	 * Runs three checks in order (non-empty, exists, is a directory) and throws a
	 * MigrationException on the first that fails. A null dir fails at isEmpty with a
	 * NullPointerException.
	 */
	public static String validateDirectory(String dir) throws Exception {
		if (dir.isEmpty()) {
			throw new MigrationException(decodeString(-656, -7645) + dir + decodeString(-652, 5150));
		}

		if (!new File(dir).exists()) {
			throw new MigrationException(decodeString(-703, -8001) + dir + decodeString(-644, 8557));
		}

		if (!new File(dir).isDirectory()) {
			throw new MigrationException("" + dir + decodeString(-675, 2517));
		}

		// The canonical form resolves relative segments such as "..", so callers get an absolute
		// path; an IOException from this call propagates through the throws clause.
		dir = new File(dir).getCanonicalPath();

		if (dir.contains(" ")) {
			dir = "" + dir + "";
		}

		return dir;
	}

	/**
	 * Checks the request in a fixed order and throws on the first failure: connection, content
	 * store (present, then validateContentStore), database and its data directory, a non-empty
	 * backup directory, then versions.
	 */
	public static void validateMigrationRequest(MigrationRequest migrateRequest) throws Exception {
		Args.checkForNull(new Object[] { migrateRequest });

		ConfigStoreConnection conn = migrateRequest.getConfigStoreConnection();

		if (conn == null) {
			throw new MigrationException(decodeString(-691, 19604));
		}

		ContentStore contentStore = migrateRequest.getContentStore();

		if (contentStore == null) {
			throw new MigrationException(decodeString(-721, -13250));
		}

		if (!contentStore.validateContentStore()) {
			throw new MigrationException(AdminLogCode.CONTENTSTORE_VALIDATION_FAILURE.message());
		}

		Database database = migrateRequest.getDatabase();

		if (database == null) {
			throw new MigrationException(decodeString(-733, 8430));
		}

		String dbDir = database.getDataDir();

		// The data directory is checked through ConfigUtil.validateDir with a decoded label rather
		// than through validateDirectory above.
		ConfigUtil.validateDir(decodeString(-731, 8258), dbDir);

		String backupDir = migrateRequest.getBackupDir();

		if (StringUtils.isEmpty(backupDir)) {
			throw new MigrationException(decodeString(-702, 15651));
		}

		PortalVersion fromVersion = migrateRequest.getFromVersion();

		if (fromVersion == null) {
			throw new MigrationException(decodeString(-680, 12572));
		}

		PortalVersion currentVersion = PortalVersion.getCurrentVersion();

		if (currentVersion == null) {
			throw new MigrationException(decodeString(-660, 29328));
		}

		// A request whose from-version is newer than the running version is rejected, with both
		// version names in the message.
		if (currentVersion.lessThan(fromVersion)) {
			throw new MigrationException(decodeString(-677, -11248) + fromVersion.getName() + decodeString(-722, 29390) + currentVersion.getName());
		}

		// The from-version must also have an entry in VersionInfos, which gives a further
		// rejection even when the version order is acceptable.
		VersionInfo versInfo = VersionInfos.getVersionInfo(fromVersion);

		if (versInfo == null) {
			throw new MigrationException(decodeString(-669, 2950) + fromVersion);
		}
		// Passing validation has this one side effect: when the AdminLogCode state flag is set,
		// sharedStrings is replaced with a fresh four-element array.
		if (AdminLogCode.isStateFlagSet()) {
			setSharedStrings(new String[4]);
		}
	}

	/**
	 * Loads the groups whose ids are in livingAtlasGroupIds and upgrades the service proxies of
	 * each group's items when shouldUpgradeLivingAtlasGroup agrees. That check may add warning
	 * messages to response.
	 */
	public static boolean upgradeLivingAtlas(SharingAPIClient client, MigrationResponse response) {
		boolean upgraded = false;
		List<Group> livingAtlasGroups = client.getGroupsThroughDB(decodeString(-672, -28136), livingAtlasGroupIds);

		if ((livingAtlasGroups != null) && (livingAtlasGroups.size() > 0)) {
			for (Group group : livingAtlasGroups) {
				if ((group != null) && (shouldUpgradeLivingAtlasGroup(group, response))) {
					try {
						logger.debug(decodeString(-700, 30286) + group.getTitle());
						client.upgradeGroupItemsServiceProxy(group);
					} catch (Exception ex) {
						// A failure for one group is logged at INFO with the group id and does not
						// stop the loop over the remaining groups.
						logger.log(Level.INFO, AdminLogCode.LIVING_ATLAS_UPGRADE_FOR_GROUP_FAILED.params(group.getId()), new String[0]);
					}
					// Set whether or not the upgrade call threw, so a true result means at least
					// one group was attempted, not that every attempt succeeded.
					upgraded = true;
				}
			}
		}
		return upgraded;
	}

	/**
	 * Returns false as soon as a status whose name matches any of indexNames (ignoring case) has a
	 * database count different from its index count. For example, a matching index with 10 in the
	 * database and 9 indexed gives false. Null or empty statuses, unmatched names and indexes not
	 * listed all count as in sync.
	 */
	public static boolean isIndexInSync(List<String> indexNames) {
		IndexStatus[] indices = SiteManager.getInstance().getSystemManager().getIndexStatuses();

		if ((indices != null) && (indices.length > 0)) {
			for (IndexStatus index : indices) {
				for (String name : indexNames) {
					if ((index.getName().equalsIgnoreCase(name)) && (index.getDatabaseCount() != index.getIndexCount())) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Only an HA configuration can be a standby, so a non-HA connection returns false at once. In
	 * HA a primary node must be recorded, or a MigrationException is thrown; the result is true
	 * when this content store reports that it is not the primary.
	 */
	public static boolean isHAStandby(MigrationRequest migrateRequest) throws Exception {
		ContentStore contentStore = migrateRequest.getContentStore();
		if (ConfigUtil.isPortalHA(migrateRequest.getConfigStoreConnection())) {
			String primary = ConfigUtil.getMasterNode(contentStore);
			if (StringUtils.isEmpty(primary)) {
				throw new MigrationException(AdminLogCode.MIGRATION_PRIMARY_NOT_FOUND.message());
			}

			if (!ConfigUtil.isPrimary(contentStore)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the primary's name only when this machine is an HA standby, a primary is recorded
	 * and the primary's status page reports a configured site. Every other case, including any
	 * exception, gives null.
	 */
	public static String isPrimaryConfigured(MigrationRequest migrateRequest) {
		try {
			if (!isHAStandby(migrateRequest)) {
				return null;
			}
			ContentStore contentStore = migrateRequest.getContentStore();
			String primary = ConfigUtil.getMasterNode(contentStore);
			if (!StringUtils.isNotEmpty(primary)) {
				return null;
			}
			// The host is lower-cased before it is placed between the decoded URL prefix and
			// suffix; isSiteConfigured then appends its own path.
			String primaryURL = decodeString(-676, 26286) + StringUtil.normalize(primary, StringUtil.LOWER) + decodeString(-696, 4741);

			if (!isSiteConfigured(primaryURL + decodeString(-641, -7280))) {
				return null;
			}
			return primary;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Decides whether this machine should drive the upgrade of the given machine. It returns false
	 * for a null machine, for this same host and for a missing role. Unreachable machines, version
	 * mismatches and remote states that block the upgrade raise PortalException. It returns true
	 * only when the remote status reports that an upgrade is required or names a migration role.
	 */
	public static boolean canUpgradeOtherMachine(MigrationMachine machine) {

		if (machine == null) {
			logger.debug(decodeString(-665, 22951));
			return false;
		}
		String machineName = machine.getMachineName();
		String thisHost = IPUtil.getFQLocalHost();

		if (IPUtil.isHostIdentical(thisHost, machineName)) {
			logger.debug(decodeString(-681, -12625) + thisHost + decodeString(-657, 10070) + machineName + decodeString(-692, -5402));
			return false;
		}
		MigrationMachine.MachineRole role = machine.getRole();

		if (role == null) {
			logger.debug(decodeString(-667, -6700) + machineName + "");
			return false;
		}
		// Absolute deadline ten seconds from now (10000 ms), passed to isURLAvailable.
		long endTime = System.currentTimeMillis() + 10000L;
		String upgradeStatusPage = decodeString(-642, -26075) + StringUtil.normalize(machineName, StringUtil.LOWER) + decodeString(-735, -26171) + decodeString(-666, -27477);
		// When the page cannot be reached, STANDBY, PRIMARY and STANDALONE each throw with their
		// own log code; any other role goes on to the GET below.
		if (!HttpClient.isURLAvailable(upgradeStatusPage, endTime)) {
			if (role == MigrationMachine.MachineRole.STANDBY) {
				logger.log(Level.SEVERE, AdminLogCode.POSTUPGREADE_STANDBY_INACCESSIBLE.params(new Object[] { upgradeStatusPage }), new String[0]);
				throw new PortalException(AdminLogCode.POSTUPGREADE_STANDBY_INACCESSIBLE.params(new Object[] { upgradeStatusPage }).message());
			}
			if ((role == MigrationMachine.MachineRole.PRIMARY) || (role == MigrationMachine.MachineRole.STANDALONE)) {
				logger.log(Level.SEVERE, AdminLogCode.UPGREADE_OTHER_MACHINE_INACCESSIBLE.params(new Object[] { role.getName(), upgradeStatusPage }), new String[0]);
				throw new PortalException(AdminLogCode.UPGREADE_OTHER_MACHINE_INACCESSIBLE.params(new Object[] { role.getName(), upgradeStatusPage }).message());
			}
		}
		String currentVersion = PortalVersion.getCurrentVersion().getName();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("", decodeString(-732, -6082));
		try {
			String result = StreamUtil.readStringFromStream(HttpClient.get(upgradeStatusPage, params, null));
			JSONObject scanStatus = new JSONObject(result);
			// The remote fields are read only when both of these keys are present; otherwise the
			// code skips straight to the configured-site check.
			if ((scanStatus.has(decodeString(-649, 1060))) && (scanStatus.has(decodeString(-679, 28311)))) {
				String upgradeStatus = scanStatus.optString(decodeString(-654, 3477));
				String upgradeMessage = scanStatus.optString(decodeString(-661, 21135));
				boolean isUpgradeRequired = scanStatus.optBoolean(decodeString(-682, -30240));
				String migrationRole = scanStatus.optString(decodeString(-694, 20745));
				String remoteVersion = scanStatus.optString(decodeString(-674, -4712));
				// The version compare ignores case. A mismatch throws only for STANDBY and
				// PRIMARY, so a STANDALONE machine with a different version continues to the
				// status checks.
				if (!StringUtils.equalsIgnoreCase(currentVersion, remoteVersion)) {
					if (role == MigrationMachine.MachineRole.STANDBY) {
						logger.log(Level.SEVERE, AdminLogCode.POSTUPGREADE_STANDBY_ERROR_SAME_VERSION.params(new Object[] { thisHost, currentVersion, machineName }), new String[0]);
						throw new PortalException(AdminLogCode.POSTUPGREADE_STANDBY_ERROR_SAME_VERSION.params(new Object[] { thisHost, currentVersion, machineName }).message());
					}
					if (role == MigrationMachine.MachineRole.PRIMARY) {
						logger.log(Level.SEVERE, AdminLogCode.UPGREADE_OTHER_MACHINE_NOT_SAME_VERSION.params(new Object[] { role.getName(), thisHost, currentVersion, MigrationMachine.MachineRole.STANDBY.getName(),
								machineName }), new String[0]);
						throw new PortalException(AdminLogCode.UPGREADE_OTHER_MACHINE_NOT_SAME_VERSION.params(new Object[] { role.getName(), thisHost, currentVersion, MigrationMachine.MachineRole.STANDBY.getName(),
								machineName }));
					}

				}

				if (StringUtils.equalsIgnoreCase(upgradeStatus, decodeString(-688, -19226))) {
					// An upgrade marked as required, or any non-empty migration role, means the
					// machine can be upgraded. Otherwise the message text decides between the
					// fresh-install error and the site-unavailable error.
					if ((!isUpgradeRequired) && (!StringUtils.isNotEmpty(migrationRole))) {
						if (StringUtils.containsIgnoreCase(upgradeMessage, AdminLogCode.SITE_NOT_INITIALIZED.message())) {
							if (role == MigrationMachine.MachineRole.STANDBY) {
								logger.log(Level.SEVERE, AdminLogCode.POSTUPGREADE_STANDBY_UPGRADE_FRESH_INSTALL.params(new Object[] { machineName, thisHost }), new String[0]);
								throw new PortalException(AdminLogCode.POSTUPGREADE_STANDBY_UPGRADE_FRESH_INSTALL.params(new Object[] { machineName, thisHost }).message());
							}
							if ((role == MigrationMachine.MachineRole.PRIMARY) || (role == MigrationMachine.MachineRole.STANDALONE)) {
								logger.log(Level.SEVERE, AdminLogCode.UPGREADE_OTHER_MACHINE_FRESH_INSTALL.params(new Object[] { role.getName(), machineName }), new String[0]);

								throw new PortalException(AdminLogCode.UPGREADE_OTHER_MACHINE_FRESH_INSTALL.params(new Object[] { role.getName(), machineName }).message());
							}
						} else if (StringUtils.containsIgnoreCase(upgradeMessage, AdminLogCode.SITE_UNAVAILABLE.message())) {
							logger.log(Level.SEVERE, AdminLogCode.UPGREADE_OTHER_MACHINE_SITE_UNAVAILABLE.params(new Object[] { role.getName(), machineName }), new String[0]);
							throw new PortalException(AdminLogCode.UPGREADE_OTHER_MACHINE_SITE_UNAVAILABLE.params(new Object[] { role.getName(), machineName }).message());
						}
					} else {
						return true;
					}
				}
			}
			// A configured remote site gives false. An unconfigured one throws "not required" for
			// the three known roles and gives false for any other role.
			if (isSiteConfigured(upgradeStatusPage)) {
				return false;
			}
			if (role == MigrationMachine.MachineRole.STANDBY) {
				logger.log(Level.SEVERE, AdminLogCode.POSTUPGREADE_STANDBY_UPGRADE_NOT_REQUIRED.params(new Object[] { machineName }), new String[0]);
				throw new PortalException(AdminLogCode.POSTUPGREADE_STANDBY_UPGRADE_NOT_REQUIRED.params(new Object[] { machineName }).message());
			}
			if ((role == MigrationMachine.MachineRole.PRIMARY) || (role == MigrationMachine.MachineRole.STANDALONE)) {
				logger.log(Level.SEVERE, AdminLogCode.UPGREADE_OTHER_MACHINE_NOT_REQUIRED.params(new Object[] { role.getName(), machineName }), new String[0]);

				throw new PortalException(AdminLogCode.UPGREADE_OTHER_MACHINE_NOT_REQUIRED.params(new Object[] { role.getName(), machineName }).message());
			}
			return false;
		} catch (Exception ex) {
			logger.debug(ex);
			logger.log(Level.SEVERE, CommonLogCode.NO_CODE, new String[] { ex.getLocalizedMessage() });
			throw new PortalException(ex.getLocalizedMessage());
		}
	}

	/**
	 * Appends a decoded path to the page and GETs it. The result is true only when the status
	 * field equals the expected decoded value, ignoring case. A failed request gives false, but a
	 * failure to parse the reply is not caught and propagates to the caller.
	 */
	public static boolean isSiteConfigured(String upgradeStatusPage) {
		String statusURL = upgradeStatusPage + decodeString(-670, 19938);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("", decodeString(-686, -16312));
		String result = null;
		try {
			result = StreamUtil.readStringFromStream(HttpClient.get(statusURL, params, null));
		} catch (Exception ex) {
			return false;
		}
		JSONObject status = new JSONObject(result);
		String statusString = status.optString(decodeString(-654, 3477));
		if (StringUtils.equalsIgnoreCase(statusString, decodeString(-695, 30582))) {
			logger.debug(decodeString(-663, 22933) + upgradeStatusPage);
			return true;
		}
		return false;
	}

	/**
	 * POSTs the upgrade request to the machine's admin URL. The backup, rollback and reindex flags
	 * are sent as the strings "true" and "false", and the license file is attached only when it is
	 * non-null. The reply's status and non-empty messages are copied into the returned
	 * MigrationResponse.
	 */
	public static MigrationResponse upgradeSite(MigrationMachine machine, boolean isBackupRequired, boolean isRollbackRequired, boolean isReIndexRequired, File licenseFile) throws Exception {
		MigrationResponse migrationResponse = new MigrationResponse(true);
		String upgradeUrl = machine.getAdminURL() + decodeString(-734, -5374);
		Map<String, Object> headers = new HashMap<String, Object>();
		// The header value is the upgrade URL itself.
		headers.put(decodeString(-664, -13495), upgradeUrl);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put(decodeString(-730, -12715), Boolean.toString(isBackupRequired));
		params.put(decodeString(-645, 4549), Boolean.toString(isRollbackRequired));
		params.put(decodeString(-650, 15941), Boolean.toString(isReIndexRequired));
		params.put("", decodeString(-686, -16312));
		Map<String, File> files = null;
		if (licenseFile != null) {
			files = new HashMap<String, File>();
			files.put(decodeString(-699, 29846), licenseFile);
		}

		String responseString = StreamUtil.readStringFromStream(HttpClient.postFilesToURL(upgradeUrl, files, params, headers));
		JSONObject upgradeResponse = new JSONObject(responseString);
		if (upgradeResponse != null) {
			// An error object in the reply marks the response as failed, logs it and throws, so
			// the status and messages that follow are read only from successful replies.
			JSONObject errorJSON = upgradeResponse.optJSONObject(decodeString(-647, -22919));
			if (errorJSON != null) {
				migrationResponse.setStatus(ResponseStatus.failure);
				logger.log(Level.SEVERE, AdminLogCode.UPGREADE_PORTAL_FAILURE.params(new Object[] { machine.getRole().getName(), machine.getMachineName() }), new String[0]);
				String errMessage = AdminLogCode.UPGREADE_PORTAL_FAILURE.params(new Object[] { machine.getRole().getName(), machine.getMachineName() }).message();
				String errDetail = errorJSON.optString(decodeString(-673, 343));
				if (StringUtils.isNotEmpty(errDetail)) {
					logger.log(Level.SEVERE, CommonLogCode.NO_CODE, new String[] { errDetail });
					// When the error carries a detail, the thrown message joins the failure text,
					// an error line with the machine name upper-cased and the detail, separated by
					// spaces.
					errMessage = errMessage + " " + AdminLogCode.UPGREADE_PORTAL_ERROR.params(new Object[] { StringUtil.normalize(machine.getMachineName(), StringUtil.UPPER) }).message() + " " + errDetail;
				}
				throw new MigrationException(errMessage);
			}
			String status = upgradeResponse.optString(decodeString(-654, 3477));
			if (StringUtils.isNotEmpty(status)) {
				// The status text must match one of the ResponseStatus names for valueOf to
				// succeed; when it is empty, the status set by the constructor is kept.
				migrationResponse.setStatus(ResponseStatus.valueOf(status));
			}

			JSONArray messages = upgradeResponse.optJSONArray(decodeString(-661, 21135));
			if ((messages != null) && (messages.length() > 0)) {
				for (int i = 0; i < messages.length(); ++i) {
					String message = messages.optString(i);
					if (StringUtils.isNotEmpty(message)) {
						migrationResponse.addMessage(message);
					}
				}
			}
		}
		return migrationResponse;
	}

	/**
	 * Starts a full-mode reindex through the system manager and logs the wall-clock time spent in
	 * that call, formatted by ConfigUtil.getTime.
	 */
	public static void doFullReIndex() {
		logger.log(Level.INFO, AdminLogCode.RUN_FULL_REINDEX, new String[0]);

		long startime = System.currentTimeMillis();
		SiteManager.getInstance().getSystemManager().reindex(IndexOptions.FULL_MODE, null, null, false, true);
		long endTime = System.currentTimeMillis();
		long diff = endTime - startime;

		logger.log(Level.INFO, AdminLogCode.REINDEX_TIME_TAKEN.params(new Object[] { ConfigUtil.getTime(diff) }), new String[0]);
	}

	/**
	 * Any from-version below 10.7 always needs a license file. From 10.7 on, one is needed only
	 * when LicenseManager reports a different major version.
	 */
	public static boolean isLicenseFileRequired(PortalVersion fromVersion) {
		if (fromVersion.lessThan(PortalVersion.PORTAL_10_7)) {
			return true;
		}

		LicenseManager licenseMgr = LicenseManager.getInstance();
		return !licenseMgr.isMajorVersionEqual(fromVersion.getName());
	}

	/**
	 * Returns true only when public content is both enabled and shared, and each of premium and
	 * subscriber content, if enabled and shared, has a Valid user state. A null response, a null
	 * group or a null status gives false with no message.
	 */
	private static boolean shouldUpgradeLivingAtlasGroup(Group group, MigrationResponse response) {
		boolean result = false;

		if ((group != null) && (response != null)) {
			logger.debug(decodeString(-687, -9172) + group.getTitle());
			// A new client is built from the current config-store connection for each group
			// checked.
			SharingAPIClient apiClient = new SharingAPIClient(ConfigStoreFactory.getConfigStoreConnection());
			logger.debug(decodeString(-648, -10055) + group.getTitle());
			LivingAtlasStatus status = apiClient.livingAtlasStatus(group);
			if (status != null) {
				logger.debug(decodeString(-683, -14278) + status.toJSON());
				if ((!status.isPublicContentEnabled()) || (!status.isPublicContentShared())) {
					// Disabled or unshared public content is only logged at INFO; no message or
					// warning status is added to the response.
					logger.log(Level.INFO, AdminLogCode.LIVING_ATLAS_DEFAULT_CONTENT_DISABLED.params(new Object[] { group.getTitle() }), new String[0]);
				} else {
					boolean premiumValid = true;
					if ((status.isPremiumContentEnabled()) && (status.isPremiumContentShared())) {
						logger.debug(decodeString(-659, 13992));
						// The state is compared as a string against the enum constant's name.
						premiumValid = status.getPremiumUserState().equals(LivingAtlasStatus.UserState.Valid.name());
					}
					// Premium is checked before subscriber, so an invalid premium state adds a
					// single warning and the subscriber state is never examined.
					if (premiumValid) {
						boolean subscriberValid = true;
						if ((status.isSubscriberContentEnabled()) && (status.isSubscriberContentShared())) {
							logger.debug(decodeString(-698, -29789));
							subscriberValid = status.getSubscriberUserState().equals(LivingAtlasStatus.UserState.Valid.name());
						}
						if (subscriberValid) {
							result = true;
						} else {
							response.addMessage(AdminLogCode.LIVING_ATLAS_ARCGISONLINE_USER_NOT_VALID.params(new Object[] { decodeString(-655, -20312), group.getTitle() }).message());
							response.setStatus(ResponseStatus.warnings);
						}
					} else {
						response.addMessage(AdminLogCode.LIVING_ATLAS_ARCGISONLINE_USER_NOT_VALID.params(new Object[] { decodeString(-671, -13620), group.getTitle() }).message());
						response.setStatus(ResponseStatus.warnings);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Deletes the index node's config directory and then its data directory, each only when it
	 * exists and is non-empty. Errors are logged at debug level only.
	 */
	public static void cleanElasticSearchConfig() {
		logger.log(Level.INFO, AdminLogCode.CLEANING_ELASTIC_CONFIG, new String[0]);
		try {
			File configDir = new File(PathFinder.getElasticNodeConfigDir());
			if ((configDir.exists()) &&
					(configDir.list().length > 0)) {
				FileUtil.deleteDir(configDir.getAbsolutePath());
			}

			File dataDir = new File(PathFinder.getElasticNodeDataDir());
			if ((dataDir.exists()) &&
					(dataDir.list().length > 0))
				FileUtil.deleteDir(dataDir.getAbsolutePath());
		} catch (Exception ex) {
			logger.debug(ex);
		}
	}

	/**
	 * Delegates to the portal machine manager, which registers the primary and standby hosts with
	 * the index service.
	 */
	public static void updateUnicastHosts(String primary, String standby) {
		SiteManager.getInstance().getPortalMachineManager().registerMachineToIndexService(primary, standby);
	}

	/**
	 * Runs only on an initialized site. It reads the web-server SSL settings from the config store
	 * and compares them with the local Tomcat settings. It writes them locally only when they
	 * differ, or always for a source version of 10.7 or later, and only when protocols and cipher
	 * suites are both non-empty.
	 */
	public static void updateWebServerCertificateConfigFromConfigStore(PortalVersion fromVersion) throws Exception {
		SiteManager siteManager = SiteManager.getInstance();
		if (siteManager.isSiteInitialized()) {
			ConfigStore configStore = null;
			String wsAlias = null;
			boolean isEnabled = false;
			SSLConfig sslConfig = null;
			try {
				configStore = ConfigStoreFactory.getConfigStore(false);
				// Sources older than 10.8 keep a single SSL config, while newer ones keep one per
				// machine, looked up here by this host's fully qualified name.
				if (fromVersion.lessThan(PortalVersion.PORTAL_10_8))
					sslConfig = configStore.getSSLConfig();
				else {
					sslConfig = configStore.getSSLConfig(IPUtil.getFQLocalHost());
				}
				if (sslConfig != null) {
					wsAlias = sslConfig.getWebServerCertificateAlias();
					isEnabled = sslConfig.isEnableHsTs();
				}
			} catch (Exception ex) {
				logger.debug(ex);
			}
			if ((configStore == null) || (StringUtils.isEmpty(wsAlias))) {
				return;
			}

			SSLManager sslMgr = siteManager.getSSLManager();

			// The SSL manager is initialized with this store before the validate and update calls
			// below use it.
			sslMgr.initialize(configStore);

			Map<String, String> sslConfigurations = TomcatUtil.getSSLConfig();

			String localWsAlias = sslConfigurations.get(decodeString(-689, 2606));
			String localIsEnabledString = sslConfigurations.get(decodeString(-701, 2600));
			boolean isLocalEnabled = Boolean.valueOf(localIsEnabledString).booleanValue();

			boolean isConfiguratoinUpdated = false;
			// For example, the same alias with HSTS true in the store and false locally still
			// counts as changed.
			if ((!StringUtils.equals(wsAlias, localWsAlias)) || (isEnabled != isLocalEnabled)) {
				isConfiguratoinUpdated = true;
			}
			String sslProtocols = null;
			String cipherSuites = null;

			// For sources older than 10.7 the protocols and ciphers are kept from the local Tomcat
			// config, and an update happens only if the alias or HSTS flag differs.
			if (fromVersion.lessThan(PortalVersion.PORTAL_10_7)) {
				sslProtocols = sslConfigurations.get(decodeString(-693, -31324));
				cipherSuites = sslConfigurations.get(decodeString(-662, 8342));
			} else if (sslConfig != null) {
				sslProtocols = sslConfig.getSslProtocols();
				cipherSuites = sslConfig.getCipherSuites();
				// For 10.7 and later the stored protocols and ciphers always replace the local
				// ones.
				isConfiguratoinUpdated = true;
			}

			if ((!isConfiguratoinUpdated) || (!StringUtils.isNotEmpty(sslProtocols)) || (!StringUtils.isNotEmpty(cipherSuites))) {
				return;
			}
			// Both validations run before the update, so a rejected alias or protocol set throws
			// and leaves the local config unchanged.
			sslMgr.validateWebServerCertificateAlias(wsAlias);
			sslMgr.validateCipherSuitesAndProtocols(sslProtocols, cipherSuites);
			Map<String, Object> attribsMap = new HashMap<String, Object>();
			attribsMap.put(decodeString(-728, 15477), wsAlias);
			attribsMap.put(decodeString(-697, 8114), Boolean.toString(isEnabled));
			attribsMap.put(decodeString(-646, -16958), sslProtocols);
			attribsMap.put(decodeString(-685, -31622), cipherSuites);
			sslMgr.updateWebServerCertificateConfigLocal(attribsMap);
		}
	}

	/**
	 * Replaces the whole shared array; the getter below returns this same array instance.
	 */
	public static void setSharedStrings(String[] aSharedStrings) {
		sharedStrings = aSharedStrings;
	}

	public static String[] getSharedStrings() {
		return sharedStrings;
	}

	/**
	 * Splits a packed string into length-prefixed chunks, unmasks each chunk and stores it
	 * in the target table starting at the given position. Returns the next free position.
	 */
	private static int unpackStrings(String packed, int firstLength, int key, String[] target, int start) {
		// Each call writes its entries into target starting at start.
		int count = start;
		int length = firstLength;
		// Starting at -1 means the first increment lands on 0, so the first chunk has no length
		// prefix and uses firstLength. Each later chunk's length is the character at pos, and the
		// increment skips that prefix. For example, with firstLength 5 the first chunk is
		// characters 0 to 4, its length char is at 5 and the next chunk begins at 6.
		int pos = -1;
		do {
			pos++;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int index = 0;
			do {
				// The mask is key XOR chunkMask(index % 7), so it repeats every seven characters;
				// with key 84 at index 1 it is 84 ^ 77 = 25.
				chars[index] = (char) (chars[index] ^ (key ^ chunkMask(index % 7)));
				index++;
			} while (index < chars.length);
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos < packed.length()) {
				length = packed.charAt(pos);
			}
		} while (pos < packed.length());
		return count;
	}

	/**
	 * Gives a seven-step mask cycle; the caller passes only 0 to 6, and 6 reaches the default
	 * branch.
	 */
	private static int chunkMask(int position) {
		switch (position) {
			case 0: return 4;
			case 1: return 77;
			case 2: return 62;
			case 3: return 122;
			case 4: return 117;
			case 5: return 7;
			default: return 30;
		}
	}

	/**
	 * Decodes the table entry selected by seqIndex with the given key and caches the result.
	 */
	private static String decodeString(int seqIndex, int initialDecodingKey) {
		// Maps the negative argument to a table index; for example, -704 ^ 0xFFFFFD6F equals 703 ^
		// 656, which is 47. The indices used in this class span 16 to 78, within the 79-slot
		// tables.
		int id = (seqIndex ^ 0xFFFFFD6F) & 0xFFFF;
		String decodedString = decodedStringCache[id];
		if (decodedString == null) {
			char[] arr = encryptedStrings[id].toCharArray();

			// The seed comes from the first stored character before the loop overwrites it; the &
			// 0xFF keeps the seedFor argument within 0 to 255.
			int seed = seedFor(arr[0] & 0xFF);
			// The low byte of the key starts the even-position chain and the high byte starts the
			// odd one, each minus the seed modulo 256. For example, 11263 splits into 255 and 43.
			int decodingKey_1 = ((initialDecodingKey & 0xFF) - seed + 256) % 256;
			int decodingKey_2 = (((initialDecodingKey & 0xFFFF) >>> 8) - seed + 256) % 256;

			for (int i = 0; i < arr.length; i++) {
				if (i % 2 == 0) {
					arr[i] = (char) (arr[i] ^ decodingKey_1);
					// Each chain's key is rotated right by 3 within 8 bits and XORed with the
					// character just decoded, so every position depends on the one before it in
					// the same chain.
					decodingKey_1 = ((decodingKey_1 >>> 3 | decodingKey_1 << 5) ^ arr[i]) & 0xFF;
				} else {
					arr[i] = (char) (arr[i] ^ decodingKey_2);
					decodingKey_2 = ((decodingKey_2 >>> 3 | decodingKey_2 << 5) ^ arr[i]) & 0xFF;
				}
			}
			decodedString = new String(arr).intern();
			// The cache is keyed by index alone, so the first key used for an index fixes its
			// result; the call sites here always pair each index with the same key.
			decodedStringCache[id] = decodedString;
		}
		return decodedString;
	}

	/**
	 * Fixed lookup from the first stored character's low byte to a seed; inputs 0 to 254 have
	 * their own cases and 255 falls to the default.
	 */
	private static int seedFor(int first) {
		switch (first) {
			case 0: return 94;
			case 1: return 76;
			case 2: return 229;
			case 3: return 240;
			case 4: return 146;
			case 5: return 36;
			case 6: return 148;
			case 7: return 4;
			case 8: return 234;
			case 9: return 68;
			case 10: return 248;
			case 11: return 29;
			case 12: return 208;
			case 13: return 126;
			case 14: return 123;
			case 15: return 99;
			case 16: return 93;
			case 17: return 205;
			case 18: return 198;
			case 19: return 98;
			case 20: return 34;
			case 21: return 10;
			case 22: return 169;
			case 23: return 101;
			case 24: return 138;
			case 25: return 233;
			case 26: return 239;
			case 27: return 67;
			case 28: return 31;
			case 29: return 164;
			case 30: return 75;
			case 31: return 95;
			case 32: return 194;
			case 33: return 108;
			case 34: return 112;
			case 35: return 115;
			case 36: return 197;
			case 37: return 54;
			case 38: return 6;
			case 39: return 89;
			case 40: return 60;
			case 41: return 1;
			case 42: return 217;
			case 43: return 235;
			case 44: return 214;
			case 45: return 64;
			case 46: return 40;
			case 47: return 24;
			case 48: return 211;
			case 49: return 127;
			case 50: return 209;
			case 51: return 150;
			case 52: return 56;
			case 53: return 74;
			case 54: return 250;
			case 55: return 156;
			case 56: return 231;
			case 57: return 212;
			case 58: return 26;
			case 59: return 224;
			case 60: return 124;
			case 61: return 186;
			case 62: return 185;
			case 63: return 61;
			case 64: return 132;
			case 65: return 176;
			case 66: return 27;
			case 67: return 16;
			case 68: return 130;
			case 69: return 105;
			case 70: return 139;
			case 71: return 144;
			case 72: return 241;
			case 73: return 243;
			case 74: return 84;
			case 75: return 72;
			case 76: return 0;
			case 77: return 65;
			case 78: return 178;
			case 79: return 113;
			case 80: return 37;
			case 81: return 103;
			case 82: return 9;
			case 83: return 242;
			case 84: return 210;
			case 85: return 55;
			case 86: return 70;
			case 87: return 252;
			case 88: return 41;
			case 89: return 149;
			case 90: return 227;
			case 91: return 249;
			case 92: return 117;
			case 93: return 254;
			case 94: return 58;
			case 95: return 44;
			case 96: return 223;
			case 97: return 201;
			case 98: return 114;
			case 99: return 247;
			case 100: return 20;
			case 101: return 171;
			case 102: return 118;
			case 103: return 202;
			case 104: return 32;
			case 105: return 92;
			case 106: return 163;
			case 107: return 190;
			case 108: return 5;
			case 109: return 8;
			case 110: return 137;
			case 111: return 69;
			case 112: return 66;
			case 113: return 162;
			case 114: return 62;
			case 115: return 11;
			case 116: return 236;
			case 117: return 90;
			case 118: return 134;
			case 119: return 147;
			case 120: return 81;
			case 121: return 30;
			case 122: return 87;
			case 123: return 195;
			case 124: return 219;
			case 125: return 19;
			case 126: return 71;
			case 127: return 97;
			case 128: return 85;
			case 129: return 143;
			case 130: return 159;
			case 131: return 175;
			case 132: return 42;
			case 133: return 18;
			case 134: return 220;
			case 135: return 182;
			case 136: return 230;
			case 137: return 225;
			case 138: return 78;
			case 139: return 128;
			case 140: return 184;
			case 141: return 207;
			case 142: return 226;
			case 143: return 12;
			case 144: return 154;
			case 145: return 136;
			case 146: return 151;
			case 147: return 77;
			case 148: return 246;
			case 149: return 215;
			case 150: return 222;
			case 151: return 216;
			case 152: return 102;
			case 153: return 192;
			case 154: return 200;
			case 155: return 48;
			case 156: return 122;
			case 157: return 174;
			case 158: return 47;
			case 159: return 188;
			case 160: return 96;
			case 161: return 46;
			case 162: return 45;
			case 163: return 228;
			case 164: return 57;
			case 165: return 145;
			case 166: return 189;
			case 167: return 141;
			case 168: return 43;
			case 169: return 53;
			case 170: return 116;
			case 171: return 152;
			case 172: return 157;
			case 173: return 213;
			case 174: return 255;
			case 175: return 111;
			case 176: return 167;
			case 177: return 121;
			case 178: return 196;
			case 179: return 106;
			case 180: return 135;
			case 181: return 15;
			case 182: return 79;
			case 183: return 155;
			case 184: return 91;
			case 185: return 2;
			case 186: return 142;
			case 187: return 52;
			case 188: return 170;
			case 189: return 110;
			case 190: return 38;
			case 191: return 160;
			case 192: return 88;
			case 193: return 49;
			case 194: return 39;
			case 195: return 181;
			case 196: return 21;
			case 197: return 179;
			case 198: return 140;
			case 199: return 14;
			case 200: return 86;
			case 201: return 22;
			case 202: return 168;
			case 203: return 237;
			case 204: return 59;
			case 205: return 172;
			case 206: return 129;
			case 207: return 180;
			case 208: return 120;
			case 209: return 7;
			case 210: return 244;
			case 211: return 80;
			case 212: return 221;
			case 213: return 104;
			case 214: return 125;
			case 215: return 119;
			case 216: return 177;
			case 217: return 161;
			case 218: return 165;
			case 219: return 131;
			case 220: return 109;
			case 221: return 251;
			case 222: return 158;
			case 223: return 83;
			case 224: return 204;
			case 225: return 166;
			case 226: return 206;
			case 227: return 100;
			case 228: return 23;
			case 229: return 203;
			case 230: return 17;
			case 231: return 107;
			case 232: return 50;
			case 233: return 253;
			case 234: return 13;
			case 235: return 238;
			case 236: return 187;
			case 237: return 63;
			case 238: return 28;
			case 239: return 153;
			case 240: return 73;
			case 241: return 33;
			case 242: return 133;
			case 243: return 218;
			case 244: return 51;
			case 245: return 183;
			case 246: return 173;
			case 247: return 245;
			case 248: return 82;
			case 249: return 3;
			case 250: return 193;
			case 251: return 35;
			case 252: return 25;
			case 253: return 232;
			case 254: return 199;
			default: return 191;
		}
	}
}
