/*
 * Declares what a gateway environment must provide: host names, ports and URLs, key store and
 * trust settings, default role and license lookups per account, request checks, CORS headers, and
 * a switch into and out of disconnected mode. The two disconnected-mode calls form a pair, as the
 * settings object returned on enabling is what the disabling call takes back to restore.
 */
package com.esri.gw;

import com.esri.gw.data.GWDisconnectedModePreSettings;
import com.esri.gw.data.GWUserLicenseType;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.security.GWTrustManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface GWEnvironment {
    /**
     * Interface fields are implicitly public static final, so these deployment type names are
     * compile-time constants shared by every implementation.
     */
    String PORTAL_DEPLOYMENT_TYPE_ENTERPRISE = "ArcGISEnterprise";
    String PORTAL_DEPLOYMENT_TYPE_ENTERPRISE_ON_K8S = "ArcGISEnterpriseOnKubernetes";

    void init();

    String getLocalHostname();

    String getHostname();

    String getId();

    String getPortalHostname();

    String getMarketplaceHostname();

    void setMarketplaceHostname(String marketplaceHostname);

    String getPortalHttpsHostname();

    /**
     * Local and non-local ports are separate methods, so an implementation may report different
     * values for each pair.
     */
    int getLocalHTTPPort();

    int getLocalHTTPSPort();

    int getHTTPPort();

    int getHTTPSPort();

    String getProxyServerBaseUrl();

    String getProxyServerBaseHttpsUrl();

    void setProxyServerBaseUrl(String proxyServerBaseUrl);

    void setProxyServerBaseHttpsUrl(String proxyServerBaseHttpsUrl);

    boolean isServiceDirectoryDisabled();

    boolean isSignUpDisabled();

    boolean isReadOnly();

    void setServiceDirectoryDisabled(boolean serviceDirectoryDisabled);

    String getGatewayURL();

    String getSystemProperty(String name);

    String getKeyStorePath();

    String getKeyStorePassword();

    String getReadOnlyMessage();

    String getSAMLCertAlias();

    GWTrustManager getTrustManager();

    void setTrustManager(GWTrustManager trustManager);

    /**
     * Defaults are looked up by account id, so role and license type can differ per account;
     * getDefaultAccountId supplies one id to pass.
     */
    GWUserRole getDefaultRole(String accountId);

    GWUserLicenseType getDefaultUserLicenseType(String accountId);

    String getDefaultAccountId();

    List<String> getExcludedSystemUsers();

    String getVersion();

    GWPortalType getPortalType();

    String getDefaultPortalIDPUsernameSuffix();

    boolean allowLegacyContentType();

    boolean isSupportedLicensedApp(String appId);

    /**
     * Returns nothing and declares no checked exceptions, so a rejected request can only be
     * signalled by an unchecked exception or side effects.
     */
    void validateRequest(HttpServletRequest request);

    String getDeploymentEnv();

    boolean isSiteAndDatabaseReady();

    String getPrivatePortalUrl();

    String getPrivateAdminUrl();

    /** The URL with the portal's public URL replaced by its private one. */
    String replaceWithPrivateUrl(String url);

    boolean isValidSiteKeyRequest(HttpServletRequest request);

    void addOtherCORSHeaders(HttpServletResponse response);

    /** Switches the environment to disconnected mode; returns the settings it overrode, or null. */
    GWDisconnectedModePreSettings enableDisconnectedMode();

    /** Switches disconnected mode off, restoring the given settings. */
    void disableDisconnectedMode(GWDisconnectedModePreSettings preSettings);
}
