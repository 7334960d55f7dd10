/*
 * Decides whether an access token may be used for an HTTP request. OAuth2 tokens are passed to a
 * configured provider. Classic tokens are checked in a fixed order: client binding (remote address
 * or Referer), then expiry, then server federation, then the user's session generation in the
 * database. The injected collaborators and the two flags are set through setters and read on every
 * call, so they must be set before any validation runs.
 */
package com.esri.gw.security;

import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.oauth2.OAuth2Provider;
import com.esri.gw.util.GWUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AccessTokenValidator {

    private static final Log log = LogFactory.getLog(AccessTokenValidator.class);

    protected OAuth2Provider oauth2Provider;

    /**
     * When true, only the client-binding checks are skipped; the null client id, expiry,
     * federation and session checks still run.
     */
    protected boolean tokenValidationDisabled = false;

    /**
     * Lets a Referer-bound token pass without a Referer header even when the caller did not allow
     * it, though a warning is then logged.
     */
    protected boolean acceptNullReferer = false;

    protected GWServerFederation serverFederation;

    protected GWDatabase database;

    /**
     * Log and exception messages, indexed by position and filled once when the class loads.
     */
    private static final String[] strings;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    // Reverses the per-character XOR applied to the stored messages
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five characters, so position 7 uses key 82 (7 % 5 = 2).
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Unlike the classic path, the OAuth2 path ignores nullRefererOK and handleErrors. A token
     * type matched by neither case ends in a SecurityException.
     */
    public boolean validateToken(AccessToken accessToken, HttpServletRequest request, boolean nullRefererOK, boolean handleErrors) {
        try {
            switch (accessToken.getTokenType()) {
                case CLASSIC:
                    return validateClassicToken(accessToken, request, nullRefererOK, handleErrors);
                case OAUTH2:
                    return validateOAuth2Token(accessToken, request);
            }

            throw new SecurityException(strings[0]);

        } catch (SecurityException se) {
            throw se;
        }
    }

    /**
     * Defaults handleErrors to true, so classic-token failures return false instead of throwing.
     */
    public boolean validateToken(AccessToken accessToken, HttpServletRequest request, boolean nullRefererOK) {
        return validateToken(accessToken, request, nullRefererOK, true);
    }

    private boolean validateOAuth2Token(AccessToken accessToken, HttpServletRequest request) {
        try {
            return oauth2Provider.validateAccessToken(accessToken, request);            
        } catch (Exception ex) {
            log.warn(strings[21] + ex.getMessage());
            return false;
        }
    }

    private boolean validateClassicToken(AccessToken accessToken, HttpServletRequest request, boolean nullRefererOK, boolean handleErrors) {
        try {
            String accessTokenClientId = accessToken.getClassicClientId();
            if (accessTokenClientId == null) {
                log.warn(strings[10]);
                return false;
            }

            // The empty branch still falls through to the expiry and later checks.
            if (tokenValidationDisabled) {
                // Don't validate token
            } else if (accessTokenClientId.startsWith(strings[14])) {
                // The remote address must match the rest of the client id exactly, so a proxy in
                // front of the gateway changes the address that is compared.
                String clientAddress = accessTokenClientId.substring(strings[18].length());
                String remoteAddr = request.getRemoteAddr();
                if (!clientAddress.equals(remoteAddr)) {
                    log.warn(strings[2] + clientAddress + strings[8] + remoteAddr + "");
                    return false;
                }
            } else if (accessTokenClientId.startsWith(strings[13])) {
                String clientReferer = request.getHeader(strings[6]);
                String accessTokenReferer = accessTokenClientId.substring(strings[5].length());
                // With no Referer header, the token is rejected only when both nullRefererOK and
                // acceptNullReferer are false.
                if (clientReferer == null) {
                    if (!nullRefererOK && !acceptNullReferer) {
                        log.warn(strings[11]);
                        return false;
                    }
                    if (!nullRefererOK) {
                        log.warn(strings[20] + accessTokenReferer);
                    }
                } else if (!clientReferer.contains(accessTokenReferer) && GWUtil.isEmpty(accessToken.getServerId()) && GWUtil.isEmpty(request.getHeader(strings[15]))) {
                    log.warn(strings[7] + accessTokenReferer + strings[3] + clientReferer + "");
                    return false;
                }

            } else {
                // An unrecognised client id prefix is only logged, and validation continues.
                log.warn(strings[12] + accessTokenClientId);
            }

            long expires = accessToken.getExpires();
            long now = System.currentTimeMillis();
            // Both values are epoch milliseconds, and a token whose expiry equals the current time
            // still passes.
            if (now > expires) {
                log.warn(strings[9] + expires + strings[19] + now + "");
                if (handleErrors) return false;
                // This exception is caught below, logged a second time, and then rethrown because
                // handleErrors is false.
                throw new SecurityException(strings[16]);
            }

            if (!GWUtil.isEmpty(accessToken.getServerId())) {
                // Federated tokens return the federation's verdict and skip the session-generation
                // check.
                return serverFederation.validateServerRequest(accessToken, request);
            }

            int sessionGeneration = accessToken.getUserSessionGeneration();
            // A generation of -1 means the token is not tied to a user session, so it is accepted
            // here.
            if (sessionGeneration == -1) return true;

            // Without a database, the user and session checks are skipped and the token is
            // accepted.
            if (database != null) {
                GWUser user = database.getUser(accessToken.getUsername());
                if (user == null) {
                    log.warn(strings[1] + accessToken.getUsername());
                    return false;
                }
                // A differing generation means the user's sessions were renewed after this token
                // was issued.
                if (sessionGeneration != user.getSessionGeneration()) {
                    log.warn(strings[17]);
                    return false;
                }
            }
            
            return true;
        } catch (Exception ex) {
            log.warn(strings[4] + this, ex);
            if (handleErrors) return false;
            throw ex;
        }
    }

    public OAuth2Provider getOauth2Provider() {
        return oauth2Provider;
    }

    public void setOauth2Provider(OAuth2Provider oauth2Provider) {
        this.oauth2Provider = oauth2Provider;
    }

    public boolean isTokenValidationDisabled() {
        return tokenValidationDisabled;
    }

    public void setTokenValidationDisabled(boolean tokenValidationDisabled) {
        this.tokenValidationDisabled = tokenValidationDisabled;
    }

    public boolean isAcceptNullReferer() {
        return acceptNullReferer;
    }

    public void setAcceptNullReferer(boolean acceptNullReferer) {
        this.acceptNullReferer = acceptNullReferer;
    }

    public GWServerFederation getServerFederation() {
        return serverFederation;
    }

    public void setServerFederation(GWServerFederation serverFederation) {
        this.serverFederation = serverFederation;
    }

    public GWDatabase getDatabase() {
        return database;
    }

    public void setDatabase(GWDatabase database) {
        this.database = database;
    }

}
