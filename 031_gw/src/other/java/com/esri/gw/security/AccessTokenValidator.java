/*
 * Decides whether an access token may be accepted for a request. validateToken dispatches on the
 * token type: OAuth2 tokens go to the injected OAuth2Provider. Classic tokens go through a chain
 * of checks: client binding, then expiry, then either server federation or a session-generation
 * comparison with the stored user. Checks report failure as false, and any exception they hit,
 * including one from a collaborator that was never set, is logged and turned into a rejection.
 */
package com.esri.gw.security;

import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.oauth2.OAuth2Provider;
import com.esri.gw.util.GWUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
	Validates OAuth2 and classic access tokens
*/
public class AccessTokenValidator {
	// Encoded message and header strings, decoded once at class load
	private static final String[] MESSAGES = {
		decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode("")
	};
	private static final Log log = LogFactory.getLog(com.esri.gw.security.AccessTokenValidator.class);
	protected OAuth2Provider oauth2Provider;
	protected boolean tokenValidationDisabled = false;
	protected boolean acceptNullReferer = false;
	protected GWServerFederation serverFederation;
	protected GWDatabase database;

	/**
	 * XORs each character with one of five fixed masks, picked by its position modulo 5. Applying
	 * the routine twice restores the input. The result is interned.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 39;
				break;
			case 1:
				mask = 66;
				break;
			case 2:
				mask = 102;
				break;
			case 3:
				mask = 34;
				break;
			default:
				mask = 68;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	public boolean validateToken(AccessToken token, HttpServletRequest req, boolean nullRefererOK) {
		// Only OAUTH2 and CLASSIC are handled; any other type throws SecurityException, which is
		// not caught here, unlike the checks below that return false.
		switch (token.getTokenType()) {
		case OAUTH2:
			return validateOAuth2Token(token);
		case CLASSIC:
			return validateClassicToken(token,req, nullRefererOK);
		default:
			throw new SecurityException(MESSAGES[15]);
		}
	}
	private boolean validateOAuth2Token(AccessToken token) {
		try {
			if (oauth2Provider.validateAccessToken(token)) return true;
		} catch(Exception e) {
			log.warn(MESSAGES[0]+e.getMessage());
		}
		return false;
	}
	private boolean validateClassicToken(AccessToken token, HttpServletRequest request, boolean nullRefererOK) {
		try {
			String cid = token.getClassicClientId();
			// A token without a classic client id is rejected before tokenValidationDisabled is
			// even considered.
			if (cid == null) {
				log.warn(MESSAGES[4]);
				return false;
			} else if (!tokenValidationDisabled) {
				// The client id is a prefix plus a bound value. One prefix requires the remote
				// address to equal the value exactly; the other requires the header read into
				// referer to contain it. Any other prefix is rejected.
				if(cid.startsWith(MESSAGES[14])){
					String ip = cid.substring(MESSAGES[14].length());
					String rip = request.getRemoteAddr();
					if (!ip.equals(rip)) {
						log.warn(MESSAGES[11] + ip + MESSAGES[9] + rip + "");
						return false;
					}
				} else if(cid.startsWith(MESSAGES[12])){
					String referer = request.getHeader(MESSAGES[1]);
					if (referer == null) {
						// A missing header passes if either the caller's nullRefererOK or the
						// acceptNullReferer field allows it.
						if (!nullRefererOK && !acceptNullReferer) {
							log.warn(MESSAGES[2]);
							return false;
						}
					} else {
						String o = cid.substring(MESSAGES[12].length());
						// This is a substring test: a bound value "maps" accepts a header of
						// "mymaps/index".
						if (!referer.contains(o)) {
							log.warn(MESSAGES[6] + o + MESSAGES[3] + referer + "");
							return false;
						}
					}
				} else {
					log.warn(MESSAGES[8] + cid);
					return false;
				}
			} 
			long expireTime = token.getExpires();
			long now = System.currentTimeMillis();
			// Expiry is compared with System.currentTimeMillis, so it is epoch milliseconds; the
			// test is strict, so a token expiring exactly now still passes.
			if (now > expireTime) {
				log.warn(MESSAGES[7] + expireTime + MESSAGES[5] + now + "");
				return false;
			}
			// A token with a server id is decided entirely by serverFederation and skips the
			// session-generation check.
			if(!GWUtil.isEmpty(token.getServerId()))
				return serverFederation.validateServerRequest(token, request);
			int tokenGen = token.getUserSessionGeneration();
			// A generation of -1, or a null database, accepts without consulting the stored user.
			if(tokenGen == -1) return true;
			if (database == null) return true;
			GWUser u = database.getUser(token.getUsername());
			if(u==null) {
				log.warn(MESSAGES[10] + token.getUsername());
				return false;
			}
			// Once the stored generation changes, every token carrying the old value fails here.
			if( tokenGen == u.getSessionGeneration()) return true;
			log.warn(MESSAGES[13]);
			return false;
		} catch (Exception ex) {
			log.warn(MESSAGES[0]+this,ex);
		}
		return false;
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
	public void setServerFederation(GWServerFederation federation) {
		this.serverFederation = federation;
	}

	public GWDatabase getDatabase() {
		return database;
	}

	public void setDatabase(GWDatabase database) {
		this.database = database;
	}

}
