/*
 * Handles an administrative request that resets cached gateway state. It checks the caller's
 * privileges and the request format, then reads a JSON action descriptor from a request parameter.
 * It runs the branch whose action name matches, which re-initialises some of the injected
 * collaborators and clears the memory cache, the license cache, two limit caches or the trust
 * manager. The collaborators are set through setters after the no-argument constructor and are
 * shared across calls. Header, parameter and action names and the messages are fetched through
 * decode from a string table that the static initialiser builds when the class loads.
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
 * State is only the injected collaborators below; clearCache re-initialises them in place rather
 * than replacing them, so every caller that holds the same instances sees the reset.
 */
public class PortalCacheManager implements GWCacheManager {
   protected GWInfo gwInfo;
   /**
    * Public, unlike the other collaborators; the first action branch overwrites its portal
    * hostname with the value read from the environment right after that environment is
    * re-initialised.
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
    * Optional: clearCache checks this for null before every clear, whereas the other collaborators
    * are dereferenced without a check.
    */
   protected MemoryCache cache;
   /**
    * Read only by the limits branch of clearCache, which clears two platform-level limit caches
    * through it.
    */
   private GWLimitsManager limitsManager;
   /**
    * STRING_A to STRING_H are assigned once, at the end of the static initialiser, from decode.
    */
   private static final String STRING_A;
   private static final String STRING_B;
   private static final String STRING_C;
   private static final String STRING_D;
   private static final String STRING_E;
   private static final String STRING_F;
   private static final String STRING_G;
   private static final String STRING_H;
   /**
    * Holds the 28 masked entries unpacked by the static initialiser; decode picks an entry by an
    * index derived from its key argument.
    */
   private static final String[] encodedStrings;
   /**
    * Runs parallel to encodedStrings: an entry stays null until decode first asks for that index
    * and then holds the interned decoded string, so later calls skip the work.
    */
   private static final String[] decodedStrings;

   /**
    * Leaves every collaborator null; they must be supplied through the setters before clearCache
    * reaches a branch that uses them, otherwise that branch throws and the catch block writes the
    * failure response.
    */
   public PortalCacheManager() {
   }

   /**
    * Dispatches on one action name taken from the request; each matching branch re-initialises or
    * clears its own set of collaborators and then writes a JSON success object. If the action is
    * empty or matches nothing, the method writes no response at all.
    */
   public void clearCache(HttpServletRequest request, HttpServletResponse response, GWRequest gwreq, GWRolePrivileges privs) {
      // Read once per call; the branches from the identity-store reset onward return after
      // responding only when this is zero, otherwise control continues into the next action checks
      // with the same serverAction.
      int controlFlag = PortalLicenseManager.o;
      try {
         // When the header is present its value is parsed as a UUID and set as the logging request
         // id; a malformed value makes UUID.fromString throw IllegalArgumentException, which lands
         // in the catch block and produces the failure response.
         if (!GWUtil.isEmpty(request.getHeader(decode(-17968, -21933)))) {
            Logger.setRequestID(String.valueOf(UUID.fromString(request.getHeader(decode(-17955, 17240)))));
         }

         // This guard runs before privs is dereferenced at the JSON round trip below, so a null
         // privs is stopped here.
         GWMacros.throwForbiddenHE(privs == null);
         // JSON is the only format passed as allowed, so every other format is rejected before any
         // state changes.
         GWMacros.throwInvalidFormatHE(gwreq.getFormat(), new GWFormat[]{GWFormat.json});
         String provideridentityid = GWUtil.getParamIgnoreCase(decode(-17979, 3899), request);
         // A missing parameter is answered with a failure object and a message instead of an
         // exception, so no warning is logged for it.
         if (GWUtil.isEmpty(provideridentityid)) {
            JSONUtil.jsonObjectResponse(GWUtil.successJson(false, decode(-17967, 9071)), request, response);
            return;
         }

         // Privileges are copied into the portal implementation through a toJson/fromJson round
         // trip, which lets any GWRolePrivileges be turned into the admin-category JSON array that
         // PrivilegeManager takes.
         GWRolePrivilegesImpl gwrp = new GWRolePrivilegesImpl();
         gwrp.fromJson(privs.toJson());
         String adminCategories = GWUtil.jsonarray(gwrp.getAdminCategories());
         PrivilegeManager pm = new PrivilegeManager(new JSONArray(adminCategories));

         // Despite its name, the parameter value must be a JSON object text; the action string
         // sits in a nested object inside it, and a parse failure goes to the catch block.
         JSONObject resource = new JSONObject(provideridentityid);
         JSONObject joserver = resource.getJSONObject(decode(-17966, 18067));
         String serverAction = joserver.getString(decode(-17958, 20644));
         // Full environment reset, restricted to security admins. Order matters:
         // environment.init() runs first so that the hostname and both proxy base URLs copied into
         // accounts, content and serviceProxyManager are the freshly loaded values, and the memory
         // cache is cleared last.
         if (!GWUtil.isEmpty(serverAction) && serverAction.equalsIgnoreCase(decode(-17963, 28713))) {
            GWMacros.throwForbiddenHE(!pm.isSecurityAdmin());
            this.environment.init();
            this.gwInfo.init();
            this.accounts.setPortalHostname(this.environment.getHostname());
            this.content.setProxyServerBaseUrl(this.environment.getProxyServerBaseUrl());
            this.content.setProxyServerBaseUrlHttps(this.environment.getProxyServerBaseHttpsUrl());
            this.serviceProxyManager.setProxyServerBaseUrl(this.environment.getProxyServerBaseUrl());
            this.serviceProxyManager.setProxyServerBaseUrlHttps(this.environment.getProxyServerBaseHttpsUrl());
            this.trustManager.init();
            // The cache is optional because it is only set through setCache; without this check a
            // manager built without a cache would fail here after the re-initialisation had
            // already been done.
            if (this.cache != null) {
               this.cache.clear();
            }

            JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
            return;
         }

         // Security-configuration reset, restricted to security admins, which also re-initialises
         // the security request handler, the trust manager and the identity store and then clears
         // the cache.
         if (!GWUtil.isEmpty(serverAction) && serverAction.equalsIgnoreCase(decode(-17962, 21049))) {
            GWMacros.throwForbiddenHE(!pm.isSecurityAdmin());
            // Reads a boolean from the site security config's properties, falling back to false
            // when the key is absent.
            boolean checktimeout = SiteManager.getInstance().getSiteSecurityManager().getSecurityConfig().getProperties().optBoolean(decode(-17982, -10713), false);
            this.environment.init();
            // This is applied after environment.init(), so the flag taken from the security config
            // is the last value this branch writes to the service directory setting.
            this.environment.setServiceDirectoryDisabled(checktimeout);
            this.securityRequestHandler.init();
            this.trustManager.init();
            this.identityStoreProvider.init();
            if (this.cache != null) {
               this.cache.clear();
            }

            JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
            return;
         }

         // Re-initialises only the identity store and then the security request handler, with a
         // security-admin check; it does not touch the environment, the trust manager or the
         // cache.
         if (!GWUtil.isEmpty(serverAction) && serverAction.equalsIgnoreCase(decode(-17977, 26038))) {
            GWMacros.throwForbiddenHE(!pm.isSecurityAdmin());
            this.identityStoreProvider.init();
            this.securityRequestHandler.init();
            JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
            if (controlFlag == 0) {
               return;
            }
         }

         // Either of two action names clears only the memory cache; this branch, unlike the ones
         // above, has no security-admin check.
         if (!GWUtil.isEmpty(serverAction) && (serverAction.equalsIgnoreCase(decode(-17954, 14871)) || serverAction.equalsIgnoreCase(decode(-17956, -14823)))) {
            if (this.cache != null) {
               this.cache.clear();
            }

            JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
            if (controlFlag == 0) {
               return;
            }
         }

         // Clears only the license manager's cache, with a security-admin check and a debug log
         // entry first.
         if (!GWUtil.isEmpty(serverAction) && serverAction.equalsIgnoreCase(decode(-17983, 24371))) {
            GWMacros.throwForbiddenHE(!pm.isSecurityAdmin());
            PortalLogger.debug(decode(-17980, 28692));
            this.licenseManager.clearCache();
            JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
            if (controlFlag == 0) {
               return;
            }
         }

         // Re-initialises only the environment, with no security-admin check; unlike the first
         // branch it does not push the new hostname or proxy URLs to the other collaborators.
         if (!GWUtil.isEmpty(serverAction) && serverAction.equalsIgnoreCase(decode(-17984, -12718))) {
            PortalLogger.debug(decode(-17961, 19508));
            this.environment.init();
            JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
            if (controlFlag == 0) {
               return;
            }
         }

         // Clears two platform-level limit caches, one keyed by the ScheduleTask limit type and
         // one by the Beta type; each needs its own GWLimit descriptor because clearLimitCache
         // takes a single type and level pair.
         if (!GWUtil.isEmpty(serverAction) && serverAction.equalsIgnoreCase(decode(-17959, 25896))) {
            GWLimit tasklimit = new GWLimit();
            tasklimit.setType(GWLimit.LimitType.ScheduleTask.toString());
            tasklimit.setLimitLevel(GWLimit.LimitLevel.Platform.toString());
            this.limitsManager.clearLimitCache(tasklimit);
            GWLimit clearcache = new GWLimit();
            clearcache.setType(GWLimit.LimitType.Beta.toString());
            clearcache.setLimitLevel(GWLimit.LimitLevel.Platform.toString());
            this.limitsManager.clearLimitCache(clearcache);
            JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
            if (controlFlag == 0) {
               return;
            }
         }

         // Re-initialises only the trust manager; as the last check it needs no return.
         if (!GWUtil.isEmpty(serverAction) && serverAction.equalsIgnoreCase(decode(-17981, -11727))) {
            PortalLogger.debug(decode(-17960, -988));
            this.trustManager.init();
            JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), request, response);
         }
      } catch (Exception e) {
         PortalLogger.debug(e);
         PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{e.getLocalizedMessage()}));

         // Writing the failure response can itself fail; those two checked exceptions are only
         // logged with the same log code, so the original exception is not rethrown.
         try {
            JSONUtil.jsonObjectResponse(GWUtil.successJson(false, decode(-17978, 26413)), request, response);
         } catch (IOException responseError) {
            PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{responseError.getLocalizedMessage()}));
         } catch (ServletException responseError) {
            PortalLogger.log(Level.WARNING, GWLogCode.UNABLE_TO_CLEAR_CACHE.params(new Object[]{responseError.getLocalizedMessage()}));
         }
      }
   }

   public GWInfo getGwInfo() {
      return this.gwInfo;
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

   public GWTrustManager getTrustManager() {
      return this.trustManager;
   }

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
    * The cache has no getter, and leaving it unset is allowed because clearCache checks it for
    * null.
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

   // Unpacks the length-prefixed, XOR-masked string table from two packed blocks
   static {
      // Twenty-eight slots hold the entries from both packed blocks; decodedStrings is sized to
      // match so that every index decode computes is valid in both arrays.
      String[] parts = new String[28];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      // Each entry in a block is prefixed by one char giving its length, except the first, whose
      // length is given here (30 for the first block, 19 for the second).
      char partLength = '\u001e';
      // Starting at -1 lets the ++pos at the top of the loop step over a length char: after the
      // first 30-char entry occupying positions 0 to 29, pos becomes 30, the length is read there,
      // and the next entry starts at 31.
      int pos = -1;
      boolean secondBlock = false;

      while (true) {
         ++pos;
         char[] chars = packed.substring(pos, pos + partLength).toCharArray();
         for (int n = 0; n < chars.length; n++) {
            int mask;
            // The XOR mask cycles through seven values by position within the entry, so position 7
            // uses the same mask as position 0.
            switch (n % 7) {
            case 0:
               mask = 82;
               break;
            case 1:
               mask = 87;
               break;
            case 2:
               mask = 57;
               break;
            case 3:
               mask = 32;
               break;
            case 4:
               mask = 32;
               break;
            case 5:
               mask = 56;
               break;
            default:
               mask = 75;
            }

            chars[n] = (char) (chars[n] ^ mask);
         }

         // Interning makes equal entries share one String instance.
         parts[count++] = new String(chars).intern();
         // After advancing past the entry, a position still inside the block holds the next
         // entry's length; reaching the end switches to the second block, and the end of the
         // second block stops the loop.
         if ((pos += partLength) < packedLength) {
            partLength = packed.charAt(pos);
            continue;
         }

         if (secondBlock) {
            break;
         }

         // The second block restarts the same length-prefixed scan with its own first length, and
         // entries keep filling parts from where count stopped.
         secondBlock = true;
         packed = "";
         packedLength = packed.length();
         partLength = '\u0013';
         pos = -1;
      }

      // The decoded cache must exist before the STRING_ assignments below, because each of them
      // calls decode, which reads and writes decodedStrings.
      encodedStrings = parts;
      decodedStrings = new String[28];
      STRING_E = decode(-17953, -10727);
      STRING_H = decode(-17965, -8683);
      STRING_D = decode(-17976, 11287);
      STRING_G = decode(-17974, 14277);
      STRING_F = decode(-17957, 27098);
      STRING_B = decode(-17964, 17433);
      STRING_C = decode(-17975, 9581);
      STRING_A = decode(-17973, -29245);
   }

   // Decodes one entry of the string table on first use and caches it
   private static String decode(int key, int seed) {
      // The key is XORed with a fixed pattern and cut to 16 bits to give the table index; for
      // example key -17968 is 0xFFFFB9D0, which XOR 0xFFFFB9D1 gives 1, and -17984 (0xFFFFB9C0)
      // gives 17.
      int index = (key ^ 0xffffb9d1) & 0xffff;
      if (decodedStrings[index] == null) {
         char[] chars = encodedStrings[index].toCharArray();
         int offset;
         // The low 8 bits of the entry's first char select an offset between 0 and 255, which
         // shifts both starting keys below.
         switch (chars[0] & 255) {
         case 0:
            offset = 101;
            break;
         case 1:
            offset = 145;
            break;
         case 2:
            offset = 188;
            break;
         case 3:
            offset = 107;
            break;
         case 4:
            offset = 3;
            break;
         case 5:
            offset = 212;
            break;
         case 6:
            offset = 63;
            break;
         case 7:
            offset = 175;
            break;
         case 8:
            offset = 246;
            break;
         case 9:
            offset = 233;
            break;
         case 10:
            offset = 235;
            break;
         case 11:
            offset = 127;
            break;
         case 12:
            offset = 128;
            break;
         case 13:
            offset = 119;
            break;
         case 14:
            offset = 157;
            break;
         case 15:
            offset = 23;
            break;
         case 16:
            offset = 173;
            break;
         case 17:
            offset = 134;
            break;
         case 18:
            offset = 18;
            break;
         case 19:
            offset = 11;
            break;
         case 20:
            offset = 209;
            break;
         case 21:
            offset = 45;
            break;
         case 22:
            offset = 225;
            break;
         case 23:
            offset = 207;
            break;
         case 24:
            offset = 216;
            break;
         case 25:
            offset = 28;
            break;
         case 26:
            offset = 110;
            break;
         case 27:
            offset = 169;
            break;
         case 28:
            offset = 143;
            break;
         case 29:
            offset = 185;
            break;
         case 30:
            offset = 136;
            break;
         case 31:
            offset = 254;
            break;
         case 32:
            offset = 237;
            break;
         case 33:
            offset = 8;
            break;
         case 34:
            offset = 238;
            break;
         case 35:
            offset = 24;
            break;
         case 36:
            offset = 68;
            break;
         case 37:
            offset = 20;
            break;
         case 38:
            offset = 144;
            break;
         case 39:
            offset = 62;
            break;
         case 40:
            offset = 94;
            break;
         case 41:
            offset = 218;
            break;
         case 42:
            offset = 39;
            break;
         case 43:
            offset = 67;
            break;
         case 44:
            offset = 46;
            break;
         case 45:
            offset = 150;
            break;
         case 46:
            offset = 87;
            break;
         case 47:
            offset = 97;
            break;
         case 48:
            offset = 164;
            break;
         case 49:
            offset = 161;
            break;
         case 50:
            offset = 242;
            break;
         case 51:
            offset = 75;
            break;
         case 52:
            offset = 116;
            break;
         case 53:
            offset = 222;
            break;
         case 54:
            offset = 89;
            break;
         case 55:
            offset = 131;
            break;
         case 56:
            offset = 35;
            break;
         case 57:
            offset = 240;
            break;
         case 58:
            offset = 9;
            break;
         case 59:
            offset = 204;
            break;
         case 60:
            offset = 53;
            break;
         case 61:
            offset = 52;
            break;
         case 62:
            offset = 250;
            break;
         case 63:
            offset = 159;
            break;
         case 64:
            offset = 84;
            break;
         case 65:
            offset = 253;
            break;
         case 66:
            offset = 60;
            break;
         case 67:
            offset = 162;
            break;
         case 68:
            offset = 190;
            break;
         case 69:
            offset = 21;
            break;
         case 70:
            offset = 4;
            break;
         case 71:
            offset = 13;
            break;
         case 72:
            offset = 92;
            break;
         case 73:
            offset = 154;
            break;
         case 74:
            offset = 178;
            break;
         case 75:
            offset = 247;
            break;
         case 76:
            offset = 15;
            break;
         case 77:
            offset = 93;
            break;
         case 78:
            offset = 213;
            break;
         case 79:
            offset = 167;
            break;
         case 80:
            offset = 211;
            break;
         case 81:
            offset = 72;
            break;
         case 82:
            offset = 120;
            break;
         case 83:
            offset = 17;
            break;
         case 84:
            offset = 179;
            break;
         case 85:
            offset = 158;
            break;
         case 86:
            offset = 88;
            break;
         case 87:
            offset = 193;
            break;
         case 88:
            offset = 19;
            break;
         case 89:
            offset = 215;
            break;
         case 90:
            offset = 113;
            break;
         case 91:
            offset = 48;
            break;
         case 92:
            offset = 243;
            break;
         case 93:
            offset = 118;
            break;
         case 94:
            offset = 122;
            break;
         case 95:
            offset = 30;
            break;
         case 96:
            offset = 79;
            break;
         case 97:
            offset = 14;
            break;
         case 98:
            offset = 82;
            break;
         case 99:
            offset = 121;
            break;
         case 100:
            offset = 221;
            break;
         case 101:
            offset = 42;
            break;
         case 102:
            offset = 138;
            break;
         case 103:
            offset = 99;
            break;
         case 104:
            offset = 103;
            break;
         case 105:
            offset = 27;
            break;
         case 106:
            offset = 251;
            break;
         case 107:
            offset = 51;
            break;
         case 108:
            offset = 41;
            break;
         case 109:
            offset = 234;
            break;
         case 110:
            offset = 148;
            break;
         case 111:
            offset = 217;
            break;
         case 112:
            offset = 171;
            break;
         case 113:
            offset = 135;
            break;
         case 114:
            offset = 172;
            break;
         case 115:
            offset = 83;
            break;
         case 116:
            offset = 16;
            break;
         case 117:
            offset = 125;
            break;
         case 118:
            offset = 203;
            break;
         case 119:
            offset = 126;
            break;
         case 120:
            offset = 65;
            break;
         case 121:
            offset = 248;
            break;
         case 122:
            offset = 194;
            break;
         case 123:
            offset = 197;
            break;
         case 124:
            offset = 187;
            break;
         case 125:
            offset = 43;
            break;
         case 126:
            offset = 223;
            break;
         case 127:
            offset = 146;
            break;
         case 128:
            offset = 180;
            break;
         case 129:
            offset = 61;
            break;
         case 130:
            offset = 184;
            break;
         case 131:
            offset = 2;
            break;
         case 132:
            offset = 249;
            break;
         case 133:
            offset = 64;
            break;
         case 134:
            offset = 186;
            break;
         case 135:
            offset = 139;
            break;
         case 136:
            offset = 80;
            break;
         case 137:
            offset = 202;
            break;
         case 138:
            offset = 165;
            break;
         case 139:
            offset = 76;
            break;
         case 140:
            offset = 73;
            break;
         case 141:
            offset = 130;
            break;
         case 142:
            offset = 56;
            break;
         case 143:
            offset = 124;
            break;
         case 144:
            offset = 199;
            break;
         case 145:
            offset = 196;
            break;
         case 146:
            offset = 34;
            break;
         case 147:
            offset = 91;
            break;
         case 148:
            offset = 114;
            break;
         case 149:
            offset = 111;
            break;
         case 150:
            offset = 210;
            break;
         case 151:
            offset = 181;
            break;
         case 152:
            offset = 231;
            break;
         case 153:
            offset = 86;
            break;
         case 154:
            offset = 192;
            break;
         case 155:
            offset = 244;
            break;
         case 156:
            offset = 170;
            break;
         case 157:
            offset = 241;
            break;
         case 158:
            offset = 71;
            break;
         case 159:
            offset = 44;
            break;
         case 160:
            offset = 26;
            break;
         case 161:
            offset = 198;
            break;
         case 162:
            offset = 74;
            break;
         case 163:
            offset = 10;
            break;
         case 164:
            offset = 142;
            break;
         case 165:
            offset = 12;
            break;
         case 166:
            offset = 90;
            break;
         case 167:
            offset = 232;
            break;
         case 168:
            offset = 182;
            break;
         case 169:
            offset = 132;
            break;
         case 170:
            offset = 219;
            break;
         case 171:
            offset = 205;
            break;
         case 172:
            offset = 77;
            break;
         case 173:
            offset = 70;
            break;
         case 174:
            offset = 100;
            break;
         case 175:
            offset = 151;
            break;
         case 176:
            offset = 37;
            break;
         case 177:
            offset = 85;
            break;
         case 178:
            offset = 102;
            break;
         case 179:
            offset = 252;
            break;
         case 180:
            offset = 155;
            break;
         case 181:
            offset = 66;
            break;
         case 182:
            offset = 189;
            break;
         case 183:
            offset = 163;
            break;
         case 184:
            offset = 168;
            break;
         case 185:
            offset = 81;
            break;
         case 186:
            offset = 177;
            break;
         case 187:
            offset = 176;
            break;
         case 188:
            offset = 229;
            break;
         case 189:
            offset = 140;
            break;
         case 190:
            offset = 245;
            break;
         case 191:
            offset = 133;
            break;
         case 192:
            offset = 22;
            break;
         case 193:
            offset = 156;
            break;
         case 194:
            offset = 153;
            break;
         case 195:
            offset = 228;
            break;
         case 196:
            offset = 147;
            break;
         case 197:
            offset = 115;
            break;
         case 198:
            offset = 220;
            break;
         case 199:
            offset = 206;
            break;
         case 200:
            offset = 160;
            break;
         case 201:
            offset = 49;
            break;
         case 202:
            offset = 152;
            break;
         case 203:
            offset = 25;
            break;
         case 204:
            offset = 33;
            break;
         case 205:
            offset = 55;
            break;
         case 206:
            offset = 224;
            break;
         case 207:
            offset = 227;
            break;
         case 208:
            offset = 6;
            break;
         case 209:
            offset = 166;
            break;
         case 210:
            offset = 208;
            break;
         case 211:
            offset = 59;
            break;
         case 212:
            offset = 96;
            break;
         case 213:
            offset = 236;
            break;
         case 214:
            offset = 69;
            break;
         case 215:
            offset = 137;
            break;
         case 216:
            offset = 195;
            break;
         case 217:
            offset = 50;
            break;
         case 218:
            offset = 57;
            break;
         case 219:
            offset = 141;
            break;
         case 220:
            offset = 32;
            break;
         case 221:
            offset = 214;
            break;
         case 222:
            offset = 174;
            break;
         case 223:
            offset = 58;
            break;
         case 224:
            offset = 255;
            break;
         case 225:
            offset = 123;
            break;
         case 226:
            offset = 29;
            break;
         case 227:
            offset = 78;
            break;
         case 228:
            offset = 149;
            break;
         case 229:
            offset = 108;
            break;
         case 230:
            offset = 0;
            break;
         case 231:
            offset = 117;
            break;
         case 232:
            offset = 226;
            break;
         case 233:
            offset = 54;
            break;
         case 234:
            offset = 40;
            break;
         case 235:
            offset = 201;
            break;
         case 236:
            offset = 104;
            break;
         case 237:
            offset = 105;
            break;
         case 238:
            offset = 31;
            break;
         case 239:
            offset = 230;
            break;
         case 240:
            offset = 38;
            break;
         case 241:
            offset = 191;
            break;
         case 242:
            offset = 1;
            break;
         case 243:
            offset = 98;
            break;
         case 244:
            offset = 112;
            break;
         case 245:
            offset = 36;
            break;
         case 246:
            offset = 5;
            break;
         case 247:
            offset = 200;
            break;
         case 248:
            offset = 95;
            break;
         case 249:
            offset = 239;
            break;
         case 250:
            offset = 183;
            break;
         case 251:
            offset = 129;
            break;
         case 252:
            offset = 7;
            break;
         case 253:
            offset = 47;
            break;
         case 254:
            offset = 109;
            break;
         default:
            offset = 106;
         }

         // The starting key for even positions is the low byte of seed minus the offset, wrapped
         // into 0 to 255; for example seed 17240 is 0x4358, so with offset 101 this gives 88 - 101
         // = -13, which wraps to 243.
         int evenKey = (seed & 0xff) - offset;
         if (evenKey < 0) {
            evenKey += 256;
         }

         // The odd-position key uses the second byte of seed the same way; with seed 0x4358 and
         // offset 101 it is 67 - 101 = -34, which wraps to 222.
         int oddKey = ((seed & 0xffff) >>> 8) - offset;
         if (oddKey < 0) {
            oddKey += 256;
         }

         // Even and odd positions use two independent key streams, so each char depends only on
         // the earlier chars of the same parity.
         for (int n = 0; n < chars.length; n++) {
            if (n % 2 == 0) {
               chars[n] = (char) (chars[n] ^ evenKey);
               // The next key is the current 8-bit key rotated right by 3 bits, XORed with the
               // char just decoded and masked to a byte, so a wrong seed corrupts every later char
               // of that parity and not just one.
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[n]) & 0xff;
            } else {
               chars[n] = (char) (chars[n] ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[n]) & 0xff;
            }
         }

         // Stored interned, so the work for an index is done at most once while the cache entry is
         // set, and repeated calls return the same instance.
         decodedStrings[index] = new String(chars).intern();
      }

      return decodedStrings[index];
   }
}
