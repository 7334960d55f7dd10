/*
 * Adapts a cloud object store to the ContentStore contract. The content store JSON, given at
 * construction or later through setContentStoreJson, is turned into an IObjectStore by
 * CloudObjectStoreUtil the first time a store call needs one, and that instance is cached until
 * the JSON is replaced. Only getContent, putContent, checkForWritePermissions,
 * validateContentStore, getObjectStore and the two JSON accessors do real work. Every other
 * ContentStore method throws the PortalException built by unsupported. close is the interface's
 * empty default.
 */
package com.esri.arcgis.portal.admin.core.store.content;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.persistence.objectstore.IObjectStore;
import com.esri.arcgis.discovery.persistence.objectstore.ObjectStoreException;
import com.esri.arcgis.discovery.persistence.objectstore.azure.InvalidContainerNameException;
import com.esri.arcgis.portal.admin.core.AdminResponse;
import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.security.SiteConfig;
import com.esri.arcgis.portal.admin.core.site.backuprestore.BackupRestoreMode;
import com.esri.arcgis.portal.admin.core.site.backuprestore.ImportSiteException;
import com.esri.arcgis.portal.util.EnhancedProperties;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A content store in a cloud object store (Amazon S3 bucket or Azure Blob container), opened from
 * the content store's JSON. It writes, reads and checks objects by key; the layout of the portal's
 * configuration files and content in the store is not in the program's sources, so the operations
 * that work on that layout fail with a PortalException that names them.
 */
public class CloudContentStore implements ContentStore {
    /**
     * Decides the provider, the bucket or container and the keys the store uses; replacing it
     * through setContentStoreJson also discards objectStore.
     */
    private JSONObject contentStoreJson;
    /**
     * Built lazily from contentStoreJson; null means not yet opened, opening failed, or
     * setContentStoreJson cleared it.
     */
    private IObjectStore objectStore;

    public CloudContentStore(JSONObject contentStoreJson) {
        this.contentStoreJson = contentStoreJson;
    }

    /**
     * Opens the store on first use and returns the cached one afterwards; it shares this object's
     * lock with setContentStoreJson, so a client is never built from JSON that is being swapped.
     * The field is assigned only on success, so after any failure the next call tries again.
     */
    private synchronized IObjectStore objectStore() throws ObjectStoreException {
        if (objectStore == null) {
            try {
                objectStore = CloudObjectStoreUtil.getCloudObjectStore(contentStoreJson);
            } catch (InvalidContainerNameException e) {
                // Turns a bad Azure container name into the checked ObjectStoreException carrying
                // that name, so callers handle one exception type for opening failures.
                throw new ObjectStoreException("Invalid container name " + e.getContainerName(), e.getContainerName(), e);
            }
        }
        return objectStore;
    }

    /**
     * Builds the exception without throwing it, so each method can write throw unsupported(...)
     * and still compile as ending there; unsupported("getNodesProperties") gives "The operation
     * getNodesProperties is not available for a cloud content store."
     */
    private static PortalException unsupported(String operation) {
        return new PortalException("The operation " + operation + " is not available for a cloud content store.");
    }

    /**
     * Like every method here whose body only calls unsupported, this fails at once with a
     * PortalException whatever its arguments.
     */
    @Override
    public void configureInitialPortalContent(boolean overWrite) {
        throw unsupported("configureInitialPortalContent");
    }

    @Override
    public void configureAdditionalContent(String zipPath) {
        throw unsupported("configureAdditionalContent");
    }

    @Override
    public void configureInitialPortalContent() {
        throw unsupported("configureInitialPortalContent");
    }

    @Override
    public void configurePortalSiteContent() {
        throw unsupported("configurePortalSiteContent");
    }

    @Override
    public void configureSharingAPI() {
        throw unsupported("configureSharingAPI");
    }

    @Override
    public void storeArchivedPortalConfig() {
        throw unsupported("storeArchivedPortalConfig");
    }

    @Override
    public void deleteHAConfigFiles() throws Exception {
        throw unsupported("deleteHAConfigFiles");
    }

    /**
     * Throws instead of returning empty Properties, so a caller can't mistake a cloud store for
     * one that has no settings.
     */
    @Override
    public Properties getPortalConfigProperties() {
        throw unsupported("getPortalConfigProperties");
    }

    @Override
    public void savePortalConfigProperties(Properties properties) {
        throw unsupported("savePortalConfigProperties");
    }

    @Override
    public EnhancedProperties getNodesProperties() {
        throw unsupported("getNodesProperties");
    }

    @Override
    public void saveNodesProperties(EnhancedProperties properties) {
        throw unsupported("saveNodesProperties");
    }

    @Override
    public JSONObject getPropertiesJson() throws Exception {
        throw unsupported("getPropertiesJson");
    }

    @Override
    public void SavePropertiesJson(JSONObject propertiesJson) throws Exception {
        throw unsupported("SavePropertiesJson");
    }

    @Override
    public void updateHelperServices(String sbaseURL) throws Exception {
        throw unsupported("updateHelperServices");
    }

    @Override
    public void updateItemUrls(String baseUrl, Map<String, String> patterns, String tokenManifestPath) throws Exception {
        throw unsupported("updateItemUrls");
    }

    @Override
    public Map<String, String> resolveTokens(String tokenFilePath) throws Exception {
        throw unsupported("resolveTokens");
    }

    @Override
    public void updateItemUrls(String baseUrl, Map<String, String> patterns, boolean skipReIndex, String manifestPath) throws Exception {
        throw unsupported("updateItemUrls");
    }

    @Override
    public void validateSharedContent() throws Exception {
        throw unsupported("validateSharedContent");
    }

    @Override
    public void updateProductConfiguration() throws Exception {
        throw unsupported("updateProductConfiguration");
    }

    /**
     * Turns writability into a boolean: any exception from checkForWritePermissions, including
     * failure to open the store from its JSON, yields false and its cause is dropped.
     */
    @Override
    public boolean validateContentStore() {
        try {
            checkForWritePermissions();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens the store if needed, then runs the provider's probe, which writes an empty object
     * under a random UUID key and deletes it; failures propagate to the caller.
     */
    @Override
    public void checkForWritePermissions() throws Exception {
        objectStore().checkForWritePermissions();
    }

    @Override
    public void savePortalHAConfigProperties(EnhancedProperties properties) {
        throw unsupported("savePortalHAConfigProperties");
    }

    @Override
    public EnhancedProperties getPortalHAConfigProperties() {
        throw unsupported("getPortalHAConfigProperties");
    }

    @Override
    public JSONObject getSiteKeyJson() {
        throw unsupported("getSiteKeyJson");
    }

    @Override
    public void storeSiteKeyToContent(SiteConfig siteConfig) {
        throw unsupported("storeSiteKeyToContent");
    }

    /**
     * Moving content between stores is not offered here; export, pre-import, import, backup and
     * rollback all throw.
     */
    @Override
    public void exportContentStore(ContentStore destContentStore, String prefix, List<String> updatedItemIds, BackupRestoreMode mode, AdminResponse response) throws Exception {
        throw unsupported("exportContentStore");
    }

    @Override
    public JSONObject preImportConfiguration(String backupPath, String objectStore, BackupRestoreMode mode, String contentStoreJson) throws ImportSiteException {
        throw unsupported("preImportConfiguration");
    }

    @Override
    public void importContentStore(String contentImportPath, String contentStoreJson) {
        throw unsupported("importContentStore");
    }

    @Override
    public boolean isDirUpdateRequired(String backupPath) {
        throw unsupported("isDirUpdateRequired");
    }

    @Override
    public String getDBStagingLocation() throws Exception {
        throw unsupported("getDBStagingLocation");
    }

    @Override
    public String getContent(String path) throws Exception {
        // Reads the object stored under the key path as text; the cast holds because both stores
        // CloudObjectStoreUtil builds return the downloaded String, and an absent key surfaces as
        // ObjectNotFoundException.
        return (String) objectStore().getAsObject(path);
    }

    @Override
    public String backupContentStore(String backupDir, String srcContentStoreJson, boolean isBackupRequired) throws Exception {
        throw unsupported("backupContentStore");
    }

    @Override
    public JSONObject getUpgradeBackupPropertiesJson(String contentBackupLocation) throws Exception {
        throw unsupported("getUpgradeBackupPropertiesJson");
    }

    @Override
    public JSONObject getAccountSettings() throws Exception {
        throw unsupported("getAccountSettings");
    }

    @Override
    public void SaveAccountSettings(JSONObject accountSettingsJson) throws Exception {
        throw unsupported("SaveAccountSettings");
    }

    @Override
    public JSONObject getUpgradeBackupAccountSettings(String contentBackupLocation) throws Exception {
        throw unsupported("getUpgradeBackupAccountSettings");
    }

    @Override
    public void putContent(String path, String content) throws Exception {
        // Stores content under the key path, replacing any existing object; the store's put takes
        // the data first and the key second, the reverse of this method's parameters.
        objectStore().put(content, path);
    }

    @Override
    public JSONObject getContentStoreJson() throws Exception {
        // Returns the held object itself, so a caller's edits to it don't reset the cached store;
        // only setContentStoreJson does that.
        return contentStoreJson;
    }

    @Override
    public synchronized void setContentStoreJson(JSONObject contentStoreJson) throws Exception {
        // Swaps the configuration and drops the cached store under the same lock as objectStore(),
        // so the next store call reconnects with the new provider and keys instead of using the
        // old client.
        this.contentStoreJson = contentStoreJson;
        this.objectStore = null;
    }

    @Override
    public IObjectStore getObjectStore() {
        // Lets callers reach the raw store without a checked exception: an opening failure comes
        // back wrapped in a PortalException.
        try {
            return objectStore();
        } catch (ObjectStoreException e) {
            throw new PortalException(e);
        }
    }

    @Override
    public void putDBStaging(String srcDBStaging) throws Exception {
        // Database staging has no cloud counterpart here; putDBStaging, getDBStagingLocation and
        // restoreDBFromStaging all throw.
        throw unsupported("putDBStaging");
    }

    @Override
    public void restoreDBFromStaging(String dbDir) throws Exception {
        throw unsupported("restoreDBFromStaging");
    }

    @Override
    public void rollbackContentStore(String backupKeyPrefix, JSONObject backupContentStoreJson) throws ImportSiteException, Exception {
        throw unsupported("rollbackContentStore");
    }
}
