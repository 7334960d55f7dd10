/*
 * Serves an administrative request that clears or re-initializes gateway caches and settings,
 * chosen by a type value inside a JSON request parameter. The collaborators it resets
 * (environment, account info, content, proxy, trust, license, security handler, identity store,
 * limits and an in-memory cache) are supplied through setters and must be wired before clearCache
 * runs. clearCache checks that privileges are present and the format is JSON, parses the request,
 * runs the matching branch and writes a JSON success or failure response. The header, parameter,
 * option and type names it compares against come from decryptString, which reads a string table
 * built by the static initializer and caches each decoded entry.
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
 * Fields are plain references set without synchronization or null checks. Inside clearCache only
 * cache is tested for null, so every other collaborator must be set before a branch that uses it
 * can run.
 */
public class PortalCacheManager implements GWCacheManager {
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
	 * May stay null. Each branch that clears it checks first, so leaving it unset only skips that
	 * step.
	 */
	protected MemoryCache cache;
	/**
	 * Used only by the limits branch of clearCache, and dereferenced there without a null check.
	 */
	private GWLimitsManager limitsManager;

	// decoded when the class is loaded
	private static final String lookupStringA;
	private static final String lookupStringB;
	private static final String lookupStringC;
	private static final String lookupStringD;
	private static final String lookupStringE;
	private static final String lookupStringF;
	private static final String lookupStringG;
	private static final String lookupStringH;
	/**
	 * encodedStrings holds the entries produced by the static block. decodedStrings is a
	 * same-sized lazy cache that decryptString fills one slot at a time.
	 */
	private static final String[] encodedStrings, decodedStrings;

	static {
		// The size matches decodedStrings. The loop must not yield more entries than this, or the
		// store below throws ArrayIndexOutOfBoundsException.
		String[] table = new String[28];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Only the first chunk's length comes from this literal. Each later length is read from
		// the character that follows the previous chunk.
		int chunkLength = '%';
		int offset = -1;
		boolean lastPart = false;
		while (true) {
			// Pre-incrementing offset skips over the length character, so the chunk starts just
			// after it and spans chunkLength characters.
			String chunk = packed.substring(++offset, offset + chunkLength);
			char[] chars = chunk.toCharArray();
			int pos = 0;
			// each packed entry is masked with a repeating seven-value key
			do {
				int mask;
				switch (pos % 7) {
				case 0: mask = 58; break;
				case 1: mask = 35; break;
				case 2: mask = 47; break;
				case 3: mask = 86; break;
				case 4: mask = 64; break;
				case 5: mask = 86; break;
				default: mask = 38; break;
				}
				// The mask depends only on the position within the chunk modulo 7. Position 7
				// therefore reuses the mask of position 0.
				chars[pos] = (char) (chars[pos] ^ mask);
			} while (++pos < chars.length);
			// Interning lets equal decoded strings share one instance.
			table[count++] = new String(chars).intern();
			// Advances past the chunk. If characters remain, the one at the new offset is the next
			// chunk's length and the loop repeats.
			if ((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			// The loop walks two packed sources in turn. When the first is used up, lastPart is
			// set and the second is loaded with its own first length. When the second is used up,
			// the loop ends.
			if (lastPart) {
				break;
			}
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\b';
			offset = -1;
		}
		// Both arrays must be assigned before the decryptString calls below, because that method
		// reads them. Moving these lines later would raise a NullPointerException during class
		// initialization.
		encodedStrings = table;
		decodedStrings = new String[28];
		lookupStringD = decryptString(-18632,20200);
		lookupStringC = decryptString(-18645,-19222);
		lookupStringE = decryptString(-18627,27525);
		lookupStringF = decryptString(-18639,7103);
		lookupStringH = decryptString(-18633,-9190);
		lookupStringG = decryptString(-18634,7326);
		lookupStringA = decryptString(-18644,-6718);
		lookupStringB = decryptString(-18643,-242);
	}

	/**
	 * A single entry point for all cache-clearing types. It rejects a call with no privileges or a
	 * non-JSON format, answers a missing request parameter with a failure JSON, and otherwise runs
	 * at most one type branch. Any Exception raised on the way is caught and turned into a failure
	 * response, so nothing propagates to the caller.
	 */
	public void clearCache(HttpServletRequest req, HttpServletResponse res, GWRequest greq, GWRolePrivileges privs) {
		try {
			// When the header is present its value must parse as a UUID. A malformed value makes
			// UUID.fromString throw IllegalArgumentException, which ends in the catch block's
			// failure response. String.valueOf re-renders the UUID in canonical lowercase form.
			if (!GWUtil.isEmpty(req.getHeader(decryptString(-18638,7536)))) {
				Logger.setRequestID(String.valueOf(UUID.fromString(req.getHeader(decryptString(-18629,3218)))));	
			}
			
			// deny if no valid privileges provided
			GWMacros.throwForbiddenHE((privs == null));

			// Only json is listed, so any other requested format throws before the request body is
			// read.
			GWMacros.throwInvalidFormatHE(greq.getFormat(), new GWFormat[]{GWFormat.json});

            // The parameter is looked up case-insensitively. If it is empty the method answers
            // with a failure JSON and returns before any privilege or JSON parsing.
            String gwRequestString = GWUtil.getParamIgnoreCase(decryptString(-18652,-17381), req);
			if (GWUtil.isEmpty(gwRequestString))
			{
	            String response = GWUtil.successJson(false, decryptString(-18637,22819));
				JSONUtil.jsonObjectResponse(response, req, res);
				return;
			}

			// build a privilege manager from a copy of the caller's admin categories
			GWRolePrivilegesImpl privsCopy = new GWRolePrivilegesImpl();
			// A GWRolePrivilegesImpl is rebuilt from privs' JSON, so the admin categories handed
			// to PrivilegeManager are read through that implementation rather than through the
			// caller's object.
			privsCopy.fromJson(privs.toJson());	
			String adminCategoriesJSON = GWUtil.jsonarray(privsCopy.getAdminCategories());
			PrivilegeManager pm = new PrivilegeManager(new JSONArray(adminCategoriesJSON));
			
			// If parsing or a later lookup throws, control goes to the catch block and the caller
			// gets a failure JSON.
			JSONObject requestJson = new JSONObject(gwRequestString);
            JSONObject options = requestJson.getJSONObject(decryptString(-18628,32765));
            String type = options.getString(decryptString(-18641,26533));
            
            // Types are compared case-insensitively and the first matching branch wins. The
            // security-admin check guards this branch and the services-security, privileges and
            // license branches. The in-memory, environment-only, limits and trust branches rely
            // only on the non-null privs check above.
            if (!GWUtil.isEmpty(type) && type.equalsIgnoreCase(decryptString(-18640,-28450))) {
				// check privileges to clear environment cache
            	GWMacros.throwForbiddenHE(!pm.isSecurityAdmin());
				// environment and gwInfo are re-initialized first, because the hostname and proxy
				// URLs copied below are read from the freshly initialized environment. Copying
				// them earlier would spread the old values.
				environment.init();
				gwInfo.init();
				
				accounts.setPortalHostname(environment.getHostname());				
				content.setProxyServerBaseUrl(environment.getProxyServerBaseUrl());
		        content.setProxyServerBaseUrlHttps(environment.getProxyServerBaseHttpsUrl());
		        
		        serviceProxyManager.setProxyServerBaseUrl(environment.getProxyServerBaseUrl());
		        serviceProxyManager.setProxyServerBaseUrlHttps(environment.getProxyServerBaseHttpsUrl());
		        
				// Trust settings and the in-memory cache are reset last, after the
				// environment-derived values are in place.
				trustManager.init();
				if (cache != null) {
					cache.clear();
				}
				
	            String response = GWUtil.successJson(true, null);
				JSONUtil.jsonObjectResponse(response, req, res);
            } else if (!GWUtil.isEmpty(type) && type.equalsIgnoreCase(decryptString(-18650,5706))) {
				// check privileges to clear services security web tier cache
            	GWMacros.throwForbiddenHE(!pm.isSecurityAdmin());
				
				// Reads a boolean from the site security configuration, defaulting to false when
				// the property is absent. It is applied right after environment.init so the
				// re-initialized environment carries the site's current value.
				boolean disableServiceDirectory = SiteManager.getInstance().getSiteSecurityManager().getSecurityConfig()
						.getProperties().optBoolean(decryptString(-18646,13872), false);
				
				environment.init();
				environment.setServiceDirectoryDisabled(disableServiceDirectory);
				securityRequestHandler.init();
				trustManager.init();
				identityStoreProvider.init();
				if (cache != null) {
					cache.clear();
				}
				
	            String response = GWUtil.successJson(true, null);
				JSONUtil.jsonObjectResponse(response, req, res);
            } else if (!GWUtil.isEmpty(type) && type.equalsIgnoreCase(decryptString(-18649,-3350))) {
				// check privileges to clear security cached privs
            	GWMacros.throwForbiddenHE(!pm.isSecurityAdmin());
				
				// Re-initializes only the identity store and the security request handler, leaving
				// the environment, the trust store and the in-memory cache untouched.
				identityStoreProvider.init();
				securityRequestHandler.init();

	            String response = GWUtil.successJson(true, null);
				JSONUtil.jsonObjectResponse(response, req, res);
            } else if (!GWUtil.isEmpty(type) && (type.equalsIgnoreCase(decryptString(-18631,9153)) || type.equalsIgnoreCase(decryptString(-18642,18798)))) {
				// clear the in-memory cache
				if (cache != null) {
					// Either of two type names reaches this branch. It touches nothing beyond the
					// in-memory cache.
					cache.clear();
				}
	            String response = GWUtil.successJson(true, null);
				JSONUtil.jsonObjectResponse(response, req, res);
            } else if (!GWUtil.isEmpty(type) && type.equalsIgnoreCase(decryptString(-18648,28940))) {
				// check privileges to clear the license cache
            	GWMacros.throwForbiddenHE(!pm.isSecurityAdmin());
				
				// Logged at debug level before the license cache is dropped, so the log shows the
				// request even if clearCache throws.
				PortalLogger.debug(decryptString(-18630,-20343));
				licenseManager.clearCache();

	            String response = GWUtil.successJson(true, null);
				JSONUtil.jsonObjectResponse(response, req, res);
            } else if (!GWUtil.isEmpty(type) && type.equalsIgnoreCase(decryptString(-18636,-7213))) {
				// re-initialize the environment
				PortalLogger.debug(decryptString(-18626,-17554));
				// Only the environment is re-initialized. Values copied from it into accounts,
				// content and the proxy manager are not refreshed here.
				environment.init();

	            String response = GWUtil.successJson(true, null);
				JSONUtil.jsonObjectResponse(response, req, res);
            } else if (!GWUtil.isEmpty(type) && type.equalsIgnoreCase(decryptString(-18635,-29952))) {
				// Two platform-level limit caches are cleared, ScheduleTask and then Beta. A new
				// GWLimit is built for the second call, so none of the first key's settings carry
				// over.
				GWLimit limit = new GWLimit();
				limit.setType(GWLimit.LimitType.ScheduleTask.toString());
				limit.setLimitLevel(GWLimit.LimitLevel.Platform.toString());
				limitsManager.clearLimitCache(limit);
				// Clear all beta tasks limits
				limit = new GWLimit();
				limit.setType(GWLimit.LimitType.Beta.toString());
				limit.setLimitLevel(GWLimit.LimitLevel.Platform.toString());
				limitsManager.clearLimitCache(limit);

	            String response = GWUtil.successJson(true, null);
				JSONUtil.jsonObjectResponse(response, req, res);
			} else if (!GWUtil.isEmpty(type) && type.equalsIgnoreCase(decryptString(-18647,3707))) {
            	// re-initialize trust store settings
				PortalLogger.debug(decryptString(-18625,16247));
				// Reloads trust store settings only, without clearing the in-memory cache.
				trustManager.init();

                String response = GWUtil.successJson(true, null);
                JSONUtil.jsonObjectResponse(response, req, res);
            }
		} catch (Exception ex) {
			// The exception is logged twice: at debug level with full detail, then as a warning
			// carrying its localized message. After that the method tries to send a failure JSON.
			PortalLogger.debug(ex);
			PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{ex.getLocalizedMessage()}));
			// Writing the failure response can fail too. Those IOException and ServletException
			// cases are only logged, so clearCache still returns normally.
			try {				
                String response = GWUtil.successJson(false, decryptString(-18651,1474));
				JSONUtil.jsonObjectResponse(response, req, res);
			} catch (IOException eio) {
				PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{eio.getLocalizedMessage()}));
			} catch (ServletException es) {
				PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{es.getLocalizedMessage()}));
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

	/**
	 * There is no matching getter. Passing null is allowed, and clearCache then skips every
	 * in-memory clear.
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

 /* Decodes the table entry selected by 'encodedIndex' with keys derived from 'keyCode' and caches the result */
 private static String decryptString(int encodedIndex, int keyCode) {
   // The index is recovered by XOR with a fixed mask and keeping the low 16 bits. For example,
   // -18632 is 0xFFFFB738 in two's complement; XOR with 0xFFFFB73E gives 0x00000006, so slot 6 is
   // used.
   encodedIndex^=0xffffb73e;encodedIndex&=0x0000ffff;
   // Each slot is decoded at most once per thread that finds it empty. Interning the result means
   // that a repeated decode under concurrent calls still yields the same instance.
   if(decodedStrings[encodedIndex]==null) {
    char c[]=encodedStrings[encodedIndex].toCharArray();
    // The low byte of the entry's first character selects a seed from a 256-case table, where
    // default covers the value 255. This first character is then decoded along with the rest.
    int seed=c[0]&0xff;
     switch(seed) {case  0: seed=69;break;case  1: seed=16;break;case  2: seed=115;break;case  3: seed=82;break;case  4: seed=178;break;case  5: seed=93;break;case  6: seed=107;break;
 case 7: seed=36;break;case  8: seed=80;break;case  9: seed=105;break;
 case 10: seed=223;break;case 11: seed=186;break;case 12: seed=215;break;case 13: seed=77;break;case 14: seed=46;break;case 15: seed=20;break;
 case 16: seed=34;break;case 17: seed=101;break;case 18: seed=116;break;case 19: seed=133;break;
 case 20: seed=163;break;case 21: seed=67;break;case 22: seed=10;break;case 23: seed=151;break;case 24: seed=3;break;case 25: seed=74;break;case 26: seed=177;break;case 27: seed=228;break;case 28: seed=131;break;case 29: seed=126;break;
 case 30: seed=124;break;case 31: seed=91;break;case 32: seed=55;break;case 33: seed=45;break;case 34: seed=174;break;case 35: seed=6;break;case 36: seed=207;break;case 37: seed=24;break;case 38: seed=54;break;case 39: seed=141;break;
 case 40: seed=17;break;case 41: seed=159;break;case 42: seed=237;break;case 43: seed=142;break;case 44: seed=180;break;case 45: seed=5;break;case 46: seed=154;break;case 47: seed=88;break;case 48: seed=187;break;case 49: seed=231;break;
 case 50: seed=72;break;case 51: seed=224;break;case 52: seed=139;break;case 53: seed=218;break;case 54: seed=90;break;case 55: seed=198;break;case 56: seed=9;break;case 57: seed=4;break;case 58: seed=173;break;case 59: seed=208;break;
 case 60: seed=70;break;case 61: seed=249;break;case 62: seed=51;break;case 63: seed=7;break;case 64: seed=25;break;case 65: seed=123;break;case 66: seed=235;break;case 67: seed=216;break;case 68: seed=89;break;case 69: seed=227;break;
 case 70: seed=156;break;case 71: seed=110;break;case 72: seed=167;break;case 73: seed=50;break;case 74: seed=18;break;case 75: seed=86;break;case 76: seed=191;break;case 77: seed=87;break;case 78: seed=120;break;case 79: seed=145;break;
 case 80: seed=121;break;case 81: seed=92;break;
 case 82: seed=184;break;case 83: seed=217;break;case 84: seed=65;break;case 85: seed=247;break;case 86: seed=56;break;case 87: seed=244;break;case 88: seed=149;break;case 89: seed=245;break;
 case 90: seed=251;break;case 91: seed=203;break;case 92: seed=248;break;case 93: seed=27;break;case 94: seed=160;break;case 95: seed=140;break;case 96: seed=175;break;case 97: seed=38;break;case 98: seed=48;break;case 99: seed=253;break;
 case 100: seed=135;break;case 101: seed=71;break;case 102: seed=84;break;case 103: seed=125;break;case 104: seed=233;break;case 105: seed=250;break;case 106: seed=226;break;case 107: seed=95;break;case 108: seed=2;break;case 109: seed=143;break;
 case 110: seed=75;break;case 111: seed=221;break;case 112: seed=28;break;case 113: seed=162;break;case 114: seed=39;break;case 115: seed=62;break;case 116: seed=76;break;case 117: seed=254;break;case 118: seed=122;break;case 119: seed=96;break;
 case 120: seed=195;break;case 121: seed=209;break;case 122: seed=166;break;case 123: seed=1;break;case 124: seed=202;break;case 125: seed=205;break;case 126: seed=232;break;case 127: seed=111;break;case 128: seed=31;break;case 129: seed=194;break;
 case 130: seed=11;break;case 131: seed=179;break;case 132: seed=30;break;case 133: seed=153;break;case 134: seed=243;break;case 135: seed=189;break;case 136: seed=222;break;case 137: seed=236;break;case 138: seed=103;break;case 139: seed=8;break;
 case 140: seed=206;break;case 141: seed=60;break;case 142: seed=99;break;case 143: seed=242;break;case 144: seed=128;break;case 145: seed=42;break;
 case 146: seed=63;break;case 147: seed=53;break;case 148: seed=79;break;case 149: seed=94;break;case 150: seed=21;break;case 151: seed=127;break;case 152: seed=59;break;case 153: seed=148;break;case 154: seed=138;break;case 155: seed=183;break;
 case 156: seed=200;break;case 157: seed=108;break;case 158: seed=155;break;case 159: seed=132;break;case 160: seed=193;break;case 161: seed=210;break;case 162: seed=52;break;case 163: seed=58;break;case 164: seed=220;break;case 165: seed=19;break;
 case 166: seed=229;break;case 167: seed=106;break;case 168: seed=158;break;case 169: seed=144;break;case 170: seed=134;break;
 case 171: seed=241;break;case 172: seed=238;break;case 173: seed=190;break;case 174: seed=113;break;case 175: seed=165;break;case 176: seed=185;break;case 177: seed=188;break;case 178: seed=66;break;case 179: seed=225;break;case 180: seed=49;break;
 case 181: seed=176;break;case 182: seed=130;break;case 183: seed=211;break;case 184: seed=81;break;case 185: seed=0;break;case 186: seed=146;break;case 187: seed=114;break;
 case 188: seed=204;break;case 189: seed=97;break;case 190: seed=44;break;case 191: seed=14;break;case 192: seed=234;break;case 193: seed=13;break;case 194: seed=214;break;case 195: seed=172;break;case 196: seed=192;break;
 case 197: seed=112;break;case 198: seed=212;break;case 199: seed=170;break;case 200: seed=152;break;case 201: seed=117;break;case 202: seed=181;break;case 203: seed=83;break;case 204: seed=43;break;case 205: seed=22;break;case 206: seed=136;break;
 case 207: seed=78;break;case 208: seed=197;break;case 209: seed=118;break;case 210: seed=33;break;case 211: seed=161;break;case 212: seed=239;break;case 213: seed=41;break;case 214: seed=201;break;case 215: seed=219;break;case 216: seed=47;break;
 case 217: seed=157;break;case 218: seed=102;break;case 219: seed=29;break;case 220: seed=171;break;case 221: seed=137;break;case 222: seed=246;break;case 223: seed=85;break;case 224: seed=182;break;case 225: seed=26;break;case 226: seed=169;break;
 case 227: seed=240;break;case 228: seed=57;break;case 229: seed=196;break;case 230: seed=15;break;case 231: seed=35;break;case 232: seed=104;break;case 233: seed=199;break;case 234: seed=32;break;case 235: seed=12;break;case 236: seed=164;break;
 case 237: seed=150;break;case 238: seed=119;break;case 239: seed=68;break;case 240: seed=230;break;case 241: seed=255;break;case 242: seed=23;break;case 243: seed=252;break;case 244: seed=98;break;case 245: seed=147;break;case 246: seed=37;break;
 case 247: seed=73;break;case 248: seed=40;break;case 249: seed=100;break;case 250: seed=64;break;case 251: seed=109;break;case 252: seed=168;break;case 253: seed=61;break;case 254: seed=213;break;default: seed=129;
     }
    // keyA uses the low byte of keyCode and keyB the next byte, each minus the seed and wrapped
    // into 0–255. For example, keyCode 20200 is 0x4EE8, so keyA starts from 232 and keyB from 78
    // before the seed is subtracted.
    int keyA=(keyCode&0xff)-seed;if(keyA<0) keyA+=256;
    int keyB=((keyCode&0xffff)>>>8)-seed;if(keyB<0) keyB+=256;
    // Even positions use keyA and odd positions use keyB. After each character its key is rotated
    // right by three bits within a byte and XORed with the decoded character. Each output
    // therefore depends on every earlier character of the same parity, so the entry must be
    // decoded from the start.
    for(int i=0;i<c.length;i++) {if(i%2==0) {c[i]^=keyA;keyA=((keyA>>>3|(keyA<<5))^c[i])&0xff;}
     else {c[i]^=keyB;keyB=((keyB>>>3|(keyB<<5))^c[i])&0xff;}
    }
    // The decoded text is interned and stored, so later calls with the same index return it
    // directly.
    decodedStrings[encodedIndex]=new String(c).intern();
   }
   return decodedStrings[encodedIndex];
  }
}
