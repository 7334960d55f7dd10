/*
 * Carries the inputs for joining a machine to an existing site. These include a machine admin URL
 * and credentials, and the content store both as JSON text and as a ContentStore object. It also
 * holds directory paths, log settings, load balancer and private portal URLs, nodes, a
 * high-availability directory, site and machine modes, access info, a machine name and an upgrade
 * flag. Every setter returns void, so the request is filled one statement at a time, unlike the
 * chainable setters of CreateNewSiteRequest. Nothing here validates fields or links them to each
 * other. Each getter returns exactly what its setter last stored: null for any object field never
 * set, and false for upgradeMode.
 */
package com.esri.arcgis.portal.admin.core.site;

import com.esri.arcgis.discovery.logging.LogConfig;
import com.esri.arcgis.portal.admin.core.AccessInfo;
import com.esri.arcgis.portal.admin.core.store.content.ContentStore;

public class JoinSiteRequest {
    private String machineAdminUrl = null;
    private String userName = null;
    /**
     * The password is held as a plain String for the life of this object, and getPassword returns
     * it as stored.
     */
    private String password = null;    
    
    /**
     * The content store can arrive in two forms, JSON text and a ContentStore object. Setting one
     * does not set or update the other, so each caller chooses which one it reads.
     */
    private String contentStoreJson = null;
    private ContentStore contentStore = null;
    private String dbDir = null;
    private String tempDir = null;
    private String indexDir = null;
    private LogConfig logConfig = null;
    /**
     * lbURL and privatePortalURL are independent fields, and neither is derived from the other
     * here.
     */
    private String lbURL = null;
    private String privatePortalURL = null;
    /**
     * nodes is a single String rather than a collection, so any splitting is left to the code that
     * reads it.
     */
    private String nodes = null;
    private String portalHADir = null;
    /**
     * siteMode and machineMode have no explicit initializer, so like the other object fields they
     * stay null until set.
     */
    private SiteMode siteMode;
    private MachineMode machineMode;
     
    private AccessInfo accessInfo = null;
    
    private String machineName = null;

    /** whether upgrade is in process */
    private boolean upgradeMode = false;
    
    public LogConfig getLogConfig() {
        return logConfig;
    }
    public void setLogConfig(LogConfig logConfig) {
        this.logConfig = logConfig;
    }
    public String getDbDir() {
        return dbDir;
    }
    public void setDbDir(String dbDir) {
        this.dbDir = dbDir;
    }
    public String getTempDir() {
        return tempDir;
    }
    public void setTempDir(String tempDir) {
        this.tempDir = tempDir;
    }
    public String getIndexDir() {
        return indexDir;
    }
    public void setIndexDir(String indexDir) {
        this.indexDir = indexDir;
    }
    public String getContentStoreJson() {
        return contentStoreJson;
    }
    public void setContentStoreJson(String contentStoreJson) {
        this.contentStoreJson = contentStoreJson;
    }
    public ContentStore getContentStore() {
        return contentStore;
    }
    public void setContentStore(ContentStore contentStore) {
        this.contentStore = contentStore;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public AccessInfo getAccessInfo() {
        return accessInfo;
    }
    public void setAccessInfo(AccessInfo accessInfo) {
        this.accessInfo = accessInfo;
    }
    public String getMachineAdminUrl() {
        return machineAdminUrl;
    }
    public void setMachineAdminUrl(String machineAdminUrl) {
        this.machineAdminUrl = machineAdminUrl;
    }
    public String getLbURL() {
		return lbURL;
    }
	public void setLbURL(String lbURL) {
		this.lbURL = lbURL;
	}
	public String getPrivatePortalURL() {
		return privatePortalURL;
	}
	public void setPrivatePortalURL(String privatePortalURL) {
		this.privatePortalURL = privatePortalURL;
	}
	public String getNodes() {
		return nodes;
	}
	public void setNodes(String nodes) {
		this.nodes = nodes;
	}	
	public String getPortalHADir() {
		return portalHADir;
	}
	public void setPortalHADir(String portalHADir) {
		this.portalHADir = portalHADir;
	}
	public SiteMode getSiteMode() {
		return siteMode;
	}
	public void setSiteMode(SiteMode siteMode) {
		this.siteMode = siteMode;
	}
	public MachineMode getMachineMode() {
		return machineMode;
	}
	public void setMachineMode(MachineMode machineMode) {
		this.machineMode = machineMode;
	}
	public String getMachineName() {
        return machineName;
    }
    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }
    
    /** whether upgrade is in process */
    public boolean isUpgradeMode() {
        return upgradeMode;
    }
    /** whether upgrade is in process */
    public void setUpgradeMode(boolean isUpgradeMode) {
        this.upgradeMode = isUpgradeMode;
    }
}
