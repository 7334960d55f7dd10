/*
 * Holds the claims of an access token of the OAuth2 or classic type and turns it into an opaque
 * string and back. encrypt serialises the fields to JSON, adding a random hex value so repeated
 * serialisations of one token differ, and passes the text to a GWCryptographer. The static decrypt
 * reverses this, and it reads the delimited classic layout instead whenever isClassicFormat
 * accepts the decrypted text. Factory methods set the type and a default lifetime, and
 * setExpiresInMinutes clamps any later lifetime into a bounded range.
 */
package com.esri.gw.security;

import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;

import java.util.Random;

public class AccessToken {
   public static final int DEFAULT_EXPIRATION_MINUTES = 30;
   public static final int DEFAULT_EXPIRATION_MINUTES_IMPLICIT_GRANT = 120;
   private static final int minExpirationMinutes = 0;
   /**
    * 20160 minutes is 14 days. This cap also keeps the millisecond product in setExpiresInMinutes
    * within int range.
    */
   private static final int maxExpirationMinutes = 20160;
   public static String TOKEN_TYPE_FIELD;
   private AccessTokenType tokenType;
   private String username;
   private String userOrgId;
   /**
    * Absolute expiry time in epoch milliseconds, measured against System.currentTimeMillis().
    */
   private long expires;
   private String serverId;
   private boolean ssl;
   private boolean impersonated;
   private int userSessionGeneration;
   private int appSessionGeneration;
   private String oauthClientId;
   private String deviceId;
   private String oauthClientOrgId;
   private String deviceOrgId;
   private String classicClientId;
   /**
    * Static and mutable, so one setting applies to all tokens; AESCryptographer.encrypt reads it.
    */
   public static boolean debugFlag;
   /**
    * One shared Random supplies the hex value that toJson adds on each call.
    */
   private static final Random random;
   private static final String[] strings;

   static {
      strings = new String[]{
         decode(""),
         decode(""),
         decode(""),
         decode(""),
         decode("")
      };
      TOKEN_TYPE_FIELD = "";
      random = new Random();
   }

   // Reverses the XOR masking applied to the stored string constants.
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for(int i = 0; i < chars.length; i++) {
         int key;
         switch(i % 5) {
         case 0:
            key = 31;
            break;
         case 1:
            key = 91;
            break;
         case 2:
            key = 102;
            break;
         case 3:
            key = 120;
            break;
         default:
            key = 99;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return new String(chars).intern();
   }

   private AccessToken(AccessTokenType tokenType) {
      this.tokenType = tokenType;
   }

   public static AccessToken newOAuth2AccessToken() {
      AccessToken token = new AccessToken(AccessTokenType.OAUTH2);
      // OAuth2 tokens start with the 30-minute default, and setters fill their other fields.
      token.setExpiresInMinutes(30);
      return token;
   }

   public static AccessToken newClassicAccessToken(String username, String userOrgId, String classicClientId, int userSessionGeneration) {
      // Delegates to the three-argument form, which leaves the org id null, then sets it.
      AccessToken token = newClassicAccessToken(username, classicClientId, userSessionGeneration);
      token.userOrgId = userOrgId;
      return token;
   }

   public static AccessToken newClassicAccessToken(String username, String classicClientId, int userSessionGeneration) {
      AccessToken token = new AccessToken(AccessTokenType.CLASSIC);
      token.username = username;
      token.classicClientId = classicClientId;
      token.userSessionGeneration = userSessionGeneration;
      // Classic tokens get 120 minutes, the value of DEFAULT_EXPIRATION_MINUTES_IMPLICIT_GRANT.
      token.setExpiresInMinutes(120);
      return token;
   }

   public AccessTokenType getTokenType() {
      return this.tokenType;
   }

   public String getUsername() {
      return this.username;
   }

   public void setUsername(String username) {
      this.username = username;
   }

   public long getExpires() {
      return this.expires;
   }

   public void setExpires(long expires) {
      this.expires = expires;
   }

   public String getServerId() {
      return this.serverId;
   }

   public void setServerId(String serverId) {
      this.serverId = serverId;
   }

   public String getOAuthClientId() {
      return this.oauthClientId;
   }

   public void setOauthClientId(String oauthClientId) {
      this.oauthClientId = oauthClientId;
   }

   public String getOauthClientOrgId() {
      return this.oauthClientOrgId;
   }

   public void setOauthClientOrgId(String oauthClientOrgId) {
      // Client org and device org are kept mutually exclusive, so setting one clears the other. A
      // null argument changes neither field, so this setter cannot clear its own field.
      if(oauthClientOrgId != null) {
         this.oauthClientOrgId = oauthClientOrgId;
         this.deviceOrgId = null;
      }

   }

   public String getDeviceOrgId() {
      return this.deviceOrgId;
   }

   public void setDeviceOrgId(String deviceOrgId) {
      // Mirrors setOauthClientOrgId: a non-null device org clears the client org, and null is
      // ignored.
      if(deviceOrgId != null) {
         this.deviceOrgId = deviceOrgId;
         this.oauthClientOrgId = null;
      }

   }

   public String getUserOrgId() {
      return this.userOrgId;
   }

   public void setUserOrgId(String userOrgId) {
      this.userOrgId = userOrgId;
   }

   public String getClassicClientId() {
      return this.classicClientId;
   }

   public void setClassicClientId(String classicClientId) {
      this.classicClientId = classicClientId;
   }

   public void setSsl(boolean ssl) {
      this.ssl = ssl;
   }

   public boolean isSsl() {
      return this.ssl;
   }

   public boolean isImpersonated() {
      return this.impersonated;
   }

   public void setImpersonated(boolean impersonated) {
      this.impersonated = impersonated;
   }

   public int getUserSessionGeneration() {
      return this.userSessionGeneration;
   }

   public void setUserSessionGeneration(int userSessionGeneration) {
      this.userSessionGeneration = userSessionGeneration;
   }

   public int getAppSessionGeneration() {
      return this.appSessionGeneration;
   }

   public void setAppSessionGeneration(int appSessionGeneration) {
      this.appSessionGeneration = appSessionGeneration;
   }

   public void setDeviceId(String deviceId) {
      this.deviceId = deviceId;
   }

   public String getDeviceId() {
      return this.deviceId;
   }

   public long getExpiresInSeconds() {
      // Negative once the token has expired. The division truncates toward zero, so 1999 ms left
      // gives 1.
      return (this.expires - System.currentTimeMillis()) / 1000L;
   }

   public boolean isWeakToken() {
      // True only for a token with a client id but with neither a user nor a client org.
      return this.oauthClientId != null && this.username == null && this.oauthClientOrgId == null;
   }

   public void setExpiresInMinutes(int expiresInMinutes) {
      // Negative input falls back to the 30-minute default, zero makes the token expire at once,
      // and values above 20160 are capped. At the cap, 20160 * 60 * 1000 = 1,209,600,000, which is
      // below Integer.MAX_VALUE, so the int multiplication cannot overflow before the widening
      // cast.
      if(expiresInMinutes < 0) {
         expiresInMinutes = 30;
      } else if(expiresInMinutes > maxExpirationMinutes) {
         expiresInMinutes = maxExpirationMinutes;
      }

      this.expires = System.currentTimeMillis() + (long)(expiresInMinutes * 60 * 1000);
   }

   public static int getMaxExpirationMinutes() {
      return maxExpirationMinutes;
   }

   public String encrypt(GWCryptographer crypto) {
      try {
         // Any failure in serialisation or in the cryptographer is rethrown with the cause
         // attached.
         return crypto.encrypt(this.toJson().toString());
      } catch (Exception e) {
         throw new SecurityException(strings[4], e);
      }
   }

   public static AccessToken decrypt(String accessToken, GWCryptographer crypto) {
      JSONObject object;
      try {
         // Failures in decryption, classic parsing and JSON parsing are all wrapped in
         // SecurityException by the catch below.
         String decrypted = crypto.decrypt(accessToken);
         if(isClassicFormat(decrypted)) {
            AccessToken classicToken = parseClassicToken(decrypted);
            return classicToken;
         }

         object = new JSONObject(decrypted);
      } catch (Exception e) {
         throw new SecurityException(strings[3], e);
      }

      // This runs outside the try. A missing type field, a missing expiry or an error from
      // AccessTokenType.fromValue therefore comes out as the original exception, not as
      // SecurityException.
      return fromJson(AccessTokenType.fromValue(object.getString(TOKEN_TYPE_FIELD)), object);
   }

   public AccessToken copy() {
      // Copies by a JSON round trip: only fields that toJson writes survive, and fields it omits
      // come back as fromJson defaults.
      return fromJson(this.tokenType, this.toJson());
   }

   private static AccessToken fromJson(AccessTokenType tokenType, JSONObject json) {
      // The expiry is read with getLong, so it must be present; every other field is optional and
      // defaults to null, false or 0.
      AccessToken token = new AccessToken(tokenType);
      token.username = json.optString("", (String)null);
      token.userOrgId = json.optString("", (String)null);
      token.expires = json.getLong("");
      token.serverId = json.optString("", (String)null);
      token.ssl = json.optBoolean("", false);
      token.impersonated = json.optBoolean("", false);
      token.deviceId = json.optString("", (String)null);
      token.oauthClientId = json.optString("", (String)null);
      token.oauthClientOrgId = json.optString("", (String)null);
      token.deviceOrgId = json.optString("", (String)null);
      token.classicClientId = json.optString("", (String)null);
      token.userSessionGeneration = json.optInt("", 0);
      token.appSessionGeneration = json.optInt("", 0);
      return token;
   }

   private JSONObject toJson() {
      JSONObject json = new JSONObject();
      // nextInt(65535) yields 0 to 65534, so this value has at most four hex digits.
      json.put("", Integer.toHexString(random.nextInt('\uffff')));
      json.put(TOKEN_TYPE_FIELD, this.tokenType.getValue());
      putIfNotEmpty(json, "", this.username);
      putIfNotEmpty(json, "", this.userOrgId);
      json.put("", this.expires);
      putIfNotEmpty(json, "", this.serverId);
      // False flags are omitted, and fromJson's default of false restores them.
      putIfTrue(json, "", this.ssl);
      putIfTrue(json, "", this.impersonated);
      putIfNotEmpty(json, "", this.deviceId);
      putIfNotEmpty(json, "", this.oauthClientId);
      putIfNotEmpty(json, "", this.oauthClientOrgId);
      putIfNotEmpty(json, "", this.deviceOrgId);
      putIfNotEmpty(json, "", this.classicClientId);
      // Both generation counters are always written, even when they are 0.
      json.put("", this.userSessionGeneration);
      json.put("", this.appSessionGeneration);
      return json;
   }

   private static void putIfNotEmpty(JSONObject json, String key, String value) {
      // Values that GWUtil.isEmpty rejects are left out, so fromJson reads them back as null.
      if(!GWUtil.isEmpty(value)) {
         json.put(key, value);
      }

   }

   private static void putIfTrue(JSONObject json, String key, boolean value) {
      if(value) {
         json.put(key, value);
      }

   }

   private static AccessToken parseClassicToken(String tokenStr) {
      // The limit of 4 gives at most four parts, so any further delimiters stay inside the fourth
      // part, the client id. Fewer than two parts makes tokens[1] throw, and a non-numeric expiry
      // throws NumberFormatException; decrypt wraps both.
      String[] tokens = tokenStr.split("", 4);
      String username = tokens[0];
      long expires = Long.valueOf(tokens[1]).longValue();
      String serverId = null;
      String classicClientId = null;
      boolean ssl = false;
      boolean impersonated = false;
      if(tokens.length > 2) {
         String appGenStr = tokens[2];
         String hashStr = appGenStr;
         if(!GWUtil.isEmpty(appGenStr)) {
            // The third part may carry a server id after a separator. The flag text before it is
            // searched for the ssl and impersonation markers.
            String[] hashParts = appGenStr.split(strings[0]);
            if(hashParts.length > 1) {
               hashStr = hashParts[0];
               serverId = hashParts[1];
            } else {
               hashStr = hashParts[0];
            }
         }

         ssl = hashStr != null && hashStr.contains(strings[2]);
         impersonated = hashStr != null && hashStr.contains(strings[1]);
      }

      if(tokens.length > 3) {
         classicClientId = tokens[3];
      }

      // Passes -1 as the session generation. The 120-minute expiry set by the factory is then
      // replaced by the parsed value.
      AccessToken token = newClassicAccessToken(username, classicClientId, -1);
      token.expires = expires;
      token.serverId = serverId;
      token.ssl = ssl;
      token.impersonated = impersonated;
      return token;
   }

   private static boolean isClassicFormat(String text) {
      // Text that does not start with this marker is treated as the classic layout.
      return !text.startsWith("");
   }

   @Override
   public String toString() {
      // Each call includes a fresh random value, so two calls on the same token give different
      // strings.
      return this.toJson().toString();
   }
}
