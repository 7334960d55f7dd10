/*
 * Reinitialises selected gateway components or empties the in-memory cache, chosen by a target
 * value in a JSON request parameter, and answers with a JSON success or failure body. The
 * collaborators are injected through setters and held in shared fields. clearCache calls their
 * init methods and copies hostname and proxy URLs from the environment into accounts and content,
 * so the environment is reinitialised before those values are read. Every parameter name, JSON
 * key, target name and message comes from a static string table filled once at class load by an
 * index-keyed XOR routine.
 */
package com.esri.gw;

import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.account.GWInfo;
import com.esri.gw.cache.MemoryCache;
import com.esri.gw.content.GWContent;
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
 * Cache manager.<br>
 *
 *
 */

public class PortalCacheManager implements GWCacheManager {

    /**
     * gw info
     */
    protected GWInfo gwInfo;
    /**
     * accts
     */
    public GWAccounts accounts;
    /**
     * env.
     */
    protected GWEnvironment environment;
    /**
     * content.
     */
    protected GWContent content;
    /**
     * trust mgr.
     */
    protected GWTrustManager trustManager;
    /**
     * sec req hdlr.
     */
    protected GWSecurityRequestHandlerPortalImpl securityRequestHandler;
    /**
     * identity store
     */
    protected GWIdentityStoreProviderImpl identityStoreProvider;

    /**
     * cache.
     */
    protected MemoryCache cache;

    /**
     * Eleven entries set in the static initializer; clearCache uses them by index as the parameter
     * name (0), JSON keys (4, 6), target names (2, 3, 5, 7, 10), a property key (8) and failure
     * messages (1, 9).
     */
    private static final String[] strings;
    private static final String strA,strB,strC,strD,strE,strF;
    
    /**
     * constructor.
     */
    public PortalCacheManager() {
    }

    /**
     * Handles only JSON-format requests. A missing parameter gets failure message 9, and any
     * exception later on gets failure message 1. A target that matches none of the branches writes
     * no body.
     */
    @Override
    public void clearCache(HttpServletRequest p_request, HttpServletResponse p_response, GWRequest gr) {
        String output;
        String jsonstr;
        try {
            // Throws for any format other than json, and the catch below turns that into the
            // failure response.
            GWMacros.throwInvalidFormatHE(gr.getFormat(), new GWFormat[]{GWFormat.json});
            jsonstr = GWUtil.getParamIgnoreCase(strings[0], p_request);
            // An absent or empty parameter is answered as a failure with message strings[9] and
            // never reaches the JSON parsing.
            if (GWUtil.isEmpty(jsonstr)) {
                output = GWUtil.successJson(false, strings[9]);
                JSONUtil.jsonObjectResponse(output, p_request, p_response);
            } else {
                // The parameter value must hold a nested object under key strings[4], which in
                // turn carries the target under key strings[6]; a parse error or a missing key
                // throws into the catch block.
                JSONObject input = new JSONObject(jsonstr);
                input = input.getJSONObject(strings[4]);
                String target = input.getString(strings[6]);
                // Matching ignores case, so a target in any casing selects the same branch.
                if (!GWUtil.isEmpty(target) && target.equalsIgnoreCase(strings[2])) {
                    // Environment and gwInfo are reinitialised first, because the next three lines
                    // copy freshly read environment values into accounts and content.
                    environment.init();
                    gwInfo.init();
                    accounts.setPortalHostname(environment.getHostname());
                    content.setProxyServerBaseUrl(environment.getProxyServerBaseUrl());
                    content.setProxyServerBaseUrlHttps(environment.getProxyServerBaseHttpsUrl());
                    trustManager.init();
                    output = GWUtil.successJson(true, null);
                    JSONUtil.jsonObjectResponse(output, p_request, p_response);

                } else if (!GWUtil.isEmpty(target) && target.equalsIgnoreCase(strings[5])) {
                    // Reads a flag from the site security configuration properties, falling back
                    // to false when the key strings[8] is absent.
                    boolean disableServiceDir = SiteManager.getInstance().getSiteSecurityManager().getSecurityConfig()
                            .getProperties().optBoolean(strings[8], false);
                    // The flag is applied after environment.init, so it is set on the
                    // reinitialised environment.
                    environment.init();
                    environment.setServiceDirectoryDisabled(disableServiceDir);
                    securityRequestHandler.init();
                    trustManager.init();
                    identityStoreProvider.init();
                    output = GWUtil.successJson(true, null);
                    JSONUtil.jsonObjectResponse(output, p_request, p_response);
                } else if (!GWUtil.isEmpty(target) && target.equalsIgnoreCase(strings[10])) {
                    // This branch reloads only the identity store and the security request
                    // handler, leaving environment and trust manager untouched.
                    identityStoreProvider.init();
                    securityRequestHandler.init();
                    output = GWUtil.successJson(true, null);
                    JSONUtil.jsonObjectResponse(output, p_request, p_response);
                } else if (!GWUtil.isEmpty(target) && (target.equalsIgnoreCase(strings[3]) || target.equalsIgnoreCase(strings[7]))) {
                    // The cache is optional; when setCache was never called this branch still
                    // reports success without clearing anything.
                    if (cache != null) {
                        cache.clear();
                    }
                    output = GWUtil.successJson(true, null);
                    JSONUtil.jsonObjectResponse(output, p_request, p_response);
                }
            }
        } catch (Exception e) {
            // Any exception, including a NullPointerException from an unset collaborator, is
            // logged at debug with its stack and at warning with its message.
            PortalLogger.debug(e);
            PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{e.getLocalizedMessage()}));
            // Writing the failure response can itself fail. Those errors are only logged, so
            // clearCache never propagates an exception.
            try {
                output = GWUtil.successJson(false, strings[1]);
                JSONUtil.jsonObjectResponse(output, p_request, p_response);
            } catch (IOException io) {
                PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{io.getLocalizedMessage()}));
            } catch (ServletException se) {
                PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{se.getLocalizedMessage()}));
            }
        }
    }

    /**
     * @return the gwInfo
     */
    public GWInfo getGwInfo() {
        return gwInfo;
    }

    /**
     * @param p_gwInfo the gwInfo to set
     */
    public void setGwInfo(GWInfo p_gwInfo) {
        // clearCache calls gwInfo.init without a null check, so leaving this unset makes the first
        // target branch fail and answer with the failure message.
        this.gwInfo = p_gwInfo;
    }

    /**
     * @return the accounts
     */
    public GWAccounts getAccounts() {
        return accounts;
    }

    /**
     * @param p_accounts the accounts to set
     */
    public void setAccounts(GWAccounts p_accounts) {
        // Only the hostname is pushed here by clearCache, taken from the environment after
        // reinitialisation.
        this.accounts = p_accounts;
    }

    /**
     * @return the environment
     */
    public GWEnvironment getEnvironment() {
        return environment;
    }

    /**
     * @param p_environment the environment to set
     */
    public void setEnvironment(GWEnvironment p_environment) {
        // Reinitialised by two branches of clearCache, which read its hostname and proxy URLs or
        // set its service-directory flag.
        this.environment = p_environment;
    }

    /**
     * @return the content
     */
    public GWContent getContent() {
        return content;
    }

    /**
     * @param p_content the content to set
     */
    public void setContent(GWContent p_content) {
        // Receives both the plain and the HTTPS proxy base URL from the environment whenever the
        // first target branch runs.
        this.content = p_content;
    }

    /**
     * @return the trustManager
     */
    public GWTrustManager getTrustManager() {
        return trustManager;
    }

    /**
     * @param p_trustManager the trustManager to set
     */
    public void setTrustManager(GWTrustManager p_trustManager) {
        // Reinitialised by the first two target branches, each time after the environment.
        this.trustManager = p_trustManager;
    }

    /**
     * @return the securityRequestHandler
     */
    public GWSecurityRequestHandlerPortalImpl getSecurityRequestHandler() {
        return securityRequestHandler;
    }

    /**
     * @param p_securityRequestHandler the securityRequestHandler to set
     */
    public void setSecurityRequestHandler(GWSecurityRequestHandlerPortalImpl p_securityRequestHandler) {
        this.securityRequestHandler = p_securityRequestHandler;
    }

    /**
     * @return the identityStoreProvider
     */
    public GWIdentityStoreProviderImpl getIdentityStoreProvider() {
        return identityStoreProvider;
    }

    /**
     * @param p_identityStoreProvider the identityStoreProvider to set
     */
    public void setIdentityStoreProvider(GWIdentityStoreProviderImpl p_identityStoreProvider) {
        // Reinitialised by two branches, before the security request handler in one and after it
        // in the other.
        this.identityStoreProvider = p_identityStoreProvider;
    }

    /**
     * @param p_cache the cache to set
     */
    public void setCache(MemoryCache p_cache) {
        // May stay null; clearCache checks for that before clearing.
        this.cache = p_cache;
    }

    /**
     * XORs each character with a repeating five-value key.
     */
    private static String decode(String encoded) {
        // Works on a copy of the characters, so the argument is left unchanged.
        char[] ch = encoded.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            int key;
            // The position modulo 5 picks the key value; for example, index 7 gives 7 % 5 = 2 and
            // uses 107, and index 10 wraps back to 115.
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 48;
                    break;
            }
            ch[i] = (char) (ch[i] ^ key);
        }
        // Interning returns the pooled instance, so equal decoded values share one String object.
        return new String(ch).intern();
    }

    static {
        strC = decode("");
        strF = decode("");
        strA = decode("");
        strD = decode("");
        strB = decode("");
        strE = decode("");
        // The table is filled in a local array and published to the final field only after all
        // eleven entries are set.
        String[] decoded = new String[11];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        decoded[6] = decode("");
        decoded[7] = decode("");
        decoded[8] = decode("");
        decoded[9] = decode("");
        decoded[10] = decode("");
        strings = decoded;
    }
}
