package com.esri.gw.oauth2;

import com.esri.gw.security.GWCryptographer;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;

import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OAuth2RelayState {
	  private static final Log log = LogFactory.getLog(OAuth2RelayState.class);
	  private static final String KEY_NONCE = "";
	  private static final String KEY_CLIENT_ID = "";
	  private static final String KEY_CLIENT_SECRET = "";
	  private static final String KEY_REDIRECT_URI = "";
	  private static final String KEY_RESPONSE_TYPE = "";
	  private static final String KEY_STATE = "";
	  private static final String KEY_SCOPE = "";
	  private static final String KEY_DISPLAY = "";
	  private static final String KEY_PARENT = "";
	  private static final String KEY_EXPIRES = "";
	  private static final String KEY_LOCALE = "";
	  private static final String KEY_EXPIRATION = "";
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
	  private static final String KEY_SESSION_ID = "";
	  private static final String KEY_STYLE = "";
	  private static final Random random = new Random();
	  private String clientId;
	  private String clientSecret;
	  private String redirectUri;
	  private String responseType;
	  private String state;
	  private String scope;
	  private String display;
	  private String parent;
	  private String locale;
	  private String join;
	  private long expires;
	  private int expirationParam;
	  private boolean expirationParamSet;
	  private boolean hideCancel;
	  private boolean hideLinks;
	  private boolean showSocialLogins;
	  private String deviceId;
	  private boolean registerDevice;
	  private String username;
	  private String prePopulatedUsername;
	  private boolean resetPassword;
	  private String sessionName;
	  private boolean enableMfa;
	  private String mfaSecretKey;
	  private String troubleshootUsername;
	  private String forgotMy;
	  private String sessionId;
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
	  private boolean forceUpdateUserProfile;
	  private boolean socialTrustedOrgUsersReq;
	  private boolean newUserSignup;
	  private String newUserFirstName;
	  private String newUserLastName;
	  private String newUserEmail;
	  private String newUserAccountId;
	  private boolean showSignupOption;
	  private OAuth2SignupType signupType;
	  private String resourceItemId;
	  private boolean canHandleCrossOrgSignIn;
	  private boolean redirectToUserOrgUrl;
	  private String codeChallenge;
	  private String codeChallengeMethod;

	  private static final String[] strings;
	  private static final String[] cache;

	  // Unpacks the encoded string table that decode() reads from.
	  static
	  {
	    String[] unpacked = new String[87];
	    int count = 0;
	    String packed = "";
	    int packedLength = "".length();
	    char segmentLength = '\u0002';
	    int position = -1;
	    outer:
	    while (true)
	    {
	      int key = 16;
	      position++;
	      String segment = packed.substring(position, position + segmentLength);
	      int mode = -1;
	      while (true)
	      {
	        char[] chars = segment.toCharArray();
	        int index = 0;
	        do
	        {
	          int mix;
	          switch (index % 7)
	          {
	          case 0:
	            mix = 65;
	            break;
	          case 1:
	            mix = 117;
	            break;
	          case 2:
	            mix = 42;
	            break;
	          case 3:
	            mix = 126;
	            break;
	          case 4:
	            mix = 92;
	            break;
	          case 5:
	            mix = 111;
	            break;
	          default:
	            mix = 114;
	            break;
	          }
	          chars[index] = (char) (chars[index] ^ (key ^ mix));
	          index++;
	        } while (index < chars.length);
	        String value = new String(chars).intern();
	        switch (mode)
	        {
	        case 0:
	          unpacked[count++] = value;
	          if ((position += segmentLength) < packedLength)
	          {
	            segmentLength = packed.charAt(position);
	            break;
	          }
	          strings = unpacked;
	          cache = new String[87];
	          break outer;
	        default:
	          unpacked[count++] = value;
	          if ((position += segmentLength) < packedLength)
	          {
	            segmentLength = packed.charAt(position);
	            continue outer;
	          }
	          packed = "";
	          packedLength = "".length();
	          segmentLength = '\u0002';
	          position = -1;
	          break;
	        }
	        key = 82;
	        position++;
	        segment = packed.substring(position, position + segmentLength);
	        mode = 0;
	      }
	    }
	  }

	  public OAuth2RelayState()
	  {
	    this.expires = (System.currentTimeMillis() + 120000L);
	  }

	  public String getClientId()
	  {
	    return this.clientId;
	  }

	  public String getClientSecret()
	  {
	    return this.clientSecret;
	  }

	  public String getRedirectUri()
	  {
	    return this.redirectUri;
	  }

	  public void setRedirectUri(String redirectUri)
	  {
	    this.redirectUri = redirectUri;
	  }

	  public String getResponseType()
	  {
	    return this.responseType;
	  }

	  public String getState()
	  {
	    return this.state;
	  }

	  public String getScope()
	  {
	    return this.scope;
	  }

	  public String getDisplay()
	  {
	    return this.display;
	  }

	  public void setDisplay(String display)
	  {
	    this.display = display;
	  }

	  public String getParent()
	  {
	    return this.parent;
	  }

	  public long getExpires()
	  {
	    return this.expires;
	  }

	  public boolean isExpired()
	  {
	    return isExpired(0L);
	  }

	  public boolean isExpired(long milis)
	  {
	    return this.expires - System.currentTimeMillis() < -milis;
	  }

	  public void refresh()
	  {
	    this.expires = (System.currentTimeMillis() + 120000L);
	  }

	  public void setExpirationParam(int expirationParam)
	  {
	    this.expirationParam = expirationParam;
	    this.expirationParamSet = true;
	  }

	  public int getExpirationParam()
	  {
	    return this.expirationParam;
	  }

	  public boolean isExpirationParamSet()
	  {
	    return this.expirationParamSet;
	  }

	  public String getLocale()
	  {
	    return this.locale;
	  }

	  public void setLocale(String locale)
	  {
	    this.locale = locale;
	  }

	  public String getJoin()
	  {
	    return this.join;
	  }

	  public void setJoin(String join)
	  {
	    this.join = join;
	  }

	  public boolean isHideCancel()
	  {
	    return this.hideCancel;
	  }

	  public void setHideCancel(boolean hideCancel)
	  {
	    this.hideCancel = hideCancel;
	  }

	  public boolean isHideLinks()
	  {
	    return this.hideLinks;
	  }

	  public void setHideLinks(boolean hideLinks)
	  {
	    this.hideLinks = hideLinks;
	  }

	  public boolean isShowSocialLogins()
	  {
	    return this.showSocialLogins;
	  }
	  
	  public void setShowSocialLogins(boolean socialLoginProviderSupportedinPortal) {
	    this.showSocialLogins = socialLoginProviderSupportedinPortal;
	  }

	  public String getDeviceId()
	  {
	    return this.deviceId;
	  }

	  public void setDeviceId(String deviceId)
	  {
	    this.deviceId = deviceId;
	  }

	  public boolean isRegisterDevice()
	  {
	    return this.registerDevice;
	  }

	  public void setRegisterDevice(boolean registerDevice)
	  {
	    this.registerDevice = registerDevice;
	  }

	  public String getUsername()
	  {
	    return this.username;
	  }

	  public String getPrePopulatedUsername()
	  {
	    return this.prePopulatedUsername;
	  }
	  
	  public boolean isResetPassword() {
	    return this.resetPassword;
	  }
	  
	  public void setResetPassword(boolean resetPassword) {
	    this.resetPassword = resetPassword;
	  }

	  public String getSessionName()
	  {
	    return this.sessionName;
	  }

	  public void setSessionName(String sessionName)
	  {
	    this.sessionName = sessionName;
	  }

	  public boolean isEnableMfa()
	  {
	    return this.enableMfa;
	  }

	  public void setEnableMfa(boolean enableMfa)
	  {
	    this.enableMfa = enableMfa;
	  }

	  public void setMfaSecretKey(String mfaSecretKey)
	  {
	    this.mfaSecretKey = mfaSecretKey;
	  }

	  public String getMfaSecretKey()
	  {
	    return this.mfaSecretKey;
	  }

	  public String getTroubleshootUsername()
	  {
	    return this.troubleshootUsername;
	  }

	  public void setTroubleshootUsername(String troubleshootUsername)
	  {
	    this.troubleshootUsername = troubleshootUsername;
	  }

	  public String getForgotMy()
	  {
	    return this.forgotMy;
	  }

	  public void setForgotMy(String forgotMy)
	  {
	    this.forgotMy = forgotMy;
	  }

	  public String getSessionId()
	  {
	    return this.sessionId;
	  }

	  public void setSessionId(String sessionId)
	  {
	    this.sessionId = sessionId;
	  }

	  public String getStyle()
	  {
	    return this.style;
	  }

	  public void setStyle(String style)
	  {
	    this.style = style;
	  }

	  public boolean isSocialLogin()
	  {
	    return this.socialLogin;
	  }

	  public void setSocialLogin(boolean socialLogin)
	  {
	    this.socialLogin = socialLogin;
	  }

	  public String getSocialLoginProviderName()
	  {
	    return this.socialLoginProviderName;
	  }

	  public void setSocialLoginProviderName(String socialLoginProviderName)
	  {
	    this.socialLoginProviderName = socialLoginProviderName;
	  }

	  public String getSocialUserId()
	  {
	    return this.socialUserId;
	  }

	  public void setSocialUserId(String socialUserId)
	  {
	    this.socialUserId = socialUserId;
	  }

	  public String getSocialUserEmail()
	  {
	    return this.socialUserEmail;
	  }

	  public void setSocialUserEmail(String socialUserEmail)
	  {
	    this.socialUserEmail = socialUserEmail;
	  }

	  public String getSocialUserFullname()
	  {
	    return this.socialUserFullname;
	  }

	  public void setSocialUserFullname(String socialUserFullname)
	  {
	    this.socialUserFullname = socialUserFullname;
	  }

	  public String getSocialUserFirstName()
	  {
	    return this.socialUserFirstName;
	  }

	  public void setSocialUserFirstName(String socialUserFirstName)
	  {
	    this.socialUserFirstName = socialUserFirstName;
	  }

	  public String getSocialUserLastName()
	  {
	    return this.socialUserLastName;
	  }

	  public void setSocialUserLastName(String socialUserLastName)
	  {
	    this.socialUserLastName = socialUserLastName;
	  }

	  public String getSocialUserAccountId()
	  {
	    return this.socialUserAccountId;
	  }

	  public void setSocialUserAccountId(String socialUserAccountId)
	  {
	    this.socialUserAccountId = socialUserAccountId;
	  }

	  public boolean isAutoAccountCreateForSocial()
	  {
	    return this.autoAccountCreateForSocial;
	  }

	  public void setAutoCreateAccountForSocial(boolean autoCreateAccountForSocial)
	  {
	    this.autoAccountCreateForSocial = autoCreateAccountForSocial;
	  }

	  public boolean isHideEnterpriseLogins() {
	    return this.hideEnterpriseLogins;
	  }

	  public void setHideEnterpriseLogins(boolean hideEnterpriseLogins){
	    this.hideEnterpriseLogins = hideEnterpriseLogins;
	  }
	  
	  public boolean isLinkUserRequest()
	  {
	    return this.linkUserRequest;
	  }

	  public void setLinkUserRequest(boolean linkUserRequest)
	  {
	    this.linkUserRequest = linkUserRequest;
	  }

	  public void setSocialProviders(String socialProviders)
	  {
	    this.socialProviders = socialProviders;
	  }

	  public String getSocialProviders()
	  {
	    return this.socialProviders;
	  }

	  public void setActivationCode(String activationCode)
	  {
	    this.activationCode = activationCode;
	  }

	  public String getActivationCode()
	  {
	    return this.activationCode;
	  }

	  public boolean isForceUpdateUserProfile()
	  {
	    return this.forceUpdateUserProfile;
	  }

	  public void setForceUpdateUserProfile(boolean forceUpdateUserProfile)
	  {
	    this.forceUpdateUserProfile = forceUpdateUserProfile;
	  }

	  public void setSocialTrustedOrgUsersReq(boolean val)
	  {
	    this.socialTrustedOrgUsersReq = val;
	  }

	  public boolean isSocialTrustedOrgUsersReq()
	  {
	    return this.socialTrustedOrgUsersReq;
	  }

	  public boolean isNewUserSignup()
	  {
	    return this.newUserSignup;
	  }

	  public void setNewUserSignup(boolean newUserSignup)
	  {
	    this.newUserSignup = newUserSignup;
	  }

	  public String getNewUserFirstName()
	  {
	    return this.newUserFirstName;
	  }

	  public void setNewUserFirstName(String newUserFirstName)
	  {
	    this.newUserFirstName = newUserFirstName;
	  }

	  public String getNewUserLastName()
	  {
	    return this.newUserLastName;
	  }

	  public void setNewUserLastName(String newUserLastName)
	  {
	    this.newUserLastName = newUserLastName;
	  }

	  public String getNewUserEmail()
	  {
	    return this.newUserEmail;
	  }

	  public void setNewUserEmail(String newUserEmail)
	  {
	    this.newUserEmail = newUserEmail;
	  }

	  public String getNewUserAccountId()
	  {
	    return this.newUserAccountId;
	  }

	  public void setNewUserAccountId(String newUserAccountId)
	  {
	    this.newUserAccountId = newUserAccountId;
	  }

	  public boolean isShowSignupOption()
	  {
	    return this.showSignupOption;
	  }

	  public void setShowSignupOption(boolean showSignupOption) {
	    this.showSignupOption = showSignupOption;
	  }
	  
	  public OAuth2SignupType getSignupType() {
	    return this.signupType;
	  }
	  
	  public void setSignupType(OAuth2SignupType signupType) {
	    this.signupType = signupType;
	  }

	  public String getResourceItemId()
	  {
	    return this.resourceItemId;
	  }

	  public void setResourceItemId(String resourceItemId)
	  {
	    this.resourceItemId = resourceItemId;
	  }

	  public boolean isCanHandleCrossOrgSignIn()
	  {
	    return this.canHandleCrossOrgSignIn;
	  }

	  public void setCanHandleCrossOrgSignIn(boolean isCanHandleCrossOrgSignIn)
	  {
	    this.canHandleCrossOrgSignIn = isCanHandleCrossOrgSignIn;
	  }

	  public boolean isRedirectToUserOrgUrl()
	  {
	    return this.redirectToUserOrgUrl;
	  }

	  public void setRedirectToUserOrgUrl(boolean redirectToUserOrgUrl)
	  {
	    this.redirectToUserOrgUrl = redirectToUserOrgUrl;
	  }

	  public String getCodeChallenge()
	  {
	    return this.codeChallenge;
	  }
	  
	  public void setCodeChallenge(String codeChallenge) {
	    this.codeChallenge = codeChallenge;
	  }

	  public String getCodeChallengeMethod()
	  {
	    return this.codeChallengeMethod;
	  }
	  
	  public void setCodeChallengeMethod(String codeChallengeMethod) {
	    this.codeChallengeMethod = codeChallengeMethod;
	  }

	  public String encrypt(GWCryptographer ec)
	  {
	    try
	    {
	        JSONObject jo = new JSONObject();
	        jo.put(KEY_NONCE, Integer.toHexString(random.nextInt(65535)));
	        putIfPresent(jo, KEY_CLIENT_ID, this.clientId);
	        putIfPresent(jo, KEY_CLIENT_SECRET, this.clientSecret);
	        putIfPresent(jo, KEY_REDIRECT_URI, this.redirectUri);
	        putIfPresent(jo, KEY_RESPONSE_TYPE, this.responseType);
	        putIfPresent(jo, KEY_STATE, this.state);
	        putIfPresent(jo, KEY_SCOPE, this.scope);
	        putIfPresent(jo, KEY_DISPLAY, this.display);
	        putIfPresent(jo, KEY_PARENT, this.parent);
	        jo.put(KEY_EXPIRES, this.expires);
	        if (this.expirationParamSet)
	          jo.put(KEY_EXPIRATION, this.expirationParam);
	        putIfPresent(jo, KEY_LOCALE, this.locale);
	        if (!GWUtil.isEmpty(this.join))
	          jo.put(KEY_JOIN, this.join);
	        if (this.hideCancel)
	          jo.put(KEY_HIDE_CANCEL, this.hideCancel);
	        if (this.hideLinks)
	          jo.put(KEY_HIDE_LINKS, this.hideLinks);
	        if (this.showSocialLogins)
	        	jo.put(decode(-11598, -14002), this.showSocialLogins);
	        putIfPresent(jo, KEY_DEVICE_ID, this.deviceId);
	        if (this.registerDevice)
	          jo.put(KEY_REGISTER_DEVICE, this.registerDevice);
	        putIfPresent(jo, KEY_USERNAME, this.username);
	        putIfPresent(jo, decode(-11572, -27824), this.prePopulatedUsername);
	        if (this.resetPassword)
	          jo.put(KEY_RESET_PASSWORD, this.resetPassword);
	        putIfPresent(jo, KEY_SESSION_NAME, this.sessionName);
	        if (this.enableMfa)
	          jo.put(KEY_ENABLE_MFA, this.enableMfa);
	        putIfPresent(jo, KEY_MFA_SECRET_KEY, this.mfaSecretKey);
	        putIfPresent(jo, KEY_TROUBLESHOOT_USERNAME, this.troubleshootUsername);
	        putIfPresent(jo, KEY_FORGOT_MY, this.forgotMy);
	        putIfPresent(jo, KEY_SESSION_ID, this.sessionId);
	        putIfPresent(jo, KEY_STYLE, this.style);
	        if (this.socialLogin) {
	          jo.put(decode(-11593, 26727), this.socialLogin);
	          putIfPresent(jo, decode(-11606, 3082), this.socialLoginProviderName);
	          putIfPresent(jo, decode(-11532, -24753), this.socialUserId);
	          putIfPresent(jo, decode(-11538, -32055), this.socialUserEmail);
	          putIfPresent(jo, decode(-11583, 9569), this.socialUserFullname);
	          putIfPresent(jo, decode(-11599, -6930), this.socialUserFirstName);
	          putIfPresent(jo, decode(-11548, -1976), this.socialUserLastName);
	          jo.put(decode(-11571, 17756), this.autoAccountCreateForSocial);
	        }
	        putIfPresent(jo, decode(-11566, -21389), this.socialUserAccountId);
	        if (this.hideEnterpriseLogins)
	          jo.put(decode(-11582, -19218), this.hideEnterpriseLogins);
	        if (this.linkUserRequest)
	          jo.put(decode(-11565, -24310), this.linkUserRequest);
	        putIfPresent(jo, decode(-11530, 7646), this.socialProviders);
	        putIfPresent(jo, decode(-11545, 10446), this.activationCode);
	        if (this.socialTrustedOrgUsersReq)
	          jo.put(decode(-11536, 22531), this.socialTrustedOrgUsersReq);
	        if (this.newUserSignup) {
	          jo.put(decode(-11561, -24317), this.newUserSignup);
	          jo.put(decode(-11559, -17288), this.newUserFirstName);
	          jo.put(decode(-11563, 25148), this.newUserLastName);
	          jo.put(decode(-11616, 2387), this.newUserEmail);
	          jo.put(decode(-11612, -7408), this.newUserAccountId);
	        }
	        if (this.showSignupOption) {
	        	jo.put(decode(-11610, -29603), this.showSignupOption);
	            if (this.signupType != null) {
	              jo.put(decode(-11570, -12096), this.signupType.toString());
	            }
	        }
	        putIfPresent(jo, decode(-11608, 919), this.resourceItemId);
	        if (this.canHandleCrossOrgSignIn) {
	          jo.put(decode(-11523, 26255), this.canHandleCrossOrgSignIn);
	        }
	        if (this.redirectToUserOrgUrl) {
	          jo.put(decode(-11560, 18505), this.redirectToUserOrgUrl);
	        }
	        putIfPresent(jo, decode(-11579, -20429), this.codeChallenge);
	        putIfPresent(jo, decode(-11552, -14450), this.codeChallengeMethod);
	      return ec.encrypt(jo.toString());
	    }
	    catch (Exception ex)
	    {
	      throw new OAuth2Exception(decode(-11568, 17538), ex);
	    }
	  }

	  public static OAuth2RelayState decrypt(String codedData, GWCryptographer ec)
	  {
	    try
	    {
	      String json = ec.decrypt(codedData);
	      return fromJson(new JSONObject(json));
	    }
	    catch (Exception ex)
	    {
	      log.warn(decode(-11614, -22007), ex);
	      throw new OAuth2Exception(decode(-11537, 5317), ex);
	    }
	  }

	  public OAuth2Request toOAuth2Request()
	  {
	    OAuth2Request or = new OAuth2Request();
	    or.setClientId(this.clientId);
	    or.setClientSecret(this.clientSecret);
	    or.setRedirectUri(this.redirectUri);
	    or.setResponseType(this.responseType);
	    or.setState(this.state);
	    or.setScope(this.scope);
	    or.setDisplay(this.display);
	    or.setParent(this.parent);
	    if (this.expirationParamSet)
	      or.setExpiration(this.expirationParam);
	    or.setLocale(this.locale);
	    or.setJoin(this.join);
	    or.setHideCancel(this.hideCancel);
	    or.setHideLinks(this.hideLinks);
	    or.setShowSocialLogins(this.showSocialLogins);
	    or.setDeviceId(this.deviceId);
	    or.setRegisterDevice(this.registerDevice);
	    or.setUsername(this.username);
	    or.setPrePopulatedUsername(this.prePopulatedUsername);
	    or.setResetPassword(this.resetPassword);
	    or.setSessionName(this.sessionName);
	    or.setEnableMfa(this.enableMfa);
	    or.setMfaSecretKey(this.mfaSecretKey);
	    or.setStyle(this.style);
	    if (this.socialLogin) {
	      or.setSocialLogin(this.socialLogin);
	      or.setSocialLoginProviderName(this.socialLoginProviderName);
	      or.setSocialUserEmail(this.socialUserEmail);
	      or.setSocialUserFullname(this.socialUserFullname);
	      or.setSocialUserFirstName(this.socialUserFirstName);
	      or.setSocialUserLastName(this.socialUserLastName);
	      or.setSocialUserId(this.socialUserId);
	      or.setAutoCreateAccountForSocial(this.autoAccountCreateForSocial);
	      or.setSocialUserAccountId(this.socialUserAccountId);
	    }
	    or.setHideEnterpriseLogins(this.hideEnterpriseLogins);
	    or.setLinkUserRequest(this.linkUserRequest);
	    or.setSocialProviders(this.socialProviders);
	    or.setActivationCode(this.activationCode);
	    or.setSocialTrustedOrgUsersReq(this.socialTrustedOrgUsersReq);
	    or.setShowSignupOption(this.showSignupOption);
	    or.setSignupType(this.signupType);
	    or.setResourceItemId(this.resourceItemId);
	    or.setCanHandleCrossOrgSignIn(this.canHandleCrossOrgSignIn);
	    or.setRedirectToUserOrgUrl(this.redirectToUserOrgUrl);
	    or.setCodeChallenge(this.codeChallenge);
	    or.setCodeChallengeMethod(this.codeChallengeMethod);
	    return or;
	  }

	  public static OAuth2RelayState fromOAuth2Request(OAuth2Request oreq)
	  {
	    OAuth2RelayState ors = new OAuth2RelayState();
	    ors.clientId = oreq.getClientId();
	    ors.clientSecret = oreq.getClientSecret();
	    ors.redirectUri = oreq.getRedirectUri();
	    ors.responseType = oreq.getResponseType();
	    ors.state = oreq.getState();
	    ors.scope = oreq.getScope();
	    ors.display = oreq.getDisplay();
	    ors.parent = oreq.getParent();
	    if (oreq.isExpirationSet())
	      ors.setExpirationParam(oreq.getExpiration());
	    ors.locale = oreq.getLocale();
	    ors.join = oreq.getJoin();
	    ors.hideCancel = oreq.isHideCancel();
	    ors.hideLinks = oreq.isHideLinks();
	    ors.showSocialLogins = oreq.isShowSocialLogins();
	    ors.deviceId = oreq.getDeviceId();
	    ors.registerDevice = oreq.isRegisterDevice();
	    ors.username = oreq.getUsername();
	    ors.prePopulatedUsername = oreq.getPrePopulatedUsername();
	    ors.resetPassword = oreq.isResetPassword();
	    ors.sessionName = oreq.getSessionName();
	    ors.enableMfa = oreq.isEnableMfa();
	    ors.mfaSecretKey = oreq.getMfaSecretKey();
	    ors.style = oreq.getStyle();
	    ors.socialLogin = oreq.isSocialLogin();
	    if (ors.socialLogin) {
	      ors.socialLoginProviderName = oreq.getSocialLoginProviderName();
	      ors.socialUserEmail = oreq.getSocialUserEmail();
	      ors.socialUserFullname = oreq.getSocialUserFullname();
	      ors.socialUserFirstName = oreq.getSocialUserFirstName();
	      ors.socialUserLastName = oreq.getSocialUserLastName();
	      ors.socialUserId = oreq.getSocialUserId();
	      ors.autoAccountCreateForSocial = oreq.isAutoAccountCreateForSocial();
	      ors.socialUserAccountId = oreq.getSocialUserAccountId();
	    }
	    ors.hideEnterpriseLogins = oreq.isHideEnterpriseLogins();
	    ors.linkUserRequest = oreq.isLinkUserRequest();
	    ors.socialProviders = oreq.getSocialProviders();
	    ors.activationCode = oreq.getActivationCode();
	    ors.socialTrustedOrgUsersReq = oreq.isSocialTrustedOrgUsersReq();
	    ors.showSignupOption = oreq.isShowSignupOption();
	    ors.signupType = oreq.getSignupType();
	    ors.resourceItemId = oreq.getResourceItemId();
	    ors.canHandleCrossOrgSignIn = oreq.isCanHandleCrossOrgSignIn();
	    ors.redirectToUserOrgUrl = oreq.isRedirectToUserOrgUrl();
	    ors.codeChallenge = oreq.getCodeChallenge();
	    ors.codeChallengeMethod = oreq.getCodeChallengeMethod();
	    return ors;
	  }

	  private static OAuth2RelayState fromJson(JSONObject jo)
	  {
	    OAuth2RelayState ors = new OAuth2RelayState();
	    ors.clientId = jo.optString(KEY_CLIENT_ID, null);
	    ors.clientSecret =  jo.optString(KEY_CLIENT_SECRET, null);
	    ors.redirectUri =  jo.optString(KEY_REDIRECT_URI, null);
	    ors.responseType =  jo.optString(KEY_RESPONSE_TYPE, null);
	    ors.state =  jo.optString(KEY_STATE, null);
	    ors.scope =  jo.optString(KEY_SCOPE, null);
	    ors.display =  jo.optString(KEY_DISPLAY, null);
	    ors.parent =  jo.optString(KEY_PARENT, null);
	    ors.expires =  jo.optLong(KEY_EXPIRES);
	    if (jo.has(KEY_EXPIRATION))
	      ors.setExpirationParam(jo.optInt(KEY_EXPIRATION));
	    ors.locale =  jo.optString(KEY_LOCALE, null);
	    ors.join =  jo.optString(KEY_JOIN, null);
	    ors.hideCancel =  jo.optBoolean(KEY_HIDE_CANCEL);
	    ors.hideLinks =  jo.optBoolean(KEY_HIDE_LINKS);
	    ors.showSocialLogins = jo.optBoolean(decode(-11534, -30859));
	    ors.deviceId =  jo.optString(KEY_DEVICE_ID, null);
	    ors.registerDevice =  jo.optBoolean(KEY_REGISTER_DEVICE);
	    ors.username =  jo.optString(KEY_USERNAME, null);
	    ors.prePopulatedUsername = jo.optString(decode(-11604, 13744), null);
	    ors.resetPassword = jo.optBoolean(KEY_RESET_PASSWORD);
	    ors.sessionName = jo.optString(KEY_SESSION_NAME, null);
	    ors.enableMfa = jo.optBoolean(KEY_ENABLE_MFA);
	    ors.mfaSecretKey = jo.optString(KEY_MFA_SECRET_KEY, null);
	    ors.troubleshootUsername = jo.optString(KEY_TROUBLESHOOT_USERNAME);
	    ors.forgotMy = jo.optString(KEY_FORGOT_MY);
	    ors.sessionId = jo.optString(KEY_SESSION_ID);
	    ors.style = jo.optString(KEY_STYLE);
	    ors.socialLogin = jo.optBoolean(decode(-11550, -4117));
	    if (ors.socialLogin) {
	      ors.socialLoginProviderName = jo.optString(decode(-11547, -6468));
	      ors.socialUserId = jo.optString(decode(-11609, 1611));
	      ors.socialUserEmail = jo.optString(decode(-11580, -7209));
	      ors.socialUserFullname = jo.optString(decode(-11529, 13924));
	      ors.socialUserFirstName = jo.optString(decode(-11522, -12058));
	      ors.socialUserLastName = jo.optString(decode(-11526, 29638));
	      ors.autoAccountCreateForSocial = jo.optBoolean(decode(-11573, -26943));
	    }
	    ors.socialUserAccountId = jo.optString(decode(-11557, -3771));
	    ors.hideEnterpriseLogins = jo.optBoolean(decode(-11540, 29803));
	    ors.linkUserRequest = jo.optBoolean(decode(-11549, -24175));
	    ors.socialProviders = jo.optString(decode(-11533, 75), null);
	    ors.activationCode = jo.optString(decode(-11528, -31649), null);
	    ors.socialTrustedOrgUsersReq = jo.optBoolean(decode(-11527, -28065));
	    ors.newUserSignup = jo.optBoolean(decode(-11578, 24648));
	    if (ors.newUserSignup) {
	      ors.newUserFirstName = jo.optString(decode(-11542, 7515));
	      ors.newUserLastName = jo.optString(decode(-11524, 12810));
	      ors.newUserEmail = jo.optString(decode(-11596, -4599));
	      ors.newUserAccountId = jo.optString(decode(-11569, 27743));
	    }
	    ors.setShowSignupOption(jo.optBoolean(decode(-11567, -26702)));
	    if (ors.isShowSignupOption()) {
	      ors.setSignupType(OAuth2SignupType.getSignupType(jo.optString(decode(-11576, -10064))));
	    }
	    ors.resourceItemId = jo.optString(decode(-11535, -13251), null);
	    ors.setCanHandleCrossOrgSignIn(jo.optBoolean(decode(-11575, 3659)));
	    ors.setRedirectToUserOrgUrl(jo.optBoolean(decode(-11555, -21877)));
	    ors.setCodeChallenge(jo.optString(decode(-11594, -2657), null));
	    ors.setCodeChallengeMethod(jo.optString(decode(-11554, 32136), null));
	    return ors;
	  }

	  private static void putIfPresent(JSONObject jo, String key, String value)
	  {
	    if (!GWUtil.isEmpty(value))
	      jo.put(key, value);
	  }

	  // Decodes the string in the given table slot once and caches it.
	  private static String decode(int id, int seed) {
	    int idx = (id ^ 0xFFFFD2E2) & 0xFFFF;
	    if (cache[idx] == null)
	    {
	      char[] data = strings[idx].toCharArray();
	      int base;
	      switch (data[0] & 0xFF)
	      {
	      case 0: base = 118; break;
	      case 1: base = 116; break;
	      case 2: base = 240; break;
	      case 3: base = 163; break;
	      case 4: base = 149; break;
	      case 5: base = 49; break;
	      case 6: base = 208; break;
	      case 7: base = 229; break;
	      case 8: base = 122; break;
	      case 9: base = 72; break;
	      case 10: base = 250; break;
	      case 11: base = 115; break;
	      case 12: base = 50; break;
	      case 13: base = 146; break;
	      case 14: base = 77; break;
	      case 15: base = 108; break;
	      case 16: base = 174; break;
	      case 17: base = 217; break;
	      case 18: base = 210; break;
	      case 19: base = 121; break;
	      case 20: base = 241; break;
	      case 21: base = 219; break;
	      case 22: base = 82; break;
	      case 23: base = 117; break;
	      case 24: base = 110; break;
	      case 25: base = 51; break;
	      case 26: base = 233; break;
	      case 27: base = 15; break;
	      case 28: base = 181; break;
	      case 29: base = 98; break;
	      case 30: base = 41; break;
	      case 31: base = 154; break;
	      case 32: base = 175; break;
	      case 33: base = 16; break;
	      case 34: base = 190; break;
	      case 35: base = 234; break;
	      case 36: base = 103; break;
	      case 37: base = 223; break;
	      case 38: base = 186; break;
	      case 39: base = 247; break;
	      case 40: base = 83; break;
	      case 41: base = 140; break;
	      case 42: base = 253; break;
	      case 43: base = 80; break;
	      case 44: base = 113; break;
	      case 45: base = 143; break;
	      case 46: base = 7; break;
	      case 47: base = 67; break;
	      case 48: base = 145; break;
	      case 49: base = 10; break;
	      case 50: base = 226; break;
	      case 51: base = 235; break;
	      case 52: base = 87; break;
	      case 53: base = 182; break;
	      case 54: base = 114; break;
	      case 55: base = 120; break;
	      case 56: base = 92; break;
	      case 57: base = 148; break;
	      case 58: base = 238; break;
	      case 59: base = 4; break;
	      case 60: base = 220; break;
	      case 61: base = 100; break;
	      case 62: base = 112; break;
	      case 63: base = 78; break;
	      case 64: base = 151; break;
	      case 65: base = 61; break;
	      case 66: base = 25; break;
	      case 67: base = 0; break;
	      case 68: base = 200; break;
	      case 69: base = 95; break;
	      case 70: base = 205; break;
	      case 71: base = 225; break;
	      case 72: base = 2; break;
	      case 73: base = 227; break;
	      case 74: base = 37; break;
	      case 75: base = 18; break;
	      case 76: base = 191; break;
	      case 77: base = 201; break;
	      case 78: base = 157; break;
	      case 79: base = 99; break;
	      case 80: base = 127; break;
	      case 81: base = 255; break;
	      case 82: base = 26; break;
	      case 83: base = 126; break;
	      case 84: base = 53; break;
	      case 85: base = 43; break;
	      case 86: base = 214; break;
	      case 87: base = 73; break;
	      case 88: base = 40; break;
	      case 89: base = 184; break;
	      case 90: base = 164; break;
	      case 91: base = 232; break;
	      case 92: base = 48; break;
	      case 93: base = 6; break;
	      case 94: base = 32; break;
	      case 95: base = 251; break;
	      case 96: base = 3; break;
	      case 97: base = 47; break;
	      case 98: base = 23; break;
	      case 99: base = 236; break;
	      case 100: base = 12; break;
	      case 101: base = 8; break;
	      case 102: base = 69; break;
	      case 103: base = 101; break;
	      case 104: base = 64; break;
	      case 105: base = 91; break;
	      case 106: base = 168; break;
	      case 107: base = 85; break;
	      case 108: base = 22; break;
	      case 109: base = 5; break;
	      case 110: base = 135; break;
	      case 111: base = 106; break;
	      case 112: base = 187; break;
	      case 113: base = 194; break;
	      case 114: base = 29; break;
	      case 115: base = 21; break;
	      case 116: base = 231; break;
	      case 117: base = 71; break;
	      case 118: base = 142; break;
	      case 119: base = 180; break;
	      case 120: base = 33; break;
	      case 121: base = 76; break;
	      case 122: base = 239; break;
	      case 123: base = 179; break;
	      case 124: base = 46; break;
	      case 125: base = 104; break;
	      case 126: base = 128; break;
	      case 127: base = 93; break;
	      case 128: base = 65; break;
	      case 129: base = 230; break;
	      case 130: base = 9; break;
	      case 131: base = 88; break;
	      case 132: base = 102; break;
	      case 133: base = 42; break;
	      case 134: base = 34; break;
	      case 135: base = 89; break;
	      case 136: base = 193; break;
	      case 137: base = 45; break;
	      case 138: base = 252; break;
	      case 139: base = 192; break;
	      case 140: base = 62; break;
	      case 141: base = 159; break;
	      case 142: base = 66; break;
	      case 143: base = 189; break;
	      case 144: base = 75; break;
	      case 145: base = 222; break;
	      case 146: base = 27; break;
	      case 147: base = 237; break;
	      case 148: base = 199; break;
	      case 149: base = 31; break;
	      case 150: base = 167; break;
	      case 151: base = 203; break;
	      case 152: base = 185; break;
	      case 153: base = 248; break;
	      case 154: base = 97; break;
	      case 155: base = 57; break;
	      case 156: base = 24; break;
	      case 157: base = 134; break;
	      case 158: base = 132; break;
	      case 159: base = 35; break;
	      case 160: base = 160; break;
	      case 161: base = 212; break;
	      case 162: base = 52; break;
	      case 163: base = 54; break;
	      case 164: base = 39; break;
	      case 165: base = 94; break;
	      case 166: base = 249; break;
	      case 167: base = 105; break;
	      case 168: base = 131; break;
	      case 169: base = 60; break;
	      case 170: base = 139; break;
	      case 171: base = 246; break;
	      case 172: base = 166; break;
	      case 173: base = 244; break;
	      case 174: base = 196; break;
	      case 175: base = 207; break;
	      case 176: base = 19; break;
	      case 177: base = 147; break;
	      case 178: base = 206; break;
	      case 179: base = 183; break;
	      case 180: base = 17; break;
	      case 181: base = 161; break;
	      case 182: base = 63; break;
	      case 183: base = 44; break;
	      case 184: base = 130; break;
	      case 185: base = 254; break;
	      case 186: base = 109; break;
	      case 187: base = 198; break;
	      case 188: base = 152; break;
	      case 189: base = 96; break;
	      case 190: base = 197; break;
	      case 191: base = 79; break;
	      case 192: base = 125; break;
	      case 193: base = 156; break;
	      case 194: base = 13; break;
	      case 195: base = 137; break;
	      case 196: base = 136; break;
	      case 197: base = 20; break;
	      case 198: base = 162; break;
	      case 199: base = 209; break;
	      case 200: base = 58; break;
	      case 201: base = 213; break;
	      case 202: base = 173; break;
	      case 203: base = 211; break;
	      case 204: base = 218; break;
	      case 205: base = 129; break;
	      case 206: base = 172; break;
	      case 207: base = 141; break;
	      case 208: base = 133; break;
	      case 209: base = 30; break;
	      case 210: base = 228; break;
	      case 211: base = 171; break;
	      case 212: base = 123; break;
	      case 213: base = 1; break;
	      case 214: base = 28; break;
	      case 215: base = 55; break;
	      case 216: base = 177; break;
	      case 217: base = 158; break;
	      case 218: base = 124; break;
	      case 219: base = 86; break;
	      case 220: base = 170; break;
	      case 221: base = 38; break;
	      case 222: base = 90; break;
	      case 223: base = 221; break;
	      case 224: base = 138; break;
	      case 225: base = 153; break;
	      case 226: base = 195; break;
	      case 227: base = 204; break;
	      case 228: base = 144; break;
	      case 229: base = 81; break;
	      case 230: base = 84; break;
	      case 231: base = 74; break;
	      case 232: base = 56; break;
	      case 233: base = 155; break;
	      case 234: base = 245; break;
	      case 235: base = 119; break;
	      case 236: base = 216; break;
	      case 237: base = 68; break;
	      case 238: base = 36; break;
	      case 239: base = 243; break;
	      case 240: base = 178; break;
	      case 241: base = 70; break;
	      case 242: base = 11; break;
	      case 243: base = 169; break;
	      case 244: base = 176; break;
	      case 245: base = 150; break;
	      case 246: base = 215; break;
	      case 247: base = 202; break;
	      case 248: base = 111; break;
	      case 249: base = 107; break;
	      case 250: base = 188; break;
	      case 251: base = 224; break;
	      case 252: base = 242; break;
	      case 253: base = 59; break;
	      case 254: base = 14; break;
	      default: base = 165; break;
	      }
	      int mask1 = (seed & 0xFF) - base;
	      if (mask1 < 0) {
	      	mask1 += 256;
	      }
	      int mask2 = ((seed & 0xFFFF) >>> 8) - base;
	      if (mask2 < 0) {
	      	mask2 += 256;
	      }
	      for (int i2 = 0; i2 < data.length; i2++) {
	      	switch (i2 % 2)
	      	{
	      	case 0:
	      		data[i2] = (char) (data[i2] ^ mask1);
	        mask1 = ((mask1 >>> 3 | mask1 << 5) ^ data[i2]) & 0xFF;
	        break;
	      default:
	        data[i2] = (char) (data[i2] ^ mask2);
	        mask2 = ((mask2 >>> 3 | mask2 << 5) ^ data[i2]) & 0xFF;
	      }
	    }
	    cache[idx] = new String(data).intern();
	  }
	  return cache[idx];
	}
}
