/*
 * Supplies environment settings for an online portal deployment through GWEnvironment. A few
 * private fields (portal hostname, proxy base URLs, marketplace hostname, deployment env,
 * read-only and service-directory flags) are filled by setters and read back by getters. Most
 * other members return fixed values such as null, false, ports 80 and 443 or an empty list.
 * Hostname lookup falls back from the configured portal host to the local machine name, and the
 * version string is built once when the class loads; init does nothing, so state comes only from
 * the setters.
 */
package com.esri.gw;

import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWDisconnectedModePreSettings;
import com.esri.gw.data.GWUserLicenseType;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.security.GWTrustManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AgolEnvironment implements GWEnvironment {

	/**
	 * Backs getPortalHostname and getPortalHttpsHostname, and getHostname whenever it is
	 * non-empty.
	 */
	private String portalHostname;

	private String proxyServerBaseUrl;
	
	private String proxyServerBaseHttpsUrl;
	
	private boolean	serviceDirectoryDisabled;

	private String marketplaceHostname;
	private String deploymentEnv;

	private boolean readOnly;

	@Override
	public String getId() {
		return null;
	}

	@Override
	public String getLocalHostname() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// Rethrown unchecked, so getHostname also throws a RuntimeException when the local
			// name cannot be resolved.
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getHostname() {
		// Null and empty are treated alike; setPortalHostname("") makes this return the local
		// machine name.
		if (portalHostname == null || portalHostname.isEmpty()) {
			return getLocalHostname();
		}
		return portalHostname;
	}

	@Override
	public int getLocalHTTPPort() {
		// Local and public ports are the same fixed pair, 80 for HTTP and 443 for HTTPS, not read
		// from configuration.
		return 80;
	}

	@Override
	public int getLocalHTTPSPort() {
		return 443;
	}

	@Override
	public int getHTTPPort() {
		return 80;
	}

	@Override
	public int getHTTPSPort() {
		return 443;
	}

	@Override
	public String getPortalHostname() {
		return portalHostname;
	}

	public void setPortalHostname(String hostname) {
		this.portalHostname = hostname;
	}

	@Override
	public String getProxyServerBaseUrl() {
		return proxyServerBaseUrl;
	}
	
	@Override
	public String getProxyServerBaseHttpsUrl() {
		return proxyServerBaseHttpsUrl;
	}

	@Override
	public String getMarketplaceHostname() {
		return marketplaceHostname;
	}

	@Override
	public void setMarketplaceHostname(String marketplaceHostname) {
		this.marketplaceHostname = marketplaceHostname;
	}

	@Override
	public void init() {
		// Do nothing
	}

	@Override
	public String getPortalHttpsHostname() {
		// Same field as getPortalHostname, so HTTP and HTTPS portal hosts cannot differ; unlike
		// getHostname there is no local fallback, so this can be null.
		return portalHostname;
	}

	@Override
	public void setProxyServerBaseUrl(String proxyServerBaseUrl) {
		this.proxyServerBaseUrl = proxyServerBaseUrl;
	}

	@Override
	public void setProxyServerBaseHttpsUrl(String proxyServerBaseUrlHttps) {
		this.proxyServerBaseHttpsUrl = proxyServerBaseUrlHttps;
	}

	@Override
	public boolean isServiceDirectoryDisabled() {
		return serviceDirectoryDisabled;
	}

	@Override
	public void setServiceDirectoryDisabled(boolean serviceDirectoryDisabled) {
		this.serviceDirectoryDisabled = serviceDirectoryDisabled;		
	}

	@Override
	public String getGatewayURL() {
		return null;
	}

	@Override
	public String getSystemProperty(String propName) {
		return null;
	}

	@Override
	public List<String> getExcludedSystemUsers() {
		// The returned list is immutable, so callers must not add to it.
		return Collections.emptyList();
	}

	private static final String version;
	// XOR-decodes the stored version text with a rotating key
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		while (index < length) {
			int key;
			// The key cycles with period 7 by position; at position 8, 8 % 7 = 1 gives key 94, and
			// that char is XORed with 54 ^ 94 = 104.
			switch (index % 7) {
				case 0:
					key = 105;
					break;
				case 1:
					key = 94;
					break;
				case 2:
					key = 88;
					break;
				case 3:
					key = 46;
					break;
				case 4:
					key = 50;
					break;
				case 5:
					key = 2;
					break;
				default:
					key = 86;
					break;
			}
			chars[index] = (char) (chars[index] ^ (54 ^ key));
			index++;
		}
		// Runs once at class load; the final field cannot change afterwards.
		version = new String(chars).intern();
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public String getKeyStorePath() {
		return null;
	}

	@Override
	public String getKeyStorePassword() {
		return null;
	}

	@Override
	public String getSAMLCertAlias() {
		return null;
	}

	@Override
	public GWTrustManager getTrustManager() {
		return null;
	}

	@Override
	public void setTrustManager(GWTrustManager trustManager) {
		// Do nothing;
	}

	@Override
	public GWUserRole getDefaultRole(String accountId) {
		return null;
	}

	@Override
	public String getDefaultAccountId() {
		return null;
	}

	@Override
	public GWPortalType getPortalType() {
		// Fixed at ONLINE; no setter changes it.
		return GWPortalType.ONLINE;
	}

	@Override
	public String getDefaultPortalIDPUsernameSuffix() {
		return null;
	}

	/**
	 * The account is not stored, and no getter here reflects it.
	 */
	public void setAccount(GWAccount account) {
	}

	@Override
	public boolean allowLegacyContentType() {
		return false;
	}

	@Override
	public boolean isSignUpDisabled() {
		return false;
	}

	@Override
	public GWUserLicenseType getDefaultUserLicenseType(String accountId) {
		return null;
	}

	public void setDeploymentEnv(String deploymentEnv){
		this.deploymentEnv = deploymentEnv;
	}

	@Override
	public String getDeploymentEnv() { return deploymentEnv; }


	@Override
	public void validateRequest(HttpServletRequest req) {

	}

	@Override
	public boolean isReadOnly() {
		// False until setReadOnly(true); getReadOnlyMessage still returns null in that state.
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }

	@Override
	public boolean isSupportedLicensedApp(String itemId) {
		return false;
	}

	@Override
	public String getReadOnlyMessage() {
		return null;
	}

	@Override
	public boolean isSiteAndDatabaseReady() {
		// Reports ready unconditionally.
		return true;
	}

	@Override
	public String getPrivatePortalUrl() {
		return null;
	}

	@Override
	public String getPrivateAdminUrl() {
		return null;
	}

	@Override
	public boolean isValidSiteKeyRequest(HttpServletRequest request) {
		// No request is accepted as a site-key request.
		return false;
	}

	@Override
	// this should only add CORS headers needed for targeted origins and methods
	public void addOtherCORSHeaders(HttpServletResponse response) {}

	@Override
	public String replaceWithPrivateUrl(String url) {
		// Returns the URL unchanged, matching getPrivatePortalUrl and getPrivateAdminUrl returning
		// null.
		return url;
	}

	@Override
	public GWDisconnectedModePreSettings enableDisconnectedMode() {
		// Returns null pre-settings, and disableDisconnectedMode ignores what it is given, so the
		// pair has no effect.
		return null;
	}

	@Override
	public void disableDisconnectedMode(GWDisconnectedModePreSettings preSettings) {
	}
}
