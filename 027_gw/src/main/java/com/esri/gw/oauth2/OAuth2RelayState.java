/*
 * Holds an OAuth2 authorization request's parameters, plus login-page, device, password-reset, MFA
 * and social-login options, so they can travel as one encrypted string and be rebuilt later.
 * fromOAuth2Request copies a request into a new state, encrypt writes the fields as JSON and hands
 * the text to a GWCryptographer, and decrypt reverses that through fromJson; toOAuth2Request
 * builds a request back from a state. Each state carries an absolute deadline, two minutes after
 * construction or the last refresh, that encrypt writes and fromJson restores so isExpired can
 * check it. Both encrypt and decrypt wrap any failure in OAuth2Exception.
 */
package com.esri.gw.oauth2;

import com.esri.gw.security.GWCryptographer;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;

import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OAuth2RelayState {
  private static final Log LOG;
  private static final String KEY_RANDOM = "";
  private static final String KEY_CLIENT_ID = "";
  private static final String KEY_CLIENT_SECRET = "";
  private static final String KEY_REDIRECT_URI = "";
  private static final String KEY_RESPONSE_TYPE = "";
  private static final String KEY_STATE = "";
  private static final String KEY_SCOPE = "";
  private static final String KEY_DISPLAY = "";
  private static final String KEY_PARENT = "";
  private static final String KEY_EXPIRES = "";
  private static final String KEY_EXPIRATION = "";
  private static final String KEY_LOCALE = "";
  private static final String KEY_JOIN = "";
  private static final String KEY_HIDE_CANCEL = "";
  private static final String KEY_HIDE_LINKS = "";
  private static final String KEY_DEVICE_ID = "";
  private static final String KEY_REGISTER_DEVICE = "";
  private static final String KEY_USERNAME = "";
  private static final String KEY_RESET_PASSWORD = "";
  private static final String KEY_SESSION_NAME = "";
  private static final String KEY_ENABLE_MFA = "";
  private static final String KEY_MFA_SECRET_KEY = "";
  private static final String KEY_TROUBLESHOOT_USERNAME = "";
  private static final String KEY_FORGOT_MY = "";
  private static final String KEY_FORGOT_PASSWORD_SESSION_ID = "";
  private static final String KEY_STYLE = "";
  private static final String KEY_SHOW_SOCIAL_LOGINS;
  private static final String KEY_SOCIAL_LOGIN;
  private static final String KEY_SOCIAL_LOGIN_PROVIDER_NAME;
  private static final String KEY_SOCIAL_USER_ID;
  private static final String KEY_SOCIAL_USER_EMAIL;
  private static final String KEY_SOCIAL_USER_FULLNAME;
  private static final String KEY_SOCIAL_USER_FIRST_NAME;
  private static final String KEY_SOCIAL_USER_LAST_NAME;
  private static final String KEY_AUTO_ACCOUNT_CREATE_FOR_SOCIAL;
  private static final String KEY_SOCIAL_USER_ACCOUNT_ID;
  private static final String KEY_HIDE_ENTERPRISE_LOGINS;
  private static final String KEY_LINK_USER_REQUEST;
  private static final String KEY_SOCIAL_PROVIDERS;
  private static final String KEY_ACTIVATION_CODE;
  /**
   * One generator shared by every instance; encrypt draws a fresh number from it on each call.
   */
  private static final Random random;
  /**
   * Absolute deadline in epoch milliseconds, not a duration; the constructor and refresh set it,
   * and fromJson overwrites it with the stored value.
   */
  private long expiresAt;
  private String clientId;
  private String clientSecret;
  private String redirectUri;
  private String responseType;
  private String state;
  private String scope;
  private String display;
  private String parent;
  /**
   * Meaningful only while expirationParamSet is true; a default of zero cannot be told apart from
   * an explicit zero without that flag.
   */
  private int expirationParam;
  /**
   * Lets encrypt, fromJson and toOAuth2Request tell "never supplied" from "supplied as 0"; only
   * setExpirationParam turns it on, and nothing turns it off.
   */
  private boolean expirationParamSet;
  private String locale;
  private String join;
  private boolean hideCancel;
  private boolean hideLinks;
  private boolean showSocialLogins;
  private String deviceId;
  private boolean registerDevice;
  private String username;
  private boolean resetPassword;
  private String sessionName;
  private boolean enableMfa;
  private String mfaSecretKey;
  private String troubleshootUsername;
  private String forgotMy;
  private String forgotPasswordSessionId;
  private String style;
  private boolean socialLogin;
  private String socialLoginProviderName;
  private String socialUserId;
  private String socialUserEmail;
  private String socialUserFullname;
  private String socialUserFirstName;
  private String socialUserLastName;
  private String socialUserAccountId;
  private boolean autoAccountCreateForSocial;
  private boolean hideEnterpriseLogins;
  private boolean linkUserRequest;
  private String socialProviders;
  private String activationCode;
  /**
   * Lives only in memory: encrypt, fromJson and both request conversions leave it alone, so it is
   * lost across an encrypt and decrypt.
   */
  private boolean forceUpdateUserProfile;
  /**
   * Filled once in the static block; each index is read by exactly one of encrypt, decrypt or
   * fromJson.
   */
  private static final String[] STRINGS;

  /**
   * 2*60*1000 is 120000 ms, so a state built at 1,000,000 ms gets expiresAt 1,120,000.
   */
  public OAuth2RelayState() {
    this.expiresAt = System.currentTimeMillis() + 2*60*1000;
  }

  public String getClientId() {
    return this.clientId;
  }

  public String getClientSecret() {
    return this.clientSecret;
  }

  public String getRedirectUri() {
    return this.redirectUri;
  }

  public void setRedirectUri(String redirectUri) {
    this.redirectUri = redirectUri;
  }

  public String getResponseType() {
    return this.responseType;
  }

  public String getState() {
    return this.state;
  }

  public String getScope() {
    return this.scope;
  }

  public String getDisplay() {
    return this.display;
  }

  public void setDisplay(String display) {
    this.display = display;
  }

  public String getParent() {
    return this.parent;
  }

  /**
   * Returns the deadline timestamp itself, not the time remaining.
   */
  public long getExpires() {
    return this.expiresAt;
  }

  /**
   * With a zero offset, a state is expired only strictly after its deadline; at exactly expiresAt
   * the difference is 0, and 0 < 0 is false.
   */
  public boolean isExpired() {
    return isExpired(0L);
  }

  /**
   * Expired once now passes expiresAt + offset, so a positive offset grants grace. With expiresAt
   * 1,120,000 and offset 30,000: at 1,140,000 the difference is -20,000, not below -30,000, so not
   * expired; at 1,160,000 it is -40,000, so expired. A negative offset makes it report expiry
   * early.
   */
  public boolean isExpired(long offset) {
    try {
      return (this.expiresAt - System.currentTimeMillis()) < -offset;
    } catch (OAuth2Exception e) {
      throw e;
    }
  }

  /**
   * Pushes the deadline to two minutes from now, whatever it held before, including a deadline
   * already passed.
   */
  public void refresh() {
    this.expiresAt = System.currentTimeMillis() + 2*60*1000;
  }

  /**
   * Also raises expirationParamSet, so any value set here, zero included, is written by encrypt
   * and passed on by toOAuth2Request.
   */
  public void setExpirationParam(int min) {
    this.expirationParam = min;
    this.expirationParamSet = true;
  }

  public int getExpirationParam() {
    return this.expirationParam;
  }

  public boolean isExpirationParamSet() {
    return this.expirationParamSet;
  }

  public String getLocale() {
    return this.locale;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  public String getJoin() {
    return this.join;
  }

  public void setJoin(String join) {
    this.join = join;
  }
  
  public boolean isHideCancel() {
    return hideCancel;
  }

  public void setHideCancel(boolean hideCancel) {
    this.hideCancel = hideCancel;
  }
  
  public boolean isHideLinks() {
    return hideLinks;
  }

  public void setHideLinks(boolean hideLinks) {
    this.hideLinks = hideLinks;
  }

  public boolean isShowSocialLogins() {
    return showSocialLogins;
  }

  public void setShowSocialLogins(boolean showSocialLogins) {
    this.showSocialLogins = showSocialLogins;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public boolean isRegisterDevice() {
    return registerDevice;
  }

  public void setRegisterDevice(boolean registerDevice) {
    this.registerDevice = registerDevice;
  }

  public String getUsername() {
    return username;
  }
  
  public boolean isResetPassword() {
    return resetPassword;
  }
  
  public void setResetPassword(boolean resetPassword) {
    this.resetPassword = resetPassword;
  }

  public String getSessionName() {
    return sessionName;
  }

  public void setSessionName(String sessionName) {
    this.sessionName = sessionName;
  }

  public boolean isEnableMfa() {
    return enableMfa;
  }

  public void setEnableMfa(boolean enableMfa) {
    this.enableMfa = enableMfa;
  }

  public void setMfaSecretKey(String mfaSecretKey) {
    this.mfaSecretKey = mfaSecretKey;
  }

  public String getMfaSecretKey() {
    return mfaSecretKey;
  }

  public String getTroubleshootUsername() {
    return troubleshootUsername;
  }

  public void setTroubleshootUsername(String troubleshootUsername) {
    this.troubleshootUsername = troubleshootUsername;
  }

  public String getForgotMy() {
    return forgotMy;
  }

  public void setForgotMy(String forgotMy) {
    this.forgotMy = forgotMy;
  }

  public String getForgotPasswordSessionId() {
    return forgotPasswordSessionId;
  }

  public void setForgotPasswordSessionId(String forgotPasswordSessionId) {
    this.forgotPasswordSessionId = forgotPasswordSessionId;
  }

  public String getStyle() {
    return style;
  }

  public void setStyle(String style) {
    this.style = style;
  }
  
  public boolean isSocialLogin() {
    return socialLogin;
  }

  public void setSocialLogin(boolean socialLogin) {
    this.socialLogin = socialLogin;
  }
  
  public String getSocialLoginProviderName() {
    return socialLoginProviderName;
  }

  public void setSocialLoginProviderName(String socialLoginProviderName) {
    this.socialLoginProviderName = socialLoginProviderName;
  }

  public String getSocialUserId() {
    return socialUserId;
  }

  public void setSocialUserId(String socialUserId) {
    this.socialUserId = socialUserId;
  }
  
  public String getSocialUserEmail() {
    return socialUserEmail;
  }

  public void setSocialUserEmail(String socialUserEmail) {
    this.socialUserEmail = socialUserEmail;
  }

  public String getSocialUserFullname() {
    return socialUserFullname;
  }

  public void setSocialUserFullname(String socialUserFullname) {
    this.socialUserFullname = socialUserFullname;
  }

  public String getSocialUserFirstName() {
    return socialUserFirstName;
  }

  public void setSocialUserFirstName(String socialUserFirstName) {
    this.socialUserFirstName = socialUserFirstName;
  }

  public String getSocialUserLastName() {
    return socialUserLastName;
  }

  public void setSocialUserLastName(String socialUserLastName) {
    this.socialUserLastName = socialUserLastName;
  }

  public String getSocialUserAccountId() {
    return socialUserAccountId;
  }

  public void setSocialUserAccountId(String socialUserAccountId) {
    this.socialUserAccountId = socialUserAccountId;
  }

  public boolean isAutoAccountCreateForSocial() {
    return autoAccountCreateForSocial;
  }

  public void setAutoCreateAccountForSocial(boolean autoAccountCreateForSocial) {
    this.autoAccountCreateForSocial = autoAccountCreateForSocial;
  }

  public boolean isHideEnterpriseLogins() {
    return hideEnterpriseLogins;
  }

  public void setHideEnterpriseLogins(boolean hideEnterpriseLogins) {
    this.hideEnterpriseLogins = hideEnterpriseLogins;
  }

  public boolean isLinkUserRequest() {
    return linkUserRequest;
  }

  public void setLinkUserRequest(boolean linkUserRequest) {
    this.linkUserRequest = linkUserRequest;
  }

  public void setSocialProviders(String socialProviders) {
    this.socialProviders = socialProviders;
  }

  public String getSocialProviders() {
    return socialProviders;
  }

  public void setActivationCode(String activationCode) {
    this.activationCode = activationCode;
  }
  
  public String getActivationCode() {
    return activationCode;
  }
  
  public boolean isForceUpdateUserProfile() {
    return forceUpdateUserProfile;
  }

  public void setForceUpdateUserProfile(boolean forceUpdateUserProfile) {
    this.forceUpdateUserProfile = forceUpdateUserProfile;
  }
  
  /**
   * Builds a JSON object one field at a time, skipping strings GWUtil.isEmpty reports as empty and
   * booleans that are false, then encrypts its text; clientId, clientSecret, responseType, state,
   * scope, parent and username have no setters, so they reach this only through fromOAuth2Request
   * or fromJson.
   */
  public String encrypt(GWCryptographer cryptographer) {
    String encrypted;
    try {
      JSONObject json = new JSONObject();
      try {
        // nextInt(65535) yields 0 to 65534 as lowercase hex, for example 255 gives "ff" and 65534
        // gives "fffe"; it varies the plaintext between calls even for identical fields, and
        // fromJson never reads it back.
        json.put(KEY_RANDOM, Integer.toHexString(random.nextInt(65535)));
        putIfNotEmpty(json, KEY_CLIENT_ID, this.clientId);
        putIfNotEmpty(json, KEY_CLIENT_SECRET, this.clientSecret);
        putIfNotEmpty(json, KEY_REDIRECT_URI, this.redirectUri);
        putIfNotEmpty(json, KEY_RESPONSE_TYPE, this.responseType);
        putIfNotEmpty(json, KEY_STATE, this.state);
        putIfNotEmpty(json, KEY_SCOPE, this.scope);
        putIfNotEmpty(json, KEY_DISPLAY, this.display);
        putIfNotEmpty(json, KEY_PARENT, this.parent);
        // The deadline is written unconditionally, unlike the optional fields around it.
        json.put(KEY_EXPIRES, this.expiresAt);
        // Written only when set, so fromJson's has check can restore the flag as well as the
        // value.
        if (this.expirationParamSet) {
          json.put(KEY_EXPIRATION, this.expirationParam);
        }
      } catch (Exception e) {
        throw e;
      }
      try {
        putIfNotEmpty(json, KEY_LOCALE, this.locale);
        if (!GWUtil.isEmpty(this.join)) {
          json.put(KEY_JOIN, this.join);
        }
      } catch (Exception e) {
        throw e;
      }
      try {
        // Only a true flag is written; a false one leaves its key absent from the JSON.
        if (this.hideCancel) {
          json.put(KEY_HIDE_CANCEL, this.hideCancel);
        }
      } catch (Exception e) {
        throw e;
      }
      try {
        if (this.hideLinks) {
          json.put(KEY_HIDE_LINKS, this.hideLinks);
        }
      } catch (Exception e) {
        throw e;
      }
      try {
        if (this.showSocialLogins) {
          json.put(STRINGS[7], this.showSocialLogins);
        }
      } catch (Exception e) {
        throw e;
      }
      try {
        putIfNotEmpty(json, KEY_DEVICE_ID, this.deviceId);
        if (this.registerDevice) {
          json.put(KEY_REGISTER_DEVICE, this.registerDevice);
        }
      } catch (Exception e) {
        throw e;
      }
      try {
        putIfNotEmpty(json, KEY_USERNAME, this.username);
        if (this.resetPassword) {
          json.put(KEY_RESET_PASSWORD, this.resetPassword);
        }
      } catch (Exception e) {
        throw e;
      }
      try {
        putIfNotEmpty(json, KEY_SESSION_NAME, this.sessionName);
        if (this.enableMfa) {
          json.put(KEY_ENABLE_MFA, this.enableMfa);
        }
      } catch (Exception e) {
        throw e;
      }
      try {
        putIfNotEmpty(json, KEY_MFA_SECRET_KEY, this.mfaSecretKey);
        putIfNotEmpty(json, KEY_TROUBLESHOOT_USERNAME, this.troubleshootUsername);
        putIfNotEmpty(json, KEY_FORGOT_MY, this.forgotMy);
        putIfNotEmpty(json, KEY_FORGOT_PASSWORD_SESSION_ID, this.forgotPasswordSessionId);
        putIfNotEmpty(json, KEY_STYLE, this.style);
        // The social-login block is written only when socialLogin is true, so provider and user
        // details are dropped entirely otherwise.
        if (this.socialLogin) {
          json.put(STRINGS[14], this.socialLogin);
          putIfNotEmpty(json, STRINGS[11], this.socialLoginProviderName);
          putIfNotEmpty(json, STRINGS[9], this.socialUserId);
          putIfNotEmpty(json, STRINGS[3], this.socialUserEmail);
          putIfNotEmpty(json, STRINGS[6], this.socialUserFullname);
          putIfNotEmpty(json, STRINGS[5], this.socialUserFirstName);
          putIfNotEmpty(json, STRINGS[2], this.socialUserLastName);
          // Unlike the other flags, this one is written even when false, but only inside the
          // social-login block.
          json.put(STRINGS[8], this.autoAccountCreateForSocial);
        }
      } catch (Exception e) {
        throw e;
      }
      try {
        // Written outside the social-login block, so it is kept in the JSON even when socialLogin
        // is false.
        putIfNotEmpty(json, STRINGS[0], this.socialUserAccountId);
        if (this.hideEnterpriseLogins) {
          json.put(STRINGS[12], this.hideEnterpriseLogins);
        }
      } catch (Exception e) {
        throw e;
      }
      try {
        if (this.linkUserRequest) {
          json.put(STRINGS[1], this.linkUserRequest);
        }
      } catch (Exception e) {
        throw e;
      }
      putIfNotEmpty(json, STRINGS[10], this.socialProviders);
      putIfNotEmpty(json, STRINGS[4], this.activationCode);
      // Every failure above, including any thrown by the cryptographer, lands in the outer catch.
      encrypted = cryptographer.encrypt(json.toString());
    } catch (Exception e) {
      // Wraps the cause in OAuth2Exception, so callers deal with a single exception type whatever
      // went wrong.
      throw new OAuth2Exception(STRINGS[13], e);
    }
    return encrypted;
  }

  /**
   * Decrypts, parses the text as JSON and rebuilds the state through fromJson; the result may
   * already be expired, so callers check isExpired themselves.
   */
  public static OAuth2RelayState decrypt(String relayStateEncrypted, GWCryptographer cryptographer) {
    try {
      String jsonS = cryptographer.decrypt(relayStateEncrypted);
      JSONObject json = new JSONObject(jsonS);
      return fromJson(json);
    } catch (Exception e) {
      // Logs the cause at warn level before wrapping it, so a bad or tampered input shows up in
      // the log even when callers swallow the exception.
      LOG.warn(STRINGS[15], e);
      throw new OAuth2Exception(STRINGS[16], e);
    }
  }

  /**
   * Copies the fields one to one into a new request; troubleshootUsername, forgotMy,
   * forgotPasswordSessionId and the deadline are not carried over.
   */
  public OAuth2Request toOAuth2Request() {
    OAuth2Request request = new OAuth2Request();
    try {
      request.setClientId(this.clientId);
      request.setClientSecret(this.clientSecret);
      request.setRedirectUri(this.redirectUri);
      request.setResponseType(this.responseType);
      request.setState(this.state);
      request.setScope(this.scope);
      request.setDisplay(this.display);
      request.setParent(this.parent);
      // Leaves the request's expiration untouched unless a value was explicitly set here.
      if (this.expirationParamSet) {
        request.setExpiration(this.expirationParam);
      }
    } catch (OAuth2Exception e) {
      throw e;
    }
    try {
      request.setLocale(this.locale);
      request.setJoin(this.join);
      request.setHideCancel(this.hideCancel);
      request.setHideLinks(this.hideLinks);
      request.setShowSocialLogins(this.showSocialLogins);
      request.setDeviceId(this.deviceId);
      request.setRegisterDevice(this.registerDevice);
      request.setUsername(this.username);
      request.setResetPassword(this.resetPassword);
      request.setSessionName(this.sessionName);
      request.setEnableMfa(this.enableMfa);
      request.setMfaSecretKey(this.mfaSecretKey);
      request.setStyle(this.style);
      // Social details, socialUserAccountId included, reach the request only when socialLogin is
      // true; otherwise the request keeps whatever defaults it has.
      if (this.socialLogin) {
        request.setSocialLogin(this.socialLogin);
        request.setSocialLoginProviderName(this.socialLoginProviderName);
        request.setSocialUserEmail(this.socialUserEmail);
        request.setSocialUserFullname(this.socialUserFullname);
        request.setSocialUserFirstName(this.socialUserFirstName);
        request.setSocialUserLastName(this.socialUserLastName);
        request.setSocialUserId(this.socialUserId);
        request.setAutoCreateAccountForSocial(this.autoAccountCreateForSocial);
        request.setSocialUserAccountId(this.socialUserAccountId);
      }
    } catch (OAuth2Exception e) {
      throw e;
    }
    // These four are copied regardless of the social-login flag.
    request.setHideEnterpriseLogins(this.hideEnterpriseLogins);
    request.setLinkUserRequest(this.linkUserRequest);
    request.setSocialProviders(this.socialProviders);
    request.setActivationCode(this.activationCode);
    return request;
  }

  /**
   * Mirrors toOAuth2Request field by field, reading through the request's getters and assigning
   * the private fields directly.
   */
  public static OAuth2RelayState fromOAuth2Request(OAuth2Request req) {
    // The new state gets a fresh two-minute deadline from the constructor; nothing is taken from
    // the request's own timing.
    OAuth2RelayState state = new OAuth2RelayState();
    try {
      state.clientId = req.getClientId();
      state.clientSecret = req.getClientSecret();
      state.redirectUri = req.getRedirectUri();
      state.responseType = req.getResponseType();
      state.state = req.getState();
      state.scope = req.getScope();
      state.display = req.getDisplay();
      state.parent = req.getParent();
      // Goes through setExpirationParam so the set flag follows the request's isExpirationSet.
      if (req.isExpirationSet()) {
        state.setExpirationParam(req.getExpiration());
      }
    } catch (OAuth2Exception e) {
      throw e;
    }
    try {
      state.locale = req.getLocale();
      state.join = req.getJoin();
      state.hideCancel = req.isHideCancel();
      state.hideLinks = req.isHideLinks();
      state.showSocialLogins = req.isShowSocialLogins();
      state.deviceId = req.getDeviceId();
      state.registerDevice = req.isRegisterDevice();
      state.username = req.getUsername();
      state.resetPassword = req.isResetPassword();
      state.sessionName = req.getSessionName();
      state.enableMfa = req.isEnableMfa();
      state.mfaSecretKey = req.getMfaSecretKey();
      state.style = req.getStyle();
      // socialLogin is stored first and then gates the block below, so the social details,
      // including socialUserAccountId, stay unset when it is false.
      state.socialLogin = req.isSocialLogin();
      if (state.socialLogin) {
        state.socialLoginProviderName = req.getSocialLoginProviderName();
        state.socialUserEmail = req.getSocialUserEmail();
        state.socialUserFullname = req.getSocialUserFullname();
        state.socialUserFirstName = req.getSocialUserFirstName();
        state.socialUserLastName = req.getSocialUserLastName();
        state.socialUserId = req.getSocialUserId();
        state.autoAccountCreateForSocial = req.isAutoAccountCreateForSocial();
        state.socialUserAccountId = req.getSocialUserAccountId();
      }
    } catch (OAuth2Exception e) {
      throw e;
    }
    state.hideEnterpriseLogins = req.isHideEnterpriseLogins();
    state.linkUserRequest = req.isLinkUserRequest();
    state.socialProviders = req.getSocialProviders();
    state.activationCode = req.getActivationCode();
    return state;
  }

  /**
   * Rebuilds a state from parsed JSON; most string fields pass null as the default, and the
   * constructor's deadline is replaced by the stored one.
   */
  private static OAuth2RelayState fromJson(JSONObject json) {
    OAuth2RelayState state = new OAuth2RelayState();
    try {
      state.clientId = json.optString(KEY_CLIENT_ID, null);
      state.clientSecret = json.optString(KEY_CLIENT_SECRET, null);
      state.redirectUri = json.optString(KEY_REDIRECT_URI, null);
      state.responseType = json.optString(KEY_RESPONSE_TYPE, null);
      state.state = json.optString(KEY_STATE, null);
      state.scope = json.optString(KEY_SCOPE, null);
      state.display = json.optString(KEY_DISPLAY, null);
      state.parent = json.optString(KEY_PARENT, null);
      // Overwrites the fresh deadline set by the constructor, so the deadline encrypt wrote is the
      // one isExpired checks.
      state.expiresAt = json.optLong(KEY_EXPIRES);
      // Calls setExpirationParam only when the key exists, so the set flag is restored exactly
      // when encrypt wrote it.
      if (json.has(KEY_EXPIRATION)) {
        state.setExpirationParam(json.optInt(KEY_EXPIRATION));
      }
    } catch (OAuth2Exception e) {
      throw e;
    }
    try {
      state.locale = json.optString(KEY_LOCALE, null);
      state.join = json.optString(KEY_JOIN, null);
      state.hideCancel = json.optBoolean(KEY_HIDE_CANCEL);
      state.hideLinks = json.optBoolean(KEY_HIDE_LINKS);
      state.showSocialLogins = json.optBoolean(STRINGS[26]);
      state.deviceId = json.optString(KEY_DEVICE_ID, null);
      state.registerDevice = json.optBoolean(KEY_REGISTER_DEVICE);
      state.username = json.optString(KEY_USERNAME, null);
      state.resetPassword = json.optBoolean(KEY_RESET_PASSWORD);
      state.sessionName = json.optString(KEY_SESSION_NAME, null);
      state.enableMfa = json.optBoolean(KEY_ENABLE_MFA);
      state.mfaSecretKey = json.optString(KEY_MFA_SECRET_KEY, null);
      // These four reads use the one-argument optString, unlike the null-defaulted reads above, so
      // their missing-key result is whatever that overload returns.
      state.troubleshootUsername = json.optString(KEY_TROUBLESHOOT_USERNAME);
      state.forgotMy = json.optString(KEY_FORGOT_MY);
      state.forgotPasswordSessionId = json.optString(KEY_FORGOT_PASSWORD_SESSION_ID);
      state.style = json.optString(KEY_STYLE);
      state.socialLogin = json.optBoolean(STRINGS[30]);
      // Social details are read only when the stored social-login flag is true, matching the block
      // encrypt wrote.
      if (state.socialLogin) {
        state.socialLoginProviderName = json.optString(STRINGS[17]);
        state.socialUserId = json.optString(STRINGS[27]);
        state.socialUserEmail = json.optString(STRINGS[29]);
        state.socialUserFullname = json.optString(STRINGS[22]);
        state.socialUserFirstName = json.optString(STRINGS[18]);
        state.socialUserLastName = json.optString(STRINGS[24]);
        state.autoAccountCreateForSocial = json.optBoolean(STRINGS[23]);
      }
    } catch (OAuth2Exception e) {
      throw e;
    }
    // Read regardless of the social-login flag, matching encrypt, which writes this one outside
    // the social block.
    state.socialUserAccountId = json.optString(STRINGS[28]);
    state.hideEnterpriseLogins = json.optBoolean(STRINGS[19]);
    state.linkUserRequest = json.optBoolean(STRINGS[20]);
    state.socialProviders = json.optString(STRINGS[25], null);
    state.activationCode = json.optString(STRINGS[21], null);
    return state;
  }

  /**
   * Adds the key only when GWUtil.isEmpty rejects the value, so an empty or missing string leaves
   * no key instead of an empty entry.
   */
  private static void putIfNotEmpty(JSONObject json, String key, String obj) {
    try {
      if (!GWUtil.isEmpty(obj)) {
        json.put(key, obj);
      }
    } catch (OAuth2Exception e) {
      throw e;
    }
  }

  // Undoes the XOR masking of an embedded string.
  private static String decode(String encoded) {
    // Works on a copy of the characters, so the input string is left unchanged.
    char[] chars = encoded.toCharArray();
    int charsIdx = 0;
    while (charsIdx < chars.length) {
      int newChar;
      // The mask cycles every five positions: index 0 uses 123, 1 uses 90, 2 uses 54, 3 uses 63
      // and 4 uses 24, so for example index 7 takes 7 % 5 = 2 and is masked with 54.
      switch (charsIdx % 5) {
        case 0:
          newChar = 123;
          break;
        case 1:
          newChar = 90;
          break;
        case 2:
          newChar = 54;
          break;
        case 3:
          newChar = 63;
          break;
        default:
          newChar = 24;
          break;
      }
      // XOR is its own inverse, so applying the same positional mask again would restore the
      // input.
      chars[charsIdx] = (char) (chars[charsIdx] ^ newChar);
      charsIdx++;
    }
    // Interning makes equal decoded constants share one String instance.
    return new String(chars).intern();
  }

  static {
    // These fields are static final with no initializer, so the language requires each to be
    // assigned exactly once, here.
    KEY_SHOW_SOCIAL_LOGINS = decode("");
    KEY_SOCIAL_LOGIN_PROVIDER_NAME = decode("");
    KEY_SOCIAL_LOGIN = decode("");
    KEY_HIDE_ENTERPRISE_LOGINS = decode("");
    KEY_ACTIVATION_CODE = decode("");
    KEY_LINK_USER_REQUEST = decode("");
    KEY_AUTO_ACCOUNT_CREATE_FOR_SOCIAL = decode("");
    KEY_SOCIAL_USER_ACCOUNT_ID = decode("");
    KEY_SOCIAL_PROVIDERS = decode("");
    KEY_SOCIAL_USER_FIRST_NAME = decode("");
    KEY_SOCIAL_USER_LAST_NAME = decode("");
    KEY_SOCIAL_USER_ID = decode("");
    KEY_SOCIAL_USER_FULLNAME = decode("");
    KEY_SOCIAL_USER_EMAIL = decode("");
    // Indexes 0 to 14 are read by encrypt, 15 and 16 by decrypt and 17 to 30 by fromJson, so each
    // of the 31 slots is used once.
    String[] strings = new String[31];
    strings[0] = decode("");
    strings[1] = decode("");
    strings[2] = decode("");
    strings[3] = decode("");
    strings[4] = decode("");
    strings[5] = decode("");
    strings[6] = decode("");
    strings[7] = decode("");
    strings[8] = decode("");
    strings[9] = decode("");
    strings[10] = decode("");
    strings[11] = decode("");
    strings[12] = decode("");
    strings[13] = decode("");
    strings[14] = decode("");
    strings[15] = decode("");
    strings[16] = decode("");
    strings[17] = decode("");
    strings[18] = decode("");
    strings[19] = decode("");
    strings[20] = decode("");
    strings[21] = decode("");
    strings[22] = decode("");
    strings[23] = decode("");
    strings[24] = decode("");
    strings[25] = decode("");
    strings[26] = decode("");
    strings[27] = decode("");
    strings[28] = decode("");
    strings[29] = decode("");
    strings[30] = decode("");
    // Published only after every slot is filled, within class initialization, before any method of
    // the class can run.
    STRINGS = strings;
    // The logger and the shared generator are created last; nothing earlier in this block uses
    // them.
    LOG = LogFactory.getLog(OAuth2RelayState.class.getName());
    random = new Random();
  }
}
