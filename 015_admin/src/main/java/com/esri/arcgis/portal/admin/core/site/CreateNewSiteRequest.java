/*
 * Holds the inputs for creating a new site: an initial admin user, a config store connection,
 * directory paths, content store and license settings as JSON text, an admin URL and a log
 * configuration. Every field starts null and changes only through its setter. Most setters return
 * this so calls can be chained, but setAdminURL returns void, so it has to be called as a separate
 * statement.
 */
package com.esri.arcgis.portal.admin.core.site;

import com.esri.arcgis.discovery.logging.LogConfig;
import com.esri.arcgis.portal.admin.core.security.User;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;

public class CreateNewSiteRequest {
    /**
     * Every field defaults to null, so code reading this request must cope with any value the
     * caller never set.
     */
    private User initialAdminUser = null;    
    private ConfigStoreConnection configStoreConnection = null;
    private String dbDir = null;
    private String contentStoreJson = null;
    private String tempDir = null;
    private String indexDir = null;
    private String adminURL = null;
    /**
     * The license is kept as raw JSON text, and nothing here parses or checks it.
     */
    private String licenseJson = null;
    private LogConfig logConfig = null;
    
    public String getAdminURL() {
        return adminURL;
    }

    /**
     * Unlike the other setters, this one returns nothing, so it cannot take part in a chain of
     * calls.
     */
    public void setAdminURL(String adminURL) {
        this.adminURL = adminURL;
    }

    public User getInitialAdminUser() {
        return initialAdminUser;
    }
    public CreateNewSiteRequest setInitialAdminUser(User initialAdminUser) {
        this.initialAdminUser = initialAdminUser;
        return this;
    }
    public ConfigStoreConnection getConfigStoreConnection() {
        return configStoreConnection;
    }
    public CreateNewSiteRequest setConfigStoreConnection(ConfigStoreConnection configStoreConnection) {
        this.configStoreConnection = configStoreConnection;
        return this;
    }
    public String getDbDir() {
        return dbDir;
    }
    public CreateNewSiteRequest setDbDir(String dbDir) {
    	this.dbDir = dbDir;
        return this;
    }
    public LogConfig getLogConfig() {
        return logConfig;
    }
    public CreateNewSiteRequest setLogConfig(LogConfig logConfig) {
        this.logConfig = logConfig;
        return this;
    }
    public String getContentStoreJson() {
        return contentStoreJson;
    }
    /**
     * The argument is stored unchanged in contentStoreJson; only the parameter name differs from
     * the field name.
     */
    public CreateNewSiteRequest setContentStoreJson(String contentStore) {
        this.contentStoreJson = contentStore;
        return this;
    }
    public String getTempDir() {
        return tempDir;
    }
    public CreateNewSiteRequest setTempDir(String tempDir) {
        this.tempDir = tempDir;
        return this;
    }
    public String getIndexDir() {
        return indexDir;
    }
    public CreateNewSiteRequest setIndexDir(String indexDir) {
        this.indexDir = indexDir;
        return this;
    }
    
    public String getLicenseJson() {
        return licenseJson;
    }
    
    public CreateNewSiteRequest setLicenseJson(String licenseJson) {
        this.licenseJson = licenseJson;
        return this;
    }
}
