/*
 * Handles a request that resets one chosen group of in-memory state and answers with a JSON
 * success flag. clearCache checks that role privileges are present and that the format is JSON. It
 * then reads a request parameter holding JSON and takes a selector string from a nested object
 * inside it. Each selector value leads to a branch that re-runs init on some injected
 * collaborators, or clears the memory cache, the license cache or two platform limit caches, and
 * then writes a success response. Four of the seven branches first require a security admin,
 * judged from the admin categories of the role privileges. Literal strings come from a 23-entry
 * table that the static initializer unpacks and str decodes on first use.
 */
package com.esri.gw.portal;

import static com.esri.gw.logging.GWLogCode.UNABLE_TO_CLEAR_CACHE;
import static com.esri.gw.util.GWMacros.throwForbiddenHE;
import static com.esri.gw.util.GWMacros.throwInvalidFormatHE;
import static com.esri.gw.util.GWUtil.getParamIgnoreCase;
import static com.esri.gw.util.GWUtil.isEmpty;
import static com.esri.gw.util.GWUtil.jsonarray;
import static com.esri.gw.util.GWUtil.successJson;
import static com.esri.gw.util.JSONUtil.jsonObjectResponse;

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
import com.esri.gw.data.GWLimit.LimitLevel;
import com.esri.gw.data.GWLimit.LimitType;
import com.esri.gw.data.GWRolePrivileges;
import com.esri.gw.limits.GWLimitsManager;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.portal.data.GWRolePrivilegesImpl;
import com.esri.gw.portal.security.GWIdentityStoreProviderImpl;
import com.esri.gw.portal.security.GWSecurityRequestHandlerPortalImpl;
import com.esri.gw.security.GWTrustManager;
import com.esri.gw.util.json.JSONObject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds collaborators that are set through the setters below. clearCache dereferences all of them
 * except cache without a null check, so they must be wired before the first request.
 */
public class PortalCacheManager implements GWCacheManager {
	/**
	 * Every path either writes exactly one JSON response or writes none: none is written when the
	 * selector is empty or matches no branch. Exceptions from any step fall into the catch block,
	 * which answers with a failure response instead of propagating.
	 */
	@Override
	public void clearCache(HttpServletRequest request, HttpServletResponse response, GWRequest req, GWRolePrivileges priv) 
	{
		try {
			
			// A missing privileges object is rejected here, before priv is dereferenced further
			// down; the resulting exception goes to the catch block like any other.
			throwForbiddenHE ( priv == null );
			// Only the json format is accepted; any other format is rejected through the same
			// guard-and-catch path.
			throwInvalidFormatHE( req.getFormat(), new GWFormat[] {GWFormat.json} );
						
			String accept = getParamIgnoreCase(str(-13373, 2592), request);

			
			// An absent or empty parameter gets an explicit failure response and an early return,
			// so the JSON parsing below never sees empty input.
			if ( isEmpty( accept) ) {
				jsonObjectResponse ( successJson( false, str(-13346, 16484)), request, response );
				return;
			}

			// Copies the privileges through a JSON round trip into GWRolePrivilegesImpl so that
			// its getAdminCategories can be read, whatever class priv actually is.
			GWRolePrivilegesImpl privs = new GWRolePrivilegesImpl();
			privs.fromJson( priv.toJson() );

			JSONArray jadmincategories = new JSONArray( jsonarray( privs.getAdminCategories() ) );
			

			// The privilege checks in the branches below all go through this manager, built from
			// the caller's admin categories.
			PrivilegeManager privilegeManager = new PrivilegeManager( jadmincategories );
			
			JSONObject jacc = new JSONObject(accept);
			
			// The selector comes from a nested object of the parsed parameter. The local name
			// shadows the cache field, which is why the branches reach the memory cache as
			// this.cache.
			String cache =  jacc.getJSONObject(str(-13348, 18271)).getString(str(-13359, -17371));
			
 			// Selectors are compared ignoring case, and the first matching branch wins. A
 			// non-empty value that matches no branch falls through without writing any response.
 			if ( !isEmpty (cache) ) {
				if ( cache.equalsIgnoreCase(str(-13353, -6614)) ) {
					// This check comes before any init call, so a caller who is not a security
					// admin changes no state.
					throwForbiddenHE( !privilegeManager.isSecurityAdmin() );
					
					// environment.init runs first because the next four lines copy its hostname
					// and proxy base URLs into accounts, content and the service proxy manager; in
					// the other order they would copy the values from before the reset.
					environment.init();
					gwInfo.init();
					accounts.setPortalHostname( environment.getHostname() );
					content.setProxyServerBaseUrl( environment.getProxyServerBaseUrl() );
					content.setProxyServerBaseUrlHttps( environment.getProxyServerBaseHttpsUrl() );
					serviceProxyManager.setProxyServerBaseUrl( environment.getProxyServerBaseUrl() );
					serviceProxyManager.setProxyServerBaseUrlHttps( environment.getProxyServerBaseHttpsUrl() );
					
					trustManager.init();
					
					// The memory cache is optional; when it is not set, this branch still reports
					// success.
					if ( this.cache != null )
						this.cache.clear();
						
					jsonObjectResponse ( successJson( true, null), request, response);
				}
				else if ( cache.equalsIgnoreCase(str(-13351, 25078)) ) {
					throwForbiddenHE( !privilegeManager.isSecurityAdmin() );
					
					// Reads the service-directory flag from the site security configuration,
					// defaulting to false when the property is absent. It is applied after
					// environment.init, so the configured value is the one that remains on the
					// environment.
					boolean disableServiceDirectory = SiteManager.getInstance().getSiteSecurityManager().getSecurityConfig().getProperties().optBoolean(str(-13370, 24673), false);

					environment.init();
					environment.setServiceDirectoryDisabled( disableServiceDirectory );

					securityRequestHandler.init();
					trustManager.init();
					identityStoreProvider.init();
					
					jsonObjectResponse ( successJson( true, null), request, response);
				}
				else if ( cache.equalsIgnoreCase(str(-13357, -20298)) ) {
					throwForbiddenHE( !privilegeManager.isSecurityAdmin() );
					
					identityStoreProvider.init();
					securityRequestHandler.init();
					
					jsonObjectResponse ( successJson( true, null), request, response);
				}
				else if ( cache.equalsIgnoreCase(str(-13372, -25914)) || cache.equalsIgnoreCase(str(-13345, 29127)) ) {
					if ( this.cache != null )
						this.cache.clear();
						
					jsonObjectResponse ( successJson( true, null), request, response);
				}
				else if ( cache.equalsIgnoreCase(str(-13369, -21143)) ) {
					throwForbiddenHE( !privilegeManager.isSecurityAdmin() );
					
					PortalLogger.debug(str(-13352, -25875));
					licenseManager.clearCache();
					jsonObjectResponse( successJson( true, null), request, response);
				}
				else if ( cache.equalsIgnoreCase(str(-13347, -2848)) ) {
					PortalLogger.debug(str(-13354, 25413));
					environment.init();
					
					jsonObjectResponse ( successJson( true, null), request, response);
				}
				else if ( cache.equalsIgnoreCase(str(-13355, -1133)) ) {
						// A limit cache is addressed by a GWLimit that carries a type and a level;
						// here the ScheduleTask limits at Platform level are cleared first.
						GWLimit limit =new GWLimit();
						limit.setType(LimitType.ScheduleTask.toString());
						limit.setLimitLevel(LimitLevel.Platform.toString());
						limitsManager.clearLimitCache(limit);
					
						// A fresh GWLimit is built for the second call, so the object already
						// passed to clearLimitCache is not changed afterwards.
						limit =new GWLimit();
						
						limit.setType(LimitType.Beta.toString());
						limit.setLimitLevel(LimitLevel.Platform.toString());
						limitsManager.clearLimitCache(limit);	
						
						jsonObjectResponse( successJson( true, null), request, response);
				} 
				
			}
		}
		catch (Exception ex) {
			// The full exception goes to the debug log, and a warning carrying its localized
			// message goes to the warning log.
			PortalLogger.debug(ex);
			PortalLogger.log(Level.WARNING, UNABLE_TO_CLEAR_CACHE.params(new Object[] {ex.getLocalizedMessage()}));
			// Writing the failure response can itself fail; those IO and servlet errors are only
			// logged, so clearCache never throws them to its caller.
			try {
				jsonObjectResponse( successJson( false, str(-13356, 626)), request, response);
			} catch (IOException e) {
				PortalLogger.log(Level.WARNING, UNABLE_TO_CLEAR_CACHE.params(new Object[] {e.getLocalizedMessage()}));
			} catch (ServletException e) {
				PortalLogger.log(Level.WARNING, UNABLE_TO_CLEAR_CACHE.params(new Object[] {e.getLocalizedMessage()}));
			}
		}
		
	}

	/**
	 * Plain accessors for the injected collaborators; each setter replaces the reference without
	 * checks, so passing null makes the matching branch of clearCache fail inside its try block.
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
	 * The memory cache has a setter but no getter; a null cache is allowed and simply skipped by
	 * the branches that clear it.
	 */
	public void setCache( MemoryCache cache ) {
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
	 * Shared state for clearCache: each branch calls init or clear on a subset of these objects.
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
	 * May stay null; it is the only collaborator that clearCache checks before use.
	 */
	protected MemoryCache cache;  
	private GWLimitsManager limitsManager;

	/**
	 * These seven constants are filled from the string table at class initialisation, in the order
	 * 2, 4, 5, 7, 3, 1, 6.
	 */
	private static final String TEXT_1;
	private static final String TEXT_2;
	private static final String TEXT_3;
	private static final String TEXT_4;
	private static final String TEXT_5;
	private static final String TEXT_6;
	private static final String TEXT_7;

	/**
	 * ENCODED_STRINGS holds the 23 entries unpacked by the static block; DECODED_STRINGS is a
	 * cache of the same size and index, filled lazily by str.
	 */
	private static final String[] ENCODED_STRINGS;
	private static final String[] DECODED_STRINGS;

	// Unpacks the string table: two packed blocks, each entry prefixed by its
	// length except the first one of a block, whose length is fixed.
	static {
		String[] packed = new String[23];
		int count = 0;
		String block = "";
		// Length of the first entry in the first block, 37 characters; every later entry in a
		// block takes its length from the character that precedes it.
		int chunk = '%';
		int pos = 0;
		boolean secondBlock = false;
		while (true) {
			char[] chars = block.substring(pos, pos + chunk).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				// The mask cycles every 7 characters by position within the entry; for example k =
				// 8 gives 8 % 7 = 1 and mask 89.
				switch (k % 7) {
				case 0: mask = 42; break;
				case 1: mask = 89; break;
				case 2: mask = 86; break;
				case 3: mask = 100; break;
				case 4: mask = 79; break;
				case 5: mask = 19; break;
				default: mask = 30; break;
				}
				chars[k] = (char) (chars[k] ^ mask);
			}
			// Entries are stored in unpacking order, so an entry's slot is its position across
			// both blocks together.
			packed[count++] = new String(chars).intern();
			pos += chunk;
			// If the block has more text, the character at pos is the next entry's length, and pos
			// moves past it to the entry's first character.
			if (pos < block.length()) {
				chunk = block.charAt(pos);
				pos++;
			} else if (!secondBlock) {
				block = "";
				chunk = '\b';
				pos = 0;
				secondBlock = true;
			} else {
				break;
			}
		}
		// Both arrays must be assigned before the TEXT_ constants are set, because str reads
		// ENCODED_STRINGS and writes DECODED_STRINGS.
		ENCODED_STRINGS = packed;
		DECODED_STRINGS = new String[23];
		TEXT_2 = str(-13350, 9006);
		TEXT_4 = str(-13374, 3959);
		TEXT_5 = str(-13376, 18244);
		TEXT_7 = str(-13358, -19919);
		TEXT_3 = str(-13360, -8945);
		TEXT_1 = str(-13349, 18661);
		TEXT_6 = str(-13371, 18185);
	}

	// Decodes and caches an entry of the string table.
	private static String str(int id, int key) {
		// XOR with 0xffffcbd6 keeps only the difference in the low 16 bits; for example id -13373
		// is 0xffffcbc3, which gives 0x15, so index 21. The ids used in this class all map into
		// 0..22.
		int index = (id ^ 0xffffcbd6) & 0xffff;
		if (DECODED_STRINGS[index] == null) {
			char[] chars = ENCODED_STRINGS[index].toCharArray();
			int seed;
			// The first encoded character, masked to 8 bits, selects a seed from a fixed 256-entry
			// table; the value 255 falls to the default seed 8.
			switch (chars[0] & 0xff) {
			case 0: seed = 244; break;
			case 1: seed = 209; break;
			case 2: seed = 6; break;
			case 3: seed = 154; break;
			case 4: seed = 31; break;
			case 5: seed = 190; break;
			case 6: seed = 235; break;
			case 7: seed = 130; break;
			case 8: seed = 137; break;
			case 9: seed = 107; break;
			case 10: seed = 187; break;
			case 11: seed = 123; break;
			case 12: seed = 242; break;
			case 13: seed = 82; break;
			case 14: seed = 165; break;
			case 15: seed = 10; break;
			case 16: seed = 158; break;
			case 17: seed = 101; break;
			case 18: seed = 215; break;
			case 19: seed = 73; break;
			case 20: seed = 95; break;
			case 21: seed = 210; break;
			case 22: seed = 105; break;
			case 23: seed = 78; break;
			case 24: seed = 13; break;
			case 25: seed = 70; break;
			case 26: seed = 18; break;
			case 27: seed = 188; break;
			case 28: seed = 0; break;
			case 29: seed = 3; break;
			case 30: seed = 223; break;
			case 31: seed = 71; break;
			case 32: seed = 207; break;
			case 33: seed = 9; break;
			case 34: seed = 236; break;
			case 35: seed = 135; break;
			case 36: seed = 59; break;
			case 37: seed = 44; break;
			case 38: seed = 193; break;
			case 39: seed = 81; break;
			case 40: seed = 7; break;
			case 41: seed = 179; break;
			case 42: seed = 241; break;
			case 43: seed = 178; break;
			case 44: seed = 192; break;
			case 45: seed = 230; break;
			case 46: seed = 149; break;
			case 47: seed = 52; break;
			case 48: seed = 239; break;
			case 49: seed = 147; break;
			case 50: seed = 134; break;
			case 51: seed = 5; break;
			case 52: seed = 200; break;
			case 53: seed = 100; break;
			case 54: seed = 203; break;
			case 55: seed = 255; break;
			case 56: seed = 36; break;
			case 57: seed = 160; break;
			case 58: seed = 35; break;
			case 59: seed = 202; break;
			case 60: seed = 175; break;
			case 61: seed = 133; break;
			case 62: seed = 249; break;
			case 63: seed = 172; break;
			case 64: seed = 22; break;
			case 65: seed = 91; break;
			case 66: seed = 96; break;
			case 67: seed = 98; break;
			case 68: seed = 197; break;
			case 69: seed = 53; break;
			case 70: seed = 116; break;
			case 71: seed = 16; break;
			case 72: seed = 234; break;
			case 73: seed = 164; break;
			case 74: seed = 171; break;
			case 75: seed = 11; break;
			case 76: seed = 4; break;
			case 77: seed = 90; break;
			case 78: seed = 208; break;
			case 79: seed = 55; break;
			case 80: seed = 77; break;
			case 81: seed = 168; break;
			case 82: seed = 114; break;
			case 83: seed = 74; break;
			case 84: seed = 89; break;
			case 85: seed = 57; break;
			case 86: seed = 213; break;
			case 87: seed = 198; break;
			case 88: seed = 54; break;
			case 89: seed = 63; break;
			case 90: seed = 184; break;
			case 91: seed = 253; break;
			case 92: seed = 152; break;
			case 93: seed = 196; break;
			case 94: seed = 122; break;
			case 95: seed = 159; break;
			case 96: seed = 219; break;
			case 97: seed = 76; break;
			case 98: seed = 21; break;
			case 99: seed = 128; break;
			case 100: seed = 162; break;
			case 101: seed = 183; break;
			case 102: seed = 227; break;
			case 103: seed = 151; break;
			case 104: seed = 14; break;
			case 105: seed = 75; break;
			case 106: seed = 26; break;
			case 107: seed = 139; break;
			case 108: seed = 247; break;
			case 109: seed = 191; break;
			case 110: seed = 39; break;
			case 111: seed = 161; break;
			case 112: seed = 108; break;
			case 113: seed = 246; break;
			case 114: seed = 163; break;
			case 115: seed = 189; break;
			case 116: seed = 142; break;
			case 117: seed = 93; break;
			case 118: seed = 65; break;
			case 119: seed = 17; break;
			case 120: seed = 136; break;
			case 121: seed = 109; break;
			case 122: seed = 72; break;
			case 123: seed = 126; break;
			case 124: seed = 157; break;
			case 125: seed = 12; break;
			case 126: seed = 67; break;
			case 127: seed = 127; break;
			case 128: seed = 47; break;
			case 129: seed = 211; break;
			case 130: seed = 169; break;
			case 131: seed = 99; break;
			case 132: seed = 205; break;
			case 133: seed = 228; break;
			case 134: seed = 58; break;
			case 135: seed = 87; break;
			case 136: seed = 62; break;
			case 137: seed = 237; break;
			case 138: seed = 32; break;
			case 139: seed = 146; break;
			case 140: seed = 120; break;
			case 141: seed = 106; break;
			case 142: seed = 141; break;
			case 143: seed = 231; break;
			case 144: seed = 201; break;
			case 145: seed = 145; break;
			case 146: seed = 84; break;
			case 147: seed = 212; break;
			case 148: seed = 27; break;
			case 149: seed = 60; break;
			case 150: seed = 204; break;
			case 151: seed = 64; break;
			case 152: seed = 250; break;
			case 153: seed = 144; break;
			case 154: seed = 117; break;
			case 155: seed = 254; break;
			case 156: seed = 167; break;
			case 157: seed = 29; break;
			case 158: seed = 129; break;
			case 159: seed = 218; break;
			case 160: seed = 85; break;
			case 161: seed = 104; break;
			case 162: seed = 173; break;
			case 163: seed = 174; break;
			case 164: seed = 19; break;
			case 165: seed = 177; break;
			case 166: seed = 143; break;
			case 167: seed = 245; break;
			case 168: seed = 20; break;
			case 169: seed = 131; break;
			case 170: seed = 180; break;
			case 171: seed = 34; break;
			case 172: seed = 97; break;
			case 173: seed = 28; break;
			case 174: seed = 61; break;
			case 175: seed = 220; break;
			case 176: seed = 252; break;
			case 177: seed = 214; break;
			case 178: seed = 125; break;
			case 179: seed = 1; break;
			case 180: seed = 118; break;
			case 181: seed = 156; break;
			case 182: seed = 23; break;
			case 183: seed = 41; break;
			case 184: seed = 48; break;
			case 185: seed = 49; break;
			case 186: seed = 132; break;
			case 187: seed = 153; break;
			case 188: seed = 83; break;
			case 189: seed = 37; break;
			case 190: seed = 229; break;
			case 191: seed = 225; break;
			case 192: seed = 155; break;
			case 193: seed = 80; break;
			case 194: seed = 112; break;
			case 195: seed = 251; break;
			case 196: seed = 30; break;
			case 197: seed = 43; break;
			case 198: seed = 194; break;
			case 199: seed = 240; break;
			case 200: seed = 166; break;
			case 201: seed = 216; break;
			case 202: seed = 195; break;
			case 203: seed = 111; break;
			case 204: seed = 248; break;
			case 205: seed = 199; break;
			case 206: seed = 222; break;
			case 207: seed = 238; break;
			case 208: seed = 124; break;
			case 209: seed = 33; break;
			case 210: seed = 24; break;
			case 211: seed = 102; break;
			case 212: seed = 119; break;
			case 213: seed = 186; break;
			case 214: seed = 224; break;
			case 215: seed = 25; break;
			case 216: seed = 138; break;
			case 217: seed = 88; break;
			case 218: seed = 181; break;
			case 219: seed = 68; break;
			case 220: seed = 46; break;
			case 221: seed = 110; break;
			case 222: seed = 182; break;
			case 223: seed = 232; break;
			case 224: seed = 221; break;
			case 225: seed = 150; break;
			case 226: seed = 50; break;
			case 227: seed = 51; break;
			case 228: seed = 217; break;
			case 229: seed = 176; break;
			case 230: seed = 45; break;
			case 231: seed = 92; break;
			case 232: seed = 2; break;
			case 233: seed = 66; break;
			case 234: seed = 121; break;
			case 235: seed = 140; break;
			case 236: seed = 38; break;
			case 237: seed = 103; break;
			case 238: seed = 40; break;
			case 239: seed = 243; break;
			case 240: seed = 170; break;
			case 241: seed = 42; break;
			case 242: seed = 148; break;
			case 243: seed = 226; break;
			case 244: seed = 56; break;
			case 245: seed = 69; break;
			case 246: seed = 206; break;
			case 247: seed = 86; break;
			case 248: seed = 233; break;
			case 249: seed = 79; break;
			case 250: seed = 94; break;
			case 251: seed = 185; break;
			case 252: seed = 115; break;
			case 253: seed = 113; break;
			case 254: seed = 15; break;
			default: seed = 8; break;
			}
			// The low byte of key minus the seed, wrapped into 0..255, keys the even positions.
			// For example key 2592 is 0x0a20, so with seed 6 the result is 32 - 6 = 26.
			int evenKey = (key & 0xff) - seed;
			if (evenKey < 0) {
				evenKey += 256;
			}
			// The second byte of key minus the seed keys the odd positions; for 0x0a20 with seed 6
			// that is 10 - 6 = 4, and negative results wrap by adding 256.
			int oddKey = ((key & 0xffff) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions each run their own key. After a character is decoded, that
			// key is rotated right by 3 within 8 bits and XORed with the decoded character, so
			// every character depends on all earlier ones of the same parity.
			for (int k = 0; k < chars.length; k++) {
				if (k % 2 == 0) {
					chars[k] = (char) (chars[k] ^ evenKey);
					// The mask 0xff keeps the rotation to 8 bits, because the left shift by 5 can
					// carry bits above bit 7.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[k]) & 0xff;
				} else {
					chars[k] = (char) (chars[k] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[k]) & 0xff;
				}
			}
			// Only a null slot triggers decoding; later calls with the same id return the stored
			// interned string without repeating the work.
			DECODED_STRINGS[index] = new String(chars).intern();
		}
		return DECODED_STRINGS[index];
	}

}
