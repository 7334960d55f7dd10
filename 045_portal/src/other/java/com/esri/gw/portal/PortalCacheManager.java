/*
 * Handles an administrative request that names one cache or configuration area in its JSON body,
 * then reinitializes or empties the collaborators tied to that area. clearCache reads the action
 * value from the body and builds a PrivilegeManager from the caller's admin categories. It then
 * runs the first branch whose value matches and writes a success JSON; any exception instead
 * becomes a logged warning and a failure JSON. The collaborators are fields wired through the
 * setters, and several of them (environment, trustManager, cache) are shared by more than one
 * branch. Header, parameter, key and message strings all come from decryptString, whose tables the
 * static initializer fills before any lookup.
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
 * clearCache assigns none of these fields, so per-request data lives only in its locals, and the
 * fields keep whatever the setters last stored.
 */
public class PortalCacheManager implements GWCacheManager {

    /**
     * Reinitialized only by the first action branch, right after environment.
     */
    protected GWInfo gwInfo;
    /**
     * Receives the hostname read from environment after environment has been reinitialized in the
     * first branch.
     */
    public GWAccounts accounts;
    /**
     * Reinitialized by three branches; the first reads values from it right after init, and the
     * second writes a flag to it right after init.
     */
    protected GWEnvironment environment;
    protected GWContent content;
    /**
     * Reinitialized by the first, second and last action branches.
     */
    protected GWTrustManager trustManager;
    /**
     * Touched only by the branch that clears license data.
     */
    protected GWLicenseManager licenseManager;
    /**
     * Reinitialized by the second and third branches, in a different order relative to
     * identityStoreProvider in each.
     */
    protected GWSecurityRequestHandlerPortalImpl securityRequestHandler;
    protected GWIdentityStoreProviderImpl identityStoreProvider;
    /**
     * Gets both proxy base URLs copied from environment in the first branch, the same values
     * content receives.
     */
    protected ServiceProxyManager serviceProxyManager;
    /**
     * May be null: every branch that empties it checks first, so a manager wired without a cache
     * still answers those actions.
     */
    protected MemoryCache cache;
    /**
     * Used without a null check by the limits branch, so it must be set before that action is
     * requested.
     */
    private GWLimitsManager limitsManager;

    /**
     * At most one action runs per call. Each branch compares clearCache case-insensitively with
     * its own decoded value and returns after writing the response, so the first match wins.
     * Actions that reinitialize security, identity, license or full environment state also require
     * pm.isSecurityAdmin().
     */
    @Override
    public void clearCache(HttpServletRequest req, HttpServletResponse resp, GWRequest gwRequest, GWRolePrivileges gwRolePrivileges) {
        // Anything thrown inside this block ends in the catch below, including a malformed request
        // ID, anything the GWMacros checks throw, or an init failure in a collaborator.
        try {
            // The request ID header is optional. When present, it is parsed with UUID.fromString
            // and handed to Logger.setRequestID in canonical form, so
            // "123E4567-E89B-12D3-A456-426614174000" is passed as the lowercase string. A value
            // that is not a UUID makes fromString throw IllegalArgumentException, which leads to
            // the failure response.
            String requestID = req.getHeader(decryptString(18842, 3400));
            if (!GWUtil.isEmpty(requestID)) {
                Logger.setRequestID(String.valueOf(UUID.fromString(req.getHeader(decryptString(18833, 17273)))));
            }

            // A null role-privileges object is refused before the body is read; non-null
            // privileges are still checked inside the branches that need an administrator.
            GWMacros.throwForbiddenHE(gwRolePrivileges == null);
            // Compares the request's format with GWFormat.json before any parameter is parsed.
            GWMacros.throwInvalidFormatHE(gwRequest.getFormat(), GWFormat.json);

            // The body comes from a request parameter found without regard to case. Without it,
            // the caller gets a failure JSON with a decoded message and no collaborator is
            // touched.
            String jsonBody = GWUtil.getParamIgnoreCase(decryptString(18841, 2485), req);
            if (GWUtil.isEmpty(jsonBody)) {
                JSONUtil.jsonObjectResponse(GWUtil.successJson(false, decryptString(18840, -18400)), req, resp);
                return;
            }

            // The privileges are copied through their JSON form into GWRolePrivilegesImpl to reach
            // getAdminCategories. That list is written out as a JSON array string and parsed again
            // as the discovery library's JSONArray, the type PrivilegeManager accepts.
            GWRolePrivilegesImpl privileges = new GWRolePrivilegesImpl();
            privileges.fromJson(gwRolePrivileges.toJson());
            String privArray = GWUtil.jsonarray(privileges.getAdminCategories());
            // pm is built before the action is known, so a failure here ends every action in the
            // catch, even the ones that never consult it.
            PrivilegeManager pm = new PrivilegeManager(new JSONArray(privArray));

            // The action name sits one level down: a string under one decoded key inside an object
            // held under another decoded key.
            JSONObject json = new JSONObject(jsonBody);
            String clearCache = json.getJSONObject(decryptString(18846, -9666)).getString(decryptString(18845, -3517));

            if (!GWUtil.isEmpty(clearCache)) {
                // Full refresh of environment-derived state. environment.init() runs before the
                // getters below, so hostname and proxy URLs are read from the state init leaves
                // behind and then pushed into accounts, content and serviceProxyManager.
                if (clearCache.equalsIgnoreCase(decryptString(18843, 2554))) {
                    // Only a security administrator may run this branch; pm answers from the admin
                    // categories copied above.
                    boolean isForbidden = !pm.isSecurityAdmin();
                    GWMacros.throwForbiddenHE(isForbidden);

                    environment.init();
                    gwInfo.init();

                    accounts.setPortalHostname(environment.getHostname());

                    // content and serviceProxyManager both receive the HTTP and the HTTPS base
                    // URL, so the two stay in step after the refresh.
                    content.setProxyServerBaseUrl(environment.getProxyServerBaseUrl());
                    content.setProxyServerBaseUrlHttps(environment.getProxyServerBaseHttpsUrl());
                    serviceProxyManager.setProxyServerBaseUrl(environment.getProxyServerBaseUrl());
                    serviceProxyManager.setProxyServerBaseUrlHttps(environment.getProxyServerBaseHttpsUrl());
                    // The trust manager is reinitialized after the proxy settings are in place and
                    // before the cache is emptied.
                    trustManager.init();

                    if (cache != null) {
                        cache.clear();
                    }

                    // A successful action replies with true and a null message.
                    JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, resp);
                    return;
                }
            }

            if (!GWUtil.isEmpty(clearCache)) {
                // Security refresh. It reads a boolean from the site security configuration,
                // reinitializes environment, applies the boolean, then reinitializes the request
                // handler, trust manager and identity store provider and empties the cache.
                if (clearCache.equalsIgnoreCase(decryptString(18847, -12733))) {
                    boolean isForbidden = !pm.isSecurityAdmin();
                    GWMacros.throwForbiddenHE(isForbidden);

                    SiteManager manager = SiteManager.getInstance();
                    // optBoolean falls back to false when the property is absent, so
                    // setServiceDirectoryDisabled then receives false.
                    boolean serviceDirectoryDisabled = manager.getSiteSecurityManager().getSecurityConfig().getProperties().optBoolean(decryptString(18837, -28554), false);
                    environment.init();
                    // Set after environment.init() so the value read from the site configuration
                    // is the last one written to environment.
                    environment.setServiceDirectoryDisabled(serviceDirectoryDisabled);

                    // Here the request handler is initialized before the identity store provider;
                    // the next branch uses the opposite order.
                    securityRequestHandler.init();
                    trustManager.init();
                    identityStoreProvider.init();

                    if (cache != null) {
                        cache.clear();
                    }

                    JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, resp);
                    return;
                }
            }

            if (!GWUtil.isEmpty(clearCache)) {
                // Identity refresh: reinitializes identityStoreProvider, then
                // securityRequestHandler, and leaves cache, environment and trustManager
                // untouched.
                if (clearCache.equalsIgnoreCase(decryptString(18816, 26741))) {
                    boolean isForbidden = !pm.isSecurityAdmin();
                    GWMacros.throwForbiddenHE(isForbidden);

                    identityStoreProvider.init();
                    securityRequestHandler.init();
                    JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, resp);
                    return;
                }
            }

            if (!GWUtil.isEmpty(clearCache)) {
                // Two decoded values lead to the same action, which only empties the memory cache.
                // This branch has no security-admin check, and neither do the environment-only,
                // limits and trust branches, so a caller that passed the earlier checks can run
                // them.
                if (clearCache.equalsIgnoreCase(decryptString(18817, -21869)) || clearCache.equalsIgnoreCase(decryptString(18829, -3561))) {
                    // With no cache wired, this branch does nothing but still reports success.
                    if (cache != null) {
                        cache.clear();
                    }

                    JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, resp);
                    return;
                }
            }

            if (!GWUtil.isEmpty(clearCache)) {
                // License branch: needs a security administrator, logs a decoded debug message,
                // then asks licenseManager to drop its cached data.
                if (clearCache.equalsIgnoreCase(decryptString(18831, -7556))) {
                    boolean isForbidden = !pm.isSecurityAdmin();
                    GWMacros.throwForbiddenHE(isForbidden);

                    PortalLogger.debug(decryptString(18838, -359));
                    licenseManager.clearCache();
                    JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, resp);
                    return;
                }
            }

            if (!GWUtil.isEmpty(clearCache)) {
                // Environment-only refresh: reinitializes environment without copying any of its
                // values into accounts, content or serviceProxyManager, unlike the first branch.
                if (clearCache.equalsIgnoreCase(decryptString(18832, -17098))) {
                    PortalLogger.debug(decryptString(18819, 19100));

                    environment.init();
                    JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, resp);
                    return;
                }
            }

            if (!GWUtil.isEmpty(clearCache)) {
                // Limits branch: builds two Platform-level limit descriptors, ScheduleTask and
                // Beta, and clears the cached entry for each.
                if (clearCache.equalsIgnoreCase(decryptString(18835, -12793))) {
                    GWLimit limit = new GWLimit();
                    limit.setType(GWLimit.LimitType.ScheduleTask.toString());
                    limit.setLimitLevel(GWLimit.LimitLevel.Platform.toString());

                    limitsManager.clearLimitCache(limit);

                    // A fresh GWLimit is built for the second call, so nothing set on the first
                    // descriptor carries over into the Beta request.
                    limit = new GWLimit();
                    limit.setType(GWLimit.LimitType.Beta.toString());
                    limit.setLimitLevel(GWLimit.LimitLevel.Platform.toString());
                    limitsManager.clearLimitCache(limit);

                    JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, resp);
                    return;
                }
            }

            if (!GWUtil.isEmpty(clearCache)) {
                // Trust branch: logs a decoded debug message and reinitializes only trustManager.
                if (clearCache.equalsIgnoreCase(decryptString(18830, -31362))) {
                    PortalLogger.debug(decryptString(18834, 1680));

                    trustManager.init();
                    JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, resp);
                    return;
                }
            }
        } catch (Exception e) {
            // The debug call records the exception object, the warning only its localized message.
            // The caller then gets a failure JSON whose fixed message is decoded from the table.
            PortalLogger.debug(e);
            PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(e.getLocalizedMessage()));
            // Writing the failure response can itself fail. Both checked exceptions are logged
            // under the same log code, so these failures do not leave the method.
            try {
                JSONUtil.jsonObjectResponse(GWUtil.successJson(false, decryptString(18821, 25862)), req, resp);
            } catch (IOException e1) {
                PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(e1.getLocalizedMessage()));
            } catch (ServletException e1) {
                PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(e1.getLocalizedMessage()));
            }
        }
    }

    /**
     * Plain accessors through which the collaborators are wired. clearCache reads the fields
     * directly, and no setter checks for null.
     */
    public GWInfo getGwInfo() {
        return gwInfo;
    }

    public void setGwInfo(GWInfo gwInfo) {
        this.gwInfo = gwInfo;
    }

    public GWAccounts getAccounts() {
        return this.accounts;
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
        return this.content;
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
        return this.trustManager;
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
     * cache has a setter but no getter; passing null is accepted, and the branches that empty it
     * then skip the clear.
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
     * Eight values decoded at class initialization and kept in final fields; each also stays
     * cached in the decodedStrings slot its id maps to.
     */
    private static final String stringA;
    private static final String stringB;
    private static final String stringC;
    private static final String stringD;
    private static final String stringE;
    private static final String stringF;
    private static final String stringG;
    private static final String stringH;
    /**
     * encodedStrings holds the 28 raw entries assembled by the static initializer. decodedStrings
     * has the same length and fills lazily, one slot per first lookup.
     */
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Decodes the encoded string at the slot derived from id and caches the result.
    private static String decryptString(int id, int key) {
        // XOR with 18839 turns each id into its slot: 18839 gives 0, 18842 gives 13 and 18816
        // gives 23. The key is not used to pick the slot, so a repeated id returns the first
        // cached result even when a different key is passed.
        int slot = (id ^ 18839) & 65535;
        String[] array = decodedStrings;
        // A null entry marks a slot that has not been decoded yet; only then is the key used.
        if (array[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int k;
            // The low byte of the first raw char selects the offset k from this table. The cases
            // cover 0 to 254, so the default handles exactly 255.
            switch ((chars[0] & 255)) {
                default:
                    k = 4;
                    break;
                case 0:
                    k = 47;
                    break;
                case 1:
                    k = 235;
                    break;
                case 2:
                    k = 100;
                    break;
                case 3:
                    k = 178;
                    break;
                case 4:
                    k = 20;
                    break;
                case 5:
                    k = 215;
                    break;
                case 6:
                    k = 147;
                    break;
                case 7:
                    k = 106;
                    break;
                case 8:
                    k = 173;
                    break;
                case 9:
                    k = 81;
                    break;
                case 10:
                    k = 220;
                    break;
                case 11:
                    k = 116;
                    break;
                case 12:
                    k = 77;
                    break;
                case 13:
                    k = 219;
                    break;
                case 14:
                    k = 238;
                    break;
                case 15:
                    k = 222;
                    break;
                case 16:
                    k = 249;
                    break;
                case 17:
                    k = 71;
                    break;
                case 18:
                    k = 94;
                    break;
                case 19:
                    k = 9;
                    break;
                case 20:
                    k = 150;
                    break;
                case 21:
                    k = 64;
                    break;
                case 22:
                    k = 102;
                    break;
                case 23:
                    k = 2;
                    break;
                case 24:
                    k = 62;
                    break;
                case 25:
                    k = 253;
                    break;
                case 26:
                    k = 245;
                    break;
                case 27:
                    k = 5;
                    break;
                case 28:
                    k = 160;
                    break;
                case 29:
                    k = 213;
                    break;
                case 30:
                    k = 148;
                    break;
                case 31:
                    k = 152;
                    break;
                case 32:
                    k = 196;
                    break;
                case 33:
                    k = 15;
                    break;
                case 34:
                    k = 248;
                    break;
                case 35:
                    k = 80;
                    break;
                case 36:
                    k = 73;
                    break;
                case 37:
                    k = 6;
                    break;
                case 38:
                    k = 55;
                    break;
                case 39:
                    k = 204;
                    break;
                case 40:
                    k = 135;
                    break;
                case 41:
                    k = 43;
                    break;
                case 42:
                    k = 164;
                    break;
                case 43:
                    k = 120;
                    break;
                case 44:
                    k = 13;
                    break;
                case 45:
                    k = 143;
                    break;
                case 46:
                    k = 109;
                    break;
                case 47:
                    k = 232;
                    break;
                case 48:
                    k = 23;
                    break;
                case 49:
                    k = 186;
                    break;
                case 50:
                    k = 118;
                    break;
                case 51:
                    k = 244;
                    break;
                case 52:
                    k = 113;
                    break;
                case 53:
                    k = 70;
                    break;
                case 54:
                    k = 255;
                    break;
                case 55:
                    k = 190;
                    break;
                case 56:
                    k = 198;
                    break;
                case 57:
                    k = 26;
                    break;
                case 58:
                    k = 165;
                    break;
                case 59:
                    k = 169;
                    break;
                case 60:
                    k = 212;
                    break;
                case 61:
                    k = 37;
                    break;
                case 62:
                    k = 170;
                    break;
                case 63:
                    k = 228;
                    break;
                case 64:
                    k = 19;
                    break;
                case 65:
                    k = 194;
                    break;
                case 66:
                    k = 52;
                    break;
                case 67:
                    k = 93;
                    break;
                case 68:
                    k = 128;
                    break;
                case 69:
                    k = 221;
                    break;
                case 70:
                    k = 38;
                    break;
                case 71:
                    k = 105;
                    break;
                case 72:
                    k = 182;
                    break;
                case 73:
                    k = 86;
                    break;
                case 74:
                    k = 107;
                    break;
                case 75:
                    k = 155;
                    break;
                case 76:
                    k = 236;
                    break;
                case 77:
                    k = 210;
                    break;
                case 78:
                    k = 61;
                    break;
                case 79:
                    k = 96;
                    break;
                case 80:
                    k = 139;
                    break;
                case 81:
                    k = 39;
                    break;
                case 82:
                    k = 95;
                    break;
                case 83:
                    k = 122;
                    break;
                case 84:
                    k = 176;
                    break;
                case 85:
                    k = 132;
                    break;
                case 86:
                    k = 60;
                    break;
                case 87:
                    k = 181;
                    break;
                case 88:
                    k = 1;
                    break;
                case 89:
                    k = 184;
                    break;
                case 90:
                    k = 153;
                    break;
                case 91:
                    k = 168;
                    break;
                case 92:
                    k = 110;
                    break;
                case 93:
                    k = 151;
                    break;
                case 94:
                    k = 206;
                    break;
                case 95:
                    k = 223;
                    break;
                case 96:
                    k = 35;
                    break;
                case 97:
                    k = 48;
                    break;
                case 98:
                    k = 202;
                    break;
                case 99:
                    k = 161;
                    break;
                case 100:
                    k = 254;
                    break;
                case 101:
                    k = 227;
                    break;
                case 102:
                    k = 211;
                    break;
                case 103:
                    k = 30;
                    break;
                case 104:
                    k = 53;
                    break;
                case 105:
                    k = 83;
                    break;
                case 106:
                    k = 112;
                    break;
                case 107:
                    k = 200;
                    break;
                case 108:
                    k = 133;
                    break;
                case 109:
                    k = 24;
                    break;
                case 110:
                    k = 14;
                    break;
                case 111:
                    k = 75;
                    break;
                case 112:
                    k = 209;
                    break;
                case 113:
                    k = 40;
                    break;
                case 114:
                    k = 141;
                    break;
                case 115:
                    k = 59;
                    break;
                case 116:
                    k = 119;
                    break;
                case 117:
                    k = 46;
                    break;
                case 118:
                    k = 78;
                    break;
                case 119:
                    k = 56;
                    break;
                case 120:
                    k = 167;
                    break;
                case 121:
                    k = 242;
                    break;
                case 122:
                    k = 88;
                    break;
                case 123:
                    k = 17;
                    break;
                case 124:
                    k = 91;
                    break;
                case 125:
                    k = 140;
                    break;
                case 126:
                    k = 69;
                    break;
                case 127:
                    k = 44;
                    break;
                case 128:
                    k = 126;
                    break;
                case 129:
                    k = 22;
                    break;
                case 130:
                    k = 203;
                    break;
                case 131:
                    k = 218;
                    break;
                case 132:
                    k = 108;
                    break;
                case 133:
                    k = 138;
                    break;
                case 134:
                    k = 125;
                    break;
                case 135:
                    k = 79;
                    break;
                case 136:
                    k = 31;
                    break;
                case 137:
                    k = 171;
                    break;
                case 138:
                    k = 146;
                    break;
                case 139:
                    k = 145;
                    break;
                case 140:
                    k = 225;
                    break;
                case 141:
                    k = 230;
                    break;
                case 142:
                    k = 127;
                    break;
                case 143:
                    k = 36;
                    break;
                case 144:
                    k = 205;
                    break;
                case 145:
                    k = 233;
                    break;
                case 146:
                    k = 117;
                    break;
                case 147:
                    k = 166;
                    break;
                case 148:
                    k = 137;
                    break;
                case 149:
                    k = 149;
                    break;
                case 150:
                    k = 66;
                    break;
                case 151:
                    k = 193;
                    break;
                case 152:
                    k = 115;
                    break;
                case 153:
                    k = 191;
                    break;
                case 154:
                    k = 142;
                    break;
                case 155:
                    k = 97;
                    break;
                case 156:
                    k = 177;
                    break;
                case 157:
                    k = 229;
                    break;
                case 158:
                    k = 154;
                    break;
                case 159:
                    k = 29;
                    break;
                case 160:
                    k = 130;
                    break;
                case 161:
                    k = 162;
                    break;
                case 162:
                    k = 241;
                    break;
                case 163:
                    k = 185;
                    break;
                case 164:
                    k = 67;
                    break;
                case 165:
                    k = 207;
                    break;
                case 166:
                    k = 159;
                    break;
                case 167:
                    k = 92;
                    break;
                case 168:
                    k = 183;
                    break;
                case 169:
                    k = 175;
                    break;
                case 170:
                    k = 124;
                    break;
                case 171:
                    k = 32;
                    break;
                case 172:
                    k = 195;
                    break;
                case 173:
                    k = 123;
                    break;
                case 174:
                    k = 157;
                    break;
                case 175:
                    k = 51;
                    break;
                case 176:
                    k = 131;
                    break;
                case 177:
                    k = 121;
                    break;
                case 178:
                    k = 237;
                    break;
                case 179:
                    k = 89;
                    break;
                case 180:
                    k = 76;
                    break;
                case 181:
                    k = 84;
                    break;
                case 182:
                    k = 41;
                    break;
                case 183:
                    k = 216;
                    break;
                case 184:
                    k = 174;
                    break;
                case 185:
                    k = 103;
                    break;
                case 186:
                    k = 10;
                    break;
                case 187:
                    k = 136;
                    break;
                case 188:
                    k = 231;
                    break;
                case 189:
                    k = 45;
                    break;
                case 190:
                    k = 3;
                    break;
                case 191:
                    k = 34;
                    break;
                case 192:
                    k = 144;
                    break;
                case 193:
                    k = 172;
                    break;
                case 194:
                    k = 33;
                    break;
                case 195:
                    k = 21;
                    break;
                case 196:
                    k = 42;
                    break;
                case 197:
                    k = 239;
                    break;
                case 198:
                    k = 65;
                    break;
                case 199:
                    k = 54;
                    break;
                case 200:
                    k = 104;
                    break;
                case 201:
                    k = 11;
                    break;
                case 202:
                    k = 85;
                    break;
                case 203:
                    k = 87;
                    break;
                case 204:
                    k = 7;
                    break;
                case 205:
                    k = 156;
                    break;
                case 206:
                    k = 192;
                    break;
                case 207:
                    k = 243;
                    break;
                case 208:
                    k = 251;
                    break;
                case 209:
                    k = 234;
                    break;
                case 210:
                    k = 49;
                    break;
                case 211:
                    k = 208;
                    break;
                case 212:
                    k = 12;
                    break;
                case 213:
                    k = 0;
                    break;
                case 214:
                    k = 240;
                    break;
                case 215:
                    k = 82;
                    break;
                case 216:
                    k = 57;
                    break;
                case 217:
                    k = 27;
                    break;
                case 218:
                    k = 224;
                    break;
                case 219:
                    k = 226;
                    break;
                case 220:
                    k = 180;
                    break;
                case 221:
                    k = 74;
                    break;
                case 222:
                    k = 68;
                    break;
                case 223:
                    k = 8;
                    break;
                case 224:
                    k = 50;
                    break;
                case 225:
                    k = 217;
                    break;
                case 226:
                    k = 179;
                    break;
                case 227:
                    k = 114;
                    break;
                case 228:
                    k = 189;
                    break;
                case 229:
                    k = 25;
                    break;
                case 230:
                    k = 98;
                    break;
                case 231:
                    k = 187;
                    break;
                case 232:
                    k = 250;
                    break;
                case 233:
                    k = 111;
                    break;
                case 234:
                    k = 129;
                    break;
                case 235:
                    k = 252;
                    break;
                case 236:
                    k = 18;
                    break;
                case 237:
                    k = 101;
                    break;
                case 238:
                    k = 197;
                    break;
                case 239:
                    k = 246;
                    break;
                case 240:
                    k = 188;
                    break;
                case 241:
                    k = 201;
                    break;
                case 242:
                    k = 163;
                    break;
                case 243:
                    k = 99;
                    break;
                case 244:
                    k = 72;
                    break;
                case 245:
                    k = 58;
                    break;
                case 246:
                    k = 16;
                    break;
                case 247:
                    k = 247;
                    break;
                case 248:
                    k = 90;
                    break;
                case 249:
                    k = 28;
                    break;
                case 250:
                    k = 158;
                    break;
                case 251:
                    k = 199;
                    break;
                case 252:
                    k = 134;
                    break;
                case 253:
                    k = 214;
                    break;
                case 254:
                    k = 63;
                    break;
            }
            // The key's low byte and its second byte, each minus k and wrapped into 0..255, seed
            // two separate running keys. With key 14 and k = 4, m = 10 and n = 0 - 4 + 256 = 252.
            // A negative key such as -18687 is first masked to 46849, giving bytes 1 and 183.
            int m = (key & 255) - k;
            if (m < 0) {
                m += 256;
            }
            int n = ((key & 65535) >>> 8) - k;
            if (n < 0) {
                n += 256;
            }
            // Even positions use m and odd positions use n. After each char, the running key is
            // rotated right by three bits within a byte and XORed with the char just produced, so
            // each output depends on all earlier outputs of the same parity. For m = 10, the
            // rotation gives 1 | 320 = 321, and a produced char c leaves m = (321 ^ c) & 255, that
            // is (65 ^ c) & 255.
            for (int i1 = 0; i1 < chars.length; i1++) {
                if ((i1 % 2) == 0) {
                    chars[i1] = (char) (chars[i1] ^ (char) m);
                    m = ((m >>> 3 | m << 5) ^ chars[i1]) & 255;
                } else {
                    chars[i1] = (char) (chars[i1] ^ (char) n);
                    n = ((n >>> 3 | n << 5) ^ chars[i1]) & 255;
                }
            }
            // Interning means every lookup of the same id returns one shared String instance,
            // which the slot then keeps.
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }

    static {
        // Builds the raw table from two character blocks, each split into chunks. The first chunk
        // of a block has a fixed length, and each later chunk's length is the char stored just
        // after the previous chunk. Every chunk becomes one entry after an XOR pass.
        String[] decalredStrings = new String[28];
        // Counts entries written so far and is the next free index in the 28-slot table.
        int nbDeclaredStrings = 0;

        String desEncryptedPart = "";
        int encryptedLength = desEncryptedPart.length();
        int chunkLength = 23;
        int position = -1;
        // -1 while reading the first encoded block, 0 while reading the second one
        int currentBlock = -1;

        while (true) {
            // Steps past the length char that ended the previous chunk; starting position at -1
            // makes the first chunk begin at index 0.
            position++;
            char[] chars = desEncryptedPart.substring(position, position + chunkLength).toCharArray();

            int index = 0;
            do {
                int xorKey;
                // The XOR key cycles with period seven over the index within the chunk and
                // restarts at each new chunk.
                switch (index % 7) {
                    case 0:
                        xorKey = 118;
                        break;
                    case 1:
                        xorKey = 77;
                        break;
                    case 2:
                        xorKey = 39;
                        break;
                    case 3:
                        xorKey = 109;
                        break;
                    case 4:
                        xorKey = 126;
                        break;
                    case 5:
                        xorKey = 121;
                        break;
                    default:
                        xorKey = 20;
                        break;
                }
                chars[index] = (char) (chars[index] ^ xorKey);
                index++;
            } while (index < chars.length);

            decalredStrings[nbDeclaredStrings++] = new String(chars).intern();

            // Moves to the length char after the chunk. If it lies inside the block, it becomes
            // the next chunk length; otherwise the second block is loaded, or the loop ends once
            // that block is used up.
            position += chunkLength;
            if (position < encryptedLength) {
                chunkLength = desEncryptedPart.charAt(position);
            } else if (currentBlock == 0) {
                break;
            } else {
                // The second block starts like the first, with position reset to -1 and a fixed
                // first chunk length, here 17 instead of 23.
                desEncryptedPart = "";
                encryptedLength = desEncryptedPart.length();
                chunkLength = 17;
                position = -1;
                currentBlock = 0;
            }
        }

        // Both arrays must be assigned before the decryptString calls below, since decryptString
        // reads decodedStrings before anything else and encodedStrings on a first lookup.
        encodedStrings = decalredStrings;
        decodedStrings = new String[28];

        // Decodes eight entries at class initialization, so their slots are filled before any
        // instance handles a request.
        stringB = decryptString(18839, 14);
        stringC = decryptString(18836, -18687);
        stringH = decryptString(18828, 9976);
        stringG = decryptString(18822, -18523);
        stringA = decryptString(18820, 19422);
        stringF = decryptString(18818, 29324);
        stringD = decryptString(18823, 22439);
        stringE = decryptString(18844, -2518);
    }

}
