/*
 * Fronts a ConfigStore held for the manager's lifetime: getters read from it, and several replace
 * a null result with an empty default, while updates write through to it. Registration and edit
 * methods first check the store for an entry by id or name and throw IllegalArgumentException on a
 * clash or a miss. The non-Local web adaptor, directory edit and license manager calls pass
 * straight to their Local counterparts. Licensed apps come from the stored license through
 * LicensedAppsProperties, and reindex records a job in the store rather than running one.
 */
package com.esri.arcgis.portal.admin.core.system;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.store.ConfigStore;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.arcgis.portal.admin.core.system.asyncjobs.AdminJob;
import com.esri.arcgis.portal.admin.core.system.content.ContentConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The portal's system settings as the config store keeps them: web adaptors, directories,
 * languages, system properties, indexer and license manager. The *Local operations apply a
 * change on this machine; the others store it for the site and then apply it here.
 */
public class SystemManager {
    /**
     * Must be non-null: every method dereferences it without a check.
     */
    private final ConfigStore configStore;

    public SystemManager(ConfigStore configStore) {
        this.configStore = configStore;
    }

    public SystemProperties getSystemProperties() {
        SystemProperties props = configStore.getSystemProperties();
        // A null from the store becomes an empty SystemProperties, so callers never get null here.
        return props == null ? new SystemProperties() : props;
    }

    public void updateSystemProperties(SystemProperties properties) {
        configStore.putSystemProperties(properties);
        updateSystemPropertiesLocal(properties);
    }

    public void updateSystemPropertiesLocal(SystemProperties properties) {
        configStore.putSystemProperties(properties);
    }

    public ContentConfig getContentConfig() {
        ContentConfig config = configStore.getContentConfig();
        // A missing content config becomes one over an empty object, whose
        // isExternalContentEnabled then reads true by default.
        return config == null ? new ContentConfig(null) : config;
    }

    /** Every language the portal can be set to, by its code. */
    public Map<String, String> getAllLanguages() {
        // TreeMap orders the result by language code, and names are given in English whatever the
        // default locale, e.g. "fr" maps to "French".
        Map<String, String> languages = new TreeMap<String, String>();
        for (String code : Locale.getISOLanguages()) {
            languages.put(code, new Locale(code).getDisplayLanguage(Locale.ENGLISH));
        }
        return languages;
    }

    /** The languages the portal is set to, as {"languages": [...]}. */
    public JSONObject getLanguagesConfig() {
        List<String> languages = configStore.getLanguagesConfig();
        // A null list from the store is reported as an empty list, so the languages member is
        // never null.
        return new JSONObject().put("languages", languages == null ? new ArrayList<String>() : languages);
    }

    public void updateLanguagesConfig(List<String> languages) {
        configStore.putLanguagesConfig(languages);
    }

    public WebAdaptorConfig getWebAdaptorConfig() {
        return configStore.getWebAdaptorConfig();
    }

    public void updateWebAdaptorConfig(WebAdaptorConfig config) {
        configStore.putWebAdaptorConfig(config);
    }

    public WebAdaptor[] getAllWebAdaptors() {
        WebAdaptor[] adaptors = configStore.getAllWebAdaptors();
        // A null from the store becomes an empty array so callers can iterate without a check.
        return adaptors == null ? new WebAdaptor[0] : adaptors;
    }

    /** The web adaptor registered under the id, or null. */
    public WebAdaptor getWebAdaptor(String id) {
        // Linear scan over every stored adaptor; adaptors with no id are skipped, and a null id
        // argument never matches, giving null.
        for (WebAdaptor adaptor : getAllWebAdaptors()) {
            if (adaptor.getId() != null && adaptor.getId().equals(id)) {
                return adaptor;
            }
        }
        return null;
    }

    public void registerWebAdaptor(WebAdaptor webAdaptor, boolean clearCache) {
        registerWebAdaptorLocal(webAdaptor, clearCache);
    }

    public void registerWebAdaptorLocal(WebAdaptor webAdaptor, boolean clearCache) {
        // Rejects an id already in the store; registration and editing both store through
        // putWebAdaptor, so this check is what keeps registration from overwriting an existing
        // adaptor.
        if (getWebAdaptor(webAdaptor.getId()) != null) {
            throw new IllegalArgumentException("A web adaptor with the id " + webAdaptor.getId() + " is already registered.");
        }
        configStore.putWebAdaptor(webAdaptor);
    }

    public void editWebAdaptor(WebAdaptor webAdaptor, boolean clearCache) {
        editWebAdaptorLocal(webAdaptor, clearCache);
    }

    public void editWebAdaptorLocal(WebAdaptor webAdaptor, boolean clearCache) {
        // The reverse of the registration check: the id must already be stored before the same
        // putWebAdaptor writes the adaptor.
        if (getWebAdaptor(webAdaptor.getId()) == null) {
            throw new IllegalArgumentException("No web adaptor is registered with the id " + webAdaptor.getId() + ".");
        }
        configStore.putWebAdaptor(webAdaptor);
    }

    public void unregisterWebAdaptor(String id) {
        unregisterWebAdaptorLocal(id);
    }

    public void unregisterWebAdaptorLocal(String id) {
        // An unknown id throws rather than being ignored.
        if (getWebAdaptor(id) == null) {
            throw new IllegalArgumentException("No web adaptor is registered with the id " + id + ".");
        }
        configStore.removeWebAdaptor(id);
    }

    public ServerDirectory[] getAllServerDirectories() {
        ServerDirectory[] dirs = configStore.getAllServerDirectories();
        return dirs == null ? new ServerDirectory[0] : dirs;
    }

    public ServerDirectory getServerDirectory(String name) {
        return configStore.getServerDirectory(name);
    }

    public ServerDirectory[] getServerDirectories(ServerDirectoryType type) {
        // Unlike getAllServerDirectories, this passes the store's result through without replacing
        // null.
        return configStore.getServerDirectoriesByType(type);
    }

    public void registerServerDirectory(ServerDirectory directory) {
        // Looks the directory up by name, so names serve as the unique key for directories.
        if (configStore.getServerDirectory(directory.getName()) != null) {
            throw new IllegalArgumentException("A directory named " + directory.getName() + " is already registered.");
        }
        configStore.putServerDirectory(directory);
    }

    public void editDirectory(ServerDirectory directory) {
        editDirectoryLocal(directory);
    }

    public void editDirectoryLocal(ServerDirectory directory) {
        // The name must already be registered; the same putServerDirectory used for registration
        // then writes the new values.
        if (configStore.getServerDirectory(directory.getName()) == null) {
            throw new IllegalArgumentException("No directory named " + directory.getName() + " is registered.");
        }
        configStore.putServerDirectory(directory);
    }

    public LicenseManagerInfo getLicenseManagerInfo() {
        return configStore.getLicenseManagerInfo();
    }

    public void updateLicenseManager(LicenseManagerInfo info) {
        updateLicenseManagerLocal(info);
    }

    public void updateLicenseManagerLocal(LicenseManagerInfo info) {
        configStore.putLicenseManagerInfo(info);
    }

    public Map<String, LicensedAppInfo> getLicensedAppInfoMap() {
        // Reads the stored license through ConfigStoreFactory on each call, not through the store
        // held by this manager.
        return LicensedAppsProperties.getLicensedAppInfos();
    }

    /** The entitlements stored for the app, or null. */
    public EntitlementsInfo getEntitlements(String appItemId) {
        // getAllOrgEntitlements must return a non-null map; an app id with no entry gives null
        // rather than an empty EntitlementsInfo.
        List<JSONObject> entitlements = configStore.getAllOrgEntitlements().get(appItemId);
        return entitlements == null ? null : new EntitlementsInfo(entitlements);
    }

    public void putEntitlements(String appItemId, List<JSONObject> entitlements) {
        configStore.putOrgEntitlements(appItemId, entitlements);
    }

    /**
     * Submits a reindex of the portal's content (the mode, and the items or file it covers) as an
     * administrative job.
     */
    public String reindex(IndexOptions mode, String includes, String excludes, boolean async) {
        // Same as the five-argument form with wait set to false.
        return reindex(mode, includes, excludes, async, false);
    }

    public String reindex(IndexOptions mode, String includes, String excludes, boolean async, boolean wait) {
        JSONObject job = new JSONObject();
        // A random UUID with its dashes removed, which leaves 32 hex characters.
        job.put("jobId", UUID.randomUUID().toString().replace("-", ""));
        job.put("type", "reindex");
        job.put("mode", mode.name());
        job.putOpt("includes", includes);
        job.putOpt("excludes", excludes);
        // The job is only recorded with status SUBMITTED; nothing here runs the reindex or waits
        // for it to finish.
        job.put("status", "SUBMITTED");
        // reindex declares no checked exceptions, so PortalException must be unchecked; any
        // failure while storing the job reaches the caller wrapped in it.
        try {
            configStore.putAsyncJob(new AdminJob(job));
        } catch (Exception e) {
            throw new PortalException(e);
        }
        // Returns the generated id so the caller can find the stored job later.
        return job.getString("jobId");
    }

    public void updateIndexerInfoLocal(IndexerInfo indexerInfo) {
        configStore.putIndexerInfo(indexerInfo);
    }

    public void updateDBAdminAccountLocal(String username, String password) throws Exception {
        // Builds an ADMIN-type credential from the arguments as given and stores it through the
        // config store.
        DatabaseUserCredential credential = new DatabaseUserCredential();
        credential.setUserType(DatabaseUserCredential.UserType.ADMIN);
        credential.setUsername(username);
        credential.setPassword(password);
        configStore.putDatabaseUserCredential(credential);
    }

    /** Whether the stored database administrator account is the one the config store connects with. */
    public boolean isDBAdminCredentialEqual() throws Exception {
        DatabaseUserCredential admin = configStore.getDatabaseUserCredential(DatabaseUserCredential.UserType.ADMIN);
        ConfigStoreConnection connection = ConfigStoreFactory.getConfigStoreConnection();
        // True only when both a stored admin credential and a connection exist and username and
        // password match exactly with String.equals; a field missing from the connection reads as
        // null and never matches. The stored username and password must be non-null.
        return admin != null && connection != null && admin.getUsername().equals(connection.optString("username", null))
                && admin.getPassword().equals(connection.optString("password", null));
    }

    /** The database and index counts of the sharing API's indexes: no part of the program counts them. */
    public IndexStatus[] getIndexStatuses() {
        throw new UnsupportedOperationException("The index statuses are not available.");
    }
}
