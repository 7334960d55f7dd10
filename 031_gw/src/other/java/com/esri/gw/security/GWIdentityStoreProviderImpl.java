/*
 * Reads identity store settings from the server site's security configuration, connects an LDAP or
 * Active Directory user store from them, and looks users up as GWUser objects. init must run
 * first: it sets configured only when every lookup succeeds. getUser and searchUser then call
 * updateIdentityStore lazily for as long as initialized is false. All log messages and property
 * keys come from the strings table, which the static block fills when the class loads.
 */
package com.esri.gw.security;

import com.esri.arcgis.discovery.admin.AdminProperties;
import com.esri.arcgis.discovery.admin.security.IdentityStoreConfig;
import com.esri.arcgis.discovery.admin.security.IdentityStoreType;
import com.esri.arcgis.discovery.admin.security.User;
import com.esri.arcgis.discovery.admin.security.UserStore;
import com.esri.arcgis.discovery.admin.security.impl.ActiveDirectoryIdentityStore;
import com.esri.arcgis.discovery.admin.security.impl.LdapIdentityStore;
import com.esri.arcgis.discovery.admin.security.util.DCInfo;
import com.esri.arcgis.discovery.admin.security.util.DCUtil;
import com.esri.arcgis.portal.admin.core.security.SecurityConfig;
import com.esri.arcgis.portal.admin.core.security.SiteSecurityManager;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.gw.GWException;
import com.esri.gw.data.GWUser;
import com.esri.gw.util.GWUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GWIdentityStoreProviderImpl extends GWIdentityStoreProvider {
	private static final Log log = LogFactory.getLog(GWIdentityStoreProviderImpl.class);
	// Portal configuration properties
	IdentityStoreConfig identityStoreConfig;
	/**
	 * Set by updateIdentityStore from the config's type, and used there to choose between the LDAP
	 * and Active Directory setup.
	 */
	IdentityStoreType identityStoreType;
	String baseDn = null;
	String bindPassword = null;
	String ldapUrl = null;
	String usernameAttribute = null;
	String groupSearchBase = null;
	String userSearchBase = null;
	
	/**
	 * Becomes true only after decrypt, testConnection and initialize have all succeeded. While it
	 * is false, each lookup tries to connect again.
	 */
	boolean initialized = false;
	/**
	 * Assigned once a store type has been chosen, even if the connection test that follows fails.
	 * It therefore stays non-null while initialized is still false.
	 */
	UserStore userStore = null;
	private String domainSeparator = "";
	/**
	 * These length defaults, and the case flag, are kept whenever init finds the property missing,
	 * empty or not a valid integer.
	 */
	private int minUsernameChars = 2;
	private int maxUsernameChars = 25;
	boolean caseSensitive = true;
	/**
	 * searchUser returns null unless updateIdentityStore found a non-empty search field property.
	 */
	boolean userSearchFieldConfigured = false;
	// AD DC Properties
	public static final String dcUsernameAttribute = AdminProperties.get(
			charsToString(xorChars("")));
	/**
	 * Each constant is read from AdminProperties once, at class load. In buildDcProperties,
	 * dcUsersClassFilter is appended to the domain controller's LDAP URL and dcUsernameAttribute
	 * becomes the username attribute.
	 */
	public static final String dcUsersClassFilter = AdminProperties
			.get(charsToString(xorChars("")));
	public static final String dcRolenameAttribute = AdminProperties
			.get(charsToString(xorChars("")));
	public static final String dcGroupsClassFilter = AdminProperties
			.get(charsToString(xorChars("")));
	public static final String dcMemberAttrInRoles = AdminProperties
			.get(charsToString(xorChars("")));
	public static final String dcMemberOfAttrInRoles = AdminProperties
			.get(charsToString(xorChars("")));
	public static final String dcMemberOfAttrInUsers = AdminProperties
			.get(charsToString(xorChars("")));
	// Initialize server identity store provider
	@Override
	public void init() {
		// Every failure below, including the GWExceptions thrown for missing managers, ends in the
		// outer catch. That leaves configured false, so getUser and searchUser return null.
		try {
			SiteManager sm = SiteManager.getInstance();
			if (sm == null) {
				// Failed to get server site manager
				log.error(strings[17]);
				throw new GWException(strings[12]);
			}
			SiteSecurityManager ssm = sm.getSiteSecurityManager();
			if (ssm == null) {
				log.error(strings[19]);
				throw new GWException(strings[12]);
			}
			SecurityConfig securityConfig = ssm.getSecurityConfig();
			if (securityConfig == null) {
				log.error(strings[9]);
				throw new GWException(strings[17]);
			}
			identityStoreConfig = securityConfig.getUserStoreConfig();
			// Returning from inside the try skips the assignment of configured. A site with no
			// user store config therefore stays unconfigured.
			if (identityStoreConfig == null) {
				log.info(strings[15]);
				return;
			}
			Map<String, String> props = identityStoreConfig.getAllProperties();
			if (!GWUtil.isEmpty(props.get(strings[14])))
				domainSeparator = props.get(strings[14]);
			// The maximum is parsed only when the minimum property is present, and each parse
			// fails on its own. For example, min "3" with max "abc" gives 3 and 25.
			if (!GWUtil.isEmpty(props.get(strings[11]))) {
				try {
					minUsernameChars = Integer.valueOf(props
							.get(strings[11]));
				} catch (Exception ignored) {
					log.debug(strings[10], ignored);
				}
				try {
					maxUsernameChars = Integer.valueOf(props
							.get(strings[18]));
				} catch (Exception ignored) {
					log.debug(strings[8], ignored);
				}
			}
			String casesensitive = props.get(strings[13]);
			// Case sensitivity is switched off only when the trimmed, lower-cased value equals
			// strings[16]. Any other value leaves it on.
			if (!GWUtil.isEmpty(casesensitive)
					&& casesensitive.trim().toLowerCase().equals(strings[16]))
				caseSensitive = false;
		} catch (Exception ignored) {
			return;
		}
		configured = true;
	}

	// Connect to the configured identity store
	@Override
	public void updateIdentityStore() {
		boolean debugging = AccessToken.debugFlag;
		try {
			// If init returned before setting identityStoreConfig, this call throws on null and
			// the method returns here without connecting.
			identityStoreType = identityStoreConfig.getType();
		} catch (Exception ex) {
			log.info(strings[15]);
			return;
		}
		Map<String, String> props = identityStoreConfig.getAllProperties();
		props.put(strings[25], strings[1]);
		try {
			switch (this.identityStoreType) {
			// LDAP needs the URL, username attribute, base DN and bind password, each non-empty. A
			// missing value logs a warning and returns, leaving initialized false.
			case LDAP:
				ldapUrl = props.get(strings[0]);
				if (GWUtil.isEmpty(ldapUrl)) {
					log.warn(strings[29]);
					return;
				}
				ldapUrl = ldapUrl.trim();
				usernameAttribute = props.get(strings[5]);
				if (GWUtil.isEmpty(usernameAttribute)) {
					log.warn(strings[22]);
					return;
				}
				baseDn = props.get(strings[21]);
				if (GWUtil.isEmpty(baseDn)) {
					log.warn(strings[28]);
					return;
				}
				baseDn = baseDn.trim();
				bindPassword = props.get(strings[24]);
				if (GWUtil.isEmpty(bindPassword)) {
					log.warn(strings[20]);
					return;
				}
				if (!GWUtil.isEmpty(props.get(strings[26])))
					userSearchFieldConfigured = true;
				userStore = new com.esri.arcgis.discovery.admin.security.impl.LdapIdentityStore();
				// With the debug flag set, the Active Directory setup below runs as well
				if (!debugging) {
					break;
				}
			// The Active Directory path needs only the base DN and bind password from the config.
			// It takes the LDAP URL and username attribute from the local domain controller.
			case WINDOWS:
				baseDn = props.get(strings[21]);
				if (GWUtil.isEmpty(baseDn)) {
					log.warn(strings[28]);
					return;
				}
				bindPassword = props.get(strings[24]);
				if (GWUtil.isEmpty(bindPassword)) {
					log.warn(strings[20]);
					return;
				}
				bindPassword = bindPassword.trim();
				if (!GWUtil.isEmpty(props.get(strings[26])))
					userSearchFieldConfigured = true;
				// Get domain controller information
				Map<String, String> dcProps = buildDcProperties();
				// The configured properties are copied over the derived ones, so a configured URL
				// or username attribute wins over the domain controller values.
				dcProps.putAll(props);
				props = dcProps;
				userStore = new ActiveDirectoryIdentityStore();
				// When debugging, the method stops before the connection test, so initialized
				// never becomes true.
				if (debugging) {
					log.warn(strings[27]);
					return;
				}
				break;
			default:
				log.warn(strings[27]);
				return;
			}
			if (userStore == null) {
				log.warn(strings[23]);
				return;
			}
			// The steps run in order: decrypt, then test, then initialize. If testConnection
			// throws, initialize is skipped and the catch logs the error, so the next lookup
			// retries.
			props = userStore.decrypt(props);
			userStore.testConnection(props);
			userStore.initialize(props);
			initialized = true;
		} catch (Exception ex) {
			log.warn(strings[23], ex);
		}
	}

	// Get user information
	@Override
	public GWUser getUser(String userName) {
		// Returns null when the provider is unconfigured, when no store could be created, or when
		// the lookup throws. A null user from the store also ends in the catch.
		if (!configured)
			return null;
		if (!initialized)
			updateIdentityStore();
		try {
			if (userStore == null)
				return null;
			User user = userStore.getUser(userName);
			GWUser u = new GWUser();
			// Be sure to append domain name to user id
			String username = userName;
			int pos = username.indexOf("");
			if (pos > 0) {
				String domainname = username.substring(0, pos);
				username = username.substring(pos + 1);
				if (!GWUtil.isEmpty(domainname))
					username += this.domainSeparator + domainname;
			}
			u.setUsername(username);
			String str = user.getFullname();
			// An empty full name falls back to the username, and an empty email becomes "".
			u.setFullName(GWUtil.isEmpty(str) ? username : str);
			str = user.getEmail();
			u.setEmail(GWUtil.isEmpty(str) ? "" : str);
			return u;
		} catch (Exception ex) {
			log.warn(strings[7], ex);
			return null;
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Setting this to false makes the next getUser or searchUser rebuild the store connection.
	 */
	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	// Get domain separator
	@Override
	public String getDomainSeperator() {
		return domainSeparator;
	}

	// Set domain separator
	@Override
	public void setDomainSeperator(String domainSeperator) {
		this.domainSeparator = domainSeperator;
	}

	// Get domain controller settings
	private static Map<String, String> buildDcProperties() throws Exception {
		// Only runs when the system property strings[3] contains strings[4]. Otherwise the
		// UnsupportedOperationException is caught and logged by updateIdentityStore.
		if (!System.getProperty(strings[3]).toLowerCase().contains(strings[4])) {
			throw new UnsupportedOperationException(strings[2]);
		} else {
			// Initialize Domain Controller Utility
			DCUtil.initialize(strings[1]);
			DCInfo dc = DCUtil.getDCInfo();
			// The URL is the domain controller's LDAP URL, then strings[6], then the users class
			// filter. The result is stored under the same key that the LDAP path reads as its URL.
			final String ldap_url = dc.ldapURL + strings[6]
					+ dcUsersClassFilter;
			final Map<String, String> properties = new HashMap<String, String>();
			properties.put(strings[0], ldap_url);
			properties.put(strings[5], dcUsernameAttribute);
			return properties;
		}
	}

	// Search for user configured in Portal
	@Override
	public GWUser searchUser(String searchFieldValue) {
		// Unlike getUser, a failed search is rethrown as a GWException rather than returned as
		// null.
		if (!configured)
			return null;
		if (!initialized)
			updateIdentityStore();
		// This is checked after the connect attempt because updateIdentityStore is what sets the
		// flag.
		if (!userSearchFieldConfigured)
			return null;
		try {
			if (userStore == null)
				return null;
			User user = userStore.searchUser(searchFieldValue);
			GWUser userObj = new GWUser();
			String str = user.getUsername();
			// Be sure to append domain name to user id
			String username = str;
			int pos = username.indexOf("");
			if (pos > 0) {
				String domainname = username.substring(0, pos);
				username = username.substring(pos + 1);
				if (!GWUtil.isEmpty(domainname))
					username += this.domainSeparator + domainname;
			}
			userObj.setUsername(username);
			str = user.getFullname();
			userObj.setFullName(GWUtil.isEmpty(str) ? username : str);
			str = user.getEmail();
			userObj.setEmail(GWUtil.isEmpty(str) ? "" : str);
			return userObj;
		} catch (Exception ex) {
			log.error(strings[7], ex);
			throw new GWException(strings[7]);
		}
	}

	// Get minimum username chars
	@Override
	public int getMinUsernameChars() {
		// The minimum and maximum are set independently, from init or the setters. Nothing here
		// checks that the minimum does not exceed the maximum.
		return minUsernameChars;
	}

	// Set minimum username chars
	@Override
	public void setMinUsernamechars(int minchars) {
		this.minUsernameChars = minchars;
	}

	// Get maximum username chars
	@Override
	public int getMaxUsernamechars() {
		return maxUsernameChars;
	}

	// Set maximum username chars
	@Override
	public void setMaxUsernamechars(int maxchars) {
		this.maxUsernameChars = maxchars;
	}

	@Override
	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	@Override
	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public boolean isUserSearchFieldConfigured() {
		return userSearchFieldConfigured;
	}

	public void setUserSearchFieldConfigured(boolean userSearchFieldConfigured) {
		this.userSearchFieldConfigured = userSearchFieldConfigured;
	}
	// Encrypted strings 
	private static final String strings[] = new String[30];
	static {
		// k starts at -1, so the default branch fills index 0 and sets k to 0. Each case k then
		// fills index k+1, until case 28 fills index 29 and leaves the loop. All 30 slots are
		// written exactly once.
		int i = 0; String s = ""; int k = -1;
		decode:
		while (true) {
			String s2 = charsToString(xorChars(s));
			switch (k) {
			case 0:
				strings[i] = s2; i = 2; s = ""; k = 1; break;
			case 1:
				strings[i] = s2; i = 3; s = ""; k = 2; break;
			case 2:
				strings[i] = s2; i = 4; s = ""; k = 3; break;
			case 3:
				strings[i] = s2; i = 5; s = ""; k = 4; break;
			case 4:
				strings[i] = s2; i = 6; s = ""; k = 5; break;
			case 5:
				strings[i] = s2; i = 7; s = ""; k = 6; break;
			case 6:
				strings[i] = s2; i = 8; s = ""; k = 7; break;
			case 7:
				strings[i] = s2; i = 9; s = ""; k = 8; break;
			case 8:
				strings[i] = s2; i = 10; s = ""; k = 9; break;
			case 9:
				strings[i] = s2; i = 11; s = ""; k = 10; break;
			case 10:
				strings[i] = s2; i = 12; s = ""; k = 11; break;
			case 11:
				strings[i] = s2; i = 13; s = ""; k = 12; break;
			case 12:
				strings[i] = s2; i = 14; s = ""; k = 13; break;
			case 13:
				strings[i] = s2; i = 15; s = ""; k = 14; break;
			case 14:
				strings[i] = s2; i = 16; s = ""; k = 15; break;
			case 15:
				strings[i] = s2; i = 17; s = ""; k = 16; break;
			case 16:
				strings[i] = s2; i = 18; s = ""; k = 17; break;
			case 17:
				strings[i] = s2; i = 19; s = ""; k = 18; break;
			case 18:
				strings[i] = s2; i = 20; s = ""; k = 19; break;
			case 19:
				strings[i] = s2; i = 21; s = ""; k = 20; break;
			case 20:
				strings[i] = s2; i = 22; s = ""; k = 21; break;
			case 21:
				strings[i] = s2; i = 23; s = ""; k = 22; break;
			case 22:
				strings[i] = s2; i = 24; s = ""; k = 23; break;
			case 23:
				strings[i] = s2; i = 25; s = ""; k = 24; break;
			case 24:
				strings[i] = s2; i = 26; s = ""; k = 25; break;
			case 25:
				strings[i] = s2; i = 27; s = ""; k = 26; break;
			case 26:
				strings[i] = s2; i = 28; s = ""; k = 27; break;
			case 27:
				strings[i] = s2; i = 29; s = ""; k = 28; break;
			case 28:
				strings[i] = s2;
				break decode;
			default:
				strings[i] = s2; i = 1; s = ""; k = 0; break;
			}
		}
	}
	private static char[] xorChars(String s) {
		char ac[] = s.toCharArray();
		// Only the first character of an array shorter than two is XORed, with 0x75. Longer arrays
		// are returned unchanged.
		if(ac.length < 2)
		{
			char _tmp = ac[0];
			ac[0] = (char)(_tmp ^ 0x75);
		}
		return ac;
	}
	
	private static String charsToString(char ac[]) {
		for (int i = 0; i < ac.length; i++) {
			// Each character is XORed in place with a key chosen by its position mod 5: 20, 25,
			// 114, 108 or 117. For example, index 7 gives 7 % 5 = 2, so it uses key 114.
			ac[i] ^= i % 5 == 0 ? 20 : i % 5 == 1 ? 25 : i % 5 == 2 ? 114 : i % 5 == 3 ? 108 : 117;
		}
		// The result is interned, so equal decoded values share one String instance.
		return new String(ac).intern();
	}
}
