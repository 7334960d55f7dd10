/*
 * Handles an administrative request that refreshes cached state held by the portal's
 * collaborators. clearCache checks that roles are present and the format is JSON, reads a JSON
 * parameter, extracts an action name and builds a PrivilegeManager from the caller's admin
 * categories. It then runs the init or clear steps tied to that action and writes a JSON success
 * or failure reply. The collaborators are injected through setters and are changed in place by
 * clearCache. All literal text, such as parameter names, action names and messages, comes from
 * decode(), which lazily converts entries of a string table built once in the static initializer,
 * so decode() depends on that initializer having finished.
 */
package com.esri.gw.portal;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.portal.admin.core.security.PrivilegeManager;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.gw.GWCacheManager;
import com.esri.gw.GWEnvironment;
import com.esri.gw.GWFormat;
import com.esri.gw.GWLicenseManager;
import com.esri.gw.GWRequest;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.account.GWInfo;
import com.esri.gw.cache.MemoryCache;
import com.esri.gw.content.GWContent;
import com.esri.gw.content.ServiceProxyManager;
import com.esri.gw.data.GWLimit;
import com.esri.gw.data.GWRolePrivileges;
import com.esri.gw.limits.GWLimitsManager;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.portal.data.GWRolePrivilegesImpl;
import com.esri.gw.portal.security.GWIdentityStoreProviderImpl;
import com.esri.gw.portal.security.GWSecurityRequestHandlerPortalImpl;
import com.esri.gw.security.GWTrustManager;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PortalCacheManager implements GWCacheManager {
	/**
	 * Seven constants are assigned once at the end of the static initializer, each from decode()
	 * with its own index and key pair; clearCache gets its strings by calling decode() directly.
	 */
	private static final String decodedA;
	private static final String decodedB;
	private static final String decodedC;
	private static final String decodedD;
	private static final String decodedE;
	private static final String decodedF;
	private static final String decodedG;
	/**
	 * Collaborators are injected through the setters below. clearCache calls them without null
	 * checks, so each one an action touches must be set before that action is requested.
	 */
	protected GWInfo gwInfo;
	public GWAccounts accounts;
	protected GWEnvironment environment;
	protected GWContent content;
	protected GWTrustManager trustManager;
	protected GWLicenseManager licenseManager;
	protected GWSecurityRequestHandlerPortalImpl securityRequestHandler;
	protected GWIdentityStoreProviderImpl identityStoreProvider;
	protected ServiceProxyManager serviceProxyManager;
	/**
	 * Optional: both places that clear it test for null first, so leaving setCache uncalled only
	 * skips the clear.
	 */
	protected MemoryCache cache;
	/**
	 * Used only by the last action, which clears two platform-level limit caches; it is not
	 * checked for null.
	 */
	private GWLimitsManager limitsManager;
	/**
	 * Unpacked table of 23 entries filled by the static initializer; decode() reads entries by
	 * index and never changes them.
	 */
	private static final String[] encodedStrings;
	/**
	 * Same size as encodedStrings. Slot i stays null until decode() first produces the text for
	 * entry i, then holds the interned result for later calls.
	 */
	private static final String[] decodedStrings;

	// Unpacks the encoded string table used by decode()
	static {
		// Results are stored here in order; count is the next free slot and must stay below 23.
		String[] unpacked = new String[23];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Length of the first chunk; each later chunk length is the char value stored just before
		// that chunk.
		int chunkLength = 36;
		// Starts at -1 because each chunk begins one past a length char, and the first chunk has
		// no length char before it.
		int pos = -1;
		outer: while (true) {
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			// -1 selects the default branch, used for chunks of the first packed text; the second
			// text is read with mode 0.
			int nextMode = -1;
			while (true) {
				int mode = nextMode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				// ready makes the loop alternate between testing whether every char is done and
				// transforming the char at index.
				boolean ready;
				if (charCount <= 1)
					ready = false;
				else
					ready = true;
				for (;;) {
					if (ready) {
						// Once index reaches the chunk length, the whole chunk has been
						// transformed and is stored.
						if (charCount <= index) {
							String intern = (new String(chars)).intern();
							switch (mode) {
							case 0:
								unpacked[count++] = intern;
								// Moves pos to the length char of the next chunk. If it lies
								// inside the text, its value becomes the next length and cutting
								// continues.
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									break;
								}
								// The second packed text is used up. The table is published first
								// and the seven constants are decoded afterwards, because decode()
								// reads both arrays.
								encodedStrings = unpacked;
								decodedStrings = new String[23];
								decodedB = decode(-25362, 14800);
								decodedC = decode(-25375, -10889);
								decodedE = decode(-25353, -12120);
								decodedG = decode(-25376, -29829);
								decodedA = decode(-25369, -30710);
								decodedD = decode(-25368, -1161);
								decodedF = decode(-25370, 7592);
								break outer;
							default:
								unpacked[count++] = intern;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									continue outer;
								}
								// The first text is used up: switch to the second packed text,
								// whose first chunk is 12 chars long ('\f'), and read its chunks
								// in mode 0.
								packed = "";
								packedLength = packed.length();
								chunkLength = '\f';
								pos = -1;
								break;
							}
							// Same skip-the-length-char-then-cut step as at the top of the outer
							// loop. It is repeated here because the switch resumes the inner loop,
							// not the outer one.
							pos++;
							chunk = packed.substring(pos, pos + chunkLength);
							nextMode = 0;
							break;
						}
						ready = false;
						continue;
					}
					// XORs the char at index with a mask picked by index % 7, so the masks repeat
					// every seven chars. For example, index 9 gives 9 % 7 = 2 and uses the third
					// mask.
					int target = index;
					for (;;) {
						char original = chars[target];
						char mask;
						switch (index % 7) {
						case 0:
							mask = '\020';
							break;
						case 1:
							mask = '0';
							break;
						case 2:
							mask = '\031';
							break;
						case 3:
							mask = 'v';
							break;
						case 4:
							mask = '\b';
							break;
						case 5:
							mask = 'U';
							break;
						default:
							mask = 'G';
						}
						chars[target] = (char) (original ^ mask);
						index++;
						// For any non-empty chunk this exits after one char and hands control back
						// to the completion check.
						if (charCount != 0) {
							ready = true;
							break;
						}
						target = charCount;
					}
				}
			}
		}
	}

	/**
	 * Dispatches on the action name found in the request parameter. The cache-only name pair, the
	 * environment-only refresh and the limits action skip the isSecurityAdmin() check; the other
	 * actions require it. With a zero flag, the first matching action writes its reply and
	 * returns. An empty or unmatched action returns without writing a reply.
	 */
	public void clearCache(HttpServletRequest req,
			HttpServletResponse response, GWRequest greq, GWRolePrivileges securityRoles) {
		// PortalLicenseManager.o is read once; the code below only tests whether it equals zero.
		final int flag = PortalLicenseManager.o;
		try {
			// A null role set is rejected before anything else, and the copy below relies on
			// securityRoles being non-null.
			GWMacros.throwForbiddenHE(securityRoles == null);
			GWMacros.throwInvalidFormatHE(
					greq.getFormat(), new GWFormat[] { GWFormat.json });
			// The parameter is looked up by a decoded name, ignoring case; its value is parsed
			// below as a JSON object.
			String param = GWUtil.getParamIgnoreCase(decode(-25371, 29047), req);
			// A missing or empty parameter gets a failure reply with a message instead of an
			// exception.
			if (GWUtil.isEmpty(param)) {
				JSONUtil.jsonObjectResponse(
						GWUtil.successJson(false, decode(-25359, 8468)),
						req, response);
				return;
			}
			// Copies the roles through JSON into the portal's own implementation so its admin
			// categories can be read. They are then wrapped in the JSONArray form that
			// PrivilegeManager accepts.
			GWRolePrivilegesImpl gwRolePrivileges = new GWRolePrivilegesImpl();
			gwRolePrivileges.fromJson(securityRoles.toJson());
			String portalPrivileges = GWUtil
					.jsonarray(gwRolePrivileges.getAdminCategories());
			PrivilegeManager privilegeManager = new PrivilegeManager(new JSONArray(portalPrivileges));
			// Malformed JSON, or a missing nested object or field, throws here and ends in the
			// catch block's failure reply.
			JSONObject jsonObject = new JSONObject(param);
			String action = jsonObject.getJSONObject(decode(-25360, 21527)).getString(
				    decode(-25361, -19158));
			// Full refresh, admin only. environment.init() runs first because the hostname and
			// both proxy base URLs pushed to accounts, content and serviceProxyManager are read
			// from the environment afterwards.
			if (!GWUtil.isEmpty(action) && action.equalsIgnoreCase(decode(-25357, 12948))) {
				boolean notSecurityAdmin = !privilegeManager.isSecurityAdmin();
				GWMacros.throwForbiddenHE(notSecurityAdmin);
				environment.init();
				gwInfo.init();
				accounts.setPortalHostname(environment.getHostname());
				content.setProxyServerBaseUrl(environment
						.getProxyServerBaseUrl());
				content.setProxyServerBaseUrlHttps(environment
						.getProxyServerBaseHttpsUrl());
				serviceProxyManager.setProxyServerBaseUrl(environment
						.getProxyServerBaseUrl());
				serviceProxyManager.setProxyServerBaseUrlHttps(environment
						.getProxyServerBaseHttpsUrl());
				trustManager.init();
				// Only this action and the cache-only pair clear the memory cache.
				if (cache != null)
					cache.clear();
				JSONUtil.jsonObjectResponse(
						GWUtil.successJson(true, null), req, response);
				return;
			}
			// Security reload, admin only. A boolean property is read from the site security
			// configuration, defaulting to false when absent, and applied to the environment right
			// after its init. The security handler, trust manager and identity store are then
			// re-initialised.
			if (!GWUtil.isEmpty(action) && action.equalsIgnoreCase(decode(-25365, -19519))) {
				boolean notSecurityAdmin = !privilegeManager.isSecurityAdmin();
				GWMacros.throwForbiddenHE(notSecurityAdmin);
				boolean disabled = SiteManager.getInstance()
						.getSiteSecurityManager()
						.getSecurityConfig()
						.getProperties()
						.optBoolean(
								decode(-25355, 28156),
								false);
				environment.init();
				environment.setServiceDirectoryDisabled(disabled);
				securityRequestHandler.init();
				trustManager.init();
				identityStoreProvider.init();
				JSONUtil.jsonObjectResponse(
						GWUtil.successJson(true, null), req, response);
				return;
			}
			// Identity reload, admin only. It re-initialises the identity store before the
			// security request handler, the reverse of the order in the previous action.
			if (!GWUtil.isEmpty(action) && action.equalsIgnoreCase(decode(-25358, 7558))) {
				boolean notSecurityAdmin = !privilegeManager.isSecurityAdmin();
				GWMacros.throwForbiddenHE(notSecurityAdmin);
				identityStoreProvider.init();
				securityRequestHandler.init();
				JSONUtil.jsonObjectResponse(
						GWUtil.successJson(true, null), req, response);
				// with a non-zero flag the remaining actions are checked as well
				if (flag == 0)
					return;
			}
			// Either of two names clears only the memory cache. There is no admin check here, so
			// any caller with non-null roles reaches it.
			if (!GWUtil.isEmpty(action)
					&& (action.equalsIgnoreCase(decode(-25374, 28362))
							|| action.equalsIgnoreCase(decode(-25373, 7813)))) {
				if (cache != null)
					cache.clear();
				JSONUtil.jsonObjectResponse(
						GWUtil.successJson(true, null), req, response);
				if (flag == 0)
					return;
			}
			// License cache reset, admin only; a debug line is logged before the clear.
			if (!GWUtil.isEmpty(action) && action.equalsIgnoreCase(decode(-25366, -18918))) {
				boolean notSecurityAdmin = !privilegeManager.isSecurityAdmin();
				GWMacros.throwForbiddenHE(notSecurityAdmin);
				PortalLogger.debug(decode(-25367, 29507));
				licenseManager.clearCache();
				JSONUtil.jsonObjectResponse(
						GWUtil.successJson(true, null), req, response);
				if (flag == 0)
					return;
			}
			// Environment-only refresh with no admin check. The hostname and proxy URLs are not
			// pushed to the other collaborators.
			if (!GWUtil.isEmpty(action) && action.equalsIgnoreCase(decode(-25356, 28305))) {
				PortalLogger.debug(decode(-25372, -25210));
				environment.init();
				JSONUtil.jsonObjectResponse(
						GWUtil.successJson(true, null), req, response);
				if (flag == 0)
					return;
			}
			// Reached for an empty action, or after a matched action when the flag is non-zero;
			// these returns write no further reply.
			if (GWUtil.isEmpty(action))
				return;
			if (!action.equalsIgnoreCase(decode(-25364, -4418)))
				return;
			// Last action, with no admin check. It clears the platform-level ScheduleTask limit
			// cache and then the Beta one, each named by a fresh GWLimit that carries only a type
			// and a level.
			GWLimit scheduleTaskCache = new GWLimit();
			scheduleTaskCache.setType(GWLimit.LimitType.ScheduleTask
					.toString());
			scheduleTaskCache.setLimitLevel(GWLimit.LimitLevel.Platform.toString());
			limitsManager.clearLimitCache(scheduleTaskCache);
			GWLimit betaLimitCache = new GWLimit();
			betaLimitCache.setType(GWLimit.LimitType.Beta.toString());
			betaLimitCache.setLimitLevel(GWLimit.LimitLevel.Platform.toString());
			limitsManager.clearLimitCache(betaLimitCache);
			JSONUtil.jsonObjectResponse(
					GWUtil.successJson(true, null), req, response);
		} catch (Exception exception) {
			// Any Exception raised in the try block is logged twice: the full exception at debug
			// level and its localized message as a warning.
			PortalLogger.debug(exception);
			PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE
					.params(new Object[] { exception.getLocalizedMessage() }));
			// Writing the failure reply can itself fail. Those two checked exceptions are only
			// logged, so none leaves clearCache.
			try {
			JSONUtil.jsonObjectResponse(
					GWUtil.successJson(false,
							decode(-25363, 31144)), req,
					response);
			} catch (IOException exception2) {
			PortalLogger
					.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE
							.params(new Object[] { exception2
									.getLocalizedMessage() }));
			} catch (ServletException exception2) {
			PortalLogger
					.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE
							.params(new Object[] { exception2
									.getLocalizedMessage() }));
			}
		}
	}

	/**
	 * Plain accessors. clearCache uses whatever reference each setter last stored.
	 */
	public GWInfo getGwInfo() {
		return gwInfo;
	}

	public void setGwInfo(GWInfo gwInfo) {
		this.gwInfo = gwInfo;
	}

	public GWAccounts getAccounts() {
		return accounts;
	}

	public void setAccounts(GWAccounts accounts) {
		this.accounts = accounts;
	}

	public GWEnvironment getEnvironment() {
		return environment;
	}

	public void setEnvironment(GWEnvironment environment) {
		this.environment = environment;
	}

	public GWContent getContent() {
		return content;
	}

	public void setContent(GWContent content) {
		this.content = content;
	}

	public GWLicenseManager getLicenseManager() {
		return licenseManager;
	}

	public void setLicenseManager(GWLicenseManager licenseManager) {
		this.licenseManager = licenseManager;
	}

	public GWTrustManager getTrustManager() {
		return trustManager;
	}

	public void setTrustManager(GWTrustManager trustManager) {
		this.trustManager = trustManager;
	}

	public GWSecurityRequestHandlerPortalImpl getSecurityRequestHandler() {
		return securityRequestHandler;
	}

	public void setSecurityRequestHandler(
			GWSecurityRequestHandlerPortalImpl securityRequestHandler) {
		this.securityRequestHandler = securityRequestHandler;
	}

	public GWIdentityStoreProviderImpl getIdentityStoreProvider() {
		return identityStoreProvider;
	}

	public void setIdentityStoreProvider(
			GWIdentityStoreProviderImpl identityStoreProvider) {
		this.identityStoreProvider = identityStoreProvider;
	}

	/**
	 * There is no getter for cache. Passing null is allowed, since clearCache tests it before
	 * clearing.
	 */
	public void setCache(MemoryCache cache) {
		this.cache = cache;
	}

	public ServiceProxyManager getServiceProxyManager() {
		return serviceProxyManager;
	}

	public void setServiceProxyManager(ServiceProxyManager serviceProxyManager) {
		this.serviceProxyManager = serviceProxyManager;
	}

	public GWLimitsManager getLimitsManager() {
		return limitsManager;
	}

	public void setLimitsManager(GWLimitsManager limitsManager) {
		this.limitsManager = limitsManager;
	}

	/**
	 * Returns the text for one string-table entry, computing it on first use and serving the
	 * stored copy afterwards. z selects the entry as (z ^ 0xffff9ce1) & 0xffff, so z = -25362
	 * (0xFFFF9CEE) gives 15 and z = -25375 gives 0. s supplies two seed bytes for the keys.
	 */
	private static String decode(int z, int s) {
		final int sm = (z ^ 0xffff9ce1) & 0xffff;
		// Work is done only while the slot is empty, so the same z always returns the same
		// interned String.
		if (decodedStrings[sm] == null) {
			char[] cs = encodedStrings[sm].toCharArray();
			int key;
			// The low byte of the first char picks a base key through a fixed 256-entry
			// substitution table. Cases cover 0 to 254, and 255 falls to the default.
			switch (cs[0] & 255) {
			case 0:
				key = 157;
				break;
			case 1:
				key = 21;
				break;
			case 2:
				key = 239;
				break;
			case 3:
				key = 46;
				break;
			case 4:
				key = 223;
				break;
			case 5:
				key = 197;
				break;
			case 6:
				key = 193;
				break;
			case 7:
				key = 38;
				break;
			case 8:
				key = 206;
				break;
			case 9:
				key = 44;
				break;
			case 10:
				key = 160;
				break;
			case 11:
				key = 168;
				break;
			case 12:
				key = 3;
				break;
			case 13:
				key = 241;
				break;
			case 14:
				key = 191;
				break;
			case 15:
				key = 121;
				break;
			case 16:
				key = 102;
				break;
			case 17:
				key = 163;
				break;
			case 18:
				key = 109;
				break;
			case 19:
				key = 152;
				break;
			case 20:
				key = 165;
				break;
			case 21:
				key = 146;
				break;
			case 22:
				key = 101;
				break;
			case 23:
				key = 195;
				break;
			case 24:
				key = 215;
				break;
			case 25:
				key = 37;
				break;
			case 26:
				key = 228;
				break;
			case 27:
				key = 133;
				break;
			case 28:
				key = 66;
				break;
			case 29:
				key = 134;
				break;
			case 30:
				key = 70;
				break;
			case 31:
				key = 140;
				break;
			case 32:
				key = 253;
				break;
			case 33:
				key = 225;
				break;
			case 34:
				key = 69;
				break;
			case 35:
				key = 64;
				break;
			case 36:
				key = 2;
				break;
			case 37:
				key = 148;
				break;
			case 38:
				key = 218;
				break;
			case 39:
				key = 144;
				break;
			case 40:
				key = 58;
				break;
			case 41:
				key = 150;
				break;
			case 42:
				key = 17;
				break;
			case 43:
				key = 116;
				break;
			case 44:
				key = 249;
				break;
			case 45:
				key = 198;
				break;
			case 46:
				key = 128;
				break;
			case 47:
				key = 132;
				break;
			case 48:
				key = 40;
				break;
			case 49:
				key = 159;
				break;
			case 50:
				key = 243;
				break;
			case 51:
				key = 173;
				break;
			case 52:
				key = 53;
				break;
			case 53:
				key = 80;
				break;
			case 54:
				key = 251;
				break;
			case 55:
				key = 247;
				break;
			case 56:
				key = 232;
				break;
			case 57:
				key = 229;
				break;
			case 58:
				key = 184;
				break;
			case 59:
				key = 199;
				break;
			case 60:
				key = 112;
				break;
			case 61:
				key = 97;
				break;
			case 62:
				key = 162;
				break;
			case 63:
				key = 202;
				break;
			case 64:
				key = 181;
				break;
			case 65:
				key = 82;
				break;
			case 66:
				key = 88;
				break;
			case 67:
				key = 210;
				break;
			case 68:
				key = 43;
				break;
			case 69:
				key = 55;
				break;
			case 70:
				key = 205;
				break;
			case 71:
				key = 36;
				break;
			case 72:
				key = 176;
				break;
			case 73:
				key = 189;
				break;
			case 74:
				key = 242;
				break;
			case 75:
				key = 33;
				break;
			case 76:
				key = 60;
				break;
			case 77:
				key = 94;
				break;
			case 78:
				key = 45;
				break;
			case 79:
				key = 196;
				break;
			case 80:
				key = 174;
				break;
			case 81:
				key = 24;
				break;
			case 82:
				key = 30;
				break;
			case 83:
				key = 130;
				break;
			case 84:
				key = 221;
				break;
			case 85:
				key = 5;
				break;
			case 86:
				key = 20;
				break;
			case 87:
				key = 48;
				break;
			case 88:
				key = 123;
				break;
			case 89:
				key = 255;
				break;
			case 90:
				key = 35;
				break;
			case 91:
				key = 224;
				break;
			case 92:
				key = 201;
				break;
			case 93:
				key = 4;
				break;
			case 94:
				key = 32;
				break;
			case 95:
				key = 11;
				break;
			case 96:
				key = 245;
				break;
			case 97:
				key = 235;
				break;
			case 98:
				key = 246;
				break;
			case 99:
				key = 113;
				break;
			case 100:
				key = 182;
				break;
			case 101:
				key = 23;
				break;
			case 102:
				key = 42;
				break;
			case 103:
				key = 57;
				break;
			case 104:
				key = 220;
				break;
			case 105:
				key = 95;
				break;
			case 106:
				key = 10;
				break;
			case 107:
				key = 61;
				break;
			case 108:
				key = 62;
				break;
			case 109:
				key = 104;
				break;
			case 110:
				key = 216;
				break;
			case 111:
				key = 68;
				break;
			case 112:
				key = 177;
				break;
			case 113:
				key = 13;
				break;
			case 114:
				key = 105;
				break;
			case 115:
				key = 209;
				break;
			case 116:
				key = 65;
				break;
			case 117:
				key = 212;
				break;
			case 118:
				key = 59;
				break;
			case 119:
				key = 81;
				break;
			case 120:
				key = 166;
				break;
			case 121:
				key = 56;
				break;
			case 122:
				key = 200;
				break;
			case 123:
				key = 124;
				break;
			case 124:
				key = 151;
				break;
			case 125:
				key = 50;
				break;
			case 126:
				key = 89;
				break;
			case 127:
				key = 1;
				break;
			case 128:
				key = 161;
				break;
			case 129:
				key = 16;
				break;
			case 130:
				key = 74;
				break;
			case 131:
				key = 244;
				break;
			case 132:
				key = 145;
				break;
			case 133:
				key = 207;
				break;
			case 134:
				key = 6;
				break;
			case 135:
				key = 117;
				break;
			case 136:
				key = 31;
				break;
			case 137:
				key = 175;
				break;
			case 138:
				key = 96;
				break;
			case 139:
				key = 254;
				break;
			case 140:
				key = 127;
				break;
			case 141:
				key = 120;
				break;
			case 142:
				key = 227;
				break;
			case 143:
				key = 185;
				break;
			case 144:
				key = 22;
				break;
			case 145:
				key = 76;
				break;
			case 146:
				key = 125;
				break;
			case 147:
				key = 171;
				break;
			case 148:
				key = 41;
				break;
			case 149:
				key = 180;
				break;
			case 150:
				key = 219;
				break;
			case 151:
				key = 9;
				break;
			case 152:
				key = 83;
				break;
			case 153:
				key = 164;
				break;
			case 154:
				key = 108;
				break;
			case 155:
				key = 77;
				break;
			case 156:
				key = 25;
				break;
			case 157:
				key = 211;
				break;
			case 158:
				key = 93;
				break;
			case 159:
				key = 190;
				break;
			case 160:
				key = 78;
				break;
			case 161:
				key = 51;
				break;
			case 162:
				key = 154;
				break;
			case 163:
				key = 233;
				break;
			case 164:
				key = 188;
				break;
			case 165:
				key = 79;
				break;
			case 166:
				key = 87;
				break;
			case 167:
				key = 169;
				break;
			case 168:
				key = 143;
				break;
			case 169:
				key = 234;
				break;
			case 170:
				key = 0;
				break;
			case 171:
				key = 18;
				break;
			case 172:
				key = 39;
				break;
			case 173:
				key = 8;
				break;
			case 174:
				key = 86;
				break;
			case 175:
				key = 136;
				break;
			case 176:
				key = 12;
				break;
			case 177:
				key = 110;
				break;
			case 178:
				key = 47;
				break;
			case 179:
				key = 248;
				break;
			case 180:
				key = 27;
				break;
			case 181:
				key = 106;
				break;
			case 182:
				key = 158;
				break;
			case 183:
				key = 172;
				break;
			case 184:
				key = 115;
				break;
			case 185:
				key = 147;
				break;
			case 186:
				key = 139;
				break;
			case 187:
				key = 231;
				break;
			case 188:
				key = 135;
				break;
			case 189:
				key = 111;
				break;
			case 190:
				key = 213;
				break;
			case 191:
				key = 137;
				break;
			case 192:
				key = 167;
				break;
			case 193:
				key = 252;
				break;
			case 194:
				key = 52;
				break;
			case 195:
				key = 126;
				break;
			case 196:
				key = 230;
				break;
			case 197:
				key = 179;
				break;
			case 198:
				key = 122;
				break;
			case 199:
				key = 98;
				break;
			case 200:
				key = 29;
				break;
			case 201:
				key = 141;
				break;
			case 202:
				key = 186;
				break;
			case 203:
				key = 28;
				break;
			case 204:
				key = 250;
				break;
			case 205:
				key = 240;
				break;
			case 206:
				key = 84;
				break;
			case 207:
				key = 75;
				break;
			case 208:
				key = 119;
				break;
			case 209:
				key = 149;
				break;
			case 210:
				key = 7;
				break;
			case 211:
				key = 54;
				break;
			case 212:
				key = 138;
				break;
			case 213:
				key = 131;
				break;
			case 214:
				key = 92;
				break;
			case 215:
				key = 142;
				break;
			case 216:
				key = 71;
				break;
			case 217:
				key = 178;
				break;
			case 218:
				key = 155;
				break;
			case 219:
				key = 238;
				break;
			case 220:
				key = 90;
				break;
			case 221:
				key = 100;
				break;
			case 222:
				key = 156;
				break;
			case 223:
				key = 99;
				break;
			case 224:
				key = 103;
				break;
			case 225:
				key = 217;
				break;
			case 226:
				key = 237;
				break;
			case 227:
				key = 67;
				break;
			case 228:
				key = 187;
				break;
			case 229:
				key = 63;
				break;
			case 230:
				key = 49;
				break;
			case 231:
				key = 194;
				break;
			case 232:
				key = 114;
				break;
			case 233:
				key = 222;
				break;
			case 234:
				key = 26;
				break;
			case 235:
				key = 118;
				break;
			case 236:
				key = 91;
				break;
			case 237:
				key = 19;
				break;
			case 238:
				key = 72;
				break;
			case 239:
				key = 214;
				break;
			case 240:
				key = 170;
				break;
			case 241:
				key = 236;
				break;
			case 242:
				key = 15;
				break;
			case 243:
				key = 85;
				break;
			case 244:
				key = 208;
				break;
			case 245:
				key = 226;
				break;
			case 246:
				key = 14;
				break;
			case 247:
				key = 203;
				break;
			case 248:
				key = 34;
				break;
			case 249:
				key = 153;
				break;
			case 250:
				key = 183;
				break;
			case 251:
				key = 129;
				break;
			case 252:
				key = 107;
				break;
			case 253:
				key = 192;
				break;
			case 254:
				key = 73;
				break;
			default:
				key = 204;
			}
			// key1 is the low byte of s minus the base key, wrapped into 0..255. For s = 14800
			// (0x39D0) the low byte is 208, so a base key of 221 would give 208 - 221 + 256 = 243.
			int key1 = (s & 255) - key;
			if (key1 < 0)
				key1 += 256;
			// key2 does the same with the second byte of s, which is 57 for s = 14800; bits above
			// the low 16 are ignored.
			int key2 = (s & 65535) >>> 8;
			key2 -= key;
			if (key2 < 0)
				key2 += 256;
			// Even positions use key1 and odd positions key2. After each char is XORed, its key is
			// rotated right by 3 within 8 bits and XORed with the resulting char, so each output
			// char depends on all earlier chars of the same parity.
			for (int i = 0; i < cs.length; i++) {
				if (i % 2 == 0) {
					cs[i] ^= key1;
					key1 = ((key1 >>> 3 | key1 << 5) ^ cs[i]) & 255;
				} else {
					cs[i] ^= key2;
					key2 = ((key2 >>> 3 | key2 << 5) ^ cs[i]) & 255;
				}
			}
			// Interned so that repeated calls and equal strings share one instance.
			decodedStrings[sm] = (new String(cs)).intern();
		}
		return decodedStrings[sm];
	}

}
