/*
 * Handles an administrative request that refreshes one part of the gateway's in-memory state,
 * chosen by a cache type read from a JSON request parameter. clearCache first checks that role
 * privileges were supplied and that the request format is JSON. It then builds a PrivilegeManager
 * from the caller's admin categories and matches the type case-insensitively against a series of
 * names. Each match re-initializes or clears the components injected through the setters and
 * writes a JSON success or failure reply; four of the seven branches also require security-admin
 * rights. Every literal name used for parameters, types and messages comes from the private
 * decrypt helper, which decodes entries of a static table built once at class load and memoizes
 * each result.
 */
package com.esri.gw;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.portal.admin.core.security.PrivilegeManager;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.account.GWInfo;
import com.esri.gw.cache.MemoryCache;
import com.esri.gw.content.GWContent;
import com.esri.gw.content.ServiceProxyManager;
import com.esri.gw.data.GWLimit;
import com.esri.gw.data.GWRolePrivileges;
import com.esri.gw.data.GWRolePrivilegesImpl;
import com.esri.gw.limits.GWLimitsManager;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.security.GWIdentityStoreProviderImpl;
import com.esri.gw.security.GWSecurityRequestHandlerPortalImpl;
import com.esri.gw.security.GWTrustManager;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps no state of its own beyond the component references below, so each clearCache call acts
 * directly on whatever instances the setters last installed.
 */
public class PortalCacheManager implements GWCacheManager {
    /**
     * Re-initialized only by the first cache-type branch, and only after the environment has been
     * refreshed.
     */
    protected GWInfo gwInfo;
    /**
     * Public, unlike the other references; the first branch pushes the freshly initialized
     * environment's hostname into it.
     */
    public GWAccounts accounts;
    /**
     * Used by three branches, and every use calls init before any value is read from it or written
     * to it.
     */
    protected GWEnvironment environment;
    /**
     * Receives both the plain and the HTTPS proxy base URL when the first branch runs.
     */
    protected GWContent content;
    /**
     * Re-initialized by the first two branches, each time after the environment.
     */
    protected GWTrustManager trustManager;
    /**
     * Touched only by the license branch, which asks it to clear its own cache.
     */
    protected GWLicenseManager licenseManager;
    /**
     * Re-initialized by the second and third branches, in a different order relative to the
     * identity store in each.
     */
    protected GWSecurityRequestHandlerPortalImpl securityRequestHandler;
    /**
     * Re-initialized alongside the security request handler; the second branch calls it last, the
     * third calls it first.
     */
    protected GWIdentityStoreProviderImpl identityStoreProvider;
    /**
     * Kept in step with content: the first branch gives both the same two base URLs.
     */
    protected ServiceProxyManager serviceProxyManager;
    /**
     * The only reference clearCache checks for null, so leaving it unset skips the clear in the
     * two branches that use it while they still report success.
     */
    protected MemoryCache cache;
    /**
     * Private and without a null check; the limits branch fails into the catch if it was never
     * set.
     */
    private GWLimitsManager limitsManager;

    //region Constructors

    public PortalCacheManager() {
    }

    //endregion
    //region Handler Methods

    public void clearCache(HttpServletRequest request,
                           HttpServletResponse response, GWRequest gwRequest,
                           GWRolePrivileges gwRolePrivileges) {
        // Any Exception thrown in this block, whether from the privilege and format checks, from
        // JSON parsing or from a component's init, ends in the single catch below and becomes a
        // failure reply.
        try {
            // gwRolePrivileges is dereferenced a few lines further down, so this check has to stay
            // ahead of that use.
            GWMacros.throwForbiddenHE(gwRolePrivileges == null);
            // Only the json format is accepted; gwRequest itself is dereferenced here and must not
            // be null.
            GWMacros.throwInvalidFormatHE(gwRequest.getFormat(), new GWFormat[]{GWFormat.json});
            // The whole command arrives as one request parameter, looked up by a name matched
            // case-insensitively, whose value is a JSON document.
            String queryString = GWUtil.getParamIgnoreCase(decrypt(-32485, -27738), request);
            // A missing or empty parameter is answered with a failure JSON instead of an
            // exception, and the method returns before any privilege work is done.
            if (GWUtil.isEmpty(queryString)) {
                JSONUtil.jsonObjectResponse(GWUtil.successJson(false, decrypt(-32495,-11784)), request, response);
                return;
            }
            // Create privilege manager
            GWRolePrivilegesImpl gwRolePrivilegesImpl = new GWRolePrivilegesImpl();
            // Copies the supplied privileges into a concrete GWRolePrivilegesImpl through a JSON
            // round trip, so any GWRolePrivileges implementation can serve as the source of admin
            // categories.
            gwRolePrivilegesImpl.fromJson(gwRolePrivileges.toJson());
            // The admin categories are rendered as a JSON array string and reparsed as a discovery
            // JSONArray, which is the form the PrivilegeManager constructor takes.
            String adminCategories = GWUtil.jsonarray(gwRolePrivilegesImpl.getAdminCategories());
            PrivilegeManager privilegeManager = new PrivilegeManager(new JSONArray(adminCategories));
            // determine which cache should be cleared
            JSONObject jsObj = new JSONObject(queryString);
            // The type is read two levels deep: a nested object first, then a string member of
            // that object.
            String cacheType = jsObj.getJSONObject(decrypt(-32501, 20681)).getString(decrypt(-32504, 26402));
            // Branches are tried in order with case-insensitive comparison, and each repeats the
            // emptiness test, so an empty type matches none; when no branch matches, this method
            // writes no response at all.
            if (!GWUtil.isEmpty(cacheType) && cacheType.equalsIgnoreCase(decrypt(-32493, -25969))) {
                // Full refresh for security admins only; the check runs before any component is
                // touched, so a refused call leaves everything unchanged.
                GWMacros.throwForbiddenHE(!privilegeManager.isSecurityAdmin());
                // The environment is initialized first because the hostname and proxy URLs copied
                // into accounts, content and the service proxy manager are read from it
                // immediately afterwards; swapping the order would copy stale values.
                environment.init();
                gwInfo.init();
                //clear accounts cache
                accounts.setPortalHostname(environment.getHostname());
                //clear content cache
                content.setProxyServerBaseUrl(environment.getProxyServerBaseUrl());
                // The HTTPS base URL is reset together with the plain one, here for content and
                // below for the service proxy manager.
                content.setProxyServerBaseUrlHttps(environment.getProxyServerBaseHttpsUrl());
                //clear service proxy manager
                serviceProxyManager.setProxyServerBaseUrl(environment.getProxyServerBaseUrl());
                serviceProxyManager.setProxyServerBaseUrlHttps(environment.getProxyServerBaseHttpsUrl());
                // Trust manager init comes after the URL updates and before the memory cache is
                // dropped.
                trustManager.init();
                if (cache != null)
                    cache.clear();
                // successJson(true, null) is the success reply shared by every branch.
                JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
            }else if (!GWUtil.isEmpty(cacheType) && cacheType.equalsIgnoreCase(decrypt(-32482, -12478))){
                GWMacros.throwForbiddenHE(!privilegeManager.isSecurityAdmin());
                // Reads a boolean from the site security configuration properties, defaulting to
                // false when the property is absent, before the environment is re-initialized.
                boolean serviceDirectoryDisabled = SiteManager.getInstance().getSiteSecurityManager().getSecurityConfig().getProperties().optBoolean(decrypt(-32503, -26509), false);
                environment.init();
                // Applied after init so the freshly initialized environment carries the site's
                // current value instead of whatever init sets.
                environment.setServiceDirectoryDisabled(serviceDirectoryDisabled);
                // The security request handler, trust manager and identity store are then
                // re-initialized in that order.
                securityRequestHandler.init();
                trustManager.init();
                identityStoreProvider.init();
                JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
            }else if (!GWUtil.isEmpty(cacheType) && cacheType.equalsIgnoreCase(decrypt(-32486, 11274))){
                GWMacros.throwForbiddenHE(!privilegeManager.isSecurityAdmin());
                // Identity store first, then the security request handler, the reverse of the
                // order used by the previous branch.
                identityStoreProvider.init();
                securityRequestHandler.init();
                JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
            }else if (!GWUtil.isEmpty(cacheType) && (cacheType.equalsIgnoreCase(decrypt(-32489, -17869)) || cacheType.equalsIgnoreCase(decrypt(-32490, 16428)))){
                if (cache != null)
                    cache.clear();
                JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
            }else if (!GWUtil.isEmpty(cacheType) && cacheType.equalsIgnoreCase(decrypt(-32484, 28005))){
                GWMacros.throwForbiddenHE(!privilegeManager.isSecurityAdmin());
                // A debug message is logged before the license manager clears its cache.
                PortalLogger.debug(decrypt(-32491, 30343));
                licenseManager.clearCache();
                JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
            }else if (!GWUtil.isEmpty(cacheType) && cacheType.equalsIgnoreCase(decrypt(-32498, -21067))){
                // Logged at debug level before the environment is re-initialized.
                PortalLogger.debug(decrypt(-32481, -2863));
                environment.init();
                JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
            }else if(!GWUtil.isEmpty(cacheType) && cacheType.equalsIgnoreCase(decrypt(-32502, 11186))) {
                // Builds a GWLimit naming the schedule-task type at platform level as the selector
                // for clearLimitCache, so only that limit cache is cleared rather than every
                // limit.
                GWLimit gwLimit = new GWLimit();
                gwLimit.setType(GWLimit.LimitType.ScheduleTask.toString());
                gwLimit.setLimitLevel(GWLimit.LimitLevel.Platform.toString());
                limitsManager.clearLimitCache(gwLimit);
                JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
            }
        } catch (Exception exception) {
            // The exception is logged twice: in full at debug level, and as a warning carrying
            // only its localized message.
            PortalLogger.debug(exception);
            PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{exception.getLocalizedMessage()}));
            // If writing the failure reply throws IOException or ServletException, that error is
            // only logged and the method returns normally.
            try {
                JSONUtil.jsonObjectResponse(GWUtil.successJson(false, decrypt(-32499, 7530)), request, response);
            } catch (IOException e) {
                PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{e.getLocalizedMessage()}));
            } catch (ServletException e) {
                PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{e.getLocalizedMessage()}));
            }
        }
    }

    //endregion
    //region Properties

    public GWInfo getGwInfo() {
        return this.gwInfo;
    }

    /**
     * Plain accessors with no validation; a null reference here only surfaces when a branch that
     * uses it runs, as an exception turned into a failure reply.
     */
    public void setGwInfo(GWInfo value) {
        this.gwInfo = value;
    }

    public GWAccounts getAccounts() {
        return this.accounts;
    }

    /**
     * Replaces the shared accounts instance used by the first branch.
     */
    public void setAccounts(GWAccounts value) {
        this.accounts = value;
    }

    public GWEnvironment getEnvironment() {
        return this.environment;
    }

    /**
     * The environment set here is the source of every hostname and URL the first branch
     * distributes.
     */
    public void setEnvironment(GWEnvironment value) {
        this.environment = value;
    }

    public GWContent getContent() {
        return this.content;
    }

    public void setContent(GWContent value) {
        this.content = value;
    }

    public GWLicenseManager getLicenseManager() {
        return this.licenseManager;
    }

    public void setLicenseManager(GWLicenseManager value) {
        this.licenseManager = value;
    }

    public GWTrustManager getTrustManager() {
        return this.trustManager;
    }

    public void setTrustManager(GWTrustManager value) {
        this.trustManager = value;
    }

    public GWSecurityRequestHandlerPortalImpl getSecurityRequestHandler() {
        return this.securityRequestHandler;
    }

    public void setSecurityRequestHandler(GWSecurityRequestHandlerPortalImpl value) {
        this.securityRequestHandler = value;
    }

    public GWIdentityStoreProviderImpl getIdentityStoreProvider() {
        return this.identityStoreProvider;
    }

    public void setIdentityStoreProvider(GWIdentityStoreProviderImpl value) {
        this.identityStoreProvider = value;
    }

    /**
     * Only a setter exists for the cache; null is accepted and turns both cache-clearing steps
     * into no-ops.
     */
    public void setCache(MemoryCache cache) {
        this.cache = cache;
    }

    public ServiceProxyManager getServiceProxyManager() {
        return serviceProxyManager;
    }

    /**
     * The service proxy manager set here receives the same base URLs as content during a full
     * refresh.
     */
    public void setServiceProxyManager(ServiceProxyManager serviceProxyManager) {
        this.serviceProxyManager = serviceProxyManager;
    }

    public GWLimitsManager getLimitsManager() {
        return limitsManager;
    }

    /**
     * Must be set before a limits refresh is requested, since clearCache calls it without a null
     * check.
     */
    public void setLimitsManager(GWLimitsManager limitsManager) {
        this.limitsManager = limitsManager;
    }

    //endregion

    // Decodes the string stored in the slot selected by id and caches the result
    private static String decrypt(int id, int key) {
        // Maps id to a slot by XOR with a fixed constant, keeping 16 bits; for example id -32485
        // (0x811B) gives slot 0 and id -32481 (0x811F) gives 0x811B ^ 0x811F = slot 4. Each id
        // used in this class maps to a distinct slot from 0 to 22, inside the 23-entry tables.
        int slot = (id ^ -32485) & '\uffff';
        // Memoized per slot: only the first call for a slot decodes, and later calls return the
        // stored string whatever key they pass.
        if (DECODED[slot] == null) {
            // A null table entry is handled the same way as an empty one.
            char[] chars = (ENCODED[slot] == null ? "" : ENCODED[slot]).toCharArray();
            // An empty entry returns at once and is not stored in DECODED, so it is examined again
            // on every call.
            if (chars.length == 0) {
                return "";
            }
            int tableValue;
            // The low byte of the first encoded char selects an offset from a fixed 256-entry
            // lookup; that offset shifts both key bytes below, so each entry's decoding depends on
            // its own first char as well as on the key.
            switch (chars[0] & 255) {
                case 0:
                    tableValue = 27;
                    break;
                case 1:
                    tableValue = 185;
                    break;
                case 2:
                    tableValue = 186;
                    break;
                case 3:
                    tableValue = 15;
                    break;
                case 4:
                    tableValue = 170;
                    break;
                case 5:
                    tableValue = 144;
                    break;
                case 6:
                    tableValue = 23;
                    break;
                case 7:
                    tableValue = 0;
                    break;
                case 8:
                    tableValue = 194;
                    break;
                case 9:
                    tableValue = 86;
                    break;
                case 10:
                    tableValue = 172;
                    break;
                case 11:
                    tableValue = 68;
                    break;
                case 12:
                    tableValue = 61;
                    break;
                case 13:
                    tableValue = 115;
                    break;
                case 14:
                    tableValue = 8;
                    break;
                case 15:
                    tableValue = 54;
                    break;
                case 16:
                    tableValue = 110;
                    break;
                case 17:
                    tableValue = 134;
                    break;
                case 18:
                    tableValue = 248;
                    break;
                case 19:
                    tableValue = 183;
                    break;
                case 20:
                    tableValue = 232;
                    break;
                case 21:
                    tableValue = 254;
                    break;
                case 22:
                    tableValue = 213;
                    break;
                case 23:
                    tableValue = 177;
                    break;
                case 24:
                    tableValue = 90;
                    break;
                case 25:
                    tableValue = 219;
                    break;
                case 26:
                    tableValue = 233;
                    break;
                case 27:
                    tableValue = 14;
                    break;
                case 28:
                    tableValue = 132;
                    break;
                case 29:
                    tableValue = 189;
                    break;
                case 30:
                    tableValue = 120;
                    break;
                case 31:
                    tableValue = 130;
                    break;
                case 32:
                    tableValue = 103;
                    break;
                case 33:
                    tableValue = 235;
                    break;
                case 34:
                    tableValue = 72;
                    break;
                case 35:
                    tableValue = 208;
                    break;
                case 36:
                    tableValue = 223;
                    break;
                case 37:
                    tableValue = 226;
                    break;
                case 38:
                    tableValue = 228;
                    break;
                case 39:
                    tableValue = 182;
                    break;
                case 40:
                    tableValue = 87;
                    break;
                case 41:
                    tableValue = 28;
                    break;
                case 42:
                    tableValue = 50;
                    break;
                case 43:
                    tableValue = 93;
                    break;
                case 44:
                    tableValue = 59;
                    break;
                case 45:
                    tableValue = 25;
                    break;
                case 46:
                    tableValue = 129;
                    break;
                case 47:
                    tableValue = 143;
                    break;
                case 48:
                    tableValue = 64;
                    break;
                case 49:
                    tableValue = 112;
                    break;
                case 50:
                    tableValue = 83;
                    break;
                case 51:
                    tableValue = 158;
                    break;
                case 52:
                    tableValue = 67;
                    break;
                case 53:
                    tableValue = 159;
                    break;
                case 54:
                    tableValue = 131;
                    break;
                case 55:
                    tableValue = 252;
                    break;
                case 56:
                    tableValue = 73;
                    break;
                case 57:
                    tableValue = 166;
                    break;
                case 58:
                    tableValue = 168;
                    break;
                case 59:
                    tableValue = 102;
                    break;
                case 60:
                    tableValue = 247;
                    break;
                case 61:
                    tableValue = 48;
                    break;
                case 62:
                    tableValue = 147;
                    break;
                case 63:
                    tableValue = 212;
                    break;
                case 64:
                    tableValue = 44;
                    break;
                case 65:
                    tableValue = 250;
                    break;
                case 66:
                    tableValue = 63;
                    break;
                case 67:
                    tableValue = 77;
                    break;
                case 68:
                    tableValue = 56;
                    break;
                case 69:
                    tableValue = 18;
                    break;
                case 70:
                    tableValue = 99;
                    break;
                case 71:
                    tableValue = 3;
                    break;
                case 72:
                    tableValue = 117;
                    break;
                case 73:
                    tableValue = 100;
                    break;
                case 74:
                    tableValue = 139;
                    break;
                case 75:
                    tableValue = 22;
                    break;
                case 76:
                    tableValue = 81;
                    break;
                case 77:
                    tableValue = 238;
                    break;
                case 78:
                    tableValue = 43;
                    break;
                case 79:
                    tableValue = 114;
                    break;
                case 80:
                    tableValue = 203;
                    break;
                case 81:
                    tableValue = 245;
                    break;
                case 82:
                    tableValue = 249;
                    break;
                case 83:
                    tableValue = 231;
                    break;
                case 84:
                    tableValue = 33;
                    break;
                case 85:
                    tableValue = 29;
                    break;
                case 86:
                    tableValue = 45;
                    break;
                case 87:
                    tableValue = 146;
                    break;
                case 88:
                    tableValue = 20;
                    break;
                case 89:
                    tableValue = 184;
                    break;
                case 90:
                    tableValue = 104;
                    break;
                case 91:
                    tableValue = 150;
                    break;
                case 92:
                    tableValue = 32;
                    break;
                case 93:
                    tableValue = 127;
                    break;
                case 94:
                    tableValue = 84;
                    break;
                case 95:
                    tableValue = 126;
                    break;
                case 96:
                    tableValue = 197;
                    break;
                case 97:
                    tableValue = 198;
                    break;
                case 98:
                    tableValue = 153;
                    break;
                case 99:
                    tableValue = 209;
                    break;
                case 100:
                    tableValue = 163;
                    break;
                case 101:
                    tableValue = 42;
                    break;
                case 102:
                    tableValue = 95;
                    break;
                case 103:
                    tableValue = 71;
                    break;
                case 104:
                    tableValue = 75;
                    break;
                case 105:
                    tableValue = 17;
                    break;
                case 106:
                    tableValue = 196;
                    break;
                case 107:
                    tableValue = 230;
                    break;
                case 108:
                    tableValue = 241;
                    break;
                case 109:
                    tableValue = 113;
                    break;
                case 110:
                    tableValue = 136;
                    break;
                case 111:
                    tableValue = 193;
                    break;
                case 112:
                    tableValue = 165;
                    break;
                case 113:
                    tableValue = 167;
                    break;
                case 114:
                    tableValue = 124;
                    break;
                case 115:
                    tableValue = 4;
                    break;
                case 116:
                    tableValue = 154;
                    break;
                case 117:
                    tableValue = 176;
                    break;
                case 118:
                    tableValue = 255;
                    break;
                case 119:
                    tableValue = 191;
                    break;
                case 120:
                    tableValue = 10;
                    break;
                case 121:
                    tableValue = 234;
                    break;
                case 122:
                    tableValue = 237;
                    break;
                case 123:
                    tableValue = 201;
                    break;
                case 124:
                    tableValue = 142;
                    break;
                case 125:
                    tableValue = 179;
                    break;
                case 126:
                    tableValue = 30;
                    break;
                case 127:
                    tableValue = 51;
                    break;
                case 128:
                    tableValue = 101;
                    break;
                case 129:
                    tableValue = 98;
                    break;
                case 130:
                    tableValue = 164;
                    break;
                case 131:
                    tableValue = 128;
                    break;
                case 132:
                    tableValue = 205;
                    break;
                case 133:
                    tableValue = 251;
                    break;
                case 134:
                    tableValue = 66;
                    break;
                case 135:
                    tableValue = 148;
                    break;
                case 136:
                    tableValue = 218;
                    break;
                case 137:
                    tableValue = 94;
                    break;
                case 138:
                    tableValue = 152;
                    break;
                case 139:
                    tableValue = 240;
                    break;
                case 140:
                    tableValue = 155;
                    break;
                case 141:
                    tableValue = 122;
                    break;
                case 142:
                    tableValue = 6;
                    break;
                case 143:
                    tableValue = 60;
                    break;
                case 144:
                    tableValue = 224;
                    break;
                case 145:
                    tableValue = 85;
                    break;
                case 146:
                    tableValue = 161;
                    break;
                case 147:
                    tableValue = 57;
                    break;
                case 148:
                    tableValue = 69;
                    break;
                case 149:
                    tableValue = 174;
                    break;
                case 150:
                    tableValue = 202;
                    break;
                case 151:
                    tableValue = 9;
                    break;
                case 152:
                    tableValue = 116;
                    break;
                case 153:
                    tableValue = 169;
                    break;
                case 154:
                    tableValue = 97;
                    break;
                case 155:
                    tableValue = 118;
                    break;
                case 156:
                    tableValue = 92;
                    break;
                case 157:
                    tableValue = 140;
                    break;
                case 158:
                    tableValue = 58;
                    break;
                case 159:
                    tableValue = 220;
                    break;
                case 160:
                    tableValue = 79;
                    break;
                case 161:
                    tableValue = 96;
                    break;
                case 162:
                    tableValue = 47;
                    break;
                case 163:
                    tableValue = 173;
                    break;
                case 164:
                    tableValue = 221;
                    break;
                case 165:
                    tableValue = 34;
                    break;
                case 166:
                    tableValue = 138;
                    break;
                case 167:
                    tableValue = 1;
                    break;
                case 168:
                    tableValue = 244;
                    break;
                case 169:
                    tableValue = 65;
                    break;
                case 170:
                    tableValue = 145;
                    break;
                case 171:
                    tableValue = 206;
                    break;
                case 172:
                    tableValue = 200;
                    break;
                case 173:
                    tableValue = 109;
                    break;
                case 174:
                    tableValue = 227;
                    break;
                case 175:
                    tableValue = 52;
                    break;
                case 176:
                    tableValue = 222;
                    break;
                case 177:
                    tableValue = 125;
                    break;
                case 178:
                    tableValue = 119;
                    break;
                case 179:
                    tableValue = 37;
                    break;
                case 180:
                    tableValue = 187;
                    break;
                case 181:
                    tableValue = 162;
                    break;
                case 182:
                    tableValue = 149;
                    break;
                case 183:
                    tableValue = 19;
                    break;
                case 184:
                    tableValue = 204;
                    break;
                case 185:
                    tableValue = 181;
                    break;
                case 186:
                    tableValue = 88;
                    break;
                case 187:
                    tableValue = 11;
                    break;
                case 188:
                    tableValue = 199;
                    break;
                case 189:
                    tableValue = 137;
                    break;
                case 190:
                    tableValue = 211;
                    break;
                case 191:
                    tableValue = 35;
                    break;
                case 192:
                    tableValue = 21;
                    break;
                case 193:
                    tableValue = 111;
                    break;
                case 194:
                    tableValue = 70;
                    break;
                case 195:
                    tableValue = 38;
                    break;
                case 196:
                    tableValue = 49;
                    break;
                case 197:
                    tableValue = 225;
                    break;
                case 198:
                    tableValue = 229;
                    break;
                case 199:
                    tableValue = 31;
                    break;
                case 200:
                    tableValue = 89;
                    break;
                case 201:
                    tableValue = 188;
                    break;
                case 202:
                    tableValue = 135;
                    break;
                case 203:
                    tableValue = 7;
                    break;
                case 204:
                    tableValue = 180;
                    break;
                case 205:
                    tableValue = 210;
                    break;
                case 206:
                    tableValue = 236;
                    break;
                case 207:
                    tableValue = 62;
                    break;
                case 208:
                    tableValue = 133;
                    break;
                case 209:
                    tableValue = 195;
                    break;
                case 210:
                    tableValue = 39;
                    break;
                case 211:
                    tableValue = 91;
                    break;
                case 212:
                    tableValue = 40;
                    break;
                case 213:
                    tableValue = 106;
                    break;
                case 214:
                    tableValue = 108;
                    break;
                case 215:
                    tableValue = 123;
                    break;
                case 216:
                    tableValue = 107;
                    break;
                case 217:
                    tableValue = 216;
                    break;
                case 218:
                    tableValue = 192;
                    break;
                case 219:
                    tableValue = 76;
                    break;
                case 220:
                    tableValue = 214;
                    break;
                case 221:
                    tableValue = 26;
                    break;
                case 222:
                    tableValue = 105;
                    break;
                case 223:
                    tableValue = 80;
                    break;
                case 224:
                    tableValue = 243;
                    break;
                case 225:
                    tableValue = 190;
                    break;
                case 226:
                    tableValue = 215;
                    break;
                case 227:
                    tableValue = 74;
                    break;
                case 228:
                    tableValue = 41;
                    break;
                case 229:
                    tableValue = 175;
                    break;
                case 230:
                    tableValue = 156;
                    break;
                case 231:
                    tableValue = 16;
                    break;
                case 232:
                    tableValue = 82;
                    break;
                case 233:
                    tableValue = 246;
                    break;
                case 234:
                    tableValue = 239;
                    break;
                case 235:
                    tableValue = 24;
                    break;
                case 236:
                    tableValue = 253;
                    break;
                case 237:
                    tableValue = 53;
                    break;
                case 238:
                    tableValue = 217;
                    break;
                case 239:
                    tableValue = 207;
                    break;
                case 240:
                    tableValue = 242;
                    break;
                case 241:
                    tableValue = 12;
                    break;
                case 242:
                    tableValue = 171;
                    break;
                case 243:
                    tableValue = 160;
                    break;
                case 244:
                    tableValue = 5;
                    break;
                case 245:
                    tableValue = 157;
                    break;
                case 246:
                    tableValue = 178;
                    break;
                case 247:
                    tableValue = 78;
                    break;
                case 248:
                    tableValue = 55;
                    break;
                case 249:
                    tableValue = 13;
                    break;
                case 250:
                    tableValue = 121;
                    break;
                case 251:
                    tableValue = 46;
                    break;
                case 252:
                    tableValue = 151;
                    break;
                case 253:
                    tableValue = 2;
                    break;
                case 254:
                    tableValue = 36;
                    break;
                // chars[0] & 255 is at most 255 and the cases cover 0 to 254, so this default is
                // reached only for a low byte of 255.
                default:
                    tableValue = 141;
            }
            int offset = tableValue;
            // One running key per char parity: the low byte of key for even positions, reduced by
            // the offset modulo 256; with key 0x1234 and an offset of 27, evenKey is 0x34 - 27 =
            // 52 - 27 = 25.
            int evenKey = (key & 255) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Bits 8 to 15 of key feed the odd positions; masking with 0xFFFF and shifting
            // unsigned keeps a negative key's sign bits out, and with key 0x1234 and offset 27 the
            // result 0x12 - 27 = -9 is corrected to 247.
            int oddKey = ((key & '\uffff') >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Each char is XORed with its parity's current key, and that key is then advanced from
            // the decoded char, so chars must be processed front to back and a change to one char
            // alters every later char of the same parity.
            for (int position = 0; position < chars.length; ++position) {
                if (position % 2 == 0) {
                    chars[position] = (char) (chars[position] ^ evenKey);
                    // (k << 5 | k >>> 3) & 255 rotates the 8-bit key left by five; k = 25
                    // (00011001) becomes 00100011 = 35 before being XORed with the decoded char.
                    // Keys never exceed 255, so only the low byte of each char changes.
                    evenKey = (chars[position] ^ (evenKey << 5 | evenKey >>> 3)) & 255;
                } else {
                    chars[position] = (char) (chars[position] ^ oddKey);
                    oddKey = (chars[position] ^ (oddKey << 5 | oddKey >>> 3)) & 255;
                }
            }
            // The decoded text is interned and stored, so later calls for this slot return the
            // same String instance without decoding again.
            DECODED[slot] = (new String(chars)).intern();
        }
        // Returns the memoized value, which is the string just stored or one decoded on an earlier
        // call.
        return DECODED[slot];
    }

    static {
        // Holds at most 23 chunks; reading more than that would overflow the array and make class
        // initialization fail.
        String[] strings = new String[23];
        int count = 0;
        String packed = "";
        // Kept in step with packed and compared against position to decide whether another chunk
        // follows.
        int packedLength = "".length();
        // Length of the first chunk of the first packed string; later lengths are read from the
        // char stored just before each chunk.
        char chunkLength = '\b';
        // Starts at -1 because each iteration increments it before reading, so the first chunk
        // begins at index 0.
        int position = -1;
        boolean secondPass = false;

        // Two packed strings of length-prefixed chunks; each chunk is XOR-decoded and stored in order
        while (true) {
            position++;
            // Math.min clamps both substring bounds, so a length running past the end gives a
            // shorter or empty chunk instead of an exception.
            char[] chunk = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chunk.length; index++) {
                int mask;
                // Each char is XORed with a mask that cycles with period seven over the chunk's
                // own index, restarting at 0 for every chunk.
                switch (index % 7) {
                    case 0:
                        mask = 8;
                        break;
                    case 1:
                        mask = 25;
                        break;
                    case 2:
                        mask = 70;
                        break;
                    case 3:
                        mask = 58;
                        break;
                    case 4:
                        mask = 65;
                        break;
                    case 5:
                        mask = 64;
                        break;
                    default:
                        mask = 76;
                        break;
                }
                chunk[index] = (char) (chunk[index] ^ mask);
            }
            // Chunks are stored in reading order, and that order is the slot order decrypt indexes
            // into.
            strings[count++] = (new String(chunk)).intern();
            // After the chunk, position points at the char holding the next chunk's length; the
            // increment at the top of the next iteration steps past it.
            position += chunkLength;
            if (position < packedLength) {
                // The length char is used directly as a numeric count of chars in the next chunk.
                chunkLength = packed.charAt(position);
                continue;
            }
            // When the first packed string runs out, the loop restarts on the second one with its
            // own first-chunk length of 12; running out of the second ends the loop.
            if (secondPass) {
                break;
            }
            secondPass = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\f';
            position = -1;
        }

        // Both arrays must be assigned before the decrypt calls below, because decrypt reads
        // ENCODED and writes DECODED.
        ENCODED = strings;
        // Same size as the encoded table, one memo entry per slot, all initially null.
        DECODED = new String[23];
        // Seven entries are decoded once at class load, each into its own constant; their slots
        // differ from every slot clearCache requests.
        PRELOADED_STRING_7 = decrypt(-32492, 9623);
        PRELOADED_STRING_3 = decrypt(-32494, 20288);
        PRELOADED_STRING_1 = decrypt(-32496, 11758);
        PRELOADED_STRING_4 = decrypt(-32483, 26467);
        PRELOADED_STRING_5 = decrypt(-32497, 25291);
        PRELOADED_STRING_6 = decrypt(-32488, -1291);
        PRELOADED_STRING_2 = decrypt(-32487, 7214);
    }

    /**
     * Assigned once in the static initializer; those assignments are legal Java even though the
     * declarations appear later in the file.
     */
    private static final String PRELOADED_STRING_1;
    private static final String PRELOADED_STRING_2;
    private static final String PRELOADED_STRING_3;
    private static final String PRELOADED_STRING_4;
    private static final String PRELOADED_STRING_5;
    private static final String PRELOADED_STRING_6;
    private static final String PRELOADED_STRING_7;
    /**
     * Encoded source strings indexed by slot; entries beyond the number of chunks read stay null,
     * which decrypt handles like empty ones.
     */
    private static final String[] ENCODED;
    /**
     * Memo of decoded strings, filled lazily by decrypt one slot at a time.
     */
    private static final String[] DECODED;

}
