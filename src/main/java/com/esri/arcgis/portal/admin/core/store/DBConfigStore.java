/*
 * Implements the config store over one key-value table, where each configuration kind has a fixed
 * key or a prefix followed by an id. connect keeps the connection details and runs the schema
 * script. After that, every read, write, listing and removal opens its own JDBC connection through
 * open(), runs a single statement, and closes it again. Values are stored as text: JSON for most
 * types, Base64 for keystore bytes, and plain strings or "true"/"false" for the rest. A missing
 * key reads as null, and every SQL failure surfaces as an unchecked IllegalStateException naming
 * the key or prefix involved.
 */
package com.esri.arcgis.portal.admin.core.store;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;
import com.esri.arcgis.discovery.logging.LogConfig;
import com.esri.arcgis.portal.admin.core.about.AboutInfo;
import com.esri.arcgis.portal.admin.core.disasterrecovery.backupstore.BackupStore;
import com.esri.arcgis.portal.admin.core.license.LicenseConfig;
import com.esri.arcgis.portal.admin.core.security.IndexerConfig;
import com.esri.arcgis.portal.admin.core.security.SSLConfig;
import com.esri.arcgis.portal.admin.core.security.SecurityConfig;
import com.esri.arcgis.portal.admin.core.security.SiteConfig;
import com.esri.arcgis.portal.admin.core.security.TokenConfig;
import com.esri.arcgis.portal.admin.core.site.ReadOnlyConfig;
import com.esri.arcgis.portal.admin.core.site.backuprestore.BackupRestoreInfo;
import com.esri.arcgis.portal.admin.core.site.migration.PostUpgradeConfig;
import com.esri.arcgis.portal.admin.core.site.migration.UpgradeRecords;
import com.esri.arcgis.portal.admin.core.system.DatabaseUserCredential;
import com.esri.arcgis.portal.admin.core.system.EmailSettings;
import com.esri.arcgis.portal.admin.core.system.IndexerInfo;
import com.esri.arcgis.portal.admin.core.system.LicenseManagerInfo;
import com.esri.arcgis.portal.admin.core.system.ServerDirectory;
import com.esri.arcgis.portal.admin.core.system.ServerDirectoryType;
import com.esri.arcgis.portal.admin.core.system.SystemProperties;
import com.esri.arcgis.portal.admin.core.system.WebAdaptor;
import com.esri.arcgis.portal.admin.core.system.WebAdaptorConfig;
import com.esri.arcgis.portal.admin.core.system.asyncjobs.AdminJob;
import com.esri.arcgis.portal.admin.core.system.content.ContentConfig;
import com.esri.arcgis.portal.admin.core.system.content.ContentSpecificConfigs;
import com.esri.arcgis.portal.admin.core.system.content.LivingAtlasAccessCredential;
import com.esri.arcgis.portal.admin.rest.machines.PortalMachine;
import com.esri.arcgis.portal.admin.rest.system.content.LivingAtlasConfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The config store in the portal's PostgreSQL database (the connection's JDBC connection
 * string, user name and password): each configuration is a JSON value under its key in the
 * table portal_config (schema admin/config-store.sql).
 */
public class DBConfigStore implements ConfigStore {
    /**
     * Classpath resource holding the SQL that sets up the table. connect runs it on every call, so
     * a script that failed against an existing table would make every connect fail.
     */
    private static final String SCHEMA = "/admin/config-store.sql";

    /**
     * Connection details that open() reads on every database call. connect sets them and
     * disconnect clears them, so connect must run before any get, put, list or remove.
     */
    private ConfigStoreConnection connection;

    @Override
    public void connect(ConfigStoreConnection configStoreConnection) {
        // Behaves the same as the two-argument form with on-demand connections turned off.
        connect(configStoreConnection, false);
    }

    @Override
    public void connect(ConfigStoreConnection configStoreConnection, boolean useOnDemandDBConnection) {
        // Stored before the schema runs, because open() reads these details to reach the database.
        this.connection = configStoreConnection;
        try (InputStream in = DBConfigStore.class.getResourceAsStream(SCHEMA)) {
            // The whole script is read as UTF-8 and sent in a single execute, on a connection
            // opened only for that purpose.
            String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            try (Connection c = open(); Statement st = c.createStatement()) {
                st.execute(sql);
            }
        } catch (IOException | SQLException e) {
            // Read failures and SQL failures both become an unchecked exception, so callers such
            // as ConfigStoreFactory.getConfigStore have no checked exception to handle.
            throw new IllegalStateException("Cannot connect to the config store: " + e.getMessage(), e);
        }
    }

    /**
     * Opens a fresh JDBC connection from the stored details. Each helper below closes it through
     * try-with-resources, so no connection outlives one statement.
     */
    private Connection open() throws SQLException {
        String driver = connection.optString("driver", null);
        // An optional driver class is loaded first so DriverManager can find drivers that do not
        // register themselves. When the class is absent or empty, DriverManager picks a driver
        // from the connection string alone.
        if (driver != null && !driver.isEmpty()) {
            try {
                Class.forName(driver);
            } catch (ClassNotFoundException e) {
                // A missing driver class is turned into an SQLException, so callers wrap it like
                // any other database failure.
                throw new SQLException("No JDBC driver " + driver, e);
            }
        }
        // connectionString is read with getString, while username and password are read with
        // optString and default to null, which DriverManager passes through to the driver.
        return DriverManager.getConnection(connection.getString("connectionString"), connection.optString("username", null),
                connection.optString("password", null));
    }

    @Override
    public void disconnect() {
        // Only forgets the details. No connection is held open to close, since each call closes
        // its own.
        connection = null;
    }

    @Override
    public void cleanup() {
        // Cleanup has nothing to release beyond what disconnect already drops.
        disconnect();
    }

    /**
     * Upserts the key: a new key is inserted, and an existing key has its value replaced instead
     * of failing. PostgreSQL needs a unique constraint or index on config_key for ON CONFLICT to
     * apply. For example, putting tokenConfig twice leaves one row holding the second value.
     */
    private String put(String key, String value) {
        try (Connection c = open(); PreparedStatement ps = c.prepareStatement(
                "INSERT INTO portal_config (config_key, config_value) VALUES (?, ?) "
                        + "ON CONFLICT (config_key) DO UPDATE SET config_value = EXCLUDED.config_value")) {
            ps.setString(1, key);
            ps.setString(2, value);
            ps.executeUpdate();
            // Returns the full key, for example "webAdaptor/" plus the id for putWebAdaptor. The
            // typed put methods pass this key back to their callers.
            return key;
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot write " + key + " to the config store: " + e.getMessage(), e);
        }
    }

    /**
     * Serializes the value's JSON to text. A null value fails with NullPointerException before any
     * database call.
     */
    private String put(String key, JSONSerializable value) {
        return put(key, value.toJSON().toString());
    }

    /**
     * A missing key yields null rather than an error, and each typed getter turns that into a null
     * result.
     */
    private String get(String key) {
        try (Connection c = open(); PreparedStatement ps = c.prepareStatement(
                "SELECT config_value FROM portal_config WHERE config_key = ?")) {
            ps.setString(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                // The key is matched exactly, and because it is unique at most one row can come
                // back.
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot read " + key + " from the config store: " + e.getMessage(), e);
        }
    }

    /** The values under keys that start with the prefix, by key, in key order. */
    private Map<String, String> getAll(String prefix) {
        // A LinkedHashMap keeps the rows in the ORDER BY config_key order of the query.
        Map<String, String> values = new LinkedHashMap<String, String>();
        try (Connection c = open(); PreparedStatement ps = c.prepareStatement(
                "SELECT config_key, config_value FROM portal_config WHERE config_key LIKE ? ORDER BY config_key")) {
            // % and _ are LIKE wildcards. Escaping each with a backslash, PostgreSQL's default
            // LIKE escape, makes the prefix match literally, and the appended % then matches any
            // remainder. For example, "asyncJob/" becomes the pattern "asyncJob/%".
            ps.setString(1, prefix.replace("%", "\\%").replace("_", "\\_") + "%");
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Strips the prefix, so a row keyed "machine/node1" comes back under "node1".
                    // The map keys are therefore the ids that the typed methods appended.
                    values.put(rs.getString(1).substring(prefix.length()), rs.getString(2));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot read " + prefix + " from the config store: " + e.getMessage(), e);
        }
        return values;
    }

    /**
     * Deleting a key that is not present affects no rows and raises no error.
     */
    private void remove(String key) {
        try (Connection c = open(); PreparedStatement ps = c.prepareStatement("DELETE FROM portal_config WHERE config_key = ?")) {
            ps.setString(1, key);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot remove " + key + " from the config store: " + e.getMessage(), e);
        }
    }

    /**
     * Parses the stored text as a JSONObject, or returns null when the key is missing.
     */
    private JSONObject getJSON(String key) {
        String value = get(key);
        return value == null ? null : new JSONObject(value);
    }

    @Override
    public String putWebAdaptorConfig(WebAdaptorConfig configInfo) { return put("webAdaptorConfig", configInfo); }

    @Override
    public WebAdaptorConfig getWebAdaptorConfig() {
        JSONObject jo = getJSON("webAdaptorConfig");
        // An absent config gives null, not an empty WebAdaptorConfig.
        return jo == null ? null : new WebAdaptorConfig(jo);
    }

    @Override
    public void removeWebAdaptorConfig() { remove("webAdaptorConfig"); }

    /**
     * Each web adaptor has its own row under "webAdaptor/" plus its id, so adaptors are added and
     * removed one at a time and listed by prefix. A second put with the same id replaces the
     * first.
     */
    @Override
    public String putWebAdaptor(WebAdaptor webAdaptor) { return put("webAdaptor/" + webAdaptor.getId(), webAdaptor); }

    @Override
    public WebAdaptor getWebAdaptor(String id) {
        String value = get("webAdaptor/" + id);
        return value == null ? null : WebAdaptor.fromJSONString(value);
    }

    @Override
    public WebAdaptor[] getAllWebAdaptors() {
        // All rows under the prefix come from one query. The resulting array is ordered by id and
        // is empty, not null, when no adaptors exist.
        List<WebAdaptor> list = new ArrayList<WebAdaptor>();
        for (String value : getAll("webAdaptor/").values()) {
            list.add(WebAdaptor.fromJSONString(value));
        }
        return list.toArray(new WebAdaptor[0]);
    }

    @Override
    public void removeWebAdaptor(String id) { remove("webAdaptor/" + id); }

    /**
     * Keyed by directory name, so a later put under the same name overwrites the earlier
     * directory.
     */
    @Override
    public String putServerDirectory(ServerDirectory serverDirectory) {
        return put("directory/" + serverDirectory.getName(), serverDirectory);
    }

    @Override
    public ServerDirectory getServerDirectory(String directoryName) {
        String value = get("directory/" + directoryName);
        return value == null ? null : ServerDirectory.fromJSONString(value);
    }

    @Override
    public ServerDirectory[] getAllServerDirectories() {
        List<ServerDirectory> list = new ArrayList<ServerDirectory>();
        for (String value : getAll("directory/").values()) {
            list.add(ServerDirectory.fromJSONString(value));
        }
        return list.toArray(new ServerDirectory[0]);
    }

    @Override
    public ServerDirectory[] getServerDirectoriesByType(ServerDirectoryType serverDirectoryType) {
        List<ServerDirectory> list = new ArrayList<ServerDirectory>();
        // Loads every directory and filters in memory; no query filters by type.
        for (ServerDirectory sd : getAllServerDirectories()) {
            // Types are compared by identity with ==.
            if (sd.getDirectoryType() == serverDirectoryType) {
                list.add(sd);
            }
        }
        return list.toArray(new ServerDirectory[0]);
    }

    @Override
    public void removeServerDirectory(String directoryName) { remove("directory/" + directoryName); }

    @Override
    public String putTokenConfig(TokenConfig tokenConfig) { return put("tokenConfig", tokenConfig); }

    @Override
    public TokenConfig getTokenConfig() {
        JSONObject jo = getJSON("tokenConfig");
        return jo == null ? null : new TokenConfig(jo);
    }

    @Override
    public DatabaseUserCredential getDatabaseUserCredential(DatabaseUserCredential.UserType credentialType) {
        JSONObject jo = getJSON("dbCredential/" + credentialType.name());
        return jo == null ? null : DatabaseUserCredential.fromJSON(jo);
    }

    @Override
    public String putDatabaseUserCredential(DatabaseUserCredential credential) {
        // Holds one credential per user type, under "dbCredential/" plus the type's enum name, so
        // storing a credential replaces any earlier one of the same type.
        return put("dbCredential/" + credential.getUserType().name(), credential);
    }

    @Override
    public String putSecurityConfig(SecurityConfig securityConfig) { return put("securityConfig", securityConfig); }

    @Override
    public SecurityConfig getSecurityConfig() {
        String value = get("securityConfig");
        return value == null ? null : SecurityConfig.fromJSONString(value);
    }

    @Override
    public String putLanguagesConfig(List<String> languagesList) {
        // The list is stored as a JSON array of strings in a single row.
        return put("languages", new JSONArray(languagesList).toString());
    }

    @Override
    public List<String> getLanguagesConfig() {
        String value = get("languages");
        // Null means nothing has been stored yet. A stored empty array returns an empty list, so
        // callers can tell the two cases apart.
        if (value == null) {
            return null;
        }
        JSONArray array = new JSONArray(value);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    @Override
    public ContentConfig getContentConfig() {
        JSONObject jo = getJSON("contentConfig");
        return jo == null ? null : new ContentConfig(jo);
    }

    @Override
    public String putContentConfig(ContentConfig contentConfig) { return put("contentConfig", contentConfig); }

    @Override
    public String putIndexerInfo(IndexerInfo indexerInfo) { return put("indexerInfo", indexerInfo); }

    @Override
    public IndexerInfo getIndexerInfo() {
        String value = get("indexerInfo");
        // Built from the raw text, whereas most types here go through fromJSONString or a
        // JSONObject.
        return value == null ? null : new IndexerInfo(value);
    }

    @Override
    public String putSystemProperties(SystemProperties systemProperties) { return put("systemProperties", systemProperties); }

    @Override
    public SystemProperties getSystemProperties() {
        String value = get("systemProperties");
        return value == null ? null : new SystemProperties(value);
    }

    @Override
    public String putLogConfig(LogConfig logConfig) { return put("logConfig", logConfig); }

    @Override
    public LogConfig getLogConfig() {
        String value = get("logConfig");
        return value == null ? null : LogConfig.fromJSONString(value);
    }

    @Override
    public String putLicenseManagerInfo(LicenseManagerInfo licenseManagerInfo) {
        return put("licenseManagerInfo", licenseManagerInfo);
    }

    @Override
    public LicenseManagerInfo getLicenseManagerInfo() {
        String value = get("licenseManagerInfo");
        return value == null ? null : LicenseManagerInfo.fromJSONString(value);
    }

    @Override
    public String putOrgEntitlements(String key, List<JSONObject> data) {
        // Each key's entitlements are one JSON array in a single row, so putting the same key
        // again replaces the whole list.
        return put("entitlements/" + key, new JSONArray(data).toString());
    }

    @Override
    public void removeOrgEntilements(String key) { remove("entitlements/" + key); }

    @Override
    public Map<String, List<JSONObject>> getAllOrgEntitlements() {
        // Map keys are the entitlement keys without the prefix, in key order, and each value is
        // rebuilt as a list of objects from its stored array.
        Map<String, List<JSONObject>> all = new LinkedHashMap<String, List<JSONObject>>();
        for (Map.Entry<String, String> e : getAll("entitlements/").entrySet()) {
            JSONArray array = new JSONArray(e.getValue());
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i));
            }
            all.put(e.getKey(), list);
        }
        return all;
    }

    @Override
    public SSLConfig getSSLConfig(String portNumber) {
        // Holds one SSL config per port, under "sslConfig/" plus the port number string.
        String value = get("sslConfig/" + portNumber);
        return value == null ? null : SSLConfig.fromJSONString(value);
    }

    @Override
    public String putSSLConfig(String portNumber, SSLConfig sslConfig) { return put("sslConfig/" + portNumber, sslConfig); }

    @Override
    public byte[] getKeyStore(String portNumber) {
        String value = get("keyStore/" + portNumber);
        // Keystores are binary, so they are kept as Base64 text and decoded back to the same bytes
        // on read.
        return value == null ? null : Base64.getDecoder().decode(value);
    }

    @Override
    public String putKeyStore(String portNumber, byte[] arr) {
        return put("keyStore/" + portNumber, Base64.getEncoder().encodeToString(arr));
    }

    /**
     * The port-less SSL config uses the per-port key with an empty port number and so shares the
     * "sslConfig/" prefix. The port-less keystore below follows the same pattern with "keyStore/".
     */
    @Override
    public SSLConfig getSSLConfig() { return getSSLConfig(""); }

    @Override
    public String putSSLConfig(SSLConfig sslConfig) { return putSSLConfig("", sslConfig); }

    @Override
    public byte[] getKeyStore() { return getKeyStore(""); }

    @Override
    public String putKeyStore(byte[] arr) { return putKeyStore("", arr); }

    @Override
    public String putPortalMachine(PortalMachine portalMachine) {
        // Keyed by machine name, so putting a machine again overwrites its row.
        return put("machine/" + portalMachine.getMachineName(), portalMachine);
    }

    @Override
    public PortalMachine getPortalMachine(String machineName) {
        String value = get("machine/" + machineName);
        return value == null ? null : PortalMachine.fromJSONString(value);
    }

    @Override
    public ArrayList<PortalMachine> getAllPortalMachines() {
        // Machines come back in name order, and the list is empty when none are stored.
        ArrayList<PortalMachine> list = new ArrayList<PortalMachine>();
        for (String value : getAll("machine/").values()) {
            list.add(PortalMachine.fromJSONString(value));
        }
        return list;
    }

    @Override
    public void removePortalMachine(String machineName) { remove("machine/" + machineName); }

    @Override
    public String putSiteConfig(SiteConfig siteConfig) { return put("siteConfig", siteConfig); }

    @Override
    public SiteConfig getSiteConfig() {
        String value = get("siteConfig");
        return value == null ? null : SiteConfig.fromJSONString(value);
    }

    @Override
    public String putBackupRestoreInfo(BackupRestoreInfo info) { return put("backupRestoreInfo", info); }

    @Override
    public BackupRestoreInfo getBackupRestoreInfo() {
        String value = get("backupRestoreInfo");
        return value == null ? null : BackupRestoreInfo.fromJSONString(value);
    }

    /**
     * The content store config is stored exactly as given, with no JSON parsing or checks.
     */
    @Override
    public String putContentStoreConfig(String contentStoreConfig) { return put("contentStoreConfig", contentStoreConfig); }

    @Override
    public String getContentStoreConfig() { return get("contentStoreConfig"); }

    @Override
    public String putIndexConfig(IndexerConfig indexConfig) { return put("indexConfig", indexConfig); }

    @Override
    public IndexerConfig getIndexConfig() {
        String value = get("indexConfig");
        return value == null ? null : IndexerConfig.fromJSONString(value);
    }

    @Override
    public String putLivingAtlasCredential(LivingAtlasAccessCredential credential) {
        // Holds one credential per credential type; putting another of the same type replaces it.
        return put("livingAtlasCredential/" + credential.getType().name(), credential);
    }

    @Override
    public LivingAtlasAccessCredential getLivingAtlasCredential(LivingAtlasAccessCredential.Type type) {
        String value = get("livingAtlasCredential/" + type.name());
        return value == null ? null : LivingAtlasAccessCredential.fromJSONString(value);
    }

    @Override
    public void removeLivingAtlasCredential(LivingAtlasAccessCredential.Type type) {
        remove("livingAtlasCredential/" + type.name());
    }

    @Override
    public String putPostUpgradeConfig(PostUpgradeConfig postUpgradeConfig) { return put("postUpgradeConfig", postUpgradeConfig); }

    @Override
    public String putLivingAtlasConfig(LivingAtlasConfig livingAtlasConfig) { return put("livingAtlasConfig", livingAtlasConfig); }

    @Override
    public LivingAtlasConfig getLivingAtlasConfig() {
        String value = get("livingAtlasConfig");
        return value == null ? null : LivingAtlasConfig.fromJSONString(value);
    }

    @Override
    public PostUpgradeConfig getPostUpgradeConfig() {
        String value = get("postUpgradeConfig");
        return value == null ? null : PostUpgradeConfig.fromJSONString(value);
    }

    @Override
    public LicenseConfig getLicenseConfig() {
        String value = get("licenseConfig");
        return value == null ? null : LicenseConfig.fromJSONString(value);
    }

    @Override
    public String putLicenseConfig(LicenseConfig licenseConfig) { return put("licenseConfig", licenseConfig); }

    @Override
    public String getFutureLicenseProvison() { return get("futureLicenseProvision"); }

    /**
     * License provisions are written as JSON text, but their getters return the raw string without
     * parsing it.
     */
    @Override
    public String putFutureLicenseProvison(JSONObject licenseConfig) { return put("futureLicenseProvision", licenseConfig.toString()); }

    @Override
    public String getCurrentLicenseProvison() { return get("currentLicenseProvision"); }

    @Override
    public String putCurrentLicenseProvison(JSONObject licenseConfig) { return put("currentLicenseProvision", licenseConfig.toString()); }

    @Override
    public ReadOnlyConfig getReadOnlyConfig() {
        String value = get("readOnlyConfig");
        return value == null ? null : ReadOnlyConfig.fromJSONString(value);
    }

    @Override
    public String putReadOnlyConfig(ReadOnlyConfig readOnlyConfig) { return put("readOnlyConfig", readOnlyConfig); }

    @Override
    public EmailSettings getEmailSettings() {
        String value = get("emailSettings");
        return value == null ? null : EmailSettings.fromJSONString(value);
    }

    @Override
    public String putEmailSettings(EmailSettings emailSettings) { return put("emailSettings", emailSettings); }

    @Override
    public void removeEmailSettings() { remove("emailSettings"); }

    @Override
    public BackupStore[] getAllBackupStores() {
        List<BackupStore> list = new ArrayList<BackupStore>();
        // Each backup store is parsed from its own row under "backupStore/", in name order.
        for (String value : getAll("backupStore/").values()) {
            list.add(BackupStore.fromJSONString(value));
        }
        return list.toArray(new BackupStore[0]);
    }

    @Override
    public BackupStore getBackupStore(String backupStoreName) {
        String value = get("backupStore/" + backupStoreName);
        return value == null ? null : BackupStore.fromJSONString(value);
    }

    @Override
    public String putBackupStore(BackupStore backupStore) { return put("backupStore/" + backupStore.getName(), backupStore); }

    @Override
    public String putSecurityCryptoSettings(JSONObject jsonObj) { return put("securityCryptoSettings", jsonObj.toString()); }

    @Override
    public String getSecurityCryptoSettings() { return get("securityCryptoSettings"); }

    /**
     * The values under rootCA, adminKey, adminPem, nodeKey and nodePem are stored verbatim as text
     * under fixed keys. Each put replaces the earlier value.
     */
    @Override
    public String getRootCA() { return get("rootCA"); }

    @Override
    public String putRootCA(String rootCA) { return put("rootCA", rootCA); }

    @Override
    public String getAdminKey() { return get("adminKey"); }

    @Override
    public String putAdminKey(String adminKey) { return put("adminKey", adminKey); }

    @Override
    public String getAdminPem() { return get("adminPem"); }

    @Override
    public String putAdminPem(String adminPem) { return put("adminPem", adminPem); }

    @Override
    public String getNodeKey() { return get("nodeKey"); }

    @Override
    public String putNodeKey(String nodeKey) { return put("nodeKey", nodeKey); }

    @Override
    public String getNodePem() { return get("nodePem"); }

    @Override
    public String putNodePem(String nodePem) { return put("nodePem", nodePem); }

    @Override
    public String putContentSpecificConfigs(ContentSpecificConfigs configs) { return put("contentSpecificConfigs", configs); }

    @Override
    public ContentSpecificConfigs getContentSpecificConfigs() {
        String value = get("contentSpecificConfigs");
        return value == null ? null : ContentSpecificConfigs.fromJSONString(value);
    }

    @Override
    public Boolean getContentJobRunningStatus() {
        String value = get("contentJobRunning");
        // Null when never set. Otherwise Boolean.valueOf returns true only for the text "true" in
        // any letter case, so any other stored text reads as false.
        return value == null ? null : Boolean.valueOf(value);
    }

    @Override
    public String putContentJobRunningStatus(boolean isContentJobRunning) {
        // Stored as "true" or "false", which the getter reads back to the same value.
        return put("contentJobRunning", String.valueOf(isContentJobRunning));
    }

    /**
     * Each job has its own row under "asyncJob/" plus its job id, so a second put with the same id
     * replaces the earlier job.
     */
    @Override
    public String putAsyncJob(AdminJob asyncJobInfo) { return put("asyncJob/" + asyncJobInfo.getJobId(), asyncJobInfo); }

    /**
     * Treats the name as a job id and is true only when a row exists under "asyncJob/" plus that
     * name.
     */
    @Override
    public boolean existsJob(String activeJobFileName) { return get("asyncJob/" + activeJobFileName) != null; }

    @Override
    public AdminJob getAsyncJob(String asyncJobId) {
        String value = get("asyncJob/" + asyncJobId);
        return value == null ? null : AdminJob.fromJSONString(value);
    }

    @Override
    public List<AdminJob> getAllAsyncJobs() {
        List<AdminJob> list = new ArrayList<AdminJob>();
        for (String value : getAll("asyncJob/").values()) {
            list.add(AdminJob.fromJSONString(value));
        }
        return list;
    }

    /**
     * Job ids come from the row keys with the prefix stripped, in key order, without parsing any
     * job JSON.
     */
    @Override
    public List<String> getAllAsyncJobIds() { return new ArrayList<String>(getAll("asyncJob/").keySet()); }

    @Override
    public void removeAsyncJob(String asyncJobId) { remove("asyncJob/" + asyncJobId); }

    @Override
    public String putUpgradeRecords(UpgradeRecords upgradeRecords) { return put("upgradeRecords", upgradeRecords); }

    @Override
    public UpgradeRecords getUpgradeRecords() {
        String value = get("upgradeRecords");
        return value == null ? null : UpgradeRecords.fromJSONString(value);
    }

    /**
     * The key that put returns is dropped, because this method returns nothing.
     */
    @Override
    public void putAboutInfo(AboutInfo aboutInfo) { put("aboutInfo", aboutInfo); }

    @Override
    public AboutInfo getAboutInfo() {
        String value = get("aboutInfo");
        return value == null ? null : AboutInfo.fromJSONString(value);
    }

    @Override
    public Boolean getPrivilegeEscalationPatchStatus() {
        String value = get("privilegeEscalationPatch");
        // Read the same way as the content job status: null when unset, and true only for the text
        // "true" in any letter case.
        return value == null ? null : Boolean.valueOf(value);
    }

    @Override
    public String putPrivilegeEscalationPatchStatus(boolean status) {
        return put("privilegeEscalationPatch", String.valueOf(status));
    }
}
