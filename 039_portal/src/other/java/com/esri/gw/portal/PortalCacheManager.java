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

/**
 * Portal specific cache manager.
 * Manages cached items for portal
 */
public class PortalCacheManager implements GWCacheManager
{
    protected GWInfo gwInfo;
    public GWAccounts accounts;
    protected GWEnvironment environment;
    protected GWContent content;
    protected GWTrustManager trustManager;
    protected GWLicenseManager licenseManager;
    protected GWSecurityRequestHandlerPortalImpl securityRequestHandler;
    protected GWIdentityStoreProviderImpl identityStoreProvider;
    protected ServiceProxyManager serviceProxyManager;
    protected MemoryCache cache;
    private GWLimitsManager limitsManager;
    
    @Override
    public void clearCache(HttpServletRequest request,
                           HttpServletResponse response,
                           GWRequest gwreq,
                           GWRolePrivileges privs)
    {
        try
        {
            GWMacros.throwForbiddenHE(privs == null);
            GWMacros.throwInvalidFormatHE(gwreq.getFormat(), new GWFormat[]{GWFormat.json});
            String payload = GWUtil.getParamIgnoreCase(decodeString(-7651, -6294), request);
            try{
                if(GWUtil.isEmpty(payload))
                {
                    JSONUtil.jsonObjectResponse(GWUtil.successJson(false, decodeString(-7653, -25861)), request, response);
                    return;
                }
            }
            catch (Exception e){
                throw e;
            }

            GWRolePrivilegesImpl privsImpl = new GWRolePrivilegesImpl();
            privsImpl.fromJson(privs.toJson());

            String adminPriveleges = GWUtil.jsonarray(privsImpl.getAdminCategories());
            PrivilegeManager pm = new PrivilegeManager(new JSONArray(adminPriveleges));
            JSONObject obj = new JSONObject(payload);
            String cacheName = obj.getJSONObject(decodeString(-7663, -31193)).getString(decodeString(-7670, -27807));
            if (!GWUtil.isEmpty(cacheName))
            {
                try {
                    if (cacheName.equalsIgnoreCase(decodeString(-7660, -28064)))
                    {
                        boolean isSecurityAdmin = pm.isSecurityAdmin();
                        GWMacros.throwForbiddenHE(!isSecurityAdmin);
                        //for these caches we refresh the environment object which loads cache
        
                        environment.init(); // fetch environment variables from portal
                        gwInfo.init();
        
                        //update objects supporting the environment object
                        accounts.setPortalHostname(environment.getHostname());
                        content.setProxyServerBaseUrl(environment.getProxyServerBaseUrl());
                        content.setProxyServerBaseUrlHttps(environment.getProxyServerBaseHttpsUrl());
                        serviceProxyManager.setProxyServerBaseUrl(environment.getProxyServerBaseUrl());
                        serviceProxyManager.setProxyServerBaseUrlHttps(environment.getProxyServerBaseHttpsUrl());
                        trustManager.init();
        
                        // clear memory cache also
                        if (cache!=null)
                        {
                            // clear memory cache
                            cache.clear();
                        }
                        // send results to client
                        JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request,
                                                    response);
                        return;
                    }
                } catch (Exception e) {
                    throw e;
                }
                try{
                if (cacheName.equalsIgnoreCase(decodeString(-7672, 12783)))
                {
                boolean isSecurityAdmin = pm.isSecurityAdmin();
                GWMacros.throwForbiddenHE(!isSecurityAdmin);
                //for these caches we refresh the environment object which loads cache
        
                //initialize environment variables from portal
                boolean disableServiceDirectory = SiteManager.getInstance()
                                                             .getSiteSecurityManager()
                                                             .getSecurityConfig()
                                                             .getProperties()
                                                             .optBoolean(decodeString(-7668, 27642),
                                                                         false);
        
                environment.init();
                environment.setServiceDirectoryDisabled(disableServiceDirectory);
                securityRequestHandler.init();
                trustManager.init();
                identityStoreProvider.init();
                // send results to client
                JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request,
                                            response);
                return;
                    }
                } catch (Exception e) {
                    throw e;
                }
                try {
                    if (cacheName.equalsIgnoreCase(decodeString(-7664, 9719)))
                    {
                        boolean isSecurityAdmin = pm.isSecurityAdmin();
                        GWMacros.throwForbiddenHE(!isSecurityAdmin);

                        identityStoreProvider.init();
                        securityRequestHandler.init();
                        // send results to client
                        JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request,
                                                    response);
                        return;
                    }
                } catch (Exception e) {
                    throw e;
                }
                try{
                    if (cacheName.equalsIgnoreCase(decodeString(-7667, 32471)) ||
                        cacheName.equalsIgnoreCase(decodeString(-7652, 25768)))
                    {
                    if (cache!=null)
                    {
        
                        // clear memory cache
                        cache.clear();
                    }
                    // send results to client
                    JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request,
                                                response);
                    return;
                    }
                } catch (Exception e) {
                    throw e;
                }
        
                try {
                    if (cacheName.equalsIgnoreCase(decodeString(-7657, -30293)))
                    {
                        boolean isSecurityAdmin = pm.isSecurityAdmin();
        
                        GWMacros.throwForbiddenHE(!isSecurityAdmin);
        
                        PortalLogger.debug(decodeString(-7659, 9254));
        
                        licenseManager.clearCache();
                        // send results to client
                        JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request,
                                                    response);
                        return;
                    }
                } catch (Exception e) {
                    throw e;
                }
        
                try {
                    if (!GWUtil.isEmpty(cacheName) && cacheName.equalsIgnoreCase(decodeString(-7671, 30877)))
                    {
                        PortalLogger.debug(decodeString(-7654, 14582));
        
                        //initialize environment variables from portal
                        environment.init();
                        JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request,
                                                    response);
                        return;
                    }
                } catch (Exception e) {
                    throw e;
                }
                try {
                    if (GWUtil.isEmpty(cacheName))
                        return;
                    if (!cacheName.equalsIgnoreCase(decodeString(-7656, -16677)))
                        return;
                    // clear the platform level limit caches
                    GWLimit param = new GWLimit();
                    param.setType(GWLimit.LimitType.ScheduleTask.toString());
                    param.setLimitLevel(GWLimit.LimitLevel.Platform.toString());
                    limitsManager.clearLimitCache(param);
        
                    param = new GWLimit();
                    param.setType(GWLimit.LimitType.Beta.toString());
                    param.setLimitLevel(GWLimit.LimitLevel.Platform.toString());
                    limitsManager.clearLimitCache(param);
        
                    // send results to client
                    JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request,
                                                response);
                } catch (Exception e) {
                    throw e;
                }
        
            }
            
        }
        catch (Exception e)
        {
            PortalLogger.debug(e);
            PortalLogger.log(Level.WARNING,GWLogCode.UNABLE_TO_CLEAR_CACHE
                                                    .params(new Object[]{e.getLocalizedMessage()}));
            try
            {
                JSONUtil.jsonObjectResponse(GWUtil.successJson(false, decodeString(-7662, -6089)), request, response);
            }
            catch (IOException ioe)
            {
                PortalLogger.log(Level.WARNING,GWLogCode.UNABLE_TO_CLEAR_CACHE
                                                    .params(new Object[]{ioe.getLocalizedMessage()}));
            }
            catch (ServletException se)
            {
                PortalLogger.log(Level.WARNING,GWLogCode.UNABLE_TO_CLEAR_CACHE
                                                    .params(new Object[]{se.getLocalizedMessage()}));
            }
        }
        
    }//end clearCache
    
    /**
     * Get gw info object
     * @return - gw info object
     */
    public GWInfo getGwInfo()
    {
        return gwInfo;
    }
    
    /**
     * Set gw info object
     * @param gwInfo - gw info object
     */
    public void setGwInfo(GWInfo gwInfo)
    {
        this.gwInfo = gwInfo;
    }
    
    /**
     * Get accounts object
     * @return - accounts object
     */
    public GWAccounts getAccounts()
    {
        return accounts;
    }
    
    /**
     * Set accounts object
     * @param accounts - accounts object
     */
    public void setAccounts(GWAccounts accounts)
    {
        this.accounts = accounts;
    }
    
    /**
     * Get GWEnvironment object
     * @return - GWEnvironment object
     */
    public GWEnvironment getEnvironment()
    {
        return environment;
    }
    
    /**
     * Set GWEnvironment object
     * @param environment - GWEnvironment object
     */
    public void setEnvironment(GWEnvironment environment)
    {
        this.environment = environment;
    }
    
    /**
     * Get GWContent object
     * @return - GWContent object
     */
    public GWContent getContent()
    {
        return content;
    }
    
    /**
     * Set GWContent object
     * @param content - GWContent object
     */
    public void setContent(GWContent content)
    {
        this.content = content;
    }
    
    /**
     * Get GWLicenseManager object
     * @return - GWLicenseManager object
     */
    public GWLicenseManager getLicenseManager()
    {
        return licenseManager;
    }
    
    /**
     * Set GWLicenseManager object
     * @param licenseManager - GWLicenseManager object
     */
    public void setLicenseManager(GWLicenseManager licenseManager)
    {
        this.licenseManager = licenseManager;
    }
    
    /**
     * Get GWTrustManager object
     * @return - GWTrustManager object
     */
    public GWTrustManager getTrustManager()
    {
        return trustManager;
    }
    
    /**
     * Set GWTrustManager object
     * @param trustManager - GWTrustManager object
     */
    public void setTrustManager(GWTrustManager trustManager)
    {
        this.trustManager = trustManager;
    }
    
    /**
     * Get GWSecurityRequestHandlerPortalImpl object
     * @return - GWSecurityRequestHandlerPortalImpl object
     */
    public GWSecurityRequestHandlerPortalImpl getSecurityRequestHandler()
    {
        return securityRequestHandler;
    }
    
    /**
     * Set GWSecurityRequestHandlerPortalImpl object
     * @param securityRequestHandler - GWSecurityRequestHandlerPortalImpl object
     */
    public void setSecurityRequestHandler(GWSecurityRequestHandlerPortalImpl securityRequestHandler)
    {
        this.securityRequestHandler = securityRequestHandler;
    }
    
    /**
     * Get GWIdentityStoreProviderImpl object
     * @return - GWIdentityStoreProviderImpl object
     */
    public GWIdentityStoreProviderImpl getIdentityStoreProvider()
    {
        return identityStoreProvider;
    }
    
    /** Set GWIdentityStoreProviderImpl object
     * @param identityStoreProvider - GWIdentityStoreProviderImpl object
     */
    public void setIdentityStoreProvider(GWIdentityStoreProviderImpl identityStoreProvider)
    {
        this.identityStoreProvider = identityStoreProvider;
    }
    
    /**
     * Set MemoryCache object
     * @param memcache - MemoryCache object
     */
    public void setCache(MemoryCache memcache)
    {
        this.cache = memcache;
    }
    
    /**
     * Get ServiceProxyManager object
     * @return
     */
    public ServiceProxyManager getServiceProxyManager()
    {
        return serviceProxyManager;
    }
    
    /**
     * Set ServiceProxyManager object
     * @param serviceProxyManager
     */
    public void setServiceProxyManager(ServiceProxyManager serviceProxyManager)
    {
        this.serviceProxyManager = serviceProxyManager;
    }
    
    /**
     * Get limitsmanager object - manages cache of limits for portal
     * @return
     */
    public GWLimitsManager getLimitsManager()
    {
        return limitsManager;
    }
    
    /**
     * Set GWLimitsManager object
     * Manages cache of limits for portal
     * @param limitsManager
     */
    public void setLimitsManager(GWLimitsManager limitsManager)
    {
        this.limitsManager = limitsManager;
    }

private static final String stringSlot22;

private static final String stringSlot14;

private static final String stringSlot1;

private static final String stringSlot19;

private static final String stringSlot11;

private static final String stringSlot7;

private static final String stringSlot6;

/**
 * masked strings, decoded on demand by decodeString
 */
private static final String[] encodedStrings;

/**
  * decoded strings, filled lazily by slot
  */
private static final String[] decodedStrings;

static {
    // unpack the masked string table from its length-prefixed chunks
    String[] chunks = new String[23];
    int count = 0;
    String blob = "";
    int blobLength = "".length();
    char chunkLength = '\u0013';
    int pos = -1;
    boolean lastBlob = false;
    while (true) {
        pos++;
        char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
        int k = 0;
        do {
            int mask;
            switch (k % 7) {
            case 0: mask = 63; break;
            case 1: mask = 119; break;
            case 2: mask = 55; break;
            case 3: mask = 18; break;
            case 4: mask = 55; break;
            case 5: mask = 26; break;
            default: mask = 20; break;
            }
            chars[k] = (char) (chars[k] ^ mask);
            k++;
        } while (k < chars.length);
        chunks[count++] = new String(chars).intern();
        if ((pos += chunkLength) < blobLength) {
            chunkLength = blob.charAt(pos);
            continue;
        }
        if (lastBlob) {
            break;
        }
        blob = "";
        blobLength = "".length();
        chunkLength = '\u000e';
        pos = -1;
        lastBlob = true;
    }

    encodedStrings = chunks;
    decodedStrings = new String[23];

    stringSlot14 = decodeString(-7658, 10893);
    stringSlot19 = decodeString(-7669, -29993);
    stringSlot22 = decodeString(-7666, 29650);
    stringSlot11 = decodeString(-7661, -957);
    stringSlot1 = decodeString(-7655, 8763);
    stringSlot7 = decodeString(-7649, 22237);
    stringSlot6 = decodeString(-7650, 29357);
}

/**
  * decodes and caches the masked string in the slot selected by arg0
  * @param arg0
  *   slot selector
  * @param arg1
  *   decoding key
  */
private static String decodeString(int arg0,int arg1){
  int index = (arg0 ^ 0xffffe218) & 0xffff;
  if (decodedStrings[index] == null) {
    char[] tmp = encodedStrings[index].toCharArray();

    int offset;
    switch (tmp[0] & 0xff) {
    case 0: offset = 137; break;
    case 1: offset = 95; break;
    case 2: offset = 36; break;
    case 3: offset = 45; break;
    case 4: offset = 16; break;
    case 5: offset = 161; break;
    case 6: offset = 91; break;
    case 7: offset = 237; break;
    case 8: offset = 236; break;
    case 9: offset = 145; break;
    case 10: offset = 130; break;
    case 11: offset = 11; break;
    case 12: offset = 147; break;
    case 13: offset = 83; break;
    case 14: offset = 101; break;
    case 15: offset = 151; break;
    case 16: offset = 18; break;
    case 17: offset = 143; break;
    case 18: offset = 224; break;
    case 19: offset = 133; break;
    case 20: offset = 186; break;
    case 21: offset = 31; break;
    case 22: offset = 199; break;
    case 23: offset = 232; break;
    case 24: offset = 30; break;
    case 25: offset = 29; break;
    case 26: offset = 113; break;
    case 27: offset = 211; break;
    case 28: offset = 164; break;
    case 29: offset = 246; break;
    case 30: offset = 48; break;
    case 31: offset = 128; break;
    case 32: offset = 76; break;
    case 33: offset = 233; break;
    case 34: offset = 171; break;
    case 35: offset = 70; break;
    case 36: offset = 204; break;
    case 37: offset = 208; break;
    case 38: offset = 197; break;
    case 39: offset = 254; break;
    case 40: offset = 24; break;
    case 41: offset = 158; break;
    case 42: offset = 207; break;
    case 43: offset = 7; break;
    case 44: offset = 249; break;
    case 45: offset = 50; break;
    case 46: offset = 162; break;
    case 47: offset = 141; break;
    case 48: offset = 205; break;
    case 49: offset = 96; break;
    case 50: offset = 46; break;
    case 51: offset = 17; break;
    case 52: offset = 148; break;
    case 53: offset = 86; break;
    case 54: offset = 97; break;
    case 55: offset = 248; break;
    case 56: offset = 244; break;
    case 57: offset = 61; break;
    case 58: offset = 105; break;
    case 59: offset = 123; break;
    case 60: offset = 111; break;
    case 61: offset = 125; break;
    case 62: offset = 35; break;
    case 63: offset = 73; break;
    case 64: offset = 214; break;
    case 65: offset = 168; break;
    case 66: offset = 55; break;
    case 67: offset = 114; break;
    case 68: offset = 3; break;
    case 69: offset = 62; break;
    case 70: offset = 52; break;
    case 71: offset = 110; break;
    case 72: offset = 178; break;
    case 73: offset = 106; break;
    case 74: offset = 13; break;
    case 75: offset = 217; break;
    case 76: offset = 118; break;
    case 77: offset = 243; break;
    case 78: offset = 227; break;
    case 79: offset = 223; break;
    case 80: offset = 193; break;
    case 81: offset = 220; break;
    case 82: offset = 198; break;
    case 83: offset = 124; break;
    case 84: offset = 200; break;
    case 85: offset = 188; break;
    case 86: offset = 202; break;
    case 87: offset = 67; break;
    case 88: offset = 64; break;
    case 89: offset = 192; break;
    case 90: offset = 72; break;
    case 91: offset = 149; break;
    case 92: offset = 92; break;
    case 93: offset = 229; break;
    case 94: offset = 255; break;
    case 95: offset = 206; break;
    case 96: offset = 28; break;
    case 97: offset = 238; break;
    case 98: offset = 213; break;
    case 99: offset = 22; break;
    case 100: offset = 8; break;
    case 101: offset = 216; break;
    case 102: offset = 4; break;
    case 103: offset = 44; break;
    case 104: offset = 156; break;
    case 105: offset = 27; break;
    case 106: offset = 142; break;
    case 107: offset = 66; break;
    case 108: offset = 65; break;
    case 109: offset = 250; break;
    case 110: offset = 103; break;
    case 111: offset = 140; break;
    case 112: offset = 93; break;
    case 113: offset = 190; break;
    case 114: offset = 87; break;
    case 115: offset = 196; break;
    case 116: offset = 6; break;
    case 117: offset = 195; break;
    case 118: offset = 179; break;
    case 119: offset = 39; break;
    case 120: offset = 176; break;
    case 121: offset = 134; break;
    case 122: offset = 180; break;
    case 123: offset = 85; break;
    case 124: offset = 153; break;
    case 125: offset = 152; break;
    case 126: offset = 183; break;
    case 127: offset = 79; break;
    case 128: offset = 253; break;
    case 129: offset = 127; break;
    case 130: offset = 63; break;
    case 131: offset = 209; break;
    case 132: offset = 84; break;
    case 133: offset = 99; break;
    case 134: offset = 49; break;
    case 135: offset = 10; break;
    case 136: offset = 54; break;
    case 137: offset = 104; break;
    case 138: offset = 203; break;
    case 139: offset = 57; break;
    case 140: offset = 59; break;
    case 141: offset = 222; break;
    case 142: offset = 231; break;
    case 143: offset = 60; break;
    case 144: offset = 160; break;
    case 145: offset = 189; break;
    case 146: offset = 157; break;
    case 147: offset = 165; break;
    case 148: offset = 32; break;
    case 149: offset = 241; break;
    case 150: offset = 219; break;
    case 151: offset = 135; break;
    case 152: offset = 166; break;
    case 153: offset = 2; break;
    case 154: offset = 129; break;
    case 155: offset = 74; break;
    case 156: offset = 150; break;
    case 157: offset = 80; break;
    case 158: offset = 252; break;
    case 159: offset = 187; break;
    case 160: offset = 212; break;
    case 161: offset = 122; break;
    case 162: offset = 112; break;
    case 163: offset = 26; break;
    case 164: offset = 71; break;
    case 165: offset = 169; break;
    case 166: offset = 132; break;
    case 167: offset = 170; break;
    case 168: offset = 174; break;
    case 169: offset = 81; break;
    case 170: offset = 235; break;
    case 171: offset = 41; break;
    case 172: offset = 221; break;
    case 173: offset = 139; break;
    case 174: offset = 163; break;
    case 175: offset = 184; break;
    case 176: offset = 82; break;
    case 177: offset = 75; break;
    case 178: offset = 167; break;
    case 179: offset = 40; break;
    case 180: offset = 215; break;
    case 181: offset = 56; break;
    case 182: offset = 210; break;
    case 183: offset = 43; break;
    case 184: offset = 12; break;
    case 185: offset = 89; break;
    case 186: offset = 33; break;
    case 187: offset = 245; break;
    case 188: offset = 138; break;
    case 189: offset = 116; break;
    case 190: offset = 173; break;
    case 191: offset = 94; break;
    case 192: offset = 155; break;
    case 193: offset = 175; break;
    case 194: offset = 20; break;
    case 195: offset = 88; break;
    case 196: offset = 21; break;
    case 197: offset = 108; break;
    case 198: offset = 15; break;
    case 199: offset = 182; break;
    case 200: offset = 23; break;
    case 201: offset = 109; break;
    case 202: offset = 181; break;
    case 203: offset = 191; break;
    case 204: offset = 5; break;
    case 205: offset = 37; break;
    case 206: offset = 234; break;
    case 207: offset = 77; break;
    case 208: offset = 247; break;
    case 209: offset = 0; break;
    case 210: offset = 42; break;
    case 211: offset = 172; break;
    case 212: offset = 102; break;
    case 213: offset = 228; break;
    case 214: offset = 107; break;
    case 215: offset = 159; break;
    case 216: offset = 230; break;
    case 217: offset = 51; break;
    case 218: offset = 90; break;
    case 219: offset = 69; break;
    case 220: offset = 1; break;
    case 221: offset = 239; break;
    case 222: offset = 201; break;
    case 223: offset = 19; break;
    case 224: offset = 98; break;
    case 225: offset = 117; break;
    case 226: offset = 14; break;
    case 227: offset = 144; break;
    case 228: offset = 53; break;
    case 229: offset = 154; break;
    case 230: offset = 146; break;
    case 231: offset = 194; break;
    case 232: offset = 136; break;
    case 233: offset = 240; break;
    case 234: offset = 218; break;
    case 235: offset = 126; break;
    case 236: offset = 242; break;
    case 237: offset = 185; break;
    case 238: offset = 121; break;
    case 239: offset = 119; break;
    case 240: offset = 225; break;
    case 241: offset = 25; break;
    case 242: offset = 38; break;
    case 243: offset = 131; break;
    case 244: offset = 177; break;
    case 245: offset = 226; break;
    case 246: offset = 58; break;
    case 247: offset = 34; break;
    case 248: offset = 251; break;
    case 249: offset = 78; break;
    case 250: offset = 115; break;
    case 251: offset = 100; break;
    case 252: offset = 120; break;
    case 253: offset = 9; break;
    case 254: offset = 47; break;
    default: offset = 68; break;
    }

    /* decode string */

    int shift = (arg1 & 0xff) - offset;
    if (shift < 0) {
    shift += 256;
    }

    int cycleKey = ((arg1 & 0xffff) >>> 8) - offset;
    if (cycleKey < 0) {
    cycleKey += 256;
    }

    for (int i = 0; i < tmp.length; i++) {
    if (i % 2 == 0) {
    tmp[i] = (char) (tmp[i] ^ shift);
    shift = ((shift >>> 3 | shift << 5) ^ tmp[i]) & 0xff;
    } else {
    tmp[i] = (char) (tmp[i] ^ cycleKey);
    cycleKey = ((cycleKey >>> 3 | cycleKey << 5) ^ tmp[i]) & 0xff;
    }
    }
    decodedStrings[index] = new String(tmp).intern();
  }
  return decodedStrings[index];
}

}
