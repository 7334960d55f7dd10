/*
 * Supplies the gateway with the on-premises portal's hostnames, ports and base URLs, and answers
 * fixed values for most other environment questions. init() first hands the trust manager to
 * HttpUtil. It then either falls back to the local host when the portal site is not initialized,
 * or reads the security config (service directory flag, default role) and the system properties
 * (local ports). After that it takes URLs from a system property URL, else the first registered
 * web adaptor, else the local host. Each configure method writes the shared fields hostname,
 * httpPort, httpsPort, portalHostname and portalHttpsHostname, which the getters read, so those
 * getters return null or 80/443 until init has run. All property keys and several returned values
 * come from a static table filled at class load by decode.
 */
package com.esri.gw;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.core.security.SSLManager;
import com.esri.arcgis.portal.admin.core.security.SiteSecurityManager;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.system.SystemManager;
import com.esri.arcgis.portal.admin.core.system.SystemProperties;
import com.esri.arcgis.portal.admin.core.system.WebAdaptor;
import com.esri.arcgis.portal.util.IPUtil;
import com.esri.arcgis.portal.util.PathFinder;
import com.esri.arcgis.discovery.Version;
import com.esri.gw.data.GWDisconnectedModePreSettings;
import com.esri.gw.data.GWUserLicenseType;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.security.GWTrustManager;
import com.esri.gw.util.HttpUtil;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PortalEnvironment implements GWEnvironment {
  public static final String DEFAULT_CONTEXT_NAME = "";
  private static final String PRIVATE_PORTAL_URL_PROPERTY = "privatePortalURL";
  private static final int DEFAULT_LOCAL_HTTP_PORT = 7080;
  private static final int DEFAULT_LOCAL_HTTPS_PORT = 7443;
  /**
   * Filled with two entries in the static block at the end of the class.
   */
  private static final String[] EXCLUDED_SYSTEM_USERS;
  /**
   * Cache for getLocalHostname; it is protected, so a subclass that presets it skips the system
   * property lookup entirely.
   */
  protected String portalLocalHostname = null;
  private String hostname = null;
  private String portalHostname = null;
  private String portalHttpsHostname = null;
  /**
   * Public ports keep 80/443 until a configure method overwrites them.
   */
  private int httpPort = 80;
  private int httpsPort = 443;
  /**
   * Ports of the portal's own listener, read from system properties in init when the site is
   * initialized.
   */
  private int localHttpPort = DEFAULT_LOCAL_HTTP_PORT;
  private int localHttpsPort = DEFAULT_LOCAL_HTTPS_PORT;
  private GWTrustManager trustManager = null;
  protected boolean serviceDirectoryDisabled = false;
  /**
   * Stays null when no default role is configured or the site is not initialized.
   */
  private GWUserRole defaultRole = null;
  /**
   * Cache for getGatewayURL; an empty value is not treated as cached, so the lookup repeats.
   */
  private String gatewayUrl = null;

  @Override
  public void init() {
    try {
      JSONObject secConfig;

      // Done before any branch, so both the early return and the full path install whatever
      // setTrustManager supplied beforehand, or null.
      HttpUtil.setTrustManager(trustManager);

      // On an uninitialized site, no config is read, so the local ports, default role and service
      // directory flag keep their current values.
      if (! SiteManager.getInstance().isSiteInitialized()) {
        configureFromLocalHost();
        return;
      }

      // Load default role if set
      SiteSecurityManager securityManager = SiteManager.getInstance().getSiteSecurityManager();
      // With no security manager, the flag and role are left as they were.
      if ( securityManager != null )
      {
        try {
          secConfig = securityManager.getSecurityConfig().getProperties();

          serviceDirectoryDisabled = secConfig.optBoolean(STRINGS[4],false);
          String role = secConfig.optString(STRINGS[0], PortalEnvironment.DEFAULT_CONTEXT_NAME);

          // An absent or empty role leaves defaultRole untouched, so a role set earlier through
          // setDefaultRole survives init.
          if (role.length() > 0)
            defaultRole = GWUserRole.fromString(role);
        } catch ( Exception ex ) {
          // This wrapper is caught by the outer handler and wrapped once more, so callers see a
          // RuntimeException whose cause is a RuntimeException.
          throw new RuntimeException(ex);
        }
      }

      // If we have a registered web adaptor, then use its properties (preferred URL) and
      // override the defaults as necessary
      SystemManager systemManager = SiteManager.getInstance().getSystemManager();
      SystemProperties props = systemManager.getSystemProperties();
      if (props != null) {
        // The local ports are read whichever URL source is chosen below.
        localHttpPort = props.optInt(STRINGS[2], DEFAULT_LOCAL_HTTP_PORT);
        localHttpsPort = props.optInt(STRINGS[5], DEFAULT_LOCAL_HTTPS_PORT);
      }
      if ((props != null) && props.has(STRINGS[1])) {
        configureFromWebContextUrl(props.getString(STRINGS[3]));
      } else {
        WebAdaptor[] webAdaptors = systemManager.getAllWebAdaptors();
        // Only the first registered adaptor is used; with none, the local host defaults apply.
        if (webAdaptors.length > 0) {
          configureFromWebAdaptor(webAdaptors[0]);
        } else {
          configureFromLocalHost();
        }
      }
    } catch ( Exception ex ) {
      // Every failure reaches the caller unchecked, and init leaves any fields already written in
      // place.
      throw new RuntimeException(ex);
    }
  }

  /**
   * Returns the cache if set; if the system property is present it is stored and returned,
   * otherwise the fully qualified local host name is returned on every call without caching.
   */
  public String getLocalHostname() {
    try {
      if (portalLocalHostname != null) {
        return portalLocalHostname;
      }
      SystemManager systemManager = SiteManager.getInstance().getSystemManager();
      SystemProperties props = systemManager.getSystemProperties();
      if (props != null && props.has(STRINGS[9])) {
        portalLocalHostname = props.getString(STRINGS[10]);
      } else {
        return IPUtil.getFQLocalHost();
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    return portalLocalHostname;
  }

  @Override
  public String getHostname() {
    return hostname;
  }

  public String getPortalHostname() {
    return portalHostname;
  }

  public int getLocalHTTPPort() {
    return localHttpPort;
  }

  public int getLocalHTTPSPort() {
    return localHttpsPort;
  }

  @Override
  public String getProxyServerBaseUrl() {
    // The result is built by wrapping portalHostname with a stored prefix and suffix; before init,
    // Java string concatenation puts the text "null" in the middle.
    return   STRINGS[12] + portalHostname
           + STRINGS[11];
  }

  @Override
  public String getProxyServerBaseHttpsUrl() {
    // This reads the field set by the configure methods, not the computed value of
    // getPortalHttpsHostname().
    return STRINGS[16] + portalHttpsHostname
           + STRINGS[15];
  }

  public int getHTTPPort() {
    return httpPort;
  }

  public int getHTTPSPort() {
    return httpsPort;
  }

  /**
   * Return an https (SSL) version of the getPortalHostname() method,
   * built from getPortalHostname() and the local HTTPS port.
   *
   * @return HTTPS base URL to Portal
   */
  public String getPortalHttpsHostname() {
    // The local variables shadow the fields; this method neither reads nor writes the
    // portalHttpsHostname field. It throws NullPointerException if called before init sets
    // portalHostname.
    String portalHostname = getPortalHostname();
    String portalHttpsHostname = portalHostname;
    // The rewrite happens only when the hostname contains the local HTTP port followed by a stored
    // suffix; otherwise the HTTP hostname is returned unchanged.
    if (portalHostname.indexOf(getLocalHTTPPort() + STRINGS[7]) != -1) {
      int localhostIdx = portalHostname.indexOf("");
      String host = portalHostname.substring(0,localhostIdx);
      portalHttpsHostname =
        host + "" + getLocalHTTPSPort() + STRINGS[8];
    }
    return portalHttpsHostname;
  }

  public void setPortalHostname(String portalHostname) {
  }

  public void setProxyServerBaseUrl(String proxyServerBaseUrl) {
  }

  public void setProxyServerBaseHttpsUrl(String proxyServerBaseUrlHttps) {
  }

  public boolean isServiceDirectoryDisabled() {
    return serviceDirectoryDisabled;
  }

  @Override
  public void setServiceDirectoryDisabled(boolean disabled) {
    // init overwrites this when the site is initialized and a security manager exists.
    serviceDirectoryDisabled = disabled;
  }

  /**
   * Returns null when the site is not initialized, when system properties are missing, or on any
   * exception, which is logged at debug level only.
   */
  public String getGatewayURL() {
    try {
      if (gatewayUrl != null && ! gatewayUrl.isEmpty()) {
        return gatewayUrl;
      }

      SiteManager siteManager = SiteManager.getInstance();

      // The Portal site may not be initialized yet, so check that first.
      if (! siteManager.isSiteInitialized()) {
        return null;
      }

      SystemManager systemManager = siteManager.getSystemManager();
      SystemProperties props = systemManager.getSystemProperties();
      if (props != null) {
        gatewayUrl = props.optString(STRINGS[6]);
        return gatewayUrl;
      }
    } catch (Exception e) {
      PortalLogger.debug(e);
      return null;
    }
    
    return null;
  }

  private void configureFromLocalHost() {
    try {
      // Unlike the other two configure methods, the public ports here become 7080/7443 rather than
      // 80/443.
      hostname = IPUtil.getFQLocalHost();
      httpPort = DEFAULT_LOCAL_HTTP_PORT;
      httpsPort = DEFAULT_LOCAL_HTTPS_PORT;
      portalHostname = hostname + "" + httpPort + "" + STRINGS[19];
      portalHttpsHostname = hostname + "" + httpsPort + "" + STRINGS[20];
    } catch (Exception e) {
      // The failure is logged before it is rethrown, so init's caller gets the exception and the
      // log gets the message.
      PortalLogger.log(Level.SEVERE, GWLogCode.FAILED_TO_CONFIGURE_URLS_FROM_LOCAL_HOSTNAME.params(new Object[]{e.getLocalizedMessage()}));
      throw new RuntimeException(e);
    }
  }

  /*
   * Use the WebContextURL system property as the preferred way to
   * configure the list of URLs for the Gateway.
   */
  private void configureFromWebContextUrl(String webContextURLUrl) {
    try {
      
      // A malformed URL throws here and is logged and rethrown by the handler below.
      URL parsedUrl = new URL(webContextURLUrl);

      // With an explicit port in the stored scheme, only httpsPort changes and httpPort keeps its
      // previous value. For example, port 8443 sets httpsPort to 8443 and leaves httpPort at 80. A
      // URL without a port resets both ports to 80/443.
      if (parsedUrl.getProtocol().equalsIgnoreCase(STRINGS[17])) {
        if (parsedUrl.getPort() == -1) {
          httpPort = 80;
          httpsPort = 443;
        } else {
          httpsPort = parsedUrl.getPort();
        }
      } else {
        if (parsedUrl.getPort() == -1) {
          httpPort = 80;
          httpsPort = 443;
        } else {
          httpPort = parsedUrl.getPort();
        }
      }

      hostname = parsedUrl.getHost();
      String path = parsedUrl.getPath();
      // A missing path is replaced by a stored default, so the substring below has a character to
      // drop.
      if ((path == null) || (path.length() == 0)) {
        path = STRINGS[18];
      }
      // For example, "/portal/sharing/rest" becomes "portal/sharing/rest"; the slash is found at
      // index 6, which leaves "portal". A path of just "/" gives an empty context.
      String portalContext = path.substring(1); // Strip first "/"
      int index = portalContext.indexOf('/');
      // An index of 0 means the remainder itself starts with a slash, and then it is kept whole.
      if (index > 0) { // Strip off any potential REST paths
        portalContext = portalContext.substring(0, index);
      }
      portalHostname = hostname;
      // The port is added only when it is not the scheme default. For example, httpPort 8080 gives
      // host, 8080 and context joined, while port 80 gives just host and context.
      if (httpPort != 80) {
        portalHostname += "" + httpPort;
      }
      portalHostname += "" + portalContext;
      portalHttpsHostname = hostname;
      if (httpsPort != 443) {
        portalHttpsHostname += "" + httpsPort;
      }
      portalHttpsHostname += "" + portalContext;
    } catch (Exception e) {
      PortalLogger.log(Level.SEVERE, GWLogCode.FAILED_TO_CONFIGURE_URLS_FROM_WEBCONTEXTURL_PROPERTY.params(new Object[]{e.getLocalizedMessage()}));
      throw new RuntimeException(e);
    }
  }

  private void configureFromWebAdaptor(WebAdaptor webAdaptor) {
    try {
      
      // When the URL has an explicit port, the port for the other scheme comes from the adaptor's
      // registered value instead of the URL.
      URL parsedUrl = new URL(webAdaptor.getURL());

      if (parsedUrl.getProtocol().equalsIgnoreCase(STRINGS[13])) {
        if (parsedUrl.getPort() == -1) {
          httpPort = 80;
          httpsPort = 443;
        } else {
          httpPort = webAdaptor.getHttpPort();
          httpsPort = parsedUrl.getPort();
        }
      } else {
        if (parsedUrl.getPort() == -1) {
          httpPort = 80;
          httpsPort = 443;
        } else {
          httpPort = parsedUrl.getPort();
          httpsPort = webAdaptor.getHttpsPort();
        }
      }

      hostname = parsedUrl.getHost();
      // An adaptor URL with an empty path makes substring(1) throw; the handler below logs that
      // and rethrows it.
      String portalContext = parsedUrl.getPath().substring(1); // Strip first "/"
      int index = portalContext.indexOf('/');
      if (index > 0) { // Strip off any potential REST paths
        portalContext = portalContext.substring(0, index);
      }
      portalHostname = hostname;
      if (httpPort != 80) {
        portalHostname += "" + httpPort;
      }
      portalHostname += "" + portalContext;
      portalHttpsHostname = hostname;
      if (httpsPort != 443) {
        portalHttpsHostname += "" + httpsPort;
      }
      portalHttpsHostname += "" + portalContext;
    } catch (Exception e) {
      PortalLogger.log(Level.SEVERE, 
        GWLogCode.FAILED_TO_CONFIGURE_URLS_FROM_REGISTERED_WEB_ADAPTOR.params(new Object[]{e.getLocalizedMessage()}));
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Returns null for an uninitialized site, missing properties, or any exception; unlike
   * getGatewayURL, it logs nothing.
   */
  public String getSystemProperty(String propertyName) {
    
    try {
      SiteManager siteManager = SiteManager.getInstance();
      
      if (!siteManager.isSiteInitialized()) {
        return null;
      }
      
      SystemManager systemManager = siteManager.getSystemManager();
      SystemProperties props = systemManager.getSystemProperties();
      if (props != null) {
        return props.optString(propertyName);
      }
    }
    catch (Exception e) {
      return null;
    }
    return null;
  }

  public String getKeyStorePath()
  {
    // Joins the portal's SSL directory and SSLManager's default key store file name with the
    // platform separator.
    String ksPath = PathFinder.getSSLDir() + File.separator + SSLManager.DEFAULT_KS_FILE;
    return ksPath;
  }

  public String getKeyStorePassword()
  {
    return STRINGS[22];
  }

  public String getSAMLCertAlias()
  {
    return STRINGS[21];
  }
  
  public GWTrustManager getTrustManager() {
    return trustManager;
  }

  /**
   * HttpUtil gets the new manager only the next time init runs.
   */
  public void setTrustManager(GWTrustManager trustManager) {
    this.trustManager = trustManager;
  }

  public GWUserRole getDefaultRole() {
    return defaultRole;
  }
  
  public void setDefaultRole(GWUserRole role) {
    defaultRole = role;
  }

  /**
   * Returns the default organization id
   */
  public String getDefaultAccountId() {
    return STRINGS[14];
  }

  /**
   * Returns list of system users excluded from logging in via Gateway
   */
  public List<String> getExcludedSystemUsers() {
    // Arrays.asList returns a fixed-size view backed by the static array. set() writes through to
    // it, and add or remove throws UnsupportedOperationException.
    return Arrays.asList(PortalEnvironment.EXCLUDED_SYSTEM_USERS);
  }

  /** The portal has one organization: its id is the portal's. */
  public String getId() {
    return getDefaultAccountId();
  }

  /** A portal's marketplace is the portal itself. */
  public String getMarketplaceHostname() {
    return getPortalHostname();
  }

  public void setMarketplaceHostname(String marketplaceHostname) {
  }

  public boolean isSignUpDisabled() {
    return false;
  }

  public boolean isReadOnly() {
    return false;
  }

  public String getReadOnlyMessage() {
    return null;
  }

  /** The portal's one default role, whatever the organization. */
  public GWUserRole getDefaultRole(String accountId) {
    return defaultRole;
  }

  public GWUserLicenseType getDefaultUserLicenseType(String accountId) {
    return null;
  }

  public String getVersion() {
    return Version.VERSION;
  }

  public GWPortalType getPortalType() {
    return GWPortalType.ONPREMISES;
  }

  public String getDefaultPortalIDPUsernameSuffix() {
    return null;
  }

  public boolean allowLegacyContentType() {
    return false;
  }

  public boolean isSupportedLicensedApp(String appId) {
    return false;
  }

  public void validateRequest(HttpServletRequest request) {
  }

  public String getDeploymentEnv() {
    return PORTAL_DEPLOYMENT_TYPE_ENTERPRISE;
  }

  public boolean isSiteAndDatabaseReady() {
    // Uses the same site-initialized check as init, getGatewayURL and getSystemProperty.
    return SiteManager.getInstance().isSiteInitialized();
  }

  /** The private URL of the portal (its privatePortalURL system property); null if none is set. */
  public String getPrivatePortalUrl() {
    String url = getSystemProperty(PRIVATE_PORTAL_URL_PROPERTY);
    // An empty property counts as unset, so callers only ever see null or a non-empty URL.
    return url == null || url.isEmpty() ? null : url;
  }

  /** The admin API under the private portal URL; null if no private URL is set. */
  public String getPrivateAdminUrl() {
    String url = getPrivatePortalUrl();
    // A trailing slash is not doubled: a URL ending in "/portal" or in "/portal/" both give
    // ".../portal/portaladmin".
    return url == null ? null : (url.endsWith("/") ? url : url + "/") + "portaladmin";
  }

  /** The URL with its https://portalHttpsHostname prefix replaced by the private portal URL, if one is set. */
  public String replaceWithPrivateUrl(String url) {
    String privateUrl = getPrivatePortalUrl();
    // The public prefix comes from the field set by the configure methods, so before init every
    // URL is returned unchanged.
    String publicUrl = portalHttpsHostname == null ? null : "https://" + portalHttpsHostname;
    if (url == null || privateUrl == null || publicUrl == null || !url.startsWith(publicUrl)) {
      return url;
    }
    // One trailing slash is dropped from the private URL, and the rest of the original URL, such
    // as "/sharing/rest", is kept. The prefix match is case-sensitive.
    return (privateUrl.endsWith("/") ? privateUrl.substring(0, privateUrl.length() - 1) : privateUrl)
        + url.substring(publicUrl.length());
  }

  public boolean isValidSiteKeyRequest(HttpServletRequest request) {
    return false;
  }

  public void addOtherCORSHeaders(HttpServletResponse response) {
  }

  /** A portal keeps its settings when it goes disconnected: nothing to override. */
  public GWDisconnectedModePreSettings enableDisconnectedMode() {
    return null;
  }

  public void disableDisconnectedMode(GWDisconnectedModePreSettings preSettings) {
  }

  /**
   * The 23 entries are looked up by fixed index throughout the class, so reordering them changes
   * every key and value that depends on them.
   */
  private static final String[] STRINGS;
  private static final String DECODED_VALUE;
  static {
    // Runs once when the class loads, before any instance exists, so init and the getters always
    // see a filled table.
    DECODED_VALUE = decode("");
    STRINGS = new String[] {
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode("")
    };
    EXCLUDED_SYSTEM_USERS = new String[] { decode(""), decode("") };
  }

  // Unmasks a stored string: each char is XORed with a five-value repeating mask
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    int index = 0;
    while (index < chars.length) {
      int mask;
      // The mask is chosen by position modulo 5, so it repeats every five characters; for example,
      // index 7 uses case 2.
      switch (index % 5) {
        case 0:
          mask = 107;
          break;
        case 1:
          mask = 103;
          break;
        case 2:
          mask = 105;
          break;
        case 3:
          mask = 49;
          break;
        default:
          mask = 2;
          break;
      }
      // XOR with the same mask undoes itself, so applying decode twice gives back the input.
      chars[index] = (char) (chars[index] ^ mask);
      index++;
    }
    // Interning makes equal results share one pooled String instance.
    return new String(chars).intern();
  }
}
