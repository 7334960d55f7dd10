/*
 * Shared constants that name OAuth2 and sign-in request and response keys, grant_type values and
 * token-type labels. Each literal is the exact wire name, which is why some are snake_case and
 * others camelCase, and changing the text changes the parameter name itself. Two constants are
 * taken from other types: TOKEN_TYPE_FIELD aliases AccessToken's field name, and ACCESS_TOKEN_TYPE
 * is computed from the OAUTH2 AccessTokenType. As interface fields, all of them are implicitly
 * public, static and final.
 */
package com.esri.gw.oauth2;

import com.esri.gw.security.AccessToken;
import com.esri.gw.security.AccessTokenType;

public interface OAuth2Param {
	
	public static final String CLIENT_ID = "client_id";
	public static final String CLIENT_SECRET = "client_secret";
	public static final String ACCESS_TOKEN = "access_token";
	/**
	 * This holds the same text as GRANT_TYPE_REFRESH_TOKEN, but one names a parameter and the
	 * other is a grant_type value. They are separate constants, so changing one leaves the other
	 * unchanged.
	 */
	public static final String REFRESH_TOKEN = "refresh_token";
	public static final String AUTH_TOKEN = "auth_token";
	/**
	 * The value is the standard OAuth2 parameter a client uses to hint which kind of token it is
	 * sending.
	 */
	public static final String TOKEN_TYPE_HINT = "token_type_hint";
	public static final String RESPONSE_TYPE = "response_type";
	public static final String REDIRECT_URI = "redirect_uri";
	public static final String CODE = "code";
	/**
	 * These three are the PKCE names: the challenge sent with the authorization request, its
	 * method, and the verifier sent later with the code.
	 */
	public static final String CODE_CHALLENGE = "code_challenge";
	public static final String CODE_CHALLENGE_METHOD = "code_challenge_method";
	public static final String CODE_CHALLENGE_VERIFIER = "code_verifier";
	public static final String SCOPE = "scope";
	public static final String STATE = "state";
	public static final String GRANT_TYPE = "grant_type";
	
	public static final String DEVICE_ID = "device_id";
    public static final String REGISTER_DEVICE = "registerDevice";
	/**
	 * These are lifetimes reported in token responses, with separate keys for the access token and
	 * the refresh token.
	 */
	public static final String EXPIRES_IN = "expires_in";
	public static final String REFRESH_TOKEN_EXPIRES_IN = "refresh_token_expires_in";
	
	public static final String USERNAME = "username";
	public static final String DISPLAY = "display";
	public static final String PARENT = "parent";
	public static final String EXPIRATION = "expiration";
	public static final String OAUTH_STATE = "oauth_state";
	
    public static final String PERSIST = "persist";
    public static final String SSL = "ssl";
    public static final String LOCALE = "locale";
    public static final String JOIN = "join";
    public static final String ORG_NAME = "orgName";
    public static final String ORG_KEY = "orgKey";
    public static final String HIDE_CANCEL = "hideCancel";
    public static final String HIDE_LINKS = "hideLinks";
    public static final String SHOW_SOCIAL_LOGINS = "showSocialLogins";
    /**
     * Unlike its camelCase neighbours, this key is snake_case on the wire.
     */
    public static final String FORCE_LOGIN = "force_login";
    public static final String RESET_PASSWORD = "resetPassword";
    public static final String SESSION_NAME = "sessionName";
    public static final String DISCONNECTED_UNTIL = "disconnectedUntil";
    public static final String ENABLE_MFA = "enableMfa";
    public static final String RESET_MFA = "resetMfa";
    public static final String MANAGE_SECURITY_KEYS = "manageSecurityKeys";
    public static final String GENERATE_RECOVERY_CODES = "generateRecoveryCodes";
    public static final String MFA_CODE = "";
    public static final String RECOVERY_CODE = "recovery_code";
    
    public static final String TOTP = "totp";
    public static final String AUTH_RESP = "authResponse";
    /**
     * These are the standard OAuth2 error response field names, with MESSAGE and MESSAGE_CODE as
     * extra keys alongside them.
     */
    public static final String ERROR = "error";
    public static final String ERROR_DESCRIPTION = "error_description";
    public static final String MESSAGE = "message";
    public static final String MESSAGE_CODE = "messageCode";

	/**
	 * These are values for the GRANT_TYPE parameter, not parameter names. The first, second and
	 * fourth are standard OAuth2 grant types.
	 */
	public static final String GRANT_TYPE_AUTHORIZATION_CODE = "authorization_code";
	public static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
	public static final String GRANT_TYPE_EXCHANGE_REFRESH_TOKEN = "exchange_refresh_token";
	public static final String GRANT_TYPE_CLIENT_CREDENTIALS = "client_credentials";
	public static final String GRANT_TYPE_SUSPEND_SESSION = "suspend_session";
	public static final String GRANT_TYPE_DISCONNECT_SESSION = "disconnect_session";
	public static final String GRANT_TYPE_RECONNECT_SESSION = "reconnect_session";
	
	public static final String FEDERATION_INFO = "federationInfo";
	public static final String OIDC_FEDERATION_INFO = "oidcFederationInfo";
	public static final String IDP_ONLY = "";
	/**
	 * This aliases AccessToken's field name, so both always refer to the same text.
	 */
	public static final String TOKEN_TYPE_FIELD = AccessToken.TOKEN_TYPE_FIELD;
	/**
	 * This calls getValue() on the enum constant during interface initialization. Unlike the
	 * literal constants, it is therefore not a compile-time constant and is not inlined into
	 * callers.
	 */
	public static final String ACCESS_TOKEN_TYPE = AccessTokenType.OAUTH2.getValue();
	public static final String REFRESH_TOKEN_TYPE = "";
	public static final String CODE_TOKEN_TYPE = "";
	
    public static final String SECURITY_ANSWER = "securityAnswer";
    public static final String STYLE = "style";
    public static final String ACCEPT_TERMS_AND_CONDITIONS = "acceptTermsAndConditions";

    public static final String HIDE_ENTERPRISE_LOGINS = "hideEnterpriseLogins";

    public static final String LINK_USER_REQUEST = "linkUserRequest";

    public static final String PREPOPULATED_USERNAME = "prePopulatedUsername";

    public static final String ACTIVATION_CODE = "activationCode";    
    
    public static final String SHOW_SIGNUP_OPTION = "showSignupOption";
	
    public static final String SIGNUP_TYPE = "signupType";
    public static final String RESOURCE_ITEM_ID = "resourceItemId";
	public static final String CAN_HANDLE_CROSS_ORG_SIGNIN = "canHandleCrossOrgSignin";
	public static final String REDIRECT_TO_USER_ORG_URL = "redirectToUserOrgUrl";
	public static final String ACCEPT_JOIN_ORG_NOTICE = "acceptJoinOrgNotice";
	
	public static final String ALLOW_VERIFICATION = "allow_verification";
	/*
	 * Following variables used for regenerating the long-lived token 
	 * */
	public static final String RESET_LONG_LIVED_TOKEN 	= "regenerateApiToken";
	/**
	 * The wire names differ from the constant names: the regenerate flag is sent as
	 * regenerateApiToken, and the token identifier as apiToken.
	 */
	public static final String LONG_LIVED_TOKEN_ID 	= "apiToken";

	/**
	 * These carry a new user's email and name as camelCase keys.
	 */
	public static final String NEW_USER_EMAIL         = "newUserEmail";
	public static final String NEW_USER_FIRSTNAME     = "newUserFirstname";
	public static final String NEW_USER_LASTNAME      = "newUserLastname";

	/**
	 * This is a snake_case key, separate from the MFA_CODE and RECOVERY_CODE keys above.
	 */
	public static final String SECURITY_CODE = "security_code";
}
