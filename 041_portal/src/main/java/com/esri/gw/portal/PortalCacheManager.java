/*
 * Serves an administrative request that refreshes cached state held by the gateway's
 * collaborators, which are injected through the setters and must be in place before clearCache
 * runs. clearCache checks that role privileges exist and that JSON output was asked for, reads one
 * request parameter, parses it as a JSON object and pulls a type string from a nested object. That
 * string is compared without case against decoded constants, and the first match re-initializes
 * its group of collaborators, some of them only for security administrators, then writes a success
 * JSON response. Any exception in that path is logged and answered with a failure JSON response.
 * Every parameter name, key and type value is read through decodeString, whose tables the static
 * initializer fills once when the class loads.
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
 * The PortalCacheManager clears the cached state of the gateway components it wraps,
 * as well as the portal in-memory cache.
 */
public class PortalCacheManager implements GWCacheManager {
	
  /**
   * Re-initialized in the first type branch of clearCache, right after the environment is
   * reloaded.
   */
  protected GWInfo gwInfo;
  public GWAccounts accounts;
  protected GWEnvironment environment;
  protected GWContent content;
  protected GWTrustManager trustManager;
  protected GWSecurityRequestHandlerPortalImpl securityRequestHandler;
  protected GWIdentityStoreProviderImpl identityStoreProvider;
  protected GWLicenseManager licenseManager;
  protected ServiceProxyManager serviceProxyManager;
  /**
   * Optional in-memory cache; clearCache checks it for null before clearing, so a manager built
   * without setCache still answers the branches that clear it.
   */
  protected MemoryCache cache;
  /**
   * Used only by the last type branch, which calls it without a null check, so setLimitsManager
   * must have run before that branch is requested.
   */
  private GWLimitsManager limitsManager;
  /**
   * Seven constants decoded once at the end of the static initializer; each holds the decodeString
   * result for its fixed pair of arguments.
   */
  private static final String stringConstantA;
  private static final String stringConstantB;
  private static final String stringConstantC;
  private static final String stringConstantD;
  private static final String stringConstantE;
  private static final String stringConstantF;
  private static final String stringConstantG;
  /**
   * Encoded entries, 23 of them, built by the static initializer; decodeString reads entry n when
   * its computed index is n.
   */
  private static final String[] decodedStrings;
  /**
   * Decoded values, with the same size and indexing as decodedStrings; a slot stays null until
   * decodeString first decodes that entry, then serves every later call.
   */
  private static final String[] decodedStringCache;
  
  static {
    // One slot per entry; index counts how many blocks have been stored so far.
    String[] o = new String[23];
    int index = 0;
    String value = "";
    int length = value.length();
    // The first block is 8 characters long; every later block's length is the character that sits
    // just after the previous block.
    int base = 8;
    // Starts one before the data because each pass increments it before cutting a block, which
    // also steps over the length character read last.
    int offset = -1;

    // Each outer pass cuts one block and enters the inner loop with state -1, which marks the
    // first of two sources.
    label1109:
    while (true) {
      offset++;
      // Cuts a block of base characters starting at offset.
      String block = value.substring(offset, offset + base);
      int state = -1;

      while (true) {
        int t = state;

        char[] chrs = block.toCharArray();
        int c = 0;
        // every character is xored, also the only one of a single character block
        do {
          // Keys cycle with period 7 on the position within the block, so a character's key
          // depends only on where it sits in its block, not on the block.
          switch (c % 7) {
          case 0:
            chrs[c] = (char) (chrs[c] ^ 12);
            break;
          case 1:
            chrs[c] = (char) (chrs[c] ^ 90);
            break;
          case 2:
            chrs[c] = (char) (chrs[c] ^ 39);
            break;
          case 3:
            chrs[c] = (char) (chrs[c] ^ 20);
            break;
          case 4:
            chrs[c] = (char) (chrs[c] ^ 67);
            break;
          case 5:
            chrs[c] = (char) (chrs[c] ^ 36);
            break;
          default:
            chrs[c] = (char) (chrs[c] ^ 35);
            break;
          }

          ++c;
        } while (c < chrs.length);

        // Interned so equal values share one instance.
        String value0 = new String(chrs).intern();
        // State -1 falls to default while the first source is read; once it is exhausted the inner
        // loop switches to the second source with state 0 and stays in case 0 until that source
        // ends.
        switch (t) {
        case 0:
          o[index++] = value0;

          // Skip the block just read; offset now points at the next length character, if any.
          offset += base;
          if (offset < length) {
            // The length character is used as a number, so a char of value 12 makes the next block
            // 12 characters long.
            base = value.charAt(offset);
            break;
          }
          // Both tables must be assigned before the decodeString calls below, since decodeString
          // reads them.
          decodedStrings = o;
          decodedStringCache = new String[23];
          // Each call fills the cache slot it touches, so these lookups also leave seven slots
          // ready for later callers.
          stringConstantC = decodeString(-20637, 27941);
          stringConstantF = decodeString(-20620, -31342);
          stringConstantG = decodeString(-20624, 19433);
          stringConstantD = decodeString(-20611, -17959);
          stringConstantE = decodeString(-20623, -24234);
          stringConstantB = decodeString(-20634, -11128);
          stringConstantA = decodeString(-20616, -11227);
          break label1109;
        // Same storing step as case 0, but for the first source; more data restarts the outer loop
        // with state -1.
        default:
          o[index++] = value0;

          offset += base;
          if (offset < length) {
            base = value.charAt(offset);
            continue label1109;
          }
          // First source exhausted: switch to the second source, whose first block is 36
          // characters long, and continue in case 0.
          value = "";
          length = value.length();
          base = 36;
          offset = -1;
          break;
        }

        // Reached from the source switch or from case 0 with data left; cuts the next block.
        offset++;
        block = value.substring(offset, offset + base);
        // Marks the block as coming from the second source so the next pass takes case 0.
        state = 0;
      }
    }
  }

  /**
   * Clears the cache selected by the request parameters.
   */
  public void clearCache(HttpServletRequest req, HttpServletResponse res, GWRequest gwreq,
      GWRolePrivileges rolePrivileges) {
  
    // Everything below runs inside one try so that any exception, including a rejected privilege
    // check, becomes a logged warning and a failure response instead of reaching the caller.
    try {
    
      // Role privileges are required for every type; only some branches additionally require a
      // security administrator.
      GWMacros.throwForbiddenHE(rolePrivileges == null);
      
      GWFormat format = gwreq.getFormat();
      // Only JSON is accepted as the response format.
      GWMacros.throwInvalidFormatHE(format, new GWFormat[]{GWFormat.json});
      
      // The parameter name itself is decoded, and the lookup ignores the case of that name.
      String file = GWUtil.getParamIgnoreCase(decodeString(-20621, 24738), req);
      
        // A missing or empty parameter is answered at once with a failure JSON and a decoded
        // message, before any privileges are examined.
        if (GWUtil.isEmpty(file)) {
            final JSONObject json = GWUtil.successJson(false, decodeString(-20640, 7767));
            JSONUtil.jsonObjectResponse(json, req, res);
            return;
        }
        

      // Copies the privileges into GWRolePrivilegesImpl by writing them to JSON and reading them
      // back, since only that class is asked for admin categories here.
      GWRolePrivilegesImpl rolePrivilegesImpl = new GWRolePrivilegesImpl();
      rolePrivilegesImpl.fromJson(rolePrivileges.toJson());
      String jsonarray = GWUtil.jsonarray(rolePrivilegesImpl.getAdminCategories());
      // The admin categories become a JSON array string parsed with the discovery JSON library,
      // whose JSONArray PrivilegeManager takes; this manager answers every isSecurityAdmin check
      // below.
      PrivilegeManager privilegeManager = new PrivilegeManager(new JSONArray(jsonarray));
      
      // The parameter value must itself be a JSON object; a parse failure ends in the catch block.
      JSONObject o = new JSONObject(file);
      // The type comes from a string under a nested object; both keys are decoded.
      String type = o.getJSONObject(decodeString(-20618, 21823)).getString(decodeString(-20622, -32744));
      
        if(!GWUtil.isEmpty(type))
        {
          // Branches are tested in order and each matched branch returns after writing its
          // response, so at most one runs per request.
          if(type.equalsIgnoreCase(decodeString(-20614, 7412)))
          {
            // Security administrators only.
            GWMacros.throwForbiddenHE(!privilegeManager.isSecurityAdmin());
            
            // The environment is reloaded first because the hostname and both proxy base URLs
            // pushed below are read from it afterwards, so the collaborators receive the fresh
            // values.
            environment.init();
            gwInfo.init();
            accounts.setPortalHostname(environment.getHostname());

            // Both proxy base URLs go to content and to the service proxy manager, so both end up
            // with the same values as the environment.
            content.setProxyServerBaseUrl(environment.getProxyServerBaseUrl());
            content.setProxyServerBaseUrlHttps(environment.getProxyServerBaseHttpsUrl());
            serviceProxyManager.setProxyServerBaseUrl(environment.getProxyServerBaseUrl());
            serviceProxyManager.setProxyServerBaseUrlHttps(environment.getProxyServerBaseHttpsUrl());
            // The trust manager is re-initialized after the URLs are pushed.
            trustManager.init();

             // clear the cache
                  if (this.cache != null) {
                      // Done last, once every component above holds reloaded state.
                      this.cache.clear();
                  }            
            
            // Success carries no message.
            final JSONObject json = GWUtil.successJson(true, null);
            JSONUtil.jsonObjectResponse(json, req, res);
            return;
          }
        }
        
     
        if(!GWUtil.isEmpty(type))
        {
          // Rereads the security configuration, then re-initializes the request handler, trust
          // manager and identity store provider in that order; security administrators only.
          if(type.equalsIgnoreCase(decodeString(-20612, -14494)))
          {
            GWMacros.throwForbiddenHE(!privilegeManager.isSecurityAdmin());
            
            // The flag comes from the site security configuration and defaults to false when the
            // key is absent; the key name is decoded.
            boolean disableServiceDirectory = SiteManager.getInstance()
                .getSiteSecurityManager().getSecurityConfig().getProperties()
                .optBoolean(decodeString(-20633, 11170), false);
           
            
            environment.init();
            // Applied after init so that nothing init assigns replaces the value taken from the
            // security configuration.
            environment.setServiceDirectoryDisabled(disableServiceDirectory);
            
            securityRequestHandler.init();
            trustManager.init();
            // Identity store provider is re-initialized last in this branch.
            identityStoreProvider.init();
    
            final JSONObject json = GWUtil.successJson(true, null);
            JSONUtil.jsonObjectResponse(json, req, res);
            return;
            
          }
        }
        
        if(!GWUtil.isEmpty(type))
        {
          // Lighter security refresh: identity store provider first, then request handler, with no
          // environment reload; security administrators only.
          if(type.equalsIgnoreCase(decodeString(-20635, 14468)))
          {
            GWMacros.throwForbiddenHE(!privilegeManager.isSecurityAdmin());
            
            identityStoreProvider.init();
            securityRequestHandler.init();
            
            final JSONObject json = GWUtil.successJson(true, null);
            JSONUtil.jsonObjectResponse(json, req, res);
            return;
          }
        }
        
     // clear the cache
        if(!GWUtil.isEmpty(type))
        {
          // Either of two type values lands here; only the in-memory cache is cleared, and no
          // security-administrator check is made beyond the non-null privileges required at the
          // top.
          if(type.equalsIgnoreCase(decodeString(-20636, 28716)) || type.equalsIgnoreCase(decodeString(-20619, -7292)))
          {
            if (this.cache != null) {
                this.cache.clear();
            }

            final JSONObject json = GWUtil.successJson(true, null);
            JSONUtil.jsonObjectResponse(json, req, res);
            return;
          }
        }
        
        if(!GWUtil.isEmpty(type))
        {
          // Security administrators only; licenseManager is dereferenced without a null check, so
          // setLicenseManager must have run.
          if(type.equalsIgnoreCase(decodeString(-20615, 14283)))
          {
            GWMacros.throwForbiddenHE(!privilegeManager.isSecurityAdmin());
            
            PortalLogger.debug(decodeString(-20613, -20999));
            this.licenseManager.clearCache();
            
            final JSONObject json = GWUtil.successJson(true, null);
            JSONUtil.jsonObjectResponse(json, req, res);
            return;
          }
        }
        
        
        if(!GWUtil.isEmpty(type))
        {
          // Reloads only the environment; requires non-null privileges but not a security
          // administrator.
          if(type.equalsIgnoreCase(decodeString(-20610, 18539)))
          {
            PortalLogger.debug(decodeString(-20609, 14786));
            this.environment.init();
            
            final JSONObject json = GWUtil.successJson(true, null);
            JSONUtil.jsonObjectResponse(json, req, res);
            return;
          }
        }
        
        if(!GWUtil.isEmpty(type))
        {
          // Clears the limits cache for two platform-level limit types, building a fresh GWLimit
          // for each call rather than reusing the first.
          if(type.equalsIgnoreCase(decodeString(-20617, 9002)))
          {
            GWLimit limit = new GWLimit();
            // The limit type and level are passed as enum names in string form.
            limit.setType(GWLimit.LimitType.ScheduleTask.toString());
            limit.setLimitLevel(GWLimit.LimitLevel.Platform.toString());
            this.limitsManager.clearLimitCache(limit);
    
            limit = new GWLimit();
            limit.setType(GWLimit.LimitType.Beta.toString());
            limit.setLimitLevel(GWLimit.LimitLevel.Platform.toString());
            this.limitsManager.clearLimitCache(limit);
    
            // Last branch, so it needs no return of its own.
            final JSONObject json = GWUtil.successJson(true, null);
            JSONUtil.jsonObjectResponse(json, req, res);
          }
        }
    
    } catch (Exception e) {
    
      // The full exception goes to debug; the warning carries only its localized message.
      PortalLogger.debug(e);
      PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{e.getLocalizedMessage()}));
      try {
        // Failure JSON with a decoded message; writing it can fail too.
        final JSONObject json = GWUtil.successJson(false, decodeString(-20638, 26995));
        JSONUtil.jsonObjectResponse(json, req, res);
      } catch (IOException e1) {
          PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{e1.getLocalizedMessage()}));
      } catch (ServletException e1) {
          PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{e1.getLocalizedMessage()}));
      }
    }

  }


  /**
   * Gets the GWInfo object for this cache manager
   *
   * @return {@link com.esri.gw.account.GWInfo} instance
   */
  public GWInfo getGwInfo() {
    return gwInfo;
  }

  /**
   * Sets the GWInfo object for this cache manager.
   *
   * @param gwInfo - the {@link com.esri.gw.account.GWInfo} object to set on this cache manager
   */
  public void setGwInfo(GWInfo gwInfo) {
    this.gwInfo = gwInfo;
  }

  /**
   * Gets the instance of GWAccounts for this PortalCacheManager
   *
   * @return {@link com.esri.gw.account.GWAccounts} instance
   */
  public GWAccounts getAccounts() {
    return accounts;
  }

  /**
   * Sets GWAccounts instance on this PortalCacheManager
   *
   * @param accounts - The instance of {@link com.esri.gw.account.GWAccounts} to set
   */
  public void setAccounts(GWAccounts accounts) {
    this.accounts = accounts;
  }

  /**
   * Gets the GWEnvironment object for this PortalCacheManager
   *
   * @return {@link com.esri.gw.GWEnvironment} object
   */
  public GWEnvironment getEnvironment() {
    return environment;
  }

  /**
   * Sets the {@link com.esri.gw.GWEnvironment} object on this PortalCacheManager
   *
   * @param environment - The instance of the {@link com.esri.gw.GWEnvironment}
   */
  public void setEnvironment(GWEnvironment environment) {
    this.environment = environment;
  }

  /**
   * Gets the GWContent object for this PortalCacheManager
   *
   * @return {@link com.esri.gw.content.GWContent} object
   */
  public GWContent getContent() {
    return content;
  }

  /**
   * Sets the {@link com.esri.gw.content.GWContent} object on this PortalCacheManager
   *
   * @param content {@link com.esri.gw.content.GWContent} to set
   */
  public void setContent(GWContent content) {
    this.content = content;
  }
  
  /**
   * Returns the license manager that the license branch of clearCache clears.
   */
  public GWLicenseManager getLicenseManager() {
    return licenseManager;
  }

  /**
   * Must be set before a license-type request reaches clearCache, which calls it without a null
   * check.
   */
  public void setLicenseManager(GWLicenseManager licenseManager) {
    this.licenseManager = licenseManager;
  }

  /**
   * Gets the {@link com.esri.gw.security.GWTrustManager} object on this PortalCacheManager
   *
   * @return {@link com.esri.gw.security.GWTrustManager} object
   */
  public GWTrustManager getTrustManager() {
    return trustManager;
  }

  /**
   * Sets the {@link com.esri.gw.security.GWTrustManager} object on this PortalCacheManager
   *
   * @param trustManager {@link com.esri.gw.security.GWTrustManager} to set on this PortalCacheManager
   */
  public void setTrustManager(GWTrustManager trustManager) {
    this.trustManager = trustManager;
  }


  /**
   * Gets the {@link GWSecurityRequestHandlerPortalImpl} object on this PortalCacheManager
   * @return {@link GWSecurityRequestHandlerPortalImpl} object
   */
  public GWSecurityRequestHandlerPortalImpl getSecurityRequestHandler() {
    return securityRequestHandler;
  }

  /**
   * Sets the {@link GWSecurityRequestHandlerPortalImpl} object on this PortalCacheManager
   * @param securityRequestHandler {@link GWSecurityRequestHandlerPortalImpl} to set on this PortalCacheManager
   */
  public void setSecurityRequestHandler(GWSecurityRequestHandlerPortalImpl securityRequestHandler) {
    this.securityRequestHandler = securityRequestHandler;
  }

  /**
   * Gets the {@link com.esri.gw.portal.security.GWIdentityStoreProviderImpl} object on this PortalCacheManager
   *
   * @return {@link com.esri.gw.portal.security.GWIdentityStoreProviderImpl} object
   */
  public GWIdentityStoreProviderImpl getIdentityStoreProvider() {
    return identityStoreProvider;
  }

  /**
   * Sets the {@link com.esri.gw.portal.security.GWIdentityStoreProviderImpl} object on this PortalCacheManager
   *
   * @param identityStoreProvider {@link com.esri.gw.portal.security.GWIdentityStoreProviderImpl} to set on this PortalCacheManager
   */
  public void setIdentityStoreProvider(GWIdentityStoreProviderImpl identityStoreProvider) {
    this.identityStoreProvider = identityStoreProvider;
  }

  /**
   * Sets the Portal cache instance
   *
   * @param cache - The cache instance to set
   */
  public void setCache(MemoryCache cache) {
    // May be left unset; both branches that clear the cache skip it when it is null.
    this.cache = cache;
  }

  /**
   * Gets the {@link ServiceProxyManager} object on this PortalCacheManager
   *
   * @return {@link ServiceProxyManager} object
   */
  public ServiceProxyManager getServiceProxyManager() {
    return serviceProxyManager;
  }

  /**
   * Sets the {@link ServiceProxyManager} object on this PortalCacheManager
   *
   * @param serviceProxyManager {@link ServiceProxyManager} to set on this PortalCacheManager
   */
  public void setServiceProxyManager(ServiceProxyManager serviceProxyManager) {
    this.serviceProxyManager = serviceProxyManager;
  }

  /**
   * Returns the manager whose limit cache the last branch of clearCache clears.
   */
  public GWLimitsManager getLimitsManager() {
      return limitsManager;
  }

  /**
   * Must be set before a limits-type request, since clearCache dereferences it directly.
   */
  public void setLimitsManager(GWLimitsManager limitsManager) {
      this.limitsManager = limitsManager;
  }
  
  /**
   * Returns the decoded string for the table entry selected by hash, decoding it on first use with
   * a key derived from sc and caching it for later calls.
   */
  private static String decodeString(int hash, int sc) {
    // XOR with this constant and keeping the low 16 bits gives the table index; for example -20637
    // is 0xFFFFAF63, and 0xAF63 ^ 0xAF76 = 0x15, index 21.
    int h = 0xffffaf76;
    h ^= hash;
    h = h & 0xFFFF;
    int hash0 = h;

    // A cached value skips decoding entirely.
    String value = decodedStringCache[hash0];
    if (value == null) {

      // Decoding works on a copy of the stored entry, so decodedStrings is left unchanged.
      char[] chrs = decodedStrings[hash0].toCharArray();
      char ch = chrs[0];
      // The low byte of the first character picks an offset from the table below; bytes 0 to 254
      // each have a case and 255 takes the default.
      int c = ch & 0xff;
      int base;
      switch (c) {
      case 0:
        base = 181;
        break;
      case 1:
        base = 126;
        break;
      case 2:
        base = 0;
        break;
      case 3:
        base = 95;
        break;
      case 4:
        base = 94;
        break;
      case 5:
        base = 105;
        break;
      case 6:
        base = 18;
        break;
      case 7:
        base = 64;
        break;
      case 8:
        base = 155;
        break;
      case 9:
        base = 222;
        break;
      case 10:
        base = 5;
        break;
      case 11:
        base = 66;
        break;
      case 12:
        base = 87;
        break;
      case 13:
        base = 138;
        break;
      case 14:
        base = 11;
        break;
      case 15:
        base = 174;
        break;
      case 16:
        base = 106;
        break;
      case 17:
        base = 182;
        break;
      case 18:
        base = 231;
        break;
      case 19:
        base = 6;
        break;
      case 20:
        base = 22;
        break;
      case 21:
        base = 83;
        break;
      case 22:
        base = 243;
        break;
      case 23:
        base = 213;
        break;
      case 24:
        base = 67;
        break;
      case 25:
        base = 78;
        break;
      case 26:
        base = 118;
        break;
      case 27:
        base = 127;
        break;
      case 28:
        base = 80;
        break;
      case 29:
        base = 153;
        break;
      case 30:
        base = 21;
        break;
      case 31:
        base = 194;
        break;
      case 32:
        base = 141;
        break;
      case 33:
        base = 203;
        break;
      case 34:
        base = 178;
        break;
      case 35:
        base = 57;
        break;
      case 36:
        base = 98;
        break;
      case 37:
        base = 72;
        break;
      case 38:
        base = 214;
        break;
      case 39:
        base = 110;
        break;
      case 40:
        base = 17;
        break;
      case 41:
        base = 123;
        break;
      case 42:
        base = 88;
        break;
      case 43:
        base = 148;
        break;
      case 44:
        base = 207;
        break;
      case 45:
        base = 42;
        break;
      case 46:
        base = 20;
        break;
      case 47:
        base = 113;
        break;
      case 48:
        base = 195;
        break;
      case 49:
        base = 171;
        break;
      case 50:
        base = 15;
        break;
      case 51:
        base = 9;
        break;
      case 52:
        base = 86;
        break;
      case 53:
        base = 218;
        break;
      case 54:
        base = 189;
        break;
      case 55:
        base = 84;
        break;
      case 56:
        base = 159;
        break;
      case 57:
        base = 32;
        break;
      case 58:
        base = 65;
        break;
      case 59:
        base = 162;
        break;
      case 60:
        base = 190;
        break;
      case 61:
        base = 24;
        break;
      case 62:
        base = 134;
        break;
      case 63:
        base = 119;
        break;
      case 64:
        base = 48;
        break;
      case 65:
        base = 46;
        break;
      case 66:
        base = 1;
        break;
      case 67:
        base = 73;
        break;
      case 68:
        base = 129;
        break;
      case 69:
        base = 211;
        break;
      case 70:
        base = 170;
        break;
      case 71:
        base = 236;
        break;
      case 72:
        base = 191;
        break;
      case 73:
        base = 107;
        break;
      case 74:
        base = 145;
        break;
      case 75:
        base = 142;
        break;
      case 76:
        base = 114;
        break;
      case 77:
        base = 175;
        break;
      case 78:
        base = 250;
        break;
      case 79:
        base = 239;
        break;
      case 80:
        base = 14;
        break;
      case 81:
        base = 132;
        break;
      case 82:
        base = 108;
        break;
      case 83:
        base = 229;
        break;
      case 84:
        base = 81;
        break;
      case 85:
        base = 223;
        break;
      case 86:
        base = 198;
        break;
      case 87:
        base = 169;
        break;
      case 88:
        base = 192;
        break;
      case 89:
        base = 39;
        break;
      case 90:
        base = 71;
        break;
      case 91:
        base = 245;
        break;
      case 92:
        base = 23;
        break;
      case 93:
        base = 90;
        break;
      case 94:
        base = 75;
        break;
      case 95:
        base = 248;
        break;
      case 96:
        base = 25;
        break;
      case 97:
        base = 58;
        break;
      case 98:
        base = 38;
        break;
      case 99:
        base = 41;
        break;
      case 100:
        base = 241;
        break;
      case 101:
        base = 165;
        break;
      case 102:
        base = 150;
        break;
      case 103:
        base = 125;
        break;
      case 104:
        base = 40;
        break;
      case 105:
        base = 36;
        break;
      case 106:
        base = 199;
        break;
      case 107:
        base = 70;
        break;
      case 108:
        base = 193;
        break;
      case 109:
        base = 251;
        break;
      case 110:
        base = 10;
        break;
      case 111:
        base = 208;
        break;
      case 112:
        base = 33;
        break;
      case 113:
        base = 136;
        break;
      case 114:
        base = 209;
        break;
      case 115:
        base = 85;
        break;
      case 116:
        base = 179;
        break;
      case 117:
        base = 37;
        break;
      case 118:
        base = 111;
        break;
      case 119:
        base = 172;
        break;
      case 120:
        base = 63;
        break;
      case 121:
        base = 93;
        break;
      case 122:
        base = 226;
        break;
      case 123:
        base = 50;
        break;
      case 124:
        base = 45;
        break;
      case 125:
        base = 147;
        break;
      case 126:
        base = 8;
        break;
      case 127:
        base = 160;
        break;
      case 128:
        base = 117;
        break;
      case 129:
        base = 76;
        break;
      case 130:
        base = 176;
        break;
      case 131:
        base = 101;
        break;
      case 132:
        base = 230;
        break;
      case 133:
        base = 97;
        break;
      case 134:
        base = 52;
        break;
      case 135:
        base = 44;
        break;
      case 136:
        base = 173;
        break;
      case 137:
        base = 35;
        break;
      case 138:
        base = 31;
        break;
      case 139:
        base = 164;
        break;
      case 140:
        base = 89;
        break;
      case 141:
        base = 228;
        break;
      case 142:
        base = 168;
        break;
      case 143:
        base = 74;
        break;
      case 144:
        base = 163;
        break;
      case 145:
        base = 187;
        break;
      case 146:
        base = 143;
        break;
      case 147:
        base = 186;
        break;
      case 148:
        base = 167;
        break;
      case 149:
        base = 151;
        break;
      case 150:
        base = 177;
        break;
      case 151:
        base = 79;
        break;
      case 152:
        base = 197;
        break;
      case 153:
        base = 140;
        break;
      case 154:
        base = 115;
        break;
      case 155:
        base = 254;
        break;
      case 156:
        base = 227;
        break;
      case 157:
        base = 255;
        break;
      case 158:
        base = 19;
        break;
      case 159:
        base = 99;
        break;
      case 160:
        base = 43;
        break;
      case 161:
        base = 103;
        break;
      case 162:
        base = 152;
        break;
      case 163:
        base = 210;
        break;
      case 164:
        base = 60;
        break;
      case 165:
        base = 216;
        break;
      case 166:
        base = 221;
        break;
      case 167:
        base = 109;
        break;
      case 168:
        base = 61;
        break;
      case 169:
        base = 217;
        break;
      case 170:
        base = 161;
        break;
      case 171:
        base = 28;
        break;
      case 172:
        base = 215;
        break;
      case 173:
        base = 233;
        break;
      case 174:
        base = 252;
        break;
      case 175:
        base = 91;
        break;
      case 176:
        base = 100;
        break;
      case 177:
        base = 53;
        break;
      case 178:
        base = 249;
        break;
      case 179:
        base = 120;
        break;
      case 180:
        base = 34;
        break;
      case 181:
        base = 240;
        break;
      case 182:
        base = 128;
        break;
      case 183:
        base = 232;
        break;
      case 184:
        base = 13;
        break;
      case 185:
        base = 12;
        break;
      case 186:
        base = 47;
        break;
      case 187:
        base = 26;
        break;
      case 188:
        base = 49;
        break;
      case 189:
        base = 201;
        break;
      case 190:
        base = 68;
        break;
      case 191:
        base = 56;
        break;
      case 192:
        base = 137;
        break;
      case 193:
        base = 4;
        break;
      case 194:
        base = 69;
        break;
      case 195:
        base = 77;
        break;
      case 196:
        base = 183;
        break;
      case 197:
        base = 2;
        break;
      case 198:
        base = 124;
        break;
      case 199:
        base = 200;
        break;
      case 200:
        base = 224;
        break;
      case 201:
        base = 116;
        break;
      case 202:
        base = 253;
        break;
      case 203:
        base = 188;
        break;
      case 204:
        base = 92;
        break;
      case 205:
        base = 158;
        break;
      case 206:
        base = 234;
        break;
      case 207:
        base = 135;
        break;
      case 208:
        base = 225;
        break;
      case 209:
        base = 16;
        break;
      case 210:
        base = 3;
        break;
      case 211:
        base = 154;
        break;
      case 212:
        base = 131;
        break;
      case 213:
        base = 96;
        break;
      case 214:
        base = 205;
        break;
      case 215:
        base = 219;
        break;
      case 216:
        base = 133;
        break;
      case 217:
        base = 156;
        break;
      case 218:
        base = 212;
        break;
      case 219:
        base = 180;
        break;
      case 220:
        base = 30;
        break;
      case 221:
        base = 202;
        break;
      case 222:
        base = 244;
        break;
      case 223:
        base = 102;
        break;
      case 224:
        base = 196;
        break;
      case 225:
        base = 146;
        break;
      case 226:
        base = 185;
        break;
      case 227:
        base = 122;
        break;
      case 228:
        base = 29;
        break;
      case 229:
        base = 166;
        break;
      case 230:
        base = 238;
        break;
      case 231:
        base = 235;
        break;
      case 232:
        base = 51;
        break;
      case 233:
        base = 55;
        break;
      case 234:
        base = 247;
        break;
      case 235:
        base = 237;
        break;
      case 236:
        base = 62;
        break;
      case 237:
        base = 149;
        break;
      case 238:
        base = 121;
        break;
      case 239:
        base = 7;
        break;
      case 240:
        base = 54;
        break;
      case 241:
        base = 59;
        break;
      case 242:
        base = 242;
        break;
      case 243:
        base = 157;
        break;
      case 244:
        base = 184;
        break;
      case 245:
        base = 144;
        break;
      case 246:
        base = 206;
        break;
      case 247:
        base = 130;
        break;
      case 248:
        base = 246;
        break;
      case 249:
        base = 27;
        break;
      case 250:
        base = 220;
        break;
      case 251:
        base = 204;
        break;
      case 252:
        base = 139;
        break;
      case 253:
        base = 104;
        break;
      case 254:
        base = 112;
        break;
      default:
        base = 82;
        break;
      }

      // Only the low 16 bits of sc count; -31342 becomes 0x8592, whose low byte 0x92 is 146 and
      // high byte 0x85 is 133.
      int bootstrapKey = sc & 0xFFFF;
      int bootstrapKeyLow = bootstrapKey & 0xFF;
      int bootstrapKeyHigh = (bootstrapKey & 0xFFFF) >>> 8;

      // Subtract the offset modulo 256; with low byte 37 and offset 50 the result is -13, raised
      // to 243.
      bootstrapKeyLow = (bootstrapKeyLow - base);
      if (bootstrapKeyLow < 0) {
        bootstrapKeyLow += 256;
      }

      // Same wrap as for the low byte, so both keys start the loop in 0 to 255.
      bootstrapKeyHigh = (bootstrapKeyHigh - base);
      if (bootstrapKeyHigh < 0) {
        bootstrapKeyHigh += 256;
      }

      // even positions use the low key, odd ones the high key; each key rotates and mixes in the decoded character
      for (int i = 0; i < chrs.length; ++i) {
        if (i % 2 == 0) {
          chrs[i] ^= bootstrapKeyLow;

          // Rotating right by 3 inside 8 bits: key 37 (0x25) becomes 0x4A4 before masking and
          // 0xA4, 164, after; the decoded character is then mixed in, so each key depends on every
          // earlier decoded character of its parity and decoding must run front to back.
          bootstrapKeyLow = (((bootstrapKeyLow >>> 3) | (bootstrapKeyLow << 5)) ^ chrs[i]) & 0xff;
        } else {
          chrs[i] ^= bootstrapKeyHigh;

          bootstrapKeyHigh = (((bootstrapKeyHigh >>> 3) | (bootstrapKeyHigh << 5)) ^ chrs[i]) & 0xff;
        }
      }

      // Interned so callers share one instance; the cache slot then serves every later call for
      // this index.
      value = new String(chrs);
      value = value.intern();
      decodedStringCache[hash0] = value;
    }

    // Reads back from the cache, which the branch above filled if it was empty.
    return decodedStringCache[hash0];
  }
  
}
