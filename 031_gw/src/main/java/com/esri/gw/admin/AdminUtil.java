/*
 * Manages the admin session cookie. addAdminCookie encrypts an AccessToken with the GWConfig
 * crypto and stores it in an HttpOnly cookie scoped to the context path. extractUserFromRequest
 * finds that cookie, decrypts it and lets an AccessTokenValidator accept or reject it. A rejected
 * token is cleared through deleteAdminCookie. All three use one cookie name computed at class
 * load.
 */
package com.esri.gw.admin;

import com.esri.gw.GWConfig;
import com.esri.gw.security.AccessToken;
import com.esri.gw.security.AccessTokenValidator;
import com.esri.gw.util.GWUtil;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class AdminUtil {

    /**
     * Set once by the static initializer; every method reads and writes cookies under this name.
     */
    private static final String adminCookieName;

    static {
        adminCookieName = decode("");
    }

    // Removes the XOR mask from a string constant
    private static String decode(String encoded) {
        // Each character is XORed with a mask chosen by its position modulo 5, so positions 0, 5
        // and 10 share a mask; running the pass twice returns the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 96;
                    break;
                case 1:
                    mask = 13;
                    break;
                case 2:
                    mask = 12;
                    break;
                case 3:
                    mask = 52;
                    break;
                default:
                    mask = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public static void deleteAdminCookie(HttpServletRequest request, HttpServletResponse response) {
        Cookie c = new Cookie(adminCookieName, "");
        c.setPath(GWUtil.getContextPath(request));
        // A max-age of zero with the same name and path makes the browser drop its copy; the path
        // must match the one set in addAdminCookie.
        c.setMaxAge(0);
        response.addCookie(c);
    }
    

    public static Cookie addAdminCookie(AccessToken token, HttpServletRequest request, HttpServletResponse response) {
        GWConfig config = GWConfig.getGWConfig();
        Cookie cookie = new Cookie(adminCookieName, token.encrypt(config.getCrypto()));
        cookie.setPath(GWUtil.getContextPath(request));
        cookie.setHttpOnly(true);
        // Follows the incoming request, so over plain HTTP the cookie is sent without the Secure
        // flag.
        cookie.setSecure(request.isSecure());
        response.addCookie(cookie);
        return cookie;
    }

    private static Cookie findAdminCookie(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        if (cookies == null) {
            return null;
        }
        for (Cookie cookie : cookies) {
            if (adminCookieName.equals(cookie.getName())) {
                return cookie;
            }
        }
        return null;
    }

    public static AccessToken extractUserFromRequest(HttpServletRequest request, HttpServletResponse response,
            AccessTokenValidator validator) {
        Cookie cookie = findAdminCookie(request);
        if (cookie == null) {
            return null;
        }
        String cookieValue = cookie.getValue();
        if (cookieValue == null) {
            return null;
        }
        GWConfig config = GWConfig.getGWConfig();
        // Uses the same crypto as addAdminCookie, so each side must be able to read what the other
        // produces.
        AccessToken token = AccessToken.decrypt(cookieValue, config.getCrypto());
        //verify user
        if (validator.validateToken(token, request, true)) {
            return token;
        } else {
            // Expire the rejected cookie so the client stops presenting it.
            deleteAdminCookie(request, response);
            return null;
        }
    }


}
