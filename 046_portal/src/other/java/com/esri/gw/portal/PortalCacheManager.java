/*
 * Handles an admin request that refreshes the gateway's in-memory state for one named component.
 * clearCache checks the caller's role privileges and the request format, reads a JSON parameter,
 * pulls a source name out of a nested object, and runs one branch matched case-insensitively
 * against that name. Each branch re-runs init on a set of injected collaborators, or clears the
 * memory cache, license cache or limit caches, and then writes a JSON success reply. The
 * collaborators arrive through the setters and must be set before a branch that uses them runs;
 * only the memory cache is checked for null. The string literals the method compares against come
 * from decode, which lazily unmasks entries of a static table built when the class loads.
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

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public class PortalCacheManager implements GWCacheManager {
    // Per-position XOR mask applied to every entry of the packed string table.
    private static final int[] TABLE_MASK = { 38, 67, 52, 90, 7, 61, 45 };
    /**
     * Must stay declared before decodedStrings and the string constants below: static initializers
     * run in text order, and decode reads this table, so it has to be filled first.
     */
    private static final String[] encodedStrings = loadEncodedStrings();
    /**
     * Lazily filled cache of decoded entries, sharing its indices with encodedStrings, so both
     * arrays must have the same length (23). A null slot means that entry has not been decoded
     * yet.
     */
    private static final String[] decodedStrings = new String[23];

    /**
     * Each of these constants is resolved while the class initializes, which is safe only because
     * both arrays above already exist at this point.
     */
    private static final String stringA = decode(-5687, -30408);
    private static final String stringB = decode(-5692, 30523);
    private static final String stringC = decode(-5672, 14343);
    private static final String stringD = decode(-5668, -28347);
    private static final String stringE = decode(-5682, -28354);
    private static final String stringF = decode(-5691, -23033);
    private static final String stringG = decode(-5671, 1703);

    //Properties
    protected GWInfo gwInfo;
    /**
     * Public, unlike the other collaborators, so other code can also reach it directly as well as
     * through the getter and setter.
     */
    public GWAccounts accounts;
    protected GWEnvironment environment;
    protected GWContent content;
    protected GWTrustManager trustManager;
    protected GWLicenseManager licenseManager;
    protected GWSecurityRequestHandlerPortalImpl securityRequestHandler;
    protected GWIdentityStoreProviderImpl identityStoreProvider;
    protected ServiceProxyManager serviceProxyManager;
    /**
     * Optional: clearCache checks this for null and skips clearing when setCache was never called.
     * Every other collaborator is used without a null check.
     */
    protected MemoryCache cache;
    /**
     * Used only by the limits branch of clearCache.
     */
    private GWLimitsManager limitsManager;

    public PortalCacheManager() {
    }
        
    /**
     * Clears the cached data of the specified component.
     *
     * @param req A HttpServletRequest Object.
     * @param res A HttpServletResponse Object.
     * @param greq A GWRequest Object.
     * @param roleprivs A GWRolePrivileges Object.
     */    
    public void clearCache(final HttpServletRequest req, final HttpServletResponse res, final GWRequest greq, final GWRolePrivileges roleprivs) {
        // Every failure in the body, including a failed privilege or format check if it throws,
        // ends in the catch below, which writes a failure JSON reply instead of letting the
        // exception propagate.
        try {
            // Callers without role privileges are forbidden.
            GWMacros.throwForbiddenHE(roleprivs == null);
            // Only JSON is accepted as the request format.
            GWMacros.throwInvalidFormatHE(greq.getFormat(), new GWFormat[]{GWFormat.json});
            // The parameter name is matched without regard to case. Its value is parsed as JSON
            // below.
            String obj = GWUtil.getParamIgnoreCase(decode(-5670, 22618), req);
            // A missing or empty parameter gets an explicit failure reply rather than an
            // exception, and nothing is refreshed.
            if (GWUtil.isEmpty(obj)) {
                JSONUtil.jsonObjectResponse(GWUtil.successJson(false, decode(-5684, 22803)), req, res);
                return;
            }
            // Add admin role privileges
            GWRolePrivilegesImpl rolePriv = new GWRolePrivilegesImpl();
            // Copies the caller's privileges into the concrete implementation by a JSON round
            // trip, so that the admin categories can be read from them.
            rolePriv.fromJson(roleprivs.toJson());
            // The checker is built from the caller's admin categories only. Every later
            // isSecurityAdmin test is answered from this list.
            PrivilegeManager privilegeManager = new PrivilegeManager(new JSONArray(GWUtil.jsonarray(rolePriv.getAdminCategories())));
            
            // Malformed JSON, or a missing nested object or string field, throws here and is
            // reported through the catch block as a failure reply.
            JSONObject jsonObject = new JSONObject(obj);
            JSONObject sourceObj = jsonObject.getJSONObject(decode(-5688, 25124));
            String source = sourceObj.getString(decode(-5689, -28880));
            // An empty source name returns without writing any reply body. So does a name that
            // matches none of the branches below.
            if (GWUtil.isEmpty(source)) {
                return;
            }
            // This branch needs security-admin rights and refreshes the widest set of components.
            if (source.equalsIgnoreCase(decode(-5681, 5828))) {
                GWMacros.throwForbiddenHE(!privilegeManager.isSecurityAdmin());
                // The environment is re-initialized first, so that the hostname and proxy base
                // URLs copied into accounts, content and the service proxy manager below are the
                // refreshed values, not the old ones.
                environment.init();
                gwInfo.init();
                accounts.setPortalHostname(environment.getHostname());
                content.setProxyServerBaseUrl(environment.getProxyServerBaseUrl());
                content.setProxyServerBaseUrlHttps(environment.getProxyServerBaseHttpsUrl());
                serviceProxyManager.setProxyServerBaseUrl(environment.getProxyServerBaseUrl());
                serviceProxyManager.setProxyServerBaseUrlHttps(environment.getProxyServerBaseHttpsUrl());
                trustManager.init();
                // The memory cache is optional, so clearing it is skipped when none was injected.
                if (cache != null) {
                    cache.clear();
                }
                JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, res);
                return;
            }

            // This branch needs security-admin rights. It refreshes the environment and the
            // security handlers, but leaves the memory cache untouched.
            if (source.equalsIgnoreCase(decode(-5685, 14020))) {
                GWMacros.throwForbiddenHE(!privilegeManager.isSecurityAdmin());
                // Reads a boolean from the site's security configuration properties; when the
                // property is absent the value is false.
                final boolean authorizedDirectoryAccess = SiteManager.getInstance()
                        .getSiteSecurityManager().getSecurityConfig().getProperties()
                        .optBoolean(decode(-5695, -22292), false);
                environment.init();
                // The flag is applied after environment.init() and passed through as read, under
                // the names as they stand.
                environment.setServiceDirectoryDisabled(authorizedDirectoryAccess);
                securityRequestHandler.init();
                trustManager.init();
                identityStoreProvider.init();
                JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, res);
                return;
            }

            // Needs security-admin rights. The identity store is re-initialized before the
            // security request handler.
            if (source.equalsIgnoreCase(decode(-5686, -12195))) {
                GWMacros.throwForbiddenHE(!privilegeManager.isSecurityAdmin());
                identityStoreProvider.init();
                securityRequestHandler.init();
                JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, res);
                return;
            }
            
            // Either of two names selects this branch. It only empties the memory cache, if one is
            // set, and checks no admin privilege beyond the earlier non-null role privileges.
            if (source.equalsIgnoreCase(decode(-5690, 11959)) || source.equalsIgnoreCase(decode(-5683, -12527))) {
                if (cache != null) {
                    cache.clear();
                }
                JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, res);
                return;
            }
            
            // Needs security-admin rights; delegates to the license manager's own cache clearing
            // after a debug log entry.
            if (source.equalsIgnoreCase(decode(-5667, -11432))) {
                GWMacros.throwForbiddenHE(!privilegeManager.isSecurityAdmin());
                PortalLogger.debug(decode(-5666, 15567));
                licenseManager.clearCache();
                JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, res);
                return;
            }
            // Re-initializes only the environment, without the security-admin check.
            if (source.equalsIgnoreCase(decode(-5694, 26265))) {
                PortalLogger.debug(decode(-5696, -5146));
                environment.init();
                JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, res);
                return;
            }
            // Clears the cached platform-level limits for two limit types, scheduled tasks and
            // beta. Each is named by a GWLimit that carries only a type and a level.
            if (source.equalsIgnoreCase(decode(-5665, 3414))) {
                // clear schedule task limit
                GWLimit scheduledTasksPlatformLimit = new GWLimit();
                scheduledTasksPlatformLimit.setType(GWLimit.LimitType.ScheduleTask.toString());
                scheduledTasksPlatformLimit.setLimitLevel(GWLimit.LimitLevel.Platform.toString());
                // The descriptor serves only as a lookup key for the limits manager; no limit
                // values are set on it.
                limitsManager.clearLimitCache(scheduledTasksPlatformLimit);
                // clear beta limit
                GWLimit betaPlatformLimit = new GWLimit();
                betaPlatformLimit.setType(GWLimit.LimitType.Beta.toString());
                betaPlatformLimit.setLimitLevel(GWLimit.LimitLevel.Platform.toString());
                limitsManager.clearLimitCache(betaPlatformLimit);
                
                JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, res);
                return;
            }
        } catch (final Exception e) {
            // The full exception goes to the debug log, and a warning with its localized message
            // goes to the main log.
            PortalLogger.debug(e);
            PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{e.getLocalizedMessage()}));
            try {
                // Writing the failure reply can itself fail. Those errors are only logged, so
                // clearCache never throws to its caller.
                JSONUtil.jsonObjectResponse(GWUtil.successJson(false, decode(-5693, 1572)), req, res);
            } catch (final IOException ioe) {
                PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{ioe.getLocalizedMessage()}));
            } catch (final ServletException se) {
                PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{se.getLocalizedMessage()}));
            }
        }
    }
    
    public GWInfo getGwInfo() {
        return gwInfo;
    }

    public void setGwInfo(final GWInfo gwInfo) {
        this.gwInfo = gwInfo;
    }
    
    public GWAccounts getAccounts() {
        return accounts;
    }

    public void setAccounts(final GWAccounts accounts) {
        this.accounts = accounts;
    }

    public GWEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(final GWEnvironment environment) {
        this.environment = environment;
    }

    public GWContent getContent() {
        return content;
    }

    public void setContent(final GWContent content) {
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

    public void setTrustManager(final GWTrustManager trustManager) {
        this.trustManager = trustManager;
    }

    public GWSecurityRequestHandlerPortalImpl getSecurityRequestHandler() {
        return securityRequestHandler;
    }

    public void setSecurityRequestHandler(final GWSecurityRequestHandlerPortalImpl securityRequestHandler) {
        this.securityRequestHandler = securityRequestHandler;
    }

    public GWIdentityStoreProviderImpl getIdentityStoreProvider() {
        return identityStoreProvider;
    }

    public void setIdentityStoreProvider(final GWIdentityStoreProviderImpl identityStoreProvider) {
        this.identityStoreProvider = identityStoreProvider;
    }
    
    /**
     * There is no matching getter. Passing null turns off memory-cache clearing in clearCache.
     */
    public void setCache(final MemoryCache cache) {
        this.cache = cache;
    }

    public ServiceProxyManager getServiceProxyManager() {
        return serviceProxyManager;
    }

    public void setServiceProxyManager(final ServiceProxyManager serviceProxyManager) {
        this.serviceProxyManager = serviceProxyManager;
    }

    public GWLimitsManager getLimitsManager() {
        return limitsManager;
    }

    public void setLimitsManager(GWLimitsManager limitsManager) {
        this.limitsManager = limitsManager;
    }

    /**
     * Builds the encoded string table from its two packed segments.
     */
    private static String[] loadEncodedStrings() {
        // Sized to match decodedStrings, since decode uses one index into both arrays.
        String[] table = new String[23];
        // The first segment fills the table from slot 0. The second segment continues at the slot
        // the first one returns, so the two segments together fill consecutive entries.
        int count = unpack("", 30, table, 0);
        unpack("", 19, table, count);
        return table;
    }

    /**
     * Splits a packed literal into length-prefixed entries, unmasks each one
     * and stores it in the table; returns the next free table position.
     */
    private static int unpack(String packed, int firstLength, String[] table, int count) {
        // The first entry's length comes from the caller. Each later entry's length is stored as
        // the single char just before that entry.
        int length = firstLength;
        int pos = 0;
        while (true) {
            // Reads one entry of length chars starting at pos. If the packed text and the lengths
            // disagree, substring throws and class initialization fails.
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                // Unmasks by position within the entry, cycling through the seven mask values. For
                // example the entry's 8th char (k = 7) uses TABLE_MASK[0] again.
                chars[k] = (char) (chars[k] ^ TABLE_MASK[k % 7]);
            }
            table[count++] = new String(chars).intern();
            pos += length;
            // Reaching the end of the packed text right after an entry ends the segment. The
            // returned count is the next free slot for the following segment.
            if (pos >= packed.length()) {
                return count;
            }
            // The char value itself is the next entry's length, so one entry can be at most 65535
            // chars long.
            length = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * Decodes (and caches) the table entry selected by the index key, using the cipher key.
     */
    private static String decode(int encodedIndex, int cipherKey) {
		// Maps the caller's key to a table slot: XOR with a fixed constant, then keep the low 16
		// bits. The result must fall in 0..22, or the array access below throws.
		int decodedIndex = (encodedIndex ^ 0xFFFFE9CC) & 0xFFFF;

		String locEncodedString = encodedStrings[decodedIndex];

		// Decodes only on first use of a slot. Later calls return the stored string without
		// repeating the work.
		if (decodedStrings[decodedIndex] == null) {
			char[] chars = locEncodedString.toCharArray();
			// The first char's low byte selects the starting magic value. The char is not skipped:
			// the loop below decodes it along with the rest.
			char scrambleKey = chars[0];

			// Stays 38 only when the low byte is 255, since the cases below cover every value from
			// 0 to 254.
			int pd_magicKey = 38;
			switch (scrambleKey & 0xFF) {
			case 0:
				pd_magicKey = 43;
				break;
			case 1:
				pd_magicKey = 144;
				break;
			case 2:
				pd_magicKey = 168;
				break;
			case 3:
				pd_magicKey = 249;
				break;
			case 4:
				pd_magicKey = 170;
				break;
			case 5:
				pd_magicKey = 196;
				break;
			case 6:
				pd_magicKey = 247;
				break;
			case 7:
				pd_magicKey = 21;
				break;
			case 8:
				pd_magicKey = 86;
				break;
			case 9:
				pd_magicKey = 92;
				break;
			case 10:
				pd_magicKey = 17;
				break;
			case 11:
				pd_magicKey = 174;
				break;
			case 12:
				pd_magicKey = 171;
				break;
			case 13:
				pd_magicKey = 167;
				break;
			case 14:
				pd_magicKey = 83;
				break;
			case 15:
				pd_magicKey = 18;
				break;
			case 16:
				pd_magicKey = 184;
				break;
			case 17:
				pd_magicKey = 97;
				break;
			case 18:
				pd_magicKey = 207;
				break;
			case 19:
				pd_magicKey = 2;
				break;
			case 20:
				pd_magicKey = 222;
				break;
			case 21:
				pd_magicKey = 89;
				break;
			case 22:
				pd_magicKey = 127;
				break;
			case 23:
				pd_magicKey = 149;
				break;
			case 24:
				pd_magicKey = 4;
				break;
			case 25:
				pd_magicKey = 77;
				break;
			case 26:
				pd_magicKey = 90;
				break;
			case 27:
				pd_magicKey = 70;
				break;
			case 28:
				pd_magicKey = 44;
				break;
			case 29:
				pd_magicKey = 146;
				break;
			case 30:
				pd_magicKey = 159;
				break;
			case 31:
				pd_magicKey = 230;
				break;
			case 32:
				pd_magicKey = 73;
				break;
			case 33:
				pd_magicKey = 22;
				break;
			case 34:
				pd_magicKey = 121;
				break;
			case 35:
				pd_magicKey = 141;
				break;
			case 36:
				pd_magicKey = 241;
				break;
			case 37:
				pd_magicKey = 13;
				break;
			case 38:
				pd_magicKey = 236;
				break;
			case 39:
				pd_magicKey = 48;
				break;
			case 40:
				pd_magicKey = 153;
				break;
			case 41:
				pd_magicKey = 165;
				break;
			case 42:
				pd_magicKey = 125;
				break;
			case 43:
				pd_magicKey = 220;
				break;
			case 44:
				pd_magicKey = 232;
				break;
			case 45:
				pd_magicKey = 237;
				break;
			case 46:
				pd_magicKey = 25;
				break;
			case 47:
				pd_magicKey = 197;
				break;
			case 48:
				pd_magicKey = 62;
				break;
			case 49:
				pd_magicKey = 69;
				break;
			case 50:
				pd_magicKey = 135;
				break;
			case 51:
				pd_magicKey = 40;
				break;
			case 52:
				pd_magicKey = 218;
				break;
			case 53:
				pd_magicKey = 147;
				break;
			case 54:
				pd_magicKey = 173;
				break;
			case 55:
				pd_magicKey = 46;
				break;
			case 56:
				pd_magicKey = 72;
				break;
			case 57:
				pd_magicKey = 148;
				break;
			case 58:
				pd_magicKey = 145;
				break;
			case 59:
				pd_magicKey = 49;
				break;
			case 60:
				pd_magicKey = 227;
				break;
			case 61:
				pd_magicKey = 233;
				break;
			case 62:
				pd_magicKey = 100;
				break;
			case 63:
				pd_magicKey = 94;
				break;
			case 64:
				pd_magicKey = 139;
				break;
			case 65:
				pd_magicKey = 0;
				break;
			case 66:
				pd_magicKey = 19;
				break;
			case 67:
				pd_magicKey = 50;
				break;
			case 68:
				pd_magicKey = 24;
				break;
			case 69:
				pd_magicKey = 136;
				break;
			case 70:
				pd_magicKey = 6;
				break;
			case 71:
				pd_magicKey = 110;
				break;
			case 72:
				pd_magicKey = 37;
				break;
			case 73:
				pd_magicKey = 248;
				break;
			case 74:
				pd_magicKey = 163;
				break;
			case 75:
				pd_magicKey = 133;
				break;
			case 76:
				pd_magicKey = 109;
				break;
			case 77:
				pd_magicKey = 234;
				break;
			case 78:
				pd_magicKey = 71;
				break;
			case 79:
				pd_magicKey = 166;
				break;
			case 80:
				pd_magicKey = 15;
				break;
			case 81:
				pd_magicKey = 57;
				break;
			case 82:
				pd_magicKey = 177;
				break;
			case 83:
				pd_magicKey = 42;
				break;
			case 84:
				pd_magicKey = 58;
				break;
			case 85:
				pd_magicKey = 28;
				break;
			case 86:
				pd_magicKey = 66;
				break;
			case 87:
				pd_magicKey = 34;
				break;
			case 88:
				pd_magicKey = 244;
				break;
			case 89:
				pd_magicKey = 186;
				break;
			case 90:
				pd_magicKey = 3;
				break;
			case 91:
				pd_magicKey = 187;
				break;
			case 92:
				pd_magicKey = 143;
				break;
			case 93:
				pd_magicKey = 180;
				break;
			case 94:
				pd_magicKey = 150;
				break;
			case 95:
				pd_magicKey = 231;
				break;
			case 96:
				pd_magicKey = 235;
				break;
			case 97:
				pd_magicKey = 108;
				break;
			case 98:
				pd_magicKey = 199;
				break;
			case 99:
				pd_magicKey = 95;
				break;
			case 100:
				pd_magicKey = 7;
				break;
			case 101:
				pd_magicKey = 193;
				break;
			case 102:
				pd_magicKey = 181;
				break;
			case 103:
				pd_magicKey = 229;
				break;
			case 104:
				pd_magicKey = 81;
				break;
			case 105:
				pd_magicKey = 164;
				break;
			case 106:
				pd_magicKey = 53;
				break;
			case 107:
				pd_magicKey = 14;
				break;
			case 108:
				pd_magicKey = 152;
				break;
			case 109:
				pd_magicKey = 85;
				break;
			case 110:
				pd_magicKey = 29;
				break;
			case 111:
				pd_magicKey = 116;
				break;
			case 112:
				pd_magicKey = 191;
				break;
			case 113:
				pd_magicKey = 16;
				break;
			case 114:
				pd_magicKey = 98;
				break;
			case 115:
				pd_magicKey = 175;
				break;
			case 116:
				pd_magicKey = 105;
				break;
			case 117:
				pd_magicKey = 54;
				break;
			case 118:
				pd_magicKey = 190;
				break;
			case 119:
				pd_magicKey = 200;
				break;
			case 120:
				pd_magicKey = 101;
				break;
			case 121:
				pd_magicKey = 185;
				break;
			case 122:
				pd_magicKey = 88;
				break;
			case 123:
				pd_magicKey = 82;
				break;
			case 124:
				pd_magicKey = 5;
				break;
			case 125:
				pd_magicKey = 203;
				break;
			case 126:
				pd_magicKey = 118;
				break;
			case 127:
				pd_magicKey = 213;
				break;
			case 128:
				pd_magicKey = 67;
				break;
			case 129:
				pd_magicKey = 106;
				break;
			case 130:
				pd_magicKey = 243;
				break;
			case 131:
				pd_magicKey = 158;
				break;
			case 132:
				pd_magicKey = 252;
				break;
			case 133:
				pd_magicKey = 112;
				break;
			case 134:
				pd_magicKey = 195;
				break;
			case 135:
				pd_magicKey = 119;
				break;
			case 136:
				pd_magicKey = 151;
				break;
			case 137:
				pd_magicKey = 63;
				break;
			case 138:
				pd_magicKey = 255;
				break;
			case 139:
				pd_magicKey = 212;
				break;
			case 140:
				pd_magicKey = 250;
				break;
			case 141:
				pd_magicKey = 142;
				break;
			case 142:
				pd_magicKey = 238;
				break;
			case 143:
				pd_magicKey = 206;
				break;
			case 144:
				pd_magicKey = 225;
				break;
			case 145:
				pd_magicKey = 91;
				break;
			case 146:
				pd_magicKey = 78;
				break;
			case 147:
				pd_magicKey = 130;
				break;
			case 148:
				pd_magicKey = 182;
				break;
			case 149:
				pd_magicKey = 126;
				break;
			case 150:
				pd_magicKey = 219;
				break;
			case 151:
				pd_magicKey = 246;
				break;
			case 152:
				pd_magicKey = 216;
				break;
			case 153:
				pd_magicKey = 124;
				break;
			case 154:
				pd_magicKey = 202;
				break;
			case 155:
				pd_magicKey = 215;
				break;
			case 156:
				pd_magicKey = 8;
				break;
			case 157:
				pd_magicKey = 131;
				break;
			case 158:
				pd_magicKey = 239;
				break;
			case 159:
				pd_magicKey = 117;
				break;
			case 160:
				pd_magicKey = 11;
				break;
			case 161:
				pd_magicKey = 254;
				break;
			case 162:
				pd_magicKey = 211;
				break;
			case 163:
				pd_magicKey = 209;
				break;
			case 164:
				pd_magicKey = 160;
				break;
			case 165:
				pd_magicKey = 65;
				break;
			case 166:
				pd_magicKey = 59;
				break;
			case 167:
				pd_magicKey = 96;
				break;
			case 168:
				pd_magicKey = 192;
				break;
			case 169:
				pd_magicKey = 240;
				break;
			case 170:
				pd_magicKey = 137;
				break;
			case 171:
				pd_magicKey = 47;
				break;
			case 172:
				pd_magicKey = 224;
				break;
			case 173:
				pd_magicKey = 80;
				break;
			case 174:
				pd_magicKey = 210;
				break;
			case 175:
				pd_magicKey = 228;
				break;
			case 176:
				pd_magicKey = 104;
				break;
			case 177:
				pd_magicKey = 51;
				break;
			case 178:
				pd_magicKey = 155;
				break;
			case 179:
				pd_magicKey = 64;
				break;
			case 180:
				pd_magicKey = 41;
				break;
			case 181:
				pd_magicKey = 75;
				break;
			case 182:
				pd_magicKey = 107;
				break;
			case 183:
				pd_magicKey = 242;
				break;
			case 184:
				pd_magicKey = 84;
				break;
			case 185:
				pd_magicKey = 140;
				break;
			case 186:
				pd_magicKey = 9;
				break;
			case 187:
				pd_magicKey = 194;
				break;
			case 188:
				pd_magicKey = 31;
				break;
			case 189:
				pd_magicKey = 122;
				break;
			case 190:
				pd_magicKey = 214;
				break;
			case 191:
				pd_magicKey = 87;
				break;
			case 192:
				pd_magicKey = 93;
				break;
			case 193:
				pd_magicKey = 39;
				break;
			case 194:
				pd_magicKey = 52;
				break;
			case 195:
				pd_magicKey = 74;
				break;
			case 196:
				pd_magicKey = 76;
				break;
			case 197:
				pd_magicKey = 205;
				break;
			case 198:
				pd_magicKey = 55;
				break;
			case 199:
				pd_magicKey = 20;
				break;
			case 200:
				pd_magicKey = 251;
				break;
			case 201:
				pd_magicKey = 253;
				break;
			case 202:
				pd_magicKey = 169;
				break;
			case 203:
				pd_magicKey = 102;
				break;
			case 204:
				pd_magicKey = 161;
				break;
			case 205:
				pd_magicKey = 198;
				break;
			case 206:
				pd_magicKey = 188;
				break;
			case 207:
				pd_magicKey = 68;
				break;
			case 208:
				pd_magicKey = 132;
				break;
			case 209:
				pd_magicKey = 172;
				break;
			case 210:
				pd_magicKey = 201;
				break;
			case 211:
				pd_magicKey = 26;
				break;
			case 212:
				pd_magicKey = 128;
				break;
			case 213:
				pd_magicKey = 99;
				break;
			case 214:
				pd_magicKey = 27;
				break;
			case 215:
				pd_magicKey = 1;
				break;
			case 216:
				pd_magicKey = 35;
				break;
			case 217:
				pd_magicKey = 183;
				break;
			case 218:
				pd_magicKey = 103;
				break;
			case 219:
				pd_magicKey = 61;
				break;
			case 220:
				pd_magicKey = 30;
				break;
			case 221:
				pd_magicKey = 32;
				break;
			case 222:
				pd_magicKey = 23;
				break;
			case 223:
				pd_magicKey = 115;
				break;
			case 224:
				pd_magicKey = 120;
				break;
			case 225:
				pd_magicKey = 221;
				break;
			case 226:
				pd_magicKey = 208;
				break;
			case 227:
				pd_magicKey = 113;
				break;
			case 228:
				pd_magicKey = 178;
				break;
			case 229:
				pd_magicKey = 10;
				break;
			case 230:
				pd_magicKey = 157;
				break;
			case 231:
				pd_magicKey = 138;
				break;
			case 232:
				pd_magicKey = 179;
				break;
			case 233:
				pd_magicKey = 176;
				break;
			case 234:
				pd_magicKey = 204;
				break;
			case 235:
				pd_magicKey = 129;
				break;
			case 236:
				pd_magicKey = 114;
				break;
			case 237:
				pd_magicKey = 245;
				break;
			case 238:
				pd_magicKey = 154;
				break;
			case 239:
				pd_magicKey = 36;
				break;
			case 240:
				pd_magicKey = 223;
				break;
			case 241:
				pd_magicKey = 123;
				break;
			case 242:
				pd_magicKey = 60;
				break;
			case 243:
				pd_magicKey = 217;
				break;
			case 244:
				pd_magicKey = 56;
				break;
			case 245:
				pd_magicKey = 45;
				break;
			case 246:
				pd_magicKey = 12;
				break;
			case 247:
				pd_magicKey = 111;
				break;
			case 248:
				pd_magicKey = 33;
				break;
			case 249:
				pd_magicKey = 162;
				break;
			case 250:
				pd_magicKey = 226;
				break;
			case 251:
				pd_magicKey = 156;
				break;
			case 252:
				pd_magicKey = 134;
				break;
			case 253:
				pd_magicKey = 189;
				break;
			case 254:
				pd_magicKey = 79;
				break;
			}

			// Derives two 8-bit starting keys from the low 16 bits of cipherKey, one per byte,
			// each reduced by the magic value and wrapped into 0..255. For example, with cipherKey
			// 0x1234 and magic 38: low byte 52 - 38 = 14, so key1 = 14; high byte 18 - 38 = -20,
			// which wraps to key2 = 236.
			final int keyL = (cipherKey & 0xff) - pd_magicKey;
			int key1 = keyL < 0 ? keyL + 256 : keyL;

			// Masking with 0xffff before the shift means negative cipherKey values still yield a
			// byte in 0..255 here.
			final int keyH = ((cipherKey & 0xffff) >>> 8) - pd_magicKey;
			int key2 = keyH < 0 ? keyH + 256 : keyH;

			// Even positions use the key1 chain and odd positions the key2 chain. Each XOR changes
			// only a char's low 8 bits, because both keys stay within 0..255.
			for (int i = 0; i < chars.length; i++) {
				char c = chars[i];
				if (i % 2 == 0) {
					chars[i] = (char) (c ^ key1);
					// Rotates the 8-bit key right by 3, then mixes in the char just decoded. For
					// example, key1 = 234 (11101010) rotates to 93 (01011101), and the next key1
					// is (93 ^ decoded char) & 0xFF. Because each key depends on earlier output,
					// the chars must be decoded in order from the start.
					int rot = key1 >>> 3 | key1 << 5;
					key1 = (rot ^ (int) chars[i]) & 0xFF;
				} else {
					chars[i] = (char) (c ^ key2);
					int rot = key2 >>> 3 | key2 << 5;
					key2 = (rot ^ (int) chars[i]) & 0xFF;
				}
			}
			// Interned so that every caller sees one shared instance per entry. The slot is
			// written only after the whole entry has been decoded.
			decodedStrings[decodedIndex] = new String(chars).intern();
		}
		// Returns the cached value on both first and later calls, so repeated lookups of one key
		// always give the same string.
		return decodedStrings[decodedIndex];
    }
}
