/*
 * Connects the portal to an external LDAP or Windows Active Directory user store and, when a group
 * store is configured, keeps the portal database's group memberships in step with that store's
 * roles. init reads the site security configuration, username rules and refresh settings, may
 * schedule a periodic refresh task, and then calls updateIdentityStore to build and connect the
 * user store. getUser, searchUser and validateUser query that store, and the lookups re-run
 * updateIdentityStore while it is not initialized. The refresh methods call isUserInGroup for each
 * provider-backed group, add or remove database memberships where the answers differ, and queue
 * the changed groups on the relation search. The database and relation search must be injected
 * through their setters before any refresh runs.
 */
package com.esri.gw.security;

import com.esri.arcgis.discovery.admin.AdminProperties;
import com.esri.arcgis.discovery.admin.security.AGSSecurityException;
import com.esri.arcgis.discovery.admin.security.IdentityStoreConfig;
import com.esri.arcgis.discovery.admin.security.IdentityStoreFactory;
import com.esri.arcgis.discovery.admin.security.IdentityStoreType;
import com.esri.arcgis.discovery.admin.security.RoleStore;
import com.esri.arcgis.discovery.admin.security.User;
import com.esri.arcgis.discovery.admin.security.UserStore;
import com.esri.arcgis.discovery.admin.security.impl.ActiveDirectoryIdentityStore;
import com.esri.arcgis.discovery.admin.security.impl.LdapIdentityStore;
import com.esri.arcgis.discovery.admin.security.util.DCInfo;
import com.esri.arcgis.discovery.admin.security.util.DCUtil;
import com.esri.arcgis.discovery.util.Stopwatch;
import com.esri.arcgis.portal.admin.core.security.SecurityConfig;
import com.esri.arcgis.portal.admin.core.security.SiteSecurityManager;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.util.HashUtil;
import com.esri.gw.GWException;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.search.GWGroupSearch;
import com.esri.gw.search.GWRelationSearch;
import com.esri.gw.util.GWUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GWIdentityStoreProviderImpl extends GWIdentityStoreProvider {

	/**
	 * Captured by init from the site security configuration. A null user store config means no
	 * external store, and init stops before configured is set.
	 */
	IdentityStoreConfig userStoreConfig = null, groupStoreConfig = null; 
	/**
	 * Set from the user store config at the start of updateIdentityStore; normalizeUsername only
	 * rewrites names when this is WINDOWS.
	 */
	IdentityStoreType storeType = null;
    /**
     * Filled by updateIdentityStore from the user store properties. An empty required value logs a
     * warning and stops store creation before useStore is set.
     */
    String baseDn = null, bindName = null, ldapUrl = null, ldapUsernameAttr = null, reserved1 = null, reserved2 = null;
    /**
     * useStore becomes true once the properties pass their checks, before the connection test.
     * init becomes true only after testConnection and initialize both succeed. So useStore can be
     * true while init is false, and then the lookup methods retry updateIdentityStore on each
     * call.
     */
    boolean init = false, useStore = false;
    UserStore userStore = null;
    /**
     * Starts empty and is replaced only by a non-empty configured value. getUser and searchUser
     * place it between the rearranged name parts.
     */
    private String domainSeperator = "";
    /**
     * Default bounds 2 and 25. init replaces them from the configuration, and a value that fails
     * to parse keeps the default.
     */
    private int minUsernamechars = 2;
    private int maxUsernamechars = 25;
    /**
     * Reset to true at the start of init and cleared only when the configured value matches one
     * specific string.
     */
    boolean caseSensitive = true;
    /**
     * True only when the store properties carry a non-empty search-field entry. searchUser returns
     * null without it, and isUserInGroup uses it to choose between the IdP username and the portal
     * username.
     */
    boolean userSearchFieldConfigured = false;
    /**
     * Cleared in init so the next isUserInGroup call rebuilds it from the current group store
     * configuration.
     */
    RoleStore groupStore = null;

	/**
	 * Injected through setters. The refresh methods and the periodic task read and write
	 * memberships through database and queue group updates on relationSearch. In the code shown,
	 * groupSearch is only stored and returned.
	 */
	GWDatabase database = null;
	GWGroupSearch groupSearch = null;
	GWRelationSearch relationSearch = null;

	/**
	 * Kept from init so that isAutomaticAccountCreationEnabled can read its properties later.
	 */
	SecurityConfig config = null;	
	public static final int DEFAULT_MEMBERSHIP_REFRESH_INTERVAL_HOURS = 24;
	public static final String DEFAULT_MEMBERSHIP_REFRESH_START_TIME = "";
	public static final String ENABLE_AUTOMATIC_ACCOUNT_CREATION = "";
	/**
	 * Every user built by getUser is assigned this account id, and refreshGroupMembership lists
	 * the members of this account.
	 */
	public static final String DEFAULT_ACCOUNT_ID = "0123456789ABCDEF";
	public static boolean toggleFlag = false;	
	/**
	 * Period of the scheduled membership refresh in hours. With the default of 24, the task
	 * repeats every 86,400,000 ms.
	 */
	int refreshIntervalHours = DEFAULT_MEMBERSHIP_REFRESH_INTERVAL_HOURS;
	String refreshStartTime = "";
	/**
	 * When false, refreshUserMembership(GWUser) returns at once. The String[] overloads and the
	 * scheduled task do not check it.
	 */
	boolean enableMemberShipRefresh = true;
	/**
	 * Username mapped to the time of its last completed single-user refresh. A second refresh
	 * within one hour of that time is skipped.
	 */
	private Map<String, Long> lastRefreshByUser = new HashMap<String, Long>();
	/**
	 * Username mapped to the hash of the group set found at its last full refresh. If a new
	 * refresh produces the same hash, the database is not touched.
	 */
	private Map<String, String> lastGroupHashByUser = new HashMap<String, String>();
	/**
	 * Written at the end of each bulk refresh, keyed by username or group title, with the time of
	 * completion.
	 */
	private Map<String, Long> userRefreshTimes = new HashMap<String, Long>();
	private Map<String, Long> groupRefreshTimes = new HashMap<String, Long>();
	/**
	 * Runs MembershipRefreshTask on the fixed-rate schedule set up in init.
	 */
	private AsyncExecutor executor = new AsyncExecutor();

	public GWIdentityStoreProviderImpl() {
		super();
		if (GroupsDiffResult.breakLoops) {
			toggleFlag = !toggleFlag;
		}
	}

	/**
	 * Loads the provider settings in a fixed order: site manager, site security manager, security
	 * config, group store settings, then user store settings. It then builds the user store. Any
	 * exception, including a failed integer parse, makes init return without calling
	 * updateIdentityStore, so configured stays false and getUser and searchUser return null.
	 */
	public void init() {
		boolean breakLoops = GroupsDiffResult.breakLoops;
		try {
				caseSensitive = true; // case sensitive by default
				
				// A missing site manager, security manager or security config is logged as severe
				// and thrown. The outer catch swallows it, so the caller only sees configured
				// remain false.
				SiteManager siteManager = SiteManager.getInstance();
				if (siteManager == null) {
					PortalLogger.log(Level.SEVERE, GWLogCode.SITE_NOT_INITIALIZED);
					throw new GWException(strings[65]);
				}
					
				SiteSecurityManager siteSecurityManager = siteManager.getSiteSecurityManager(); 
				if (siteSecurityManager == null) {
					PortalLogger.log(Level.SEVERE, GWLogCode.IDP_INIT_ERROR_NO_SITE_SECURITY_MANAGER);
					throw new GWException(strings[65]);
				}
					
				config = siteSecurityManager.getSecurityConfig();
				if (config == null) {
					PortalLogger.log(Level.SEVERE, GWLogCode.IDP_INIT_ERROR_NO_SECURITY_CONFIGURATION);
					throw new GWException(strings[72]);
				}
					
				// Having no user store is a normal case. It logs at INFO and returns before any
				// group refresh is scheduled.
				userStoreConfig = config.getUserStoreConfig();
				if (userStoreConfig == null) {
					PortalLogger.log(Level.INFO, GWLogCode.EXTERNAL_IDP_NOT_CONFIGURED);
					return;
				} else {
					groupStoreConfig = config.getGroupStoreConfig();
					// Refresh settings come from the group store's properties, so a deployment
					// without a group store keeps the default interval and enablement.
					if(groupStoreConfig != null) {
						// reset so the role store is re-created from the current configuration
						this.groupStore = null;
						Map<String, String> userStoreProperties = groupStoreConfig.getAllProperties();
						if(userStoreProperties != null) {
							if(userStoreProperties.containsKey(strings[64])) {
								String hours =  userStoreProperties.get(strings[64]);
								// A non-numeric interval throws NumberFormatException here. That
								// ends init through the outer catch before the user store is
								// configured.
								this.refreshIntervalHours = Integer.parseInt(hours);
							}
							if(userStoreProperties.containsKey(strings[69])) {
								this.refreshStartTime = userStoreProperties.get(strings[69]);
							}
							if(userStoreProperties.containsKey(strings[76])) {
								this.enableMemberShipRefresh = Boolean.parseBoolean(userStoreProperties.get(strings[76]) );							
							}
							PortalLogger.log(Level.INFO, GWLogCode.REFRESH_MEMBERSHIPS_USER_LOGIN_ENABLED_OR_DISABLED.params(this.enableMemberShipRefresh ? strings[73] : (strings[71])));
							
							// Only LDAP and WINDOWS group stores schedule the periodic task; other
							// group store types still read the settings above.
							if(groupStoreConfig.getType() == IdentityStoreType.LDAP || groupStoreConfig.getType() == IdentityStoreType.WINDOWS) {
								int hour = Integer.parseInt(refreshStartTime.split("")[0]);
								int minute = Integer.parseInt(refreshStartTime.split("")[1]);
								long delay = TimeUnit.MILLISECONDS.convert(refreshIntervalHours,TimeUnit.HOURS);
								// Finds the first run time after now. It starts from today at the
								// configured hour and minute, then steps forward one interval at a
								// time. For example, at 15:00 with a start of 02:00 and a 24-hour
								// interval, the first run is tomorrow at 02:00. With a 6-hour
								// interval, the candidates are 02:00, 08:00 and 14:00, and the
								// first run is 20:00.
								Calendar calendar = Calendar.getInstance();
							    long now = calendar.getTimeInMillis();
							    calendar.set(Calendar.HOUR_OF_DAY, hour);
							    calendar.set(Calendar.MINUTE, minute);
							    calendar.set(Calendar.SECOND, 0);
							    calendar.set(Calendar.MILLISECOND, 0);
							    long time = calendar.getTimeInMillis();
							    while (time <= now) {
							        time += delay;
							        if(breakLoops) break;
							    }
							    Date timeObj = new Date(time);
		
								// Converts the absolute first-run time into the relative delay
								// that scheduleAtFixedRate expects.
								long initialDelay = timeObj.getTime() - System.currentTimeMillis();
								executor.scheduleAtFixedRate(new MembershipRefreshTask() ,initialDelay, delay, TimeUnit.MILLISECONDS);
								PortalLogger.log(Level.INFO, GWLogCode.USER_MEMBERSHIPS_REFRESH_AT_AND_REPEAT.params(timeObj + "" , refreshIntervalHours + ""));
							}
						}
					}
					// The user store settings are read after the group store setup, so a failure
					// in the refresh setup leaves these at their defaults.
					Map<String, String> userStoreProperties = userStoreConfig.getAllProperties();
					String domainSeperator = userStoreProperties.get(strings[75]);
					if (!GWUtil.isEmpty(domainSeperator)) {
						this.domainSeperator = userStoreProperties.get(strings[75]);
					}
					// The maximum is read only when a minimum is configured. Each value that fails
					// to parse is logged at debug level and leaves its field at the previous
					// value.
					String minchars = userStoreProperties.get(strings[70]);
					if (!GWUtil.isEmpty(minchars)) {
						try {
							this.minUsernamechars = Integer.valueOf(userStoreProperties.get(strings[70]));
						} catch (Exception e) {
							PortalLogger.debug(strings[63], e);
						}
						try {
							this.maxUsernamechars = Integer.valueOf(userStoreProperties.get(strings[74]));
						} catch (Exception e) {
							PortalLogger.debug(strings[67], e);
						}
					}
					// This local variable shadows the field. Only the field assignment below
					// changes the provider's behaviour.
					String caseSensitive = userStoreProperties.get(strings[68]);
					if (!GWUtil.isEmpty(caseSensitive)) {
						String toLower = caseSensitive.trim().toLowerCase();
						if (toLower.equalsIgnoreCase(strings[66])) {
							this.caseSensitive = false;
						}
					}
				}
		} catch (Exception e) {
			return;
		}
		updateIdentityStore();
		configured = true;
	}

	/**
	 * Rebuilds the external user store from userStoreConfig. It requires type-specific properties,
	 * creates an LDAP or Active Directory store, and then decrypts, tests and initializes it. On
	 * every early return useStore and userSearchFieldConfigured stay false, because they are reset
	 * first. A connection failure leaves useStore true but init false.
	 */
	public void updateIdentityStore() {
		boolean breakLoops = GroupsDiffResult.breakLoops;
		try {
			// With no user store config, getType throws here. The exception is logged as not
			// configured, and the method returns before any flag is reset.
			storeType = userStoreConfig.getType();
		} catch (Exception e) {
			PortalLogger.log(Level.INFO, GWLogCode.IDP_NOT_CONFIGURED);
			return;
		}
		useStore = false;
		userSearchFieldConfigured = false;
		Map<String, String> properties = userStoreConfig.getAllProperties();
		// Adds a fixed entry to the property map before it is handed to the store.
		properties.put(strings[24],  strings[17]);

		try {
			// The LDAP store needs four properties. The Windows store needs only two, because the
			// URL and username attribute are discovered from the domain controller.
			switch (storeType) {
				case LDAP:
					ldapUrl = properties.get(strings[19]);
					if(GWUtil.isEmpty(ldapUrl)) {
						PortalLogger.log(Level.WARNING, GWLogCode.IDP_NOT_INIT_MISSING_CONFIGURATION_PROPERTY.params(strings[19]));
						return;
					}
					ldapUrl = ldapUrl.trim();
					ldapUsernameAttr = properties.get(strings[20]);
					if(GWUtil.isEmpty(ldapUsernameAttr)) {
						PortalLogger.log(Level.WARNING, GWLogCode.IDP_NOT_INIT_MISSING_CONFIGURATION_PROPERTY.params(strings[20]));
						return;
					}
					baseDn = properties.get(strings[23]);
					if(GWUtil.isEmpty(baseDn)) {
						PortalLogger.log(Level.WARNING, GWLogCode.IDP_NOT_INIT_MISSING_CONFIGURATION_PROPERTY.params(strings[23]));
						return;
					}
					baseDn = baseDn.trim();
					bindName = properties.get(strings[22]);
					if(GWUtil.isEmpty(bindName)) {
						PortalLogger.log(Level.WARNING, GWLogCode.IDP_NOT_INIT_MISSING_CONFIGURATION_PROPERTY.params(strings[22]));
						return;
					}
					if (!GWUtil.isEmpty(properties.get(strings[21]))) {
						userSearchFieldConfigured = true;
					}
					userStore = new LdapIdentityStore();
					useStore = true;
					break;
				case WINDOWS:
					baseDn = properties.get(strings[23]);
					if(GWUtil.isEmpty(baseDn)) {
						PortalLogger.log(Level.WARNING, GWLogCode.IDP_NOT_INIT_MISSING_CONFIGURATION_PROPERTY.params(strings[23]));
						return;
					}
					bindName = properties.get(strings[22]);
					if(GWUtil.isEmpty(bindName)) {
						PortalLogger.log(Level.WARNING, GWLogCode.IDP_NOT_INIT_MISSING_CONFIGURATION_PROPERTY.params(strings[22]));
						return;
					}
					bindName = bindName.trim();
					if (!GWUtil.isEmpty(properties.get(strings[21]))) {
						userSearchFieldConfigured = true;
					}
					
					// The discovered domain controller values are laid down first and the
					// configured properties are copied over them, so explicitly configured entries
					// win. buildDcProperties throws on other operating systems, and the catch
					// below logs that as a connection failure.
					Map<String, String> dcProperties = buildDcProperties();
					dcProperties.putAll(properties);
					properties = dcProperties;
					
					userStore = new ActiveDirectoryIdentityStore();
					useStore = true;
					break;
				// A built-in store needs no external connection and leaves useStore false.
				case BUILTIN:
					return;
				default:
					useStore = false;
					PortalLogger.log(Level.WARNING, GWLogCode.UNKNOWN_IDP_TYPE_OR_TYPE_NOT_SUPPORTED);
					return;
			}
			
			if(userStore != null) {
				// The connection is tested with the decrypted properties before initialize. A
				// failure throws into the catch below, so init is set only when both steps
				// complete.
				Map<String,String> decrypted = userStore.decrypt(properties);
				userStore.testConnection(decrypted);
				userStore.initialize(decrypted);
				this.init = true;
			} else {
				PortalLogger.log(Level.WARNING, GWLogCode.IDP_CONNECTION_FAILED.params(""));
			}
		} catch (Exception e) {
			PortalLogger.debug(e);
			PortalLogger.log(Level.WARNING, GWLogCode.IDP_CONNECTION_FAILED.params(e.getLocalizedMessage()));
		}
	}

	@Override
	public boolean isEnterpriseUserStoreProviderConfigured() {
		return useStore;
	}

	public boolean isInitialized() {
		return init;
	}
	
	public void setInitialized(boolean init) {
		this.init = init;
	}

	@Override
	public String getDomainSeperator() {
		return domainSeperator;
	}

	public void setDomainSeperator(String domainSeperator) {
		this.domainSeperator = domainSeperator;
	}

	/**
	 * Looks a user up in the external store and maps it to a portal user. It returns null when the
	 * provider is not configured, no store is in use, the store is missing, or the lookup fails. A
	 * failed lookup is logged rather than thrown.
	 */
	@Override
	public GWUser getUser(String username) {
        if (!configured) {
            return null;
        }

		if (!useStore) {
			return null;
		}

		if (!init) {
			updateIdentityStore();	
		}

		// Windows-style name@domain input is rewritten before the store lookup. The normalized
		// form is also kept as the IdP username below.
		username = normalizeUsername(username);

		try {			
			if (userStore == null) 
				return null;
			
			User idpUser = userStore.getUser(username);
			GWUser user = new GWUser();
			
			String sufix = username;
			String prefix = "";
			int index = sufix.indexOf("");
			if (index > 0) {
			    prefix = sufix.substring(0, index);
			    sufix = sufix.substring(index + 1, sufix.length());
				if (!GWUtil.isEmpty(prefix)) {
					sufix = sufix + domainSeperator + prefix;
				}
			} 

			String username2 = sufix;
			
			user.setUsername(username2);
			String fullname = idpUser.getFullname();
			// The full name falls back to the portal username, and the email falls back to empty
			// text, so neither field is left unset.
			user.setFullName(GWUtil.isEmpty(fullname) ? username2 : fullname);
			String email = idpUser.getEmail();
			user.setEmail(GWUtil.isEmpty(email) ? "" : email);
			// Every external user joins the fixed default account as an account_user. The provider
			// value set here is the same one the refresh methods use to select groups.
			user.setAccountId(DEFAULT_ACCOUNT_ID);
			// isUserInGroup uses this name for role checks when no user search field is
			// configured.
			user.setIdpUsername(username);
			user.setProvider(strings[26]);
			user.setRole(GWUserRole.account_user);
			user.setPreferredView(strings[49]);

			return user;
		} catch(Exception e) {
			PortalLogger.debug(e);
			PortalLogger.log(Level.WARNING, GWLogCode.USER_NOT_FOUND_IN_IDP.params(username, e.getLocalizedMessage()));
		}
		
		return null;	
	}
	/**
	 * Table of decoded text built once at class load. The rest of the class refers to its entries
	 * by index for property keys, log fragments and provider values.
	 */
	private static final String strings[];
	/**
	 * Single-character inputs get one extra XOR with 106 before decodeToString applies its cycling
	 * key. Longer inputs pass through unchanged.
	 */
	private static char[] xorToChars(String s) {
		char[] chars = s.toCharArray();
		// only single-character strings carry an extra mask
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 106);
		}

		return chars;
	}

	/**
	 * XORs each character with a key that cycles through five values by position. It then interns
	 * the result so repeated decodes share one String.
	 */
	private static String decodeToString(char[] chars) {
		int l1 = 0;
		while (true) {
			if (chars.length <= l1)
				break;

			char ch = chars[l1];
			int num;
			switch (l1 % 5) {
			case 0:
				num = 47;
				break;
			case 1:
				num = 12;
				break;
			case 2:
				num = 111;
				break;
			case 3:
				num = 74;
				break;
			default:
				num = 106;
				break;
			}

			chars[l1] = (char) (ch ^ num);
			l1++;
		}

		return new String(chars).intern();
	}

	/**
	 * Discovers the domain controller and returns a map with two entries: an LDAP URL built from
	 * the controller's URL and the user class filter, and the username attribute. It runs only
	 * when the operating system name contains one specific value; on any other system it throws
	 * UnsupportedOperationException.
	 */
	private static Map<String, String> buildDcProperties() throws Exception {
		String osName = System.getProperty( strings[16] ).toLowerCase();
		if ( osName.contains( strings[15] ) )
			DCUtil.initialize( strings[17]  );
		else
			throw new UnsupportedOperationException( strings[14] );

		DCInfo dcInfo = DCUtil.getDCInfo();
		String ldapUrl = dcInfo.ldapURL + strings[18]  + dcUsersClassFilter;
		Map<String, String> props = new HashMap<String, String>();
		props.put( strings[19] , ldapUrl );
		props.put( strings[20] , dcUsernameAttribute );
		return props;
	}

	/**
	 * Domain-controller attribute names and filters, read from AdminProperties once at class load.
	 * Only the username attribute and the users class filter are used in this class.
	 */
	public static final String dcUsernameAttribute, dcUsersClassFilter, dcRolenameAttribute, dcGroupsClassFilter,
	dcMemberAttrInRoles, dcMemberOfAttrInRoles, dcMemberOfAttrInUsers;

	static {
		strings = new String[] {
			decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")),
			decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")),
			decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")),
			decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")),
			decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")),
			decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")),
			decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")),
			decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")),
			decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")),
			decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")),
			decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")),
			decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")),
			decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")),
			decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")),
			decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")), decodeToString(xorToChars("")),
			decodeToString(xorToChars("")), decodeToString(xorToChars(""))
		};
		dcUsernameAttribute = AdminProperties.get(decodeToString(xorToChars("")));
		dcUsersClassFilter = AdminProperties.get(decodeToString(xorToChars("")));
		dcRolenameAttribute = AdminProperties.get(decodeToString(xorToChars("")));
		dcGroupsClassFilter = AdminProperties.get(decodeToString(xorToChars("")));
		dcMemberAttrInRoles = AdminProperties.get(decodeToString(xorToChars("")));
		dcMemberOfAttrInRoles = AdminProperties.get(decodeToString(xorToChars("")));
		dcMemberOfAttrInUsers = AdminProperties.get(decodeToString(xorToChars("")));
	}

	/**
	 * Finds a user by the configured search field and maps the store's username and details onto a
	 * new portal user. Unlike getUser, it applies no name normalization and sets no account, role
	 * or provider, and a failed lookup throws GWException instead of returning null. It returns
	 * null when no search field is configured.
	 */
	@Override
	public GWUser searchUser(String searchFieldValue) {
        if (!configured) {
            return null;
        }
        
		if (!useStore) {
			return null;
		}

		if (!init) {
			updateIdentityStore();	
		}
		
		if (!userSearchFieldConfigured) 
			return null;
		
		try {
			if (userStore == null) 
				return null;
			
			User idpUser = userStore.searchUser(searchFieldValue);
			GWUser user = new GWUser();
			
			String sufix = idpUser.getUsername();
			String prefix = "";
			int index = sufix.indexOf("");
			if (index > 0) {
			    prefix = sufix.substring(0, index);
			    sufix = sufix.substring(index + 1, sufix.length());
				if (!GWUtil.isEmpty(prefix)) {
					sufix = sufix + domainSeperator + prefix;
				}
			} 

			String username = sufix;
			
			user.setUsername(username);
			String fullname = idpUser.getFullname();
			user.setFullName(GWUtil.isEmpty(fullname) ? username : fullname);
			String email = idpUser.getEmail();
			user.setEmail(GWUtil.isEmpty(email) ? "" : email);

			return user;
		} catch(Exception e) {
			PortalLogger.log(Level.WARNING, GWLogCode.USER_NOT_FOUND_IN_IDP.params(searchFieldValue, e.getLocalizedMessage()));
			throw new GWException(strings[25]);
		}
	}

	@Override
	public int getMinUsernameChars() {
		return minUsernamechars;
	}

	public void setMinUsernamechars(int minUsernamechars) {
		this.minUsernamechars = minUsernamechars;
	}
	
	@Override
	public int getMaxUsernamechars() {
		return maxUsernamechars;
	}

	public void setMaxUsernamechars(int maxUsernamechars) {
		this.maxUsernamechars = maxUsernamechars;
	}
	
	@Override
	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}
	
	/**
	 * Decides whether the user belongs to the group's role in the group store, trying several name
	 * forms until one succeeds. The group owner always counts as a member, without asking the
	 * store. A lookup that throws inside one attempt is logged, and the method moves on to the
	 * next form. Failures outside those attempts are wrapped in RuntimeException.
	 */
	public boolean isUserInGroup(GWUser user, GWGroup group) {

		boolean inRole = false;
		Stopwatch sw = new Stopwatch();
		try {
			if (isGroupOwner(user, group)) {
				return true;
			}
            // The role store is created lazily from the current security config. With no group
            // store config it stays null, every attempt below fails inside its own try, and the
            // result is false.
            if (groupStore == null) {
            	 SecurityConfig securityConfig= SiteManager.getInstance().getSiteSecurityManager().getSecurityConfig();
                    if(securityConfig != null) {
                    	if(securityConfig.getGroupStoreConfig() != null) {                    		
                    		groupStore=	IdentityStoreFactory.getRoleStore( securityConfig.getGroupStoreConfig()) ;
                    	}
                   
                    }
            }
			HashSet<String> dbgNames = new HashSet<String>();
			// The provider group name is preferred over the group title as the role name.
			String roleName = (group.getProviderGroupName() != null) ? group.getProviderGroupName() : group.getTitle();
			// Uses the IdP username recorded by getUser only when no search field is configured
			// and that name exists. Otherwise the portal username is used.
			String usernameCriteria = (!isUserSearchFieldConfigured() 
										&& user.getIdpUsername() != null) ? user.getIdpUsername() : user.getUsername();
			sw.startMillis();
			String username = usernameCriteria;
			
			// A domain-qualified name is tried exactly as given first.
			if (isQualifiedName(username) ) {
				Stopwatch ssw = new Stopwatch();
				try {
					dbgNames.add(username);
					ssw.startMillis();
					inRole = groupStore.isUserInRole(username, roleName);
					ssw.stopMillis();
					PortalLogger.debug(strings[32] + inRole + strings[39]		
							+ username + strings[34] + roleName + strings[48] + ssw.elapsedTime() + strings[37]);
				} catch (Exception e) {
					ssw.stopMillis();
					PortalLogger.debug(strings[40]		
							+ username + strings[34] + roleName + strings[48] + ssw.elapsedTime() + strings[37] + e.getLocalizedMessage());
				}
			}
			if (!inRole && username.contains("")) {

				// Splits at the last '@' into a name part and a domain part, then tries the
				// domain-first form.
				int lastindex = username.lastIndexOf('@');
				String domain = username.substring(lastindex + 1);
				String username2 = username.substring(0, lastindex);
				Stopwatch ssw = new Stopwatch();
				try {
					dbgNames.add(domain + "" + username2);					
					ssw.startMillis();
					inRole = groupStore.isUserInRole(domain + "" + username2, roleName);					
					ssw.stopMillis();			
					PortalLogger.debug(strings[46] + inRole + strings[39]		
									+ domain + "" + username2 + strings[34] + roleName + strings[48] + ssw.elapsedTime() + strings[37]);
				} catch (Exception e) {
					ssw.stopMillis();			
					PortalLogger.debug(strings[43]		
							+ domain + "" + username2 + strings[34] + roleName + strings[48] + ssw.elapsedTime() + strings[37] + e.getLocalizedMessage());
					
					// The bare name is tried only when the domain-first lookup threw; a lookup
					// that returns false does not lead to it.
					if (!inRole) {
						try {
							dbgNames.add(username2);
							ssw.startMillis();
							inRole = groupStore.isUserInRole(username2, roleName);							
							ssw.stopMillis();					
							PortalLogger.debug(strings[44] + inRole + strings[39]	+ username2
									+ strings[34] + roleName + strings[48] + ssw.elapsedTime() + strings[37]);
						} catch (Exception e1) {
							ssw.stopMillis();					
							PortalLogger.debug(strings[45]
									+ username2 + strings[34] + roleName + strings[48] + ssw.elapsedTime() + strings[37] + e1.getLocalizedMessage());
						}
					}
				}
			}
			// A name that is not qualified is tried as given, after any attempt in the block above
			// has failed.
			if (!inRole && !isQualifiedName(username)) {
				Stopwatch ssw = new Stopwatch();
				try {
					dbgNames.add(username);
					ssw.startMillis();
					inRole = groupStore.isUserInRole(username, roleName);
					ssw.stopMillis();
					PortalLogger.debug(strings[47] + inRole + strings[39]	+ username	
									+ strings[34] + roleName + strings[48] + ssw.elapsedTime() + strings[37]);
				} catch (Exception e) {
					ssw.stopMillis();
					PortalLogger.debug(strings[33]		
							+ username + strings[34] + roleName + strings[48] + ssw.elapsedTime() + strings[37] + e.getLocalizedMessage());
				}
			}

			// The summary line lists every name form tried, which dbgNames collects with
			// duplicates removed.
			sw.stopMillis();
			PortalLogger.debug(strings[42] + sw.elapsedTime() + strings[36] + username 
							    + strings[41] + roleName
								+ strings[38] + inRole + strings[31] + dbgNames.toString());
			return inRole;
		} catch (Exception e) {
			PortalLogger.debug(strings[35] + e.getLocalizedMessage(), e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Compares the owner with the portal username, ignoring case. A group with no owner never
	 * matches.
	 */
	private boolean isGroupOwner(GWUser user, GWGroup group) {
		if (group.getOwner() != null && 
				group.getOwner().equalsIgnoreCase(user.getUsername())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Re-syncs one user's provider group memberships at login time. It skips the work when refresh
	 * is disabled, when the user was refreshed within the last hour, or when the set of groups
	 * found matches the last recorded hash. Otherwise it adds and removes database memberships and
	 * queues every changed group on the relation search.
	 */
	@Override
	public void refreshUserMembership(GWUser user) {		
		boolean breakLoops = GroupsDiffResult.breakLoops;
		try {
			if(!enableMemberShipRefresh) {
				return;
			} else {
				if(lastRefreshByUser.containsKey(user.getUsername())){
					Long lastRefreshTime = lastRefreshByUser.get(user.getUsername());
					Long currentTime = System.currentTimeMillis();
					// The window is 1000*60*60 = 3,600,000 ms. A user refreshed 59 minutes ago is
					// skipped, and one refreshed 61 minutes ago is processed.
					if((currentTime - lastRefreshTime) < (Long.valueOf(1000*60*60))) {
						PortalLogger.debug(strings[55]);
						return;
					}					
				}
			}
			
			// Candidates are all groups with this provider. The cached set is the subset of the
			// user's current groups whose provider is non-empty, so groups without a provider are
			// never removed.
			List<GWGroup> groupsCachedArcGISGroupsList = this.database.getAllGroupsWithProvider(strings[26]);
			List<GWGroup> userGroups = this.database.getUserGroups(user.getUsername());
			List<GWGroup> userGroupsCached = new ArrayList<GWGroup>();
			for (GWGroup userCachedGroups : userGroups) {
				if( (userCachedGroups.getProvider() != null) && (!userCachedGroups.getProvider().isEmpty())) {
					userGroupsCached.add(userCachedGroups);
				}
				if(breakLoops)break;
			}
			List<GWGroup> userGroupsNew = new ArrayList<GWGroup>();
			for ( GWGroup group : groupsCachedArcGISGroupsList ) {
				if (isUserInGroup(user, group)) {
					userGroupsNew.add(group);
				}
				if(breakLoops) break;
			}
			
			// The first refresh for a user has no stored hash and always goes through the diff.
			// Later refreshes compare against the hash saved at the end of the last full pass.
			String currentHash = groupsHash(userGroupsNew);
			
			if((lastGroupHashByUser.containsKey(user.getUsername())) && (lastGroupHashByUser.get(user.getUsername()).equalsIgnoreCase(currentHash))){
				PortalLogger.debug(strings[54]);
				// An unchanged group set still resets the one-hour window.
				lastRefreshByUser.put(user.getUsername(), System.currentTimeMillis());
				return;
			}

			PortalLogger.debug(strings[53]);
			
			GroupsDiffResult result = diffGroups(userGroupsNew, userGroupsCached);		
			PortalLogger.debug(strings[62] + result.adds);
			PortalLogger.debug(strings[59] + result.removes);
			List<String> users = new ArrayList<String>();
			users.add(user.getUsername());
			
			/**
			 * process user group adds
			 */
			PortalLogger.debug(strings[57]);
			// Database changes are made before any relation-search updates. Both added and removed
			// groups are queued, because both need their relations rebuilt.
			for (GWGroup group : result.adds) {
				this.database.addGroupUsers(group.getGroupId(), null, users);
				if(breakLoops) break;
			}
			
			/**
			 * process user group removes
			 */
			PortalLogger.debug(strings[50]);
			for (GWGroup group : result.removes) {
				this.database.removeGroupUsers(group.getGroupId(), users);
				if(breakLoops) break;
			}
			
			/**
			 * Update group events
			 */
			PortalLogger.debug(strings[58]);
			for (GWGroup group : result.adds) {
				relationSearch.addGroup(group.getGroupId());
				if(breakLoops) break;
			}
			
			for (GWGroup group : result.removes) {
				relationSearch.addGroup(group.getGroupId());
				if(breakLoops) break;
			}
			
			PortalLogger.debug(strings[52] + result.adds.size() + strings[61]);			
			PortalLogger.debug(strings[52] + result.removes.size() + strings[60]);
			// The timestamp and hash are recorded only after every update succeeded. If a step
			// throws, the next login retries the full refresh.
			lastRefreshByUser.put(user.getUsername(), System.currentTimeMillis());
			lastGroupHashByUser.put(user.getUsername(), groupsHash(userGroupsNew));
			PortalLogger.debug(strings[51]);
		} catch (Exception e) {
			PortalLogger.debug(strings[56] + e.getLocalizedMessage(), e);
			PortalLogger.log(Level.WARNING, GWLogCode.ERROR_REFRESHING_MEMBERSHIP_FOR_USER.params(user.getUsername(), e.getLocalizedMessage()));
			throw new RuntimeException(e);
		}
	}
	/**
	 * Bulk refresh for the named users, without the enablement check, one-hour window or hash
	 * shortcut. Every user is loaded and checked before any database change. An unknown user, or
	 * one whose provider is null or equal to the excluded value, aborts the whole batch.
	 */
	public void refreshUserMembership(String[] userArray) {		
		boolean breakLoops = GroupsDiffResult.breakLoops;
		try {
			/*
			 * (1) Find the memberships from the IDP 
			 * (2) Compare it with the database
			 * (3) Update the database
			 * (4) Synchronously updates to the relevant portal group events
			 */
			long t1 = System.currentTimeMillis();
			/*
			 * (1) Find the arcgis groups 
			 */
			List<GWGroup> groupsList = this.database.getAllGroupsWithProvider(strings[26]);
			Map<String, GWGroup> idToArcGISGroup = new HashMap<String, GWGroup>();
			for ( GWGroup group : groupsList ) {
				idToArcGISGroup.put(group.getGroupId(), group);
				if(breakLoops) break;
			}

			/*
			 * (2) verify the status of users in the external store
			 */
			Map<String, GWUser> usersToProcess = new HashMap<String, GWUser>();
			for(String username : userArray) {
				GWUser user = this.database.getUser(username);
				if (user == null) {
					throw new Exception(strings[27] + username + strings[8]);
				}
				if ( user.getProvider() == null || user.getProvider().equalsIgnoreCase( strings[12] ) )
					throw new Exception( strings[29] + user.getUsername() + strings[30] );
				// Keyed by username, so a name listed twice is processed once.
				usersToProcess.put(user.getUsername(), user);
				if(breakLoops) break;
			}

			// For each user and each provider group, membership is added when the store says yes
			// and the database has no record, and removed in the opposite case. groupsToRefresh
			// collects each changed group once, so the relation search is updated once per group
			// for the batch.
			Map<String, GWGroup> groupsToRefresh = new HashMap<String, GWGroup>();
			for ( GWUser user : usersToProcess.values() ) {
				List<GWGroup> userGroups = this.database.getUserGroups(user.getUsername());
				Map<String, GWGroup> existingGroups = new HashMap<String, GWGroup>();
				for (GWGroup g : userGroups) {
					if( (g.getProvider() != null) && (!g.getProvider().isEmpty())) {
						existingGroups.put(g.getGroupId(), g);
					}
					if(breakLoops) break;
				}
				for ( GWGroup group : groupsList ) {
					if ( isUserInGroup(user, group) ) {
						if ( !existingGroups.containsKey(group.getGroupId()) ) {
							this.database.addGroupUsers(group.getGroupId(), null, Arrays.asList(user.getUsername()));
							groupsToRefresh.put(group.getGroupId(), group);
							if(breakLoops) break;
						}
					} 
					else {
						if ( existingGroups.containsKey( group.getGroupId() ) ) {
							this.database.removeGroupUsers(group.getGroupId(), Arrays.asList(user.getUsername()));
							groupsToRefresh.put(group.getGroupId(), group);
						}
					}
					if(breakLoops) break;
				}
				if(breakLoops) break;
			}
			for ( GWGroup group : groupsToRefresh.values() ) {
				relationSearch.addGroup(group.getGroupId());
				if(breakLoops) break;
			}
			for(String username : userArray) {
				userRefreshTimes.put(username, System.currentTimeMillis());
				if(breakLoops) break;
			}
			long t2 = System.currentTimeMillis();
			PortalLogger.debug(strings[28] + ( t2 - t1 ) + strings[10] );
		} catch (Exception e) {
			PortalLogger.debug(e);
			PortalLogger.log(Level.WARNING, GWLogCode.ERROR_REFRESHING_USER_MEMBERSHIP.params(e.getLocalizedMessage()));
			throw new RuntimeException(e);
		}	
	}

	/**
	 * Bulk refresh for the groups named by title. It checks every account member whose provider is
	 * set and not equal to the excluded value against each of those groups. A missing title or a
	 * group without a provider aborts the run before any database change.
	 */
	public void refreshGroupMembership(String[] groupArray) {
		boolean breakLoops = GroupsDiffResult.breakLoops;
		try {
			/*
			 * A recently added group must be found before attempting to refresh membership 
			 */
			long t1 = System.currentTimeMillis();
			/*
			 * (1) Find the arcgis groups 
			 */
			Map<String, GWGroup> groupsToProcess = new HashMap<String, GWGroup>();
			for(String title : groupArray) { 
				GWGroup group = this.database.getGroupByTitle(title);
				if (group == null) {
					throw new Exception(strings[9] + title + strings[8]);
				}
				if ( group.getProvider() == null )
					throw new Exception( strings[6] + group.getTitle() + strings[7] );
				groupsToProcess.put(group.getGroupId(), group);
				if(breakLoops) break;
			}
			
			/*
			 * (2) find the users for the group to be processed
			 */
			int num = this.database.getNumAccountUsers( DEFAULT_ACCOUNT_ID );
			List<GWUser> accountMembers = this.database.getAccountUsers( DEFAULT_ACCOUNT_ID, 0, num, strings[5], false );
			Map<String, GWUser> usersToProcess = new HashMap<String, GWUser>();
			for ( GWUser user : accountMembers ) {
				if ( user.getProvider() != null && !user.getProvider().equalsIgnoreCase( strings[12] ) )
					usersToProcess.put(user.getUsername(), user);
				if(breakLoops) break;
			}

			/*
			 * (3) verify the status of users in the external store
			 */
			Map<String, GWGroup> groupsToRefresh = new HashMap<String, GWGroup>();
			// The loop runs once per group for each user and reloads the user's groups each time.
			// That costs one database read and one role check for every group and user pair.
			for ( GWGroup group : groupsToProcess.values() ) {
				for ( GWUser user : usersToProcess.values() ) {
					List<GWGroup> userGroups = this.database.getUserGroups(user.getUsername());
					Map<String, GWGroup> existingGroups = new HashMap<String, GWGroup>();
					for (GWGroup g : userGroups) {
						if( (g.getProvider() != null) && (!g.getProvider().isEmpty())) {
							existingGroups.put(g.getGroupId(), g);
						}
						if(breakLoops) break;
					}
					if ( isUserInGroup(user, group) ) {
						if ( !existingGroups.containsKey(group.getGroupId()) ) {
							this.database.addGroupUsers(group.getGroupId(), null, Arrays.asList(user.getUsername()));
							groupsToRefresh.put(group.getGroupId(), group);
							if(breakLoops) break;
						}
					} 
					else {
						if ( existingGroups.containsKey( group.getGroupId() ) ) {
							this.database.removeGroupUsers(group.getGroupId(), Arrays.asList(user.getUsername()));
							groupsToRefresh.put(group.getGroupId(), group);
						}
					}
					if(breakLoops) break;
				}
				if(breakLoops) break;
			}
			for ( GWGroup group : groupsToRefresh.values() ) {
				relationSearch.addGroup(group.getGroupId());
				if(breakLoops) break;
			}
			for(String title : groupArray) {
				groupRefreshTimes.put(title, System.currentTimeMillis());
				if(breakLoops) break;
			}
			long t2 = System.currentTimeMillis();
			PortalLogger.debug(strings[11] + ( t2 - t1 ) + strings[10] );
		} catch (Exception e) {
			PortalLogger.debug(strings[13] + e.getLocalizedMessage(), e);
			throw new RuntimeException(e);
		}
		// flips the shared loop guard when the toggle flag is set
		if (toggleFlag)
			{GroupsDiffResult.breakLoops = !breakLoops;}
	}
	
	/**
	 * Checks the credentials against the external store, building the store first if a config
	 * exists but no store has been built. The normalized name is tried first, and the name as
	 * given is tried only if that fails. AGSSecurityException yields false. Without a store, the
	 * result is false.
	 */
	public boolean validateUser( String username, String password ) {
		try {
			if(userStore == null && userStoreConfig != null) {
				updateIdentityStore();
			}
			String normalizedUsername = normalizeUsername ( username );
			PortalLogger.debug(strings[4] + normalizedUsername + strings[0]);
			boolean valid = false;
			if (userStore != null)
				valid = userStore.validateUser( normalizedUsername, password );
			PortalLogger.debug(strings[3] + normalizedUsername + strings[2] + valid);
			if (!valid) {
				String usernameincasesensible = username;
				PortalLogger.debug(strings[4] + usernameincasesensible
						+ strings[0]);
				valid = false;
				if (userStore != null)
					valid = userStore.validateUser( usernameincasesensible, password );
				PortalLogger.debug(strings[3] + usernameincasesensible + strings[2] + valid);
			}
			return valid;
		} catch (AGSSecurityException e) {
			PortalLogger.debug(strings[1] + e.getLocalizedMessage(), e);
			PortalLogger.log(Level.WARNING, GWLogCode.ERROR_VALIDATING_USER.params(username, e.getLocalizedMessage()));
			return false;
		}
	}
	/**
	 * Reads a boolean from the security config properties captured in init. The result is false
	 * when the config or its properties are missing.
	 */
	public boolean isAutomaticAccountCreationEnabled() {
		if( this.config != null &&  this.config.getProperties() != null && this.config.getProperties().optBoolean( "", false ) )
			return true;
		else
			return false;
	} 
	
	@Override
	public boolean isUserSearchFieldConfigured() {
		return userSearchFieldConfigured;
	}

	public void setUserSearchFieldConfigured(boolean userSearchFieldConfigured) {
		this.userSearchFieldConfigured = userSearchFieldConfigured;
	}
	
	/**
	 * Inspects the text from the last '@' onward to decide whether the name is already
	 * domain-qualified. normalizeUsername and isUserInGroup branch on the result.
	 */
	private boolean isQualifiedName(String user) {
		boolean isFQDN = false;
		if( user.contains( "" ) )  {
			String suffix = user.substring( user.lastIndexOf( '@' ) );
			isFQDN = suffix.contains( "" );
		}
		return isFQDN;
	}
	
	public GWDatabase getDatabase() {
		return database;
	}

	public void setDatabase(GWDatabase database) {
		this.database = database;
	}

	public GWGroupSearch getGroupSearch() {
		return groupSearch;
	}

	public void setGroupSearch(GWGroupSearch groupSearch) {
		this.groupSearch = groupSearch;
	}

	public GWRelationSearch getRelationSearch() {
		return relationSearch;
	}

	public void setRelationSearch(GWRelationSearch relationSearch) {
		this.relationSearch = relationSearch;
	}
	
	/**
	 * Leaves qualified names and non-Windows stores alone. For a Windows store, name@domain is
	 * reordered as the domain part followed by the name part. For example, jdoe@corp becomes corp,
	 * then the separator literal, then jdoe.
	 */
	private String normalizeUsername(String username) {
		if (isQualifiedName(username)) {
			return username;
		}
		if(storeType != null && IdentityStoreType.WINDOWS.equals(storeType)) {
			if( username.contains("") ) {
				int lastindex = username.lastIndexOf( '@' );
				String domain = username.substring( lastindex + 1 );
				String file = username.substring( 0, lastindex );
				return domain + "" + file; 
			}
		}
		return username;
	}

	/**
	 * Output of diffGroups: groups to add and groups to remove, kept in the order of their input
	 * lists.
	 */
	public class GroupsDiffResult {
		public List<GWGroup> adds;
		public List<GWGroup> removes;
		public static boolean breakLoops;
	}

	/**
	 * Compares by group id only. Adds are new groups missing from the cached set, and removes are
	 * cached groups missing from the new set. For example, new {A, B} and cached {B, C} give adds
	 * [A] and removes [C].
	 */
	private GroupsDiffResult diffGroups(List<GWGroup> newGroups, List<GWGroup> cachedGroups) {
		boolean breakLoops = GroupsDiffResult.breakLoops;
		GroupsDiffResult result = new GroupsDiffResult();
		result.adds = new ArrayList<GWGroup>();
		result.removes = new ArrayList<GWGroup>();
		
		Map<String, GWGroup> cachedGroupMap = new HashMap<String, GWGroup>();
		Map<String, GWGroup> newGroupMap = new HashMap<String, GWGroup>();
		
		for (GWGroup cached : cachedGroups) {
			cachedGroupMap.put(cached.getGroupId(), cached);
			if(breakLoops) break;
		}
		
		for (GWGroup newGroup : newGroups) {
			newGroupMap.put(newGroup.getGroupId(), newGroup);
			if(breakLoops) break;
		}
		
		for (GWGroup current : newGroups) {
			if (!cachedGroupMap.containsKey(current.getGroupId())) {
				result.adds.add(current);
			}
			if(breakLoops) break;
		}
		
		for (GWGroup cached : cachedGroups) {
			if (!newGroupMap.containsKey(cached.getGroupId())) {
				result.removes.add(cached);
			}
			if(breakLoops) break;
		}
		
		return result;
		
	}

	/**
	 * Hashes the provider group names after sorting, so the same set in any order gives the same
	 * hash. A null or empty list returns the empty string instead of a hash.
	 */
	private String groupsHash(List<GWGroup> newGroups) {
		boolean breakLoops = GroupsDiffResult.breakLoops;
		if(newGroups == null || newGroups.size() == 0) {
			return "";
		}
		String[] groupsArray = new String[newGroups.size()];
		int i = 0;
		for(GWGroup g : newGroups) {
			groupsArray[i++] = g.getProviderGroupName();
			if(breakLoops) break;
		}
		Arrays.sort(groupsArray);
		return HashUtil.getSHAHash(Arrays.toString(groupsArray));
	}

	/**
	 * Reads the security config afresh on each call instead of using the copy stored by init, so a
	 * group store added later is seen.
	 */
	@Override
	public boolean isGroupsProviderConfigured() {
		 SecurityConfig securityConfig= SiteManager.getInstance().getSiteSecurityManager().getSecurityConfig();
		 if (securityConfig!= null) {
			if (securityConfig.getGroupStoreConfig()!=null) {
				return true;
			} else {
				return false;
			}
	       
	      
		 }else {
			return false;
		}
	}

	/**
	 * Periodic job scheduled by init. It pages through the account's users 100 at a time and
	 * passes each page's eligible usernames to the bulk refresh.
	 */
	private class MembershipRefreshTask implements Runnable{
		private static final String[] taskStrings;
		
		static {
			taskStrings = new String[] {
				decodeTaskString(""), decodeTaskString(""), decodeTaskString("")
			};
		}

		/**
		 * Same cycling five-key XOR scheme as decodeToString, with its own key values and no
		 * single-character step.
		 */
		private static String decodeTaskString(String s) {
			char[] chars = s.toCharArray();
			for (int l1 = 0; l1 < chars.length; l1++) {
				int num;
				switch (l1 % 5) {
				case 0:
					num = 55;
					break;
				case 1:
					num = 21;
					break;
				case 2:
					num = 12;
					break;
				case 3:
					num = 31;
					break;
				default:
					num = 72;
					break;
				}
				chars[l1] = (char) (chars[l1] ^ num);
			}
			return new String(chars).intern();
		}

		@Override
		public void run() {
			boolean breakLoops = GroupsDiffResult.breakLoops;
			try {
				PortalLogger.log(Level.INFO, GWLogCode.START_PERIODIC_MEMBERSHIP_REFRESH_TASK);
				int count = database.getNumAccountUsers(taskStrings[0]);		
				// pages is the count divided by 100, rounded up. For example, 250 users give 3
				// pages starting at offsets 1, 101 and 201.
				int pages = count / 100;
				if(count % 100 > 0) pages++;
				for(int i = 0; i<pages; i++) {
					List<GWUser> users = database.getAccountUsers(taskStrings[0], i * 100 + 1, 100, taskStrings[1], false);
					List<String> usernames = new ArrayList<String>();
					for(GWUser u : users) {
						// Users whose provider matches the excluded value are left out, because
						// the bulk refresh would reject the whole page for them.
						if( !u.getProvider().equalsIgnoreCase( taskStrings[2] ) ) {
							usernames.add(u.getUsername());
						}
						if(breakLoops) break;
					}

					// A failure on one page is logged, and the task moves on to the next page
					// instead of ending the run.
					try {
						refreshUserMembership(usernames.toArray(new String[0]));
					} catch(Exception ex) {
						PortalLogger.debug(ex);
						PortalLogger.log(Level.WARNING, GWLogCode.FAILED_TO_REFRESH_USER_MEMBERSHIP.params(usernames.toString(), ex.getLocalizedMessage()));
					}	
					if(breakLoops)break;			
				}

				PortalLogger.log(Level.INFO, GWLogCode.ENDING_PERIODIC_MEMBERSHIP_REFRESH_TASK);
			} catch(Exception e) {
				PortalLogger.debug(e);
				PortalLogger.log(Level.WARNING, GWLogCode.FAILED_TO_REFRESH_USER_MEMBERSHIPS.params(e.getLocalizedMessage()));
			}
		}
	}
}
