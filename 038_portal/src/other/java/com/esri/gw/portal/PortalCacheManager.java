/*
 * Answers an admin request that reloads or clears gateway state, with the action named inside a
 * JSON parameter of the request. Collaborators such as the environment, trust manager, cache and
 * limits manager are handed in through setters, and clearCache calls init or clear on the ones
 * that the chosen action covers. Literal text such as header names, parameter keys, action names
 * and messages comes from a string table. The static initializer fills that table when the class
 * loads, and decodeString decodes each entry on first use.
 */
package com.esri.gw.portal;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.logging.Logger;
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

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.UUID;

/**
 * No collaborator is created here, so each branch of clearCache relies on the setters having been
 * called before a request arrives.
 */
public class PortalCacheManager implements GWCacheManager {

	/**
	 * These are assigned at the end of the static block through decodeString, so they only get
	 * values once the string table has been filled.
	 */
	private static final String cachePathKey;
	private static final String securityKey;
	private static final String adminRoleKey;
	private static final String clearCacheKey;
	private static final String serviceKey;
	private static final String limitKey;
	private static final String proxyKey;
	private static final String betaKey;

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
	 * This may be left unset: every branch that clears it checks for null first.
	 */
	protected MemoryCache cache;

	private GWLimitsManager limitsManager;
/**
	 * Clears or reloads the cached state selected by the action in the request payload.
	 * 
	 * @param req
	 *            Servlet request.
	 * @param res
	 *            Servlet response.
	 * @param greq
	 *            Gateway request.
	 * @param privs
	 *            Role privileges of the caller.
	 */
	public void clearCache(HttpServletRequest req, HttpServletResponse res, GWRequest greq, GWRolePrivileges privs) {
		try {
			// When the header is present, its value becomes the logger's request id for this
			// thread of work.
			if (!GWUtil.isEmpty(req.getHeader(decodeString(2519, 21555)))){
			  // UUID.fromString rejects a malformed value with an IllegalArgumentException, which
			  // ends in the catch below and a failure response.
			  Logger.setRequestID(String.valueOf(UUID.fromString(req.getHeader(decodeString(2525, 6197)))));
			}
		
			// check permission
			GWMacros.throwForbiddenHE(privs == null);

			// Only the JSON format gets past this check.
			GWMacros.throwInvalidFormatHE(greq.getFormat(), new GWFormat[] { GWFormat.json });
			
			// The parameter name is matched without regard to case. When it is missing or empty,
			// the caller gets a failure message and no action runs.
			String jsonStr = GWUtil.getParamIgnoreCase(decodeString(2501, 31597), req);
			if (GWUtil.isEmpty(jsonStr)) {
				JSONUtil.jsonObjectResponse(GWUtil.successJson(false, decodeString(2506, -15515)), req, res);
				return;
			}
			
			// The caller's privileges are copied through their JSON form into the concrete type,
			// which is where the admin categories are read from.
			GWRolePrivilegesImpl privilegesImpl = new GWRolePrivilegesImpl();
			privilegesImpl.fromJson(privs.toJson());
			
			// Most branches below are gated on isSecurityAdmin from this manager.
			PrivilegeManager privilegeManager = new PrivilegeManager(
							new JSONArray(GWUtil.jsonarray(privilegesImpl.getAdminCategories())));
					
			
			// Any exception from parsing or from a missing key lands in the catch, which answers
			// with a failure response.
			JSONObject post = new JSONObject(jsonStr);
			JSONObject payload = post.getJSONObject(decodeString(2526, -14440));
			String action = payload.getString(decodeString(2516, -14795));
			
			// environment.init runs before its hostname and proxy base URLs are read. That way
			// accounts, content and serviceProxyManager receive the reloaded values and not the
			// old ones.
			if (!GWUtil.isEmpty(action) && action.equalsIgnoreCase(decodeString(2503, -6474))) {
				GWMacros.throwForbiddenHE(!privilegeManager.isSecurityAdmin());
				
				environment.init();
				gwInfo.init();

				accounts.setPortalHostname(environment.getHostname());
				content.setProxyServerBaseUrl(environment.getProxyServerBaseUrl());
				content.setProxyServerBaseUrlHttps(environment.getProxyServerBaseHttpsUrl());
			
				serviceProxyManager.setProxyServerBaseUrl(environment.getProxyServerBaseUrl());
				serviceProxyManager.setProxyServerBaseUrlHttps(environment.getProxyServerBaseHttpsUrl());

				trustManager.init();

				if (cache != null) {
					cache.clear();
				}

				JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, res);
				return;

			}
			
			// A boolean is read from the site security properties, defaulting to false. It is
			// applied after environment.init so that it sets the freshly loaded environment.
			if (!GWUtil.isEmpty(action) && action.equalsIgnoreCase(decodeString(2509, -7306))) {
				GWMacros.throwForbiddenHE(!privilegeManager.isSecurityAdmin());
				
				SiteManager siteManager = SiteManager.getInstance();
				boolean hideServiceDir = siteManager.getSiteSecurityManager()
						.getSecurityConfig().getProperties().optBoolean(decodeString(2508, -7022), false);
				
				environment.init();
				
				environment.setServiceDirectoryDisabled(hideServiceDir);
				
				securityRequestHandler.init();
				trustManager.init();
				identityStoreProvider.init();

				if (cache != null) {
					cache.clear();
				}

				JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, res);
				return;

			}
			
			// This branch reloads only the identity store and the security handler, and leaves the
			// cache as it is.
			if (!GWUtil.isEmpty(action) && action.equalsIgnoreCase(decodeString(2527, -29016))) {
				GWMacros.throwForbiddenHE(!privilegeManager.isSecurityAdmin());
				
				identityStoreProvider.init();
				securityRequestHandler.init();
				
				JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, res);
				return;

			}

			// Two action names lead here. Apart from the non-null privileges check above, this
			// branch requires no admin flag.
			if (!GWUtil.isEmpty(action) && (action.equalsIgnoreCase(decodeString(2520, 28981)) || 
					action.equalsIgnoreCase(decodeString(2515, -13360)))) {
				
				if (cache != null) {
					cache.clear();
				}

				JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, res);
				return;

			}
			
			// Only the license manager's cache is affected by this branch.
			if (!GWUtil.isEmpty(action) && action.equalsIgnoreCase(decodeString(2510, 1137))) {
				GWMacros.throwForbiddenHE(!privilegeManager.isSecurityAdmin());
				
				PortalLogger.debug( decodeString(2511, -27380));
				licenseManager.clearCache();
				JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, res);
				return;

			}

			// Like the cache-only branch, this one needs no security-admin flag.
			if (!GWUtil.isEmpty(action) && action.equalsIgnoreCase(decodeString(2505, 25034))) {
				PortalLogger.debug(decodeString(2517, 16162));
				environment.init();

				JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, res);
				return;

			}
			// Each GWLimit acts as a key of type and level. Two platform-level entries are
			// cleared: the schedule-task limit and the beta limit.
			if (!GWUtil.isEmpty(action) && action.equalsIgnoreCase(decodeString(2521, -30259))) {
					GWLimit scheduleTaskLimit = new GWLimit();
					scheduleTaskLimit.setType(GWLimit.LimitType.ScheduleTask.toString());
					scheduleTaskLimit.setLimitLevel(GWLimit.LimitLevel.Platform.toString());
					
					limitsManager.clearLimitCache(scheduleTaskLimit);
					
					GWLimit betalimit = new GWLimit();
					betalimit.setType(GWLimit.LimitType.Beta.toString());
					betalimit.setLimitLevel(GWLimit.LimitLevel.Platform.toString());
					
					limitsManager.clearLimitCache(betalimit);

					JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, res);
					return;

				}
			// This is the last branch, so after its response the method simply returns.
			if (!GWUtil.isEmpty(action) && action.equalsIgnoreCase(decodeString(2513, 7050))) {
			PortalLogger.debug(decodeString(2523, 22722));
			trustManager.init();

			JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, res);
		}
		} catch (Exception e1) {
			PortalLogger.debug(e1);
			PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(e1.getLocalizedMessage()));
			try {
				JSONUtil.jsonObjectResponse(
						GWUtil.successJson(false, decodeString(2507, 26128)), req,
						res);
			} catch (IOException e) {
				PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(e.getLocalizedMessage()));
			} catch (ServletException e) {
				PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(e.getLocalizedMessage()));
			}
		}
	}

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

	public void setSecurityRequestHandler(GWSecurityRequestHandlerPortalImpl securityRequestHandler) {
		this.securityRequestHandler = securityRequestHandler;
	}


	public GWIdentityStoreProviderImpl getIdentityStoreProvider() {
		return identityStoreProvider;
	}

	public void setIdentityStoreProvider(GWIdentityStoreProviderImpl identityStoreProvider) {
		this.identityStoreProvider = identityStoreProvider;
	}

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

	// Decodes an entry of the string table and caches the result.
	private static final String decodeString(int key1, int key2) {
		key1 ^= 0x09de;
		key1 &= 0xffff;
		if (decodedStrings[key1] == null) {
			char[] chars = encodedStrings[key1].toCharArray();
			// The low byte of the entry's first character selects one of the subKeys.
			int encv = (int) chars[0] & 0xff;
			int k2 = subKeys[encv];
			// Two seeds come from key2: its low byte and its second byte, each reduced by k2 and
			// wrapped into 0–255. With a low byte of 52 and k2 of 200, k3 becomes 52 - 200 + 256 =
			// 108.
			int k3 = (key2 & 0xff) - k2;
			if (k3 < 0)
				k3 += 256;
			int k4 = ((key2 & 0xffff) >>> 8) - k2;
			if (k4 < 0)
				k4 += 256;
			// Even positions use k3 and odd positions use k4. After each character is unmasked,
			// its seed is rotated right by 3 within 8 bits and XORed with that result. Each output
			// character therefore depends on the ones decoded before it in the same lane.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] ^= k3;
					k3 = ((k3 >>> 3) | (k3 << 5)) ^ (int) chars[i];
					k3 &= 0xff;
				} else {
					chars[i] ^= k4;
					k4 = ((k4 >>> 3) | (k4 << 5)) ^ (int) chars[i];
					k4 &= 0xff;
				}
			}
			// The result is stored, so later calls with the same key1 skip the loop and return the
			// same interned string.
			decodedStrings[key1] = new String(chars).intern();
		}
		return decodedStrings[key1];
	}

	/**
	 * The table is indexed by a character's low byte, so it has to cover every value from 0 to
	 * 255.
	 */
	private static final int[] subKeys = new int[] { 78, 146, 128, 167, 235, 26, 207, 253, 35, 96, 139, 9, 163, 7,
			228, 98, 43, 233, 239, 86, 199, 58, 23, 213, 153, 204, 80, 70, 57, 41, 55, 129, 188, 77, 37, 54, 166, 169,
			181, 73, 88, 215, 94, 187, 15, 21, 173, 59, 89, 175, 134, 2, 76, 151, 145, 160, 158, 34, 206, 16, 4, 232,
			194, 95, 113, 56, 108, 112, 183, 161, 202, 81, 141, 216, 164, 218, 140, 90, 229, 223, 67, 0, 74, 162, 178,
			68, 42, 212, 72, 52, 217, 176, 71, 14, 102, 197, 100, 122, 189, 101, 3, 123, 65, 185, 99, 208, 150, 50,
			157, 8, 180, 104, 237, 63, 196, 209, 114, 111, 5, 91, 61, 226, 247, 47, 93, 106, 18, 30, 103, 186, 132,
			227, 221, 13, 142, 131, 222, 238, 174, 225, 83, 203, 243, 242, 219, 45, 27, 38, 152, 136, 193, 155, 179,
			110, 1, 201, 36, 184, 147, 107, 127, 116, 82, 138, 32, 10, 246, 170, 231, 244, 255, 126, 124, 192, 230,
			149, 248, 200, 29, 22, 115, 48, 241, 28, 195, 159, 211, 39, 20, 198, 224, 252, 137, 120, 205, 31, 154, 121,
			156, 172, 118, 84, 12, 191, 53, 148, 249, 64, 133, 240, 177, 49, 51, 135, 210, 19, 66, 40, 125, 62, 69, 79,
			109, 119, 92, 143, 236, 245, 214, 44, 60, 17, 33, 25, 105, 11, 75, 168, 6, 254, 85, 250, 165, 97, 171, 190,
			182, 117, 220, 144, 46, 251, 24, 130, 87, 234 };

	/**
	 * The static block writes one entry per part. The number of parts across both passes must not
	 * exceed these 28 slots.
	 */
	private static final String[] encodedStrings = new String[28];

	/**
	 * This stays null per slot until decodeString fills that slot. These three arrays are declared
	 * before the static block, so they exist when it runs.
	 */
	private static final String[] decodedStrings = new String[encodedStrings.length];

	// Splits the encoded data into length-prefixed parts and unmasks each part into the string table.
	static {
		String initString = encodedData();
		int len = initString.length();
		int partLength = 8;
		// idx starts at -1 because each loop pass first steps over a length character. The first
		// part has a fixed length of 8 and no length character in front of it.
		int idx = -1;
		int count = 0;
		boolean lastSegment = false;
		while (true) {
			idx++;
			char[] chunk = initString.substring(idx, idx + partLength).toCharArray();
			int j = 0;
			do {
				// The mask depends on the position modulo 7, so the same seven XOR values repeat
				// across every part.
				switch (j % 7) {
				case 0:
					chunk[j] ^= 82;
					break;
				case 1:
					chunk[j] ^= 30;
					break;
				case 2:
					chunk[j] ^= 114;
					break;
				case 3:
					chunk[j] ^= 59;
					break;
				case 4:
					chunk[j] ^= 34;
					break;
				case 5:
					chunk[j] ^= 59;
					break;
				default:
					chunk[j] ^= 53;
				}
				j++;
			} while (j < chunk.length);
			encodedStrings[count++] = (new String(chunk)).intern();
			idx += partLength;
			// After the part, idx points at the next length character, whose value becomes the
			// next part's length. The idx++ at the top of the loop then steps past it.
			if (idx < len) {
				partLength = initString.charAt(idx);
				continue;
			}
			// There are two passes. The second pass starts over with a fixed first length of 23,
			// and the loop stops when that pass runs out.
			if (lastSegment) {
				break;
			}
			initString = encodedData();
			len = initString.length();
			partLength = 23;
			idx = -1;
			lastSegment = true;
		}

		// These calls must come after both passes, because decodeString reads encodedStrings.
		serviceKey = decodeString(2518, 8837);
		adminRoleKey = decodeString(2522, 6689);
		clearCacheKey = decodeString(2504, 17279);
		limitKey = decodeString(2512, 23096);
		cachePathKey = decodeString(2514, -2934);
		securityKey = decodeString(2500, -20566);
		betaKey = decodeString(2524, 8649);
		proxyKey = decodeString(2502, -19443);
	}

	/**
	 * This is called at the start of each of the two passes of the static block.
	 */
	private static final String encodedData() {
		return "";
	}
}
