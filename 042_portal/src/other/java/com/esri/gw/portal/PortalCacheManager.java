/*
 * Handles an admin request that clears or reloads gateway caches and settings. It checks that the
 * caller has role privileges and asked for JSON, reads a categories parameter as JSON, and uses
 * one string inside it to choose which injected collaborators to reinitialise or clear. The
 * collaborators are shared fields set through the setters, so they must be in place before a
 * matching request arrives. Each branch writes a success JSON response and returns, while any
 * exception becomes a logged warning and a failure response. Header names, parameter names,
 * category values and messages come from decodeString, which decodes entries of a static table
 * built when the class loads.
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
 * Implements GWCacheManager. Its fields are wired from outside through the setter pairs below and
 * are only read here, inside clearCache.
 */
public class PortalCacheManager implements GWCacheManager {
  
  protected GWInfo gwInfo;
  /**
   * Unlike the other collaborators, this field is public as well as exposed through a getter and
   * setter.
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
   * May be left null: every branch that clears it checks for null first.
   */
  protected MemoryCache cache;
  /**
   * Used only by the branch that clears limit caches, where it is not checked for null.
   */
  private GWLimitsManager limitsManager;

  @Override
  public void clearCache(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest,
      GWRolePrivileges privilege) {
    try {
      // A non-empty header here enables request tracing: a second header, from a different table
      // slot, is parsed as a UUID and set as the logging request ID. A missing or malformed UUID
      // throws, so the catch below writes a failure response.
      String l = request.getHeader(decodeString(18433, -3952));
      if (!GWUtil.isEmpty(l)) {
        UUID u = UUID.fromString(request.getHeader(decodeString(18445, -30716)));
        Logger.setRequestID(String.valueOf(u));
      }
      // If these checks throw an Exception, the catch block below turns it into a failure response
      // rather than letting it escape.
      GWMacros.throwForbiddenHE(privilege == null);
      GWMacros.throwInvalidFormatHE(gwRequest.getFormat(), new GWFormat[] { GWFormat.json });
      String categories = GWUtil.getParamIgnoreCase(decodeString(18452, 28048), request);
      // An absent or empty categories parameter is not an exception. It gets a failure JSON
      // response with a fixed message and returns early.
      if (GWUtil.isEmpty(categories)) {
        JSONUtil.jsonObjectResponse(GWUtil.successJson(false, decodeString(18443, 3665)), request, response);
        return;
      }
      // The privileges are copied into the portal implementation through a JSON round trip so
      // their admin categories can be read. PrivilegeManager then answers the isSecurityAdmin
      // checks used by several branches.
      GWRolePrivilegesImpl gp = new GWRolePrivilegesImpl();
      gp.fromJson(privilege.toJson());
      JSONArray adminCategories = new JSONArray(GWUtil.jsonarray(gp.getAdminCategories()));
      PrivilegeManager pm = new PrivilegeManager(adminCategories);
      // The parameter must be a JSON object holding a nested object with a string field.
      // getJSONObject or getString throw if either is missing, which leads to the failure
      // response.
      JSONObject jsonRequest = new JSONObject(categories);
      JSONObject jsonCategories = jsonRequest.getJSONObject(decodeString(18460, 18712));      
      String accountCategories = jsonCategories.getString(decodeString(18432, 31703));
      // Security-admin only. environment.init runs before its hostname and proxy URLs are read, so
      // accounts, content and serviceProxyManager receive the freshly loaded values. The trust
      // manager is then reinitialised and the memory cache emptied.
      if (!GWUtil.isEmpty(accountCategories) && accountCategories.equalsIgnoreCase(decodeString(18441, 17452))) {
        GWMacros.throwForbiddenHE(!pm.isSecurityAdmin());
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
        JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
        return;
      }
      if (!GWUtil.isEmpty(accountCategories) && accountCategories.equalsIgnoreCase(decodeString(18458, -31386))) {
        GWMacros.throwForbiddenHE(!pm.isSecurityAdmin());
        // The flag is read from the site security config properties and defaults to false when
        // absent. It is applied after environment.init, so it is the last value this method writes
        // to the environment.
        boolean disabled = SiteManager.getInstance().getSiteSecurityManager().getSecurityConfig()
            .getProperties().optBoolean(decodeString(18457, -8548), false);
        environment.init();
        environment.setServiceDirectoryDisabled(disabled);
        securityRequestHandler.init();
        trustManager.init();
        identityStoreProvider.init(); 
        if (cache != null) {
          cache.clear();
        }
        JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
        return;
      }
      // Security-admin only. It reloads the identity store before the security request handler and
      // leaves the memory cache alone.
      if (!GWUtil.isEmpty(accountCategories) && accountCategories.equalsIgnoreCase(decodeString(18459, -11209))) {
        GWMacros.throwForbiddenHE(!pm.isSecurityAdmin());
        identityStoreProvider.init(); 
        securityRequestHandler.init();
        JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
        return;
      }
      // Either of two category values reaches this branch, which has no security-admin check. Any
      // caller with non-null privileges can empty the memory cache.
      if (!GWUtil.isEmpty(accountCategories) && (accountCategories.equalsIgnoreCase(decodeString(18447, 12609)) || accountCategories.equalsIgnoreCase(decodeString(18446, 13285)))) {
        if (cache != null) {
          cache.clear();
        }
        JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
        return;
      }
      // Security-admin only. It clears just the license manager's cache.
      if (!GWUtil.isEmpty(accountCategories) && accountCategories.equalsIgnoreCase(decodeString(18434, 32478))) {
        GWMacros.throwForbiddenHE(!pm.isSecurityAdmin());
        PortalLogger.debug(decodeString(18435, 21657));
        licenseManager.clearCache();
        JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
        return;
      } 
      // No security-admin check here. It only re-runs environment.init, without pushing the new
      // values to other collaborators.
      if (!GWUtil.isEmpty(accountCategories) && accountCategories.equalsIgnoreCase(decodeString(18450, 25528))) {
        PortalLogger.debug(decodeString(18440, -8465));
        environment.init();
        JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
        return;
      } 
      // Builds two platform-level limit descriptors, one of type ScheduleTask and one of type
      // Beta. Each is passed to clearLimitCache in turn, so both limit caches are dropped.
      if (!GWUtil.isEmpty(accountCategories) && accountCategories.equalsIgnoreCase(decodeString(18455, -12996))) {
        GWLimit limit = new GWLimit();
        limit.setType(GWLimit.LimitType.ScheduleTask.toString());
        limit.setLimitLevel(GWLimit.LimitLevel.Platform.toString());
        limitsManager.clearLimitCache(limit);
        GWLimit beta = new GWLimit();
        beta.setType(GWLimit.LimitType.Beta.toString());
        beta.setLimitLevel(GWLimit.LimitLevel.Platform.toString());
        limitsManager.clearLimitCache(beta);
        JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
        return;
      }
      // The last branch, so there is no return. It reinitialises only the trust manager.
      if (!GWUtil.isEmpty(accountCategories) && accountCategories.equalsIgnoreCase(decodeString(18456, -5986))) {
        PortalLogger.debug(decodeString(18461, -18211));
        trustManager.init();
        JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
      } 
    } catch (Exception e) { 
      // The full exception goes to the debug log and its localized message to a warning. A failure
      // JSON with a fixed table message is then attempted. If writing that response also fails
      // with an IO or servlet exception, the error is only logged.
      PortalLogger.debug(e);
      PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE
          .params(new Object[] { e.getLocalizedMessage() })); 
      try { 
        JSONUtil.jsonObjectResponse(GWUtil.successJson(false, decodeString(18449, -9784)), request, response);
      } catch (IOException e2) { 
        PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE
            .params(new Object[] { e2.getLocalizedMessage() }));
      } catch (ServletException e3) { 
        PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE
            .params(new Object[] { e3.getLocalizedMessage() })); 
      } 
    }
  }
  
  public GWInfo getGwInfo() {
    return this.gwInfo;
  }
  
  public void setGwInfo(GWInfo info) {
    this.gwInfo = info;
  }
  
  public GWAccounts getAccounts() {
    return this.accounts;
  }
  
  public void setAccounts(GWAccounts accounts) {
    this.accounts = accounts;
  }
  
  public GWEnvironment getEnvironment() {
    return this.environment;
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
    return this.licenseManager;
  }
  
  public void setLicenseManager(GWLicenseManager licenseManager) {
    this.licenseManager = licenseManager;
  }
  
  public GWTrustManager getTrustManager() { return this.trustManager; }
  
  public void setTrustManager(GWTrustManager trustManager) {
    this.trustManager = trustManager;
  }
  
  public GWSecurityRequestHandlerPortalImpl getSecurityRequestHandler() {
    return this.securityRequestHandler;
  }
  
  public void setSecurityRequestHandler(GWSecurityRequestHandlerPortalImpl securityRequestHandler) {
    this.securityRequestHandler = securityRequestHandler;
  }
  
  public GWIdentityStoreProviderImpl getIdentityStoreProvider() {
    return this.identityStoreProvider;
  }
  
  public void setIdentityStoreProvider(GWIdentityStoreProviderImpl identityStoreProvider) {
    this.identityStoreProvider = identityStoreProvider;
  }
  
  /**
   * The cache has a setter but no getter, and null is an accepted value.
   */
  public void setCache(MemoryCache cache) {
    this.cache = cache;
  }
  
  public ServiceProxyManager getServiceProxyManager() {
    return this.serviceProxyManager;
  }
  
  public void setServiceProxyManager(ServiceProxyManager serviceProxyManager) {
    this.serviceProxyManager = serviceProxyManager;
  }
  
  public GWLimitsManager getLimitsManager() {
    return this.limitsManager;
  }
  
  public void setLimitsManager(GWLimitsManager limitsManager) {
    this.limitsManager = limitsManager;
  }

  // Decrypts the string in the given table slot on first use and caches the result.
  private static String decodeString(int id, int key) {
    // Maps an id to a table slot by XOR with 0x481b, keeping 16 bits. For example, 18433 ^ 0x481b
    // = 26. Each id passed in this class lands inside the 28-slot table.
    int index = (id ^ 0x481b) & 0xffff;
    // Each slot is decoded once. Later calls return the stored string.
    if (decodedStrings[index] == null) {
      char[] chars = encodedStrings[index].toCharArray();
      int[] seeds = new int[] {
          143, 155, 180, 73, 1, 231, 171, 189, 63, 13, 237, 234, 85, 115, 32, 24,
          95, 203, 8, 186, 110, 183, 133, 74, 245, 213, 99, 193, 228, 113, 172, 182,
          119, 141, 0, 146, 118, 54, 70, 157, 71, 152, 188, 162, 27, 207, 242, 212,
          191, 108, 202, 14, 220, 10, 56, 109, 206, 12, 33, 22, 181, 92, 169, 117,
          9, 159, 103, 154, 15, 185, 124, 208, 51, 58, 45, 128, 235, 144, 140, 76,
          111, 225, 170, 114, 65, 68, 82, 129, 211, 36, 23, 130, 57, 136, 88, 204,
          98, 151, 229, 164, 62, 240, 112, 195, 66, 120, 199, 215, 205, 16, 248, 105,
          244, 104, 178, 176, 194, 47, 192, 107, 121, 46, 59, 184, 198, 75, 37, 165,
          175, 160, 39, 209, 80, 217, 69, 55, 89, 127, 31, 49, 93, 30, 41, 142,
          61, 137, 28, 179, 222, 90, 247, 91, 20, 250, 38, 18, 17, 147, 200, 139,
          97, 156, 101, 94, 81, 246, 21, 161, 67, 238, 131, 219, 26, 84, 239, 148,
          145, 64, 251, 132, 11, 126, 5, 53, 134, 72, 177, 163, 86, 6, 190, 149,
          173, 34, 187, 243, 83, 102, 44, 168, 135, 210, 29, 216, 201, 48, 150, 158,
          221, 87, 40, 35, 254, 233, 2, 214, 253, 223, 123, 25, 78, 43, 52, 232,
          3, 224, 106, 227, 252, 4, 7, 167, 226, 96, 116, 42, 197, 138, 174, 125,
          50, 166, 255, 196, 230, 79, 77, 122, 153, 100, 60, 249, 236, 218, 241, 19 };
      // The low byte of the first encoded char picks a seed from the 256-entry table. The two
      // starting keys are the key's low byte and the next byte, each minus the seed and wrapped
      // into 0..255. For key -3952, key & 0xffff is 0xF090, giving bytes 144 and 240 before the
      // seed is subtracted.
      int seed = seeds[chars[0] & 0xff];
      int evenKey = (key & 0xff) - seed;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((key & 0xffff) >>> 8) - seed;
      if (oddKey < 0) {
        oddKey += 256;
      }

      // Even positions use one running key and odd positions the other. After each char, its key
      // is rotated right by 3 within 8 bits and XORed with the decoded char. Every later char
      // therefore depends on all earlier output at the same parity.
      for (int i = 0; i < chars.length; ++i) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }

      // Interning lets equal decoded strings share one instance.
      decodedStrings[index] = new String(chars).intern();
    }

    return decodedStrings[index];
  }

  // Unpacks the length-prefixed string table and pre-decodes the class constants.
  static {
    // Builds the 28-entry encoded table from packed strings of length-prefixed chunks. The first
    // chunk's length is given directly, and each later length is the char just after the previous
    // chunk.
    String[] chunks = new String[28];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '$';
    // Starting at -1 means the ++pos at the top of the loop lands on 0 for the first chunk. On
    // later passes the same increment skips the length char just read.
    int pos = -1;
    boolean secondPart = false;

    while (true) {
      ++pos;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int idx = 0;
      do {
        int mask;
        // Each char of a chunk is XORed with a mask that cycles through seven values by position.
        switch (idx % 7) {
          case 0:
            mask = 74;
            break;
          case 1:
            mask = 60;
            break;
          case 2:
            mask = 57;
            break;
          case 3:
            mask = 115;
            break;
          case 4:
            mask = 50;
            break;
          case 5:
            mask = 39;
            break;
          default:
            mask = 10;
            break;
        }
        chars[idx] = (char) (chars[idx] ^ mask);
        ++idx;
      } while (idx < chars.length);

      chunks[count++] = new String(chars).intern();
      pos += chunkLength;
      // While chars remain, the char at pos is the next chunk's length. Otherwise the loop
      // switches to the second packed string once, then stops.
      if (pos < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (secondPart) {
        break;
      }

      packed = "";
      packedLength = packed.length();
      chunkLength = '\u0011';
      pos = -1;
      secondPart = true;
    }

    // The table must be assigned before the decodeString calls below, because decodeString reads
    // encodedStrings.
    encodedStrings = chunks;
    decodedStrings = new String[28];
    // These constants are decoded eagerly while the class initialises, unlike the strings
    // clearCache decodes on first use.
    encodedConstantB = decodeString(18442, 24736);
    encodedConstantC = decodeString(18444, -31419);
    encodedConstantF = decodeString(18453, 7406);
    encodedConstantG = decodeString(18462, 22243);
    encodedConstantH = decodeString(18463, 19144);
    encodedConstantE = decodeString(18448, -4271);
    encodedConstantD = decodeString(18451, 10648);
    encodedConstantA = decodeString(18454, 3402);
  }

  private static final String encodedConstantA;
  private static final String encodedConstantB;
  private static final String encodedConstantC;
  private static final String encodedConstantD;
  private static final String encodedConstantE;
  private static final String encodedConstantF;
  private static final String encodedConstantG;
  private static final String encodedConstantH;
  /**
   * Both tables are blank finals that the static block assigns by simple name, which Java permits
   * even though it appears earlier in the source.
   */
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;
}
