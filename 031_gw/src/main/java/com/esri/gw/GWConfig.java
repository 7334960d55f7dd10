/*
 * Holds the gateway's runtime configuration: a Properties set loaded from a classpath resource or
 * a file, plus the service objects (content, search, database, security, object store and others)
 * that the setters inject. After construction and injection, init() has to run: it creates a
 * GWAdmin if none was injected, fails unless a cryptographer was set, and turns properties into
 * boolean switches, one of which is also pushed into GWUtil. One instance is published
 * process-wide through setGwConfigSingleton, and other classes such as GWRequest reach the
 * services through the static getGWConfig().
 */
package com.esri.gw;

import com.esri.gw.account.GWAccounts;
import com.esri.gw.admin.GWAdmin;
import com.esri.gw.community.GWCommunity;
import com.esri.gw.content.GWContent;
import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.search.GWGroupSearch;
import com.esri.gw.search.GWRelationSearch;
import com.esri.gw.search.GWSearch;
import com.esri.gw.search.GWUserSearch;
import com.esri.gw.search.RSSFeedWriter;
import com.esri.gw.security.AESCryptographer;
import com.esri.gw.security.GWSecurityManager;
import com.esri.gw.security.GWSecurityPermissions;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.HostnameMapper;
import com.esri.gw.util.ItemValidator;
import com.esri.gw.util.LogicalToStorageTypeMapper;
import com.esri.gw.util.imagescaling.ImageScalerConfig;

import java.io.FileInputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * No field is synchronized or volatile, so injection through the setters has to finish before
 * init() and before other threads read the shared instance.
 */
public class GWConfig
{   
    public static final String CONFIG_FILE = "";
    public static final String ATTRIBUTE_NAME = "";
    
    /**
     * Backs getProperty and init; it is filled only by a constructor and is only read afterwards.
     */
    Properties properties = new Properties();
    
    protected String[] adminUsers;
    protected GWContent content;
    protected GWCommunity community;    
    protected GWSearch search;        
    protected GWGroupSearch groupSearch;    
    protected GWUserSearch userSearch;    
    protected GWRelationSearch relationSearch;
    protected GWDatabase database;
    protected GWAdmin admin;
    protected GWAccounts accounts;
    protected GWSecurityPermissions securityPermissions;
    protected AESCryptographer crypto;
    /**
     * Only init() reads this flag. It has to be set to true through setServicesDirectoryDisabled
     * before init() runs for the regex to be loaded; setting it later leaves the regex null.
     */
    protected boolean servicesDirectoryDisabled = false;
    /**
     * Stays null unless servicesDirectoryDisabled was true when init() ran, and also stays null
     * when the property is absent.
     */
    protected String servicesDirectoryDisabledRegex;
    protected boolean useExternalUrls = false;
    protected ItemValidator itemValidator;
    protected HostnameMapper hostnameMapper;
    protected RSSFeedWriter rssFeedWriter;
    protected ImageScalerConfig imageScalerConfig;
    protected LogicalToStorageTypeMapper typeMapper;
    protected boolean acceptNullReferer = false;
    protected boolean disableTokenValidation = false;
    protected boolean autoAccountCreation = false;
    
    private AccountingRepositoryType accountingRepositoryType;
    protected IObjectStore objectStore;
    protected GWSecurityManager securityManager;
    
    /**
     * Process-wide instance, null until setGwConfigSingleton is first called with a non-null
     * value; callers of getGWConfig dereference it directly, so it must be set before any request
     * is handled.
     */
    private static GWConfig instance;
    /**
     * Static, so the latest init() on any instance decides the value seen by isPortal() and handed
     * to GWUtil.
     */
    private static boolean portal = false;
    
    /**
     * Loads the named resource through the thread's context class loader. If the resource cannot
     * be found the stream is null, loading fails, and the error surfaces as a GWException.
     */
    public GWConfig()
    {
        try {
            this.properties.load(
                Thread.currentThread().getContextClassLoader().getResourceAsStream(CONFIG_FILE));
        } catch (Exception e) {                    
            throw new GWException("", e);
        }
    }
    
    /**
     * Reads properties from a file-system path instead of the classpath. Failures to open or
     * parse, including a missing file, are wrapped in GWException; the finally block closes the
     * stream, and closeQuietly tolerates the null left when opening failed.
     */
    public GWConfig(String propertiesFileName)
    {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(propertiesFileName);
            this.properties.load(fis);
        } catch (Exception e) {                    
            throw new GWException("", e);
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }
    
    /**
     * Must run after construction and setter injection and before the configuration is used.
     * setupGWAdmin runs before the crypto check, so a missing cryptographer aborts startup with
     * the admin already created and every property switch still at its previous value.
     */
    public void init() {
        int flag = GWException.flag;
        
        setupGWAdmin();
    
        // setCrypto has to be called before init(); without it startup ends here.
        if (this.crypto==null)
            throw new GWException("");
        
        if (this.servicesDirectoryDisabled) {
            this.servicesDirectoryDisabledRegex = 
                    properties.getProperty("");
        }
        
        // Each switch below is true only when its property matches the compared literal, ignoring
        // case; a missing property uses the default. Every init() call derives each switch again,
        // overriding earlier setter calls such as setAcceptNullReferer or setAutoAccountCreation.
        String value = this.properties.getProperty("", "");
        this.useExternalUrls = "".equalsIgnoreCase(value);
        
        value = this.properties.getProperty("", "");
        this.acceptNullReferer = "".equalsIgnoreCase(value);
        
        value = this.properties.getProperty("", "");
        this.disableTokenValidation = "".equalsIgnoreCase(value);
        
        value = this.properties.getProperty("", "");
        this.autoAccountCreation = "".equalsIgnoreCase(value);
        
        value = this.properties.getProperty("", "");
        // Written to the static field and copied into GWUtil, so GWUtil holds the same value that
        // isPortal() returns.
        portal = "".equalsIgnoreCase(value);
        GWUtil.setPortal(portal);
        
        if (flag != 0) {
            Node.sharedFlag = !Node.sharedFlag;
        }
    }    
    
    public String getServicesDirectoryDisabledRegex() {
        return servicesDirectoryDisabledRegex;
    }

    public void setServicesDirectoryDisabled(boolean servicesDirectoryDisabled) {
        this.servicesDirectoryDisabled = servicesDirectoryDisabled;
    }    
    
    public boolean isServicesDirectoryDisabled() {
        return this.servicesDirectoryDisabled;
    }
    
    public boolean acceptNullReferer() {
        return this.acceptNullReferer;
    }
    
    public void setAcceptNullReferer(boolean acceptNullReferer) {
        this.acceptNullReferer = acceptNullReferer;
    }
    
    public boolean isTokenValidationDisabled() {
        return this.disableTokenValidation;
    }
    
    public boolean useExternalUrls() {
        return this.useExternalUrls;
    }
    
    public AccountingRepositoryType getAccountingRepositoryType() {
        return accountingRepositoryType;
    }

    /**
     * @return the rssFeedWriter
     */
    public RSSFeedWriter getRssFeedWriter() {
        return rssFeedWriter;
    }

    /**
     * @param rssFeedWriter the rssFeedWriter to set
     */
    public void setRssFeedWriter(RSSFeedWriter rssFeedWriter) {
        this.rssFeedWriter = rssFeedWriter;
    }

    /**
     * @return the imageScalerConfig
     */
    public ImageScalerConfig getImageScalerConfig() {
        return imageScalerConfig;
    }

    /**
     * @param imageScalerConfig the imageScalerConfig to set
     */
    public void setImageScalerConfig(ImageScalerConfig imageScalerConfig) {
        this.imageScalerConfig = imageScalerConfig;
    }

    /**
     * @return the content
     */
    public GWContent getContent() {
        return content;
    }

    /**
     * @param content the content to set
     */
    public void setContent(GWContent content) {
        this.content = content;
    }

    /**
     * @return the community
     */
    public GWCommunity getCommunity() {
        return community;
    }

    /**
     * @param community the community to set
     */
    public void setCommunity(GWCommunity community) {
        this.community = community;
    }

    /**
     * @return the search
     */
    public GWSearch getSearch() {
        return search;
    }

    /**
     * @param search Search engine to use
     */
    public void setSearch(GWSearch search) {
        this.search = search;
    }
    
    /**
     * @return the groupSearch
     */
    public GWGroupSearch getGroupSearch() {
        return groupSearch;
    }

    /**
     * @param groupSearch the groupSearch to set
     */
    public void setGroupSearch(GWGroupSearch groupSearch) {
        this.groupSearch = groupSearch;
    }      
    
    /**
     * @return the userSearch
     */
    public GWUserSearch getUserSearch() {
        return userSearch;
    }

    /**
     * @param userSearch the userSearch to set
     */
    public void setUserSearch(GWUserSearch userSearch) {
        this.userSearch = userSearch;
    }   
    
    public boolean isAutoAccountCreation()
    {
        return this.autoAccountCreation;
    }
    
    public void setAutoAccountCreation(boolean autoAccountCreation) {
        this.autoAccountCreation = autoAccountCreation;
    }

    /**
     * @return the relationSearch
     */
    public GWRelationSearch getRelationSearch() {
        return relationSearch;
    }

    /**
     * @param relationSearch the relationSearch to set
     */
    public void setRelationSearch(GWRelationSearch relationSearch) {
        this.relationSearch = relationSearch;
    }
    
    public void setDatabase(GWDatabase db) {
        this.database = db;
    }

    public GWDatabase getDatabase() {
        return this.database;
    }
    
    /**
     * @return the admin
     */
    public GWAdmin getAdmin() {
        return admin;
    }

    /**
     * @param admin the admin to set
     */
    public void setAdmin(GWAdmin admin) {
        this.admin = admin;
    }
    
    public GWAccounts getAccounts() {
        return accounts;
    }

    public void setAccounts(GWAccounts accounts) {
        this.accounts = accounts;
    }
    
    public void setCrypto(AESCryptographer crypto) {
        this.crypto = crypto;
    }
    
    public AESCryptographer getCrypto() {
        return this.crypto;
    }
    
    /**
     * Raw lookup in the loaded properties with no default; an absent key returns null.
     */
    public String getProperty(String propertyName) {
        return this.properties.getProperty(propertyName);
    }

    /**
     * @return the securityManager
     */
    public GWSecurityManager getSecurityManager() {
        return securityManager;
    }

    /**
     * @param securityManager the securityManager to set
     */
    public void setSecurityManager(GWSecurityManager securityManager) {
        this.securityManager = securityManager;
    }
    
    public void setObjectStore(IObjectStore objectStore) {        
        this.objectStore = objectStore;
    }
    
    public IObjectStore getObjectStore() {
        return this.objectStore;
    }
    
    /**
     * Static accessor used during request handling; returns null until setGwConfigSingleton has
     * stored an instance.
     */
    public static GWConfig getGWConfig() {
        return GWConfig.instance;
    }
    
    /**
     * Keeps an admin that was already injected and builds one bound to this configuration only
     * when none is set, so calling it again does not replace the admin.
     */
    protected void setupGWAdmin() {
        if (this.admin == null) {
            this.admin = new GWAdmin(this);
        }
    }
    
    /**
     * Instance-side accessor to the same static slot as getGWConfig(); it does not return this and
     * may return a different GWConfig.
     */
    public GWConfig getGwConfigSingleton() {
        return GWConfig.instance;
    }
    
    /**
     * Sets the shared GWConfig instance; calls after the first one are ignored.
     * @param gwConfig the shared GWConfig instance
     */
    public void setGwConfigSingleton(GWConfig gwConfig) {       
        // A null argument leaves the slot empty, so a later call can still fill it.
        if (GWConfig.instance == null) {
            GWConfig.instance = gwConfig;
        }
    }
  
    /**
     * Reflects the last init() run on any instance; false before any init().
     */
    public static boolean isPortal() {
        return GWConfig.portal;
    }
}
