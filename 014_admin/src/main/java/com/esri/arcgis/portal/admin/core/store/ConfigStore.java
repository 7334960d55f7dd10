/*
 * Declares the contract for persisting the portal's configuration: connection handling (connect,
 * disconnect, cleanup) and, for each kind of setting, a put method paired with a get method and
 * sometimes a remove. Single-valued settings such as token, security, site and license
 * configuration take no key. Collections are addressed by a key: web adaptors and portal machines
 * by machine name, server directories and backup stores by name, SSL settings by port number,
 * Living Atlas credentials by type, and async jobs by id. Every put method except putAboutInfo
 * returns a String, and what that value holds is not fixed by this interface.
 */
package com.esri.arcgis.portal.admin.core.store;

import com.esri.arcgis.discovery.json.JSONObject;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <code>ConfigStore</code> interface is used for defining the various methods
 * to persist any configuration information in a Enterprise setup. The
 * persistent storage technology used to store the configurations information
 * can be anything. For eg. <strong>SQL/NoSQL/Key-Value or Index store
 * etc.</strong> Implementation of this store is changeable by writing class
 * that implements this interface and plugging or connecting to an instance of
 * the new <code>ConfigStore</code> implementation at run time.
 */
public interface ConfigStore {

    public void connect(ConfigStoreConnection configStoreConnection);

    /**
     * Same as connect above, but the caller also passes the useOnDemandDBConnection flag
     * explicitly.
     */
    public void connect(ConfigStoreConnection configStoreConnection, boolean useOnDemandDBConnection);

    public void disconnect();

    public void cleanup();

    /**
     * Web adaptor settings are a single unkeyed record, unlike the per-machine WebAdaptor entries
     * below, so removeWebAdaptorConfig clears it without an argument.
     */
    public String putWebAdaptorConfig(WebAdaptorConfig configInfo);

    public WebAdaptorConfig getWebAdaptorConfig();

    public void removeWebAdaptorConfig();

    /**
     * Entries are looked up and removed by machine name, while storing takes only the WebAdaptor,
     * so the caller supplies no separate key.
     */
    public String putWebAdaptor(WebAdaptor webAdaptor);

    public WebAdaptor getWebAdaptor(String machineName);

    public WebAdaptor[] getAllWebAdaptors();

    public void removeWebAdaptor(String machineName);

    public String putServerDirectory(ServerDirectory serverDirectory);

    public ServerDirectory getServerDirectory(String directoryName);

    public ServerDirectory[] getAllServerDirectories();

    /**
     * Narrows the stored directories to those of one ServerDirectoryType, whereas
     * getAllServerDirectories returns them all.
     */
    public ServerDirectory[] getServerDirectoriesByType(ServerDirectoryType serverDirectoryType);

    public void removeServerDirectory(String directoryName);

    public String putTokenConfig(TokenConfig tokenConfig);

    /**
     * Credentials are fetched by UserType, and both this method and its put counterpart declare a
     * checked Exception that callers must handle or rethrow.
     */
    public DatabaseUserCredential getDatabaseUserCredential(DatabaseUserCredential.UserType credentialType) throws Exception;

    public String putDatabaseUserCredential(DatabaseUserCredential databaseUserCredential) throws Exception;

    public TokenConfig getTokenConfig();

    public String putSecurityConfig(SecurityConfig securityConfig);

    public SecurityConfig getSecurityConfig();

    /**
     * Languages are stored as a plain list of strings rather than as a config object.
     */
    public String putLanguagesConfig(List<String> languagesList);

    public List<String> getLanguagesConfig();

    public ContentConfig getContentConfig();

    public String putContentConfig(ContentConfig contentConfig);

    public String putIndexerInfo(IndexerInfo indexerInfo);

    public IndexerInfo getIndexerInfo();

    public String putSystemProperties(SystemProperties systemProperties);

    public SystemProperties getSystemProperties();

    public String putLogConfig(LogConfig logConfig);

    public LogConfig getLogConfig();

    public String putLicenseManagerInfo(LicenseManagerInfo licenseManagerInfo);

    public LicenseManagerInfo getLicenseManagerInfo();

    /**
     * Entitlements are grouped under a string key, each key holding a list of JSON objects.
     * getAllOrgEntitlements returns every group as a map from that key to its list, and
     * removeOrgEntilements drops a whole group at once.
     */
    public String putOrgEntitlements(String key, List<JSONObject> data);

    public void removeOrgEntilements(String key);

    public Map<String, List<JSONObject>> getAllOrgEntitlements();

    /**
     * SSL settings and keystores come in two forms: addressed by a port number passed as a String,
     * as here, or with no port, as in the overloads further down. Keystores travel as raw byte
     * arrays.
     */
    public SSLConfig getSSLConfig(String portNumber);

    public String putSSLConfig(String portNumber, SSLConfig sslConfig);

    public byte[] getKeyStore(String portNumber);

    public String putKeyStore(String portNumber, byte arr[]);

    public SSLConfig getSSLConfig();

    public String putSSLConfig(SSLConfig sslConfig);

    public byte[] getKeyStore();

    public String putKeyStore(byte arr[]);

    public String putPortalMachine(PortalMachine portalMachine);

    public PortalMachine getPortalMachine(String machineName);

    /**
     * Returns the concrete ArrayList type, while the other collection getters return arrays or
     * List.
     */
    public ArrayList<PortalMachine> getAllPortalMachines();

    public void removePortalMachine(String machineName);

    public String putSiteConfig(SiteConfig siteConfig);

    public SiteConfig getSiteConfig();

    public String putBackupRestoreInfo(BackupRestoreInfo backupRestoreInfo);

    public BackupRestoreInfo getBackupRestoreInfo();

    /**
     * The content store configuration is held as an opaque String, not a typed object.
     */
    public String putContentStoreConfig(String contentStoreConfig);

    public String getContentStoreConfig();

    public String putIndexConfig(IndexerConfig indexConfig);

    public IndexerConfig getIndexConfig();

    public String putLivingAtlasCredential(LivingAtlasAccessCredential livingAtlasAccessCredential);

    /**
     * Living Atlas credentials are keyed by their Type, so get and remove need only the type while
     * put takes the whole credential.
     */
    public LivingAtlasAccessCredential getLivingAtlasCredential(LivingAtlasAccessCredential.Type type);

    public void removeLivingAtlasCredential(LivingAtlasAccessCredential.Type type);

    public String putPostUpgradeConfig(PostUpgradeConfig postUpgradeConfig);

    public String putLivingAtlasConfig(LivingAtlasConfig livingAtlasConfig);

    public LivingAtlasConfig getLivingAtlasConfig();

    public PostUpgradeConfig getPostUpgradeConfig();

    public LicenseConfig getLicenseConfig();

    public String putLicenseConfig(LicenseConfig licenseConfig);

    /**
     * The future and current license provisions are written as JSONObject but read back as String,
     * so a caller needing JSON must parse the returned text.
     */
    public String getFutureLicenseProvison();

    public String putFutureLicenseProvison(JSONObject licenseConfig);

    public String getCurrentLicenseProvison();

    public String putCurrentLicenseProvison(JSONObject licenseConfig);

    public ReadOnlyConfig getReadOnlyConfig();

    public String putReadOnlyConfig(ReadOnlyConfig readOnlyConfig);

    public EmailSettings getEmailSettings();

    public String putEmailSettings(EmailSettings emailSettings);

    public void removeEmailSettings();

    /**
     * Backup stores are listed in full or fetched by name, while storing takes just the
     * BackupStore.
     */
    public BackupStore[] getAllBackupStores();

    public BackupStore getBackupStore(String backupStoreName);

    public String putBackupStore(BackupStore backupStore);

    /**
     * Like the license provisions, the crypto settings go in as JSONObject and come out as String.
     */
    public String putSecurityCryptoSettings(JSONObject jsonObj);

    public String getSecurityCryptoSettings();

    /**
     * Certificate material, meaning the root CA plus the admin and node keys and PEMs, is
     * exchanged as Strings, with one get/put pair per item.
     */
    public String getRootCA();

    public String putRootCA(String rootCA);

    public String getAdminKey();

    public String putAdminKey(String adminKey);

    public String getAdminPem();

    public String putAdminPem(String adminPem);

    public String getNodeKey();

    public String putNodeKey(String nodeKey);

    public String getNodePem();

    public String putNodePem(String nodePem);

    public String putContentSpecificConfigs(ContentSpecificConfigs contentSpecificConfigs);

    public ContentSpecificConfigs getContentSpecificConfigs();

    /**
     * The getter returns the Boolean wrapper while the setter takes a primitive boolean. The
     * wrapper admits null, so unboxing the result without a check can throw NullPointerException.
     */
    public Boolean getContentJobRunningStatus();

    public String putContentJobRunningStatus(boolean isContentJobRunning);

    /**
     * Jobs are stored whole and then addressed by id for get and remove, whereas existsJob takes a
     * job file name. putAsyncJob, existsJob and getAllAsyncJobs declare checked Exception, but the
     * other job methods do not.
     */
    public String putAsyncJob(AdminJob asyncJobInfo) throws Exception;

    public boolean existsJob(String activeJobFileName) throws Exception;

    public AdminJob getAsyncJob(String asyncJobId);

    public List<AdminJob> getAllAsyncJobs() throws Exception;

    public List<String> getAllAsyncJobIds();

    public void removeAsyncJob(String asyncJobId);

    // Site Migration Upgrade specific
    public String putUpgradeRecords(UpgradeRecords upgradeRecords);

    public UpgradeRecords getUpgradeRecords();

    /**
     * Unlike every other put method here, this one returns nothing.
     */
    public void putAboutInfo(AboutInfo aboutInfo);

    public AboutInfo getAboutInfo();

    /**
     * Uses the same Boolean-versus-boolean pairing as the content job status above, with the same
     * null caution when unboxing.
     */
    public Boolean getPrivilegeEscalationPatchStatus();

    public String putPrivilegeEscalationPatchStatus(boolean status);
}
