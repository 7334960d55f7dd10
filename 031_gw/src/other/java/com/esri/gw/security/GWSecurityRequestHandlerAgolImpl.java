package com.esri.gw.security;

import com.esri.gw.GWConfig;
import com.esri.gw.HttpException;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class represents a class that implements the {@code GWSecurityRequestHandler} interface. It authenticates
 * a user based on an access token included in the request object.
 */
public class GWSecurityRequestHandlerAgolImpl implements GWSecurityRequestHandler {

    private final static String tokenGWParam = decode("");
    private final static String tokenCookieName = decode("");
    private final static String denyHTTPMsg = decode("");
    private final static String invalidTokenMsg = decode("");
    private final static int invalidTokenStatusCode = 498;

    protected AccessTokenValidator validator;

    // Reverses the XOR obfuscation applied to the string literals of this class
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public AuthenticatedUser extractUserFromRequest(HttpServletRequest req, HttpServletResponse rsp) {

        // See if we can find a token parameter
        boolean isCookie = false;
        String tokenValue = GWUtil.getParamIgnoreCase(tokenGWParam, req);

        // Fall back to the token cookie
        if (GWUtil.isEmpty(tokenValue)) {
            Cookie tokenCookie = getTokenFromCookie(req);
            if (tokenCookie != null) {
                tokenValue = tokenCookie.getValue();
                isCookie = true;
            }
        }

        // Not a protected resource?
        if (GWUtil.isEmpty(tokenValue))
            return null;

        // Try to decrypt the token
        GWConfig gwConfig = GWConfig.getGWConfig();
        try {

            // See if the token is okay
            AccessToken token = AccessToken.decrypt(tokenValue, gwConfig.getCrypto());
            if (validator.validateToken(token, req, isCookie)) {

                // Check for SSL
                if (token.isSsl() && !req.isSecure())
                    throw new HttpException(HttpServletResponse.SC_FORBIDDEN, denyHTTPMsg);

                // Return the user name
                return new AuthenticatedUser(token.getUsername(), token.isImpersonated(), token.getOAuthClientId(),
                        token.getDeviceId(), token.isWeakToken(), token.getServerId());
            }

        } catch (Exception e) {
            GWMacros.throwIfHE(e);
        }

        // Delete the bad cookie?
        if (isCookie) {
            deleteTokenCookie(req, rsp);
            return null;
        }

        // Let the client know the access token isn't good
        throw new HttpException(invalidTokenStatusCode, invalidTokenMsg);
    }


    // Goes through the cookies looking for our token cookie
    public static Cookie getTokenFromCookie(HttpServletRequest req) {

        Cookie[] cookies = req.getCookies();
        if (cookies == null)
            return null;

        for(Cookie cookie: cookies) {
            if (tokenCookieName.equals(cookie.getName()))
                return cookie;
            if (AccessToken.debugFlag)
                break;
        }

        return null;
    }

    // Delete our token cookie
    public static void deleteTokenCookie(HttpServletRequest req, HttpServletResponse rsp) {

        Cookie cookie = new Cookie(tokenCookieName, "");
        cookie.setPath(req.getContextPath());
        cookie.setMaxAge(0);
        rsp.addCookie(cookie);
    }

    public void setAccessTokenValidator(AccessTokenValidator accessTokenValidator) {
        validator = accessTokenValidator;
    }

    public AccessTokenValidator getAccessTokenValidator() {
        return validator;
    }
}
