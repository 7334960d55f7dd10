/*
 * Supplies a GWEnvironment with fixed values for ArcGIS Online: ports 80 and 443, portal type
 * ONLINE, an empty excluded-users list, and a version string built by decode when the class loads.
 * The only mutable state is the portal hostname, the two proxy URLs, the marketplace hostname and
 * the service-directory flag, each set by a setter and read back unchanged. The other setters
 * discard their argument, and most remaining getters return null. getHostname falls back to the
 * machine's own name when no portal hostname is set.
 */
package com.esri.gw;

import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWUserLevel;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.security.GWTrustManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

/**
 * Environment for ArcGIS Online.
 */
public class AgolEnvironment implements GWEnvironment {
	/**
	 * This one field is read by getHostname, getPortalHostname and getPortalHttpsHostname, so the
	 * plain and HTTPS portal hostnames are always the same value.
	 */
	private String portalHostname;
	private String proxyServerBaseUrl;
	private String proxyServerBaseHttpsUrl;
	private boolean serviceDirectoryDisabled;
	private String marketplaceHostname;
	
	@Override
	public void init(){
	}
	
	@Override
	public String getId() {
		return null;
	}
	
	@Override
	public String getLocalHostname() {
		try {
			// The name is looked up from the local machine on every call. If resolution fails, the
			// checked UnknownHostException is wrapped in an unchecked RuntimeException.
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException uhe) {
			throw new RuntimeException(uhe);
		}
	}

	@Override
	public String getHostname() {
		// Null and empty both count as unset. For example, after setPortalHostname("") this
		// returns the local machine name.
		return (portalHostname == null || portalHostname.isEmpty()) ? getLocalHostname() : portalHostname;
	}
	
	@Override
	public int getLocalHTTPPort() {
		// Local and public ports share the same fixed standard values, 80 for HTTP and 443 for
		// HTTPS, and no setter changes them.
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

	/**
	 * Sets the Portal hostname.
	 * @param hostname new Portal hostname
	 */
	public void setPortalHostname(String hostname) {
		this.portalHostname = hostname;
	}
	
	@Override
	public String getPortalHttpsHostname() {
		return portalHostname;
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
	/**
	 * Sets the Marketplace host name.
	 * @param marketplaceHostname Marketplace host name.
	 */
	@Override
    public void setMarketplaceHostname(String marketplaceHostname) {
        this.marketplaceHostname = marketplaceHostname;
    }
	/**
	 * Sets the proxy server base URL.
	 */
	@Override
	public void setProxyServerBaseUrl(String proxyServerBaseUrl) {
		this.proxyServerBaseUrl = proxyServerBaseUrl;
	}
		
	/**
	 * Sets the proxy server base HTTPS URL.
	 */
	@Override
	public void setProxyServerBaseHttpsUrl(String proxyServerBaseUrlHttps) {
		this.proxyServerBaseHttpsUrl = proxyServerBaseUrlHttps;
	}

	@Override
	public boolean isServiceDirectoryDisabled() {
		return this.serviceDirectoryDisabled;
	}
	
	@Override
	public void setServiceDirectoryDisabled(boolean serviceDirectoryDisabled) {
		this.serviceDirectoryDisabled = serviceDirectoryDisabled;
	}
	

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

	/**
	 * List of excluded system users.
	 */
	@Override
	public List<String> getExcludedSystemUsers() {
		// The list is immutable and empty, so adding to it throws UnsupportedOperationException.
		return Collections.emptyList();
	}

	/**
	 * Portal version string.
	 */
	@Override
	public String getVersion() {
		return version;
	}
	/**
	 * This is set during class initialization, which finishes before any instance can call
	 * getVersion, even though the field is declared after that method.
	 */
	private static final String version = decode("");

	// Decodes a string obfuscated with a five-character XOR key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		// Each char is XORed with a key chosen by index modulo 5. For example, index 6 uses the
		// key for 6 % 5 = 1, which is 69.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 115; break;
				case 1: key = 69; break;
				case 2: key = 20; break;
				case 3: key = 33; break;
				default: key = 103; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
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
	/**
	 * The argument is dropped, so getTrustManager still returns null afterward.
	 */
	@Override
	public void setTrustManager(GWTrustManager trustManager){
	}
	@Override
	public GWUserRole getDefaultRole() {
		return null;
    }
	
	@Override
	public void setDefaultRole(GWUserRole role) {
	}
	
	@Override
	public String getDefaultAccountId() {
		return null;
	}
	
	/**
	 * Returns the type of Portal.
	 */
	@Override
	public GWPortalType getPortalType() {
		return GWPortalType.ONLINE;
	}

	@Override
	public String getDefaultPortalIDPUsernameSuffix() {
		return null;
	}
	
	/**
	 * Accepts an account and ignores it, so no account state is kept.
	 */
	public void setAccount(GWAccount account) {
	}

	@Override
	public GWUserLevel getDefaultLevel() {
		return null;
    }
	
	@Override
	public void setDefaultLevel(GWUserLevel level) {
	}
	
	@Override
    public boolean allowLegacyContentType() {
	    return false;
    }
}
