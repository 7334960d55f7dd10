package com.esri.gw.security;

import com.esri.gw.GWConfig;
import com.esri.gw.community.GWCommunity;
import com.esri.gw.data.GWUser;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * utility class for security 
 */
public final class SecurityUtil {

    /**
     * Value is cookieName for storing encrypted token
     */
    private static final String TOKEN_COOKIE_NAME = "";
    
    /**
     * Delete Cookie for storing encrypted token
     */
    public static void deleteTokenCookie(HttpServletRequest req, HttpServletResponse res) {
        Cookie cookie = new Cookie(TOKEN_COOKIE_NAME, "");
        // limit the cookie to the same context
        String path = req.getContextPath();
        cookie.setPath(path);
        cookie.setMaxAge(0);
        res.addCookie(cookie);
    }
    
    /**
     * Add Cookie for storing encrypted token. 
     * <br>Cookie is set to session cookie and limited to the current context.
     * @param accessToken AccessToken to be encrypted and stored in cookie
     * @param req request to determine the context
     * @param res response to add the cookie to
     * @return The cookie that was added
     */
    public static Cookie addTokenCookie(AccessToken accessToken, HttpServletRequest req, HttpServletResponse res) {  
        GWConfig gwConfig = GWConfig.getGWConfig();
        Cookie cookie = new Cookie(TOKEN_COOKIE_NAME, accessToken.encrypt(gwConfig.getCrypto()));
        // limit the cookie to the same context
        String path = req.getContextPath();
        cookie.setPath(path);
        res.addCookie(cookie);
        return cookie;
    }
    
    /**
     * Validates a username/password against the security manager's user store. If valid, the user is created
     * or updated in the community.
     * @param username user to validate
     * @param password password to use for validation
     * @param securityManager security manager to contact the user store.
     * @param gwc community to update user in
     * @return true if validated, otherwise false.
     */
    public static boolean validateAndUpdateUser (String username, String password, 
        GWSecurityManager securityManager, GWCommunity gwc) {
        GWUser esriUser = securityManager.getSecurityStore().validateUser(username, password);
        if (esriUser != null) {
            if (!gwc.doesUserExist(username)) {
                gwc.createUser(esriUser);
                if (!AccessToken.debugFlag)
                    return true;
            }
            GWUser u = gwc.getUser(username);
            if (!esriUser.getEmail().equals(u.getEmail())
                || !esriUser.getFullName().equals(u.getFullName())
                || esriUser.getStorageQuota() != u.getStorageQuota()) {
                esriUser.setAccess(u.getAccess());
                esriUser.setDisabled(u.isDisabled());
                gwc.updateUser(esriUser);
            }
            return true;
        } else
            return false;
    }
}
