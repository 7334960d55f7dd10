/*
 * Declares what the portal asks of its content store: seeding and configuring portal content,
 * properties files, item URL updates, site keys, account settings, backup, import, rollback and
 * database staging. It also declares key-level reads and writes and access to the underlying
 * IObjectStore. The cloud implementation serves only the key-level and JSON methods and throws for
 * the rest. The interface extends AutoCloseable with a close that declares no exception, so
 * try-with-resources on a ContentStore needs no catch.
 */
package com.esri.arcgis.portal.admin.core.store.content;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.persistence.objectstore.IObjectStore;
import com.esri.arcgis.portal.admin.core.AdminResponse;
import com.esri.arcgis.portal.admin.core.security.SiteConfig;
import com.esri.arcgis.portal.admin.core.site.backuprestore.BackupRestoreMode;
import com.esri.arcgis.portal.admin.core.site.backuprestore.ImportSiteException;
import com.esri.arcgis.portal.util.EnhancedProperties;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Where the portal keeps its content and the configuration files that live with it (a file
 * system folder or a cloud object store).
 */
public interface ContentStore extends AutoCloseable {

    /** Releases what the store holds open; a folder holds nothing. */
    @Override
    default void close() {
    }

    void configureInitialPortalContent(boolean overWrite);

    void configureAdditionalContent(String zipPath);

    void configureInitialPortalContent();

    void configurePortalSiteContent();

    void configureSharingAPI();

    void storeArchivedPortalConfig();

    void deleteHAConfigFiles() throws Exception;

    Properties getPortalConfigProperties();

    void savePortalConfigProperties(Properties properties);

    EnhancedProperties getNodesProperties();

    void saveNodesProperties(EnhancedProperties properties);

    JSONObject getPropertiesJson() throws Exception;

    void SavePropertiesJson(JSONObject propertiesJson) throws Exception;

    void updateHelperServices(String sbaseURL) throws Exception;

    /**
     * The two updateItemUrls overloads differ by the skipReIndex flag; both take the token or
     * manifest path last.
     */
    void updateItemUrls(String baseUrl, Map<String, String> patterns, String tokenManifestPath) throws Exception;

    Map<String, String> resolveTokens(String tokenFilePath) throws Exception;

    void updateItemUrls(String baseUrl, Map<String, String> patterns, boolean skipReIndex, String manifestPath) throws Exception;

    void validateSharedContent() throws Exception;

    void updateProductConfiguration() throws Exception;

    /**
     * Answers yes or no instead of throwing; the cloud store bases the answer on
     * checkForWritePermissions alone.
     */
    boolean validateContentStore();

    /** Throws when the store can't be written to. */
    void checkForWritePermissions() throws Exception;

    void savePortalHAConfigProperties(EnhancedProperties properties);

    EnhancedProperties getPortalHAConfigProperties();

    JSONObject getSiteKeyJson();

    void storeSiteKeyToContent(SiteConfig siteConfig);

    void exportContentStore(ContentStore destContentStore, String prefix, List<String> updatedItemIds, BackupRestoreMode mode, AdminResponse response) throws Exception;

    JSONObject preImportConfiguration(String backupPath, String objectStore, BackupRestoreMode mode, String contentStoreJson) throws ImportSiteException;

    void importContentStore(String contentImportPath, String contentStoreJson);

    boolean isDirUpdateRequired(String backupPath);

    String getDBStagingLocation() throws Exception;

    /**
     * For a cloud store, path is the object key and the object's content comes back as text.
     */
    String getContent(String path) throws Exception;

    String backupContentStore(String backupDir, String srcContentStoreJson, boolean isBackupRequired) throws Exception;

    JSONObject getUpgradeBackupPropertiesJson(String contentBackupLocation) throws Exception;

    JSONObject getAccountSettings() throws Exception;

    void SaveAccountSettings(JSONObject accountSettingsJson) throws Exception;

    JSONObject getUpgradeBackupAccountSettings(String contentBackupLocation) throws Exception;

    /**
     * For a cloud store, path is the key and any existing object under it is replaced.
     */
    void putContent(String path, String content) throws Exception;

    JSONObject getContentStoreJson() throws Exception;

    /**
     * The cloud store drops its cached connection here, so later calls use the new JSON.
     */
    void setContentStoreJson(JSONObject contentStoreJson) throws Exception;

    /**
     * Gives unchecked access to the store behind the content; the cloud store wraps opening
     * failures in PortalException.
     */
    IObjectStore getObjectStore();

    void putDBStaging(String srcDBStaging) throws Exception;

    void restoreDBFromStaging(String dbDir) throws Exception;

    void rollbackContentStore(String backupKeyPrefix, JSONObject backupContentStoreJson) throws ImportSiteException, Exception;
}
