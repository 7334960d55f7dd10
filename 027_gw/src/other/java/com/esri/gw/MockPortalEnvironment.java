/*
 * Test double for GWEnvironment that reports an on-premises portal. Ports and hostnames live in
 * instance fields, and the SAML cert alias, default account id and version come from the settings
 * table. getId reuses the default account id. Only the trust manager, default role and default
 * level can be changed through setters. The proxy, marketplace and service-directory setters
 * ignore their argument. The string tables are built by decode when the class loads.
 */
package com.esri.gw;

import com.esri.gw.data.GWUserLevel;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.security.GWTrustManager;

import java.util.Arrays;
import java.util.List;

/** For unit testing */
public class MockPortalEnvironment implements GWEnvironment {	
	public static final String DEFAULT_CONTEXT_NAME = "";

	@Override
	public void init(){
	}
	
	public MockPortalEnvironment(){
	}
	@Override
	public String getId() {
		// Delegates to getDefaultAccountId, so the id and the default account id are always the
		// same value.
		return this.getDefaultAccountId();
	}
	@Override
	public String getLocalHostname() {
		return null;
	}
	@Override
	public String getHostname() {
		return hostname;
	}
	@Override
	public int getLocalHTTPPort() {
		// Starts at 7080, with 7443 for HTTPS, while the public ports are 80 and 443. No setter
		// changes any of these.
		return localHttpPort;
	}
	@Override
	public int getLocalHTTPSPort() {
		return localHttpsPort;
	}
	@Override
	public int getHTTPPort() {
		return httpPort;
	}
	@Override
	public int getHTTPSPort() {
		return httpsPort;
	}
	@Override
	public String getPortalHostname() {
		return portalHostname;
	}

	@Override
	public String getMarketplaceHostname() {
	    return null;
    }
	@Override
	public void setMarketplaceHostname(String marketplaceHostname) {
    }
	
	@Override
	public String getPortalHttpsHostname() {
		return null;
	}
	@Override
	public String getProxyServerBaseUrl() {
		return null;
	}
	@Override
	public String getProxyServerBaseHttpsUrl() {
		return null;
	}
	@Override
	public void setProxyServerBaseUrl(String proxyServerBaseUrl) {
	}
	@Override
	public void setProxyServerBaseHttpsUrl(String proxyServerBaseUrl) {
	}
	protected boolean serviceDirectoryDisabled = false;
	@Override
	public boolean isServiceDirectoryDisabled() {
		return false;
	}
	@Override
	public void setServiceDirectoryDisabled(boolean serviceDirectoryDisabled) {
	}

	protected String portalLocalHostname = null;

	

	/**
	 * Portal gateway URL
	 */
	@Override
	public String getGatewayURL() {
		return null;
	}
	

	@Override
	public String getSystemProperty(String propName) {
		return null;
	}
	
	@Override
	public String getKeyStorePath() {
		return null;
	}
	@Override
	public String getKeyStorePassword() {
		return null;
	}
	
	/**
	 * Returns keystore alias for the SAML cert.
	 * @return keystore alias for the SAML cert
	 */
	@Override
	public String getSAMLCertAlias(){
		// Entry 0 of settings. Entry 1 is the default account id and entry 2 is the version.
		return settings[0];
	}
	
	private GWTrustManager trustManager = null;
	@Override
	public GWTrustManager getTrustManager() {
		return trustManager;
	}
	/**
	 * Sets the trust manager.
	 * @param trustManager trust manager
	 */
	@Override
	public void setTrustManager(GWTrustManager trustManager){
		this.trustManager = trustManager;
	}
	
	private GWUserRole defaultRole = null;
	@Override
	public GWUserRole getDefaultRole() {
		return defaultRole;
	}
	
	@Override
	public void setDefaultRole(GWUserRole defaultRole) {
		this.defaultRole = defaultRole;
	}
	
	/**
	 * Returns the default organization id.
	 */
	@Override
	public String getDefaultAccountId(){
		return settings[1];
	}

	/**
	 * Built once at class load. getExcludedSystemUsers wraps it in a fixed-size list, on which add
	 * and remove throw UnsupportedOperationException.
	 */
	private static final String[] excludedSystemUsers = {
		decode(""), decode(""), decode(""), decode(""), decode("")
	};
	
	@Override
	public List<String> getExcludedSystemUsers() {
		return Arrays.asList(excludedSystemUsers);
	}
	
	/**
	 * Portal version
	 */
	@Override
	public String getVersion() {
		return settings[2];
	}

	private final static String portalLabel = decode("");
	private static final int defaultLocalHttpPort = 7080;
	private static final int defaultLocalHttpsPort = 7443;
	/**
	 * Order matters: index 0 is read by getSAMLCertAlias, 1 by getDefaultAccountId and 2 by
	 * getVersion.
	 */
	private final static String[] settings = { decode(""), decode(""), decode("") };

	// Decodes a string obfuscated with a five-character XOR key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		// Each char is XORed with the key picked by its index modulo 5. For example, index 4 uses
		// the default key 43 and index 5 wraps back to 35.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 35; break;
				case 1: key = 76; break;
				case 2: key = 31; break;
				case 3: key = 51; break;
				default: key = 43; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private int httpPort = 80;
	private int httpsPort = 443;
	/**
	 * Copied from the static defaults when an instance is created, since static fields are already
	 * set by then.
	 */
	private int localHttpPort = defaultLocalHttpPort;
	private int localHttpsPort = defaultLocalHttpsPort;
	private String hostname = null;
	private String portalHostname = null;


	@Override
	public GWPortalType getPortalType() {
		// ONPREMISES, unlike the ONLINE type that AgolEnvironment reports.
		return GWPortalType.ONPREMISES;
	}

	private GWUserLevel defaultLevel = null;
	@Override
	public GWUserLevel getDefaultLevel() {
		return defaultLevel;
	}

	@Override
	public void setDefaultLevel(GWUserLevel defaultLevel) {
		this.defaultLevel = defaultLevel;
	}

	@Override
	public String getDefaultPortalIDPUsernameSuffix() {
		return null;
	}

	@Override
	public boolean allowLegacyContentType() {
	    return false;
    }
	

	private String gatewayUrl = null;

}
