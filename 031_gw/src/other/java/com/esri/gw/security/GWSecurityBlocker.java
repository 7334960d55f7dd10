/*
 * Rejects a request or an item with HTTP 403 when the user or the account behind it is disabled.
 * For a request it first resolves the user, either from a request attribute or by loading the
 * request's username from the database. Anything it loads is stored back as a request attribute,
 * so later checks in the same request skip the lookup. A disabled user is refused before its
 * account is examined, and with no user only an account already stored on the request is checked.
 * The error code and message depend on the account's subscription state, and item checks use their
 * own set of keys.
 */
package com.esri.gw.security;

import com.esri.gw.GWRequest;
import com.esri.gw.HttpException;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWAccountSubscriptionState;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.resource.Messages;

import javax.servlet.http.HttpServletRequest;

public class GWSecurityBlocker {

	/**
	 * Source of user and account lookups, set through setDatabase; it is not touched when both the
	 * user and a matching account are already cached on the request.
	 */
	protected GWDatabase database;

	public void throwHEIfDisabled(HttpServletRequest servletRequest, GWRequest request) {
		GWUser user = findUser(servletRequest, request);
		if (user == null) {
			// Anonymous path: no database lookup happens here, so an account is checked only if an
			// earlier step stored it under the account attribute.
			GWAccount account = findAccountFromRequest(servletRequest);
			if (account != null && account.isDisabled()) {
				throwAccountBlocked(account);
			}
		} else {
            // A disabled user is refused with the admin-disabled code whatever state its account
            // is in.
            if (user.isDisabled())
                throw new HttpException(403, _adminDisabled, Messages.getString(_adminDisabled));
			GWAccount account = findAccountForUser(user, servletRequest);
			if (account != null && account.isDisabled()) {
				throwAccountBlocked(account);
			}
		}
	}

	/**
	 * Only the item's owning account is examined; an item with a null account id, or whose account
	 * is not found, passes without error.
	 */
	public void throwHEIfDisabled(GWItem item) {
		if (item.getAccountId() != null) {
			GWAccount account = database.getAccount(item.getAccountId());
			if (account != null && account.isDisabled()) {
				throwAccountBlockedForItem(account);
			}
		}
	}

	private GWAccount findAccountForUser(GWUser user, HttpServletRequest servletRequest) {
		// A cached account is reused only when its id equals the user's account id, so an account
		// cached for a different user is replaced by a fresh lookup.
		if (servletRequest.getAttribute(_accountAttrib) != null) {
			GWAccount a = (GWAccount) servletRequest.getAttribute(_accountAttrib);
			if (user.getAccountId().equals(a.getId()))
				return a;
		}
		if (user.getAccountId() != null) {
			GWAccount a = database.getAccount(user.getAccountId());
			if (a != null) {
				// Caching the account lets the anonymous path and later calls in the same request
				// find it without the database.
				servletRequest.setAttribute(_accountAttrib, a);
				return a;
			}
		}
		return null;
	}

	private GWAccount findAccountFromRequest(HttpServletRequest servletRequest) {
		if (servletRequest.getAttribute(_accountAttrib) != null) {
			return (GWAccount) servletRequest.getAttribute(_accountAttrib);
		}
		return null;
	}

	private GWUser findUser(HttpServletRequest servletRequest, GWRequest request) {
		// A user cached earlier in the request wins over the username on the GWRequest.
		if (servletRequest.getAttribute(_userAttrib) != null) {
			return (GWUser) servletRequest.getAttribute(_userAttrib);
		}
		if (request.getUsername() != null) {
			GWUser u = database.getUser(request.getUsername());
			if (u != null) {
				servletRequest.setAttribute(_userAttrib, u);
				return u;
			}
		}
		return null;
	}

	private void throwAccountBlocked(GWAccount account) {
		boolean debugBlocksPermissive = AccessToken.debugFlag;
		GWAccountSubscriptionState subscriptionState = account.getSubscriptionState();
		String msg = Messages.getString(_accountBlocked);
		String code = _accountBlocked;
		if (subscriptionState != null) {
			// With AccessToken.debugFlag clear, SUSPENDED, CANCELLED and EXPIRED each keep their
			// own code, and a null state keeps the generic blocked code. With the flag set no
			// break is taken, so every state falls through to default and ends with the generic
			// blocked code; for example CANCELLED sets the cancelled code, then the expired code,
			// then the blocked code.
			switch (subscriptionState) {
				case SUSPENDED:
					msg = Messages.getString(_accountBlocked);
					code = _accountBlocked;
					if (!debugBlocksPermissive)
						break;
				case CANCELLED:
					msg = Messages.getString(_accountCancelled);
					code = _accountCancelled;
					if (!debugBlocksPermissive)
						break;
				case EXPIRED:
					msg = Messages.getString(_accountExpired);
					code = _accountExpired;
					if (!debugBlocksPermissive)
						break;
				default:
					msg = Messages.getString(_accountBlocked);
					code = _accountBlocked;
			}
		}
		throw new HttpException(403, code, msg);
	}

	private void throwAccountBlockedForItem(GWAccount account) {
		boolean debugBlocksPermissive = AccessToken.debugFlag;
		GWAccountSubscriptionState subscriptionState = account.getSubscriptionState();
		String msg = Messages.getString(_accountBlockedForItem);
		String code = _accountBlockedForItem;
		if (subscriptionState != null) {
			// Same state mapping and debugFlag fall-through as throwAccountBlocked, but with the
			// item-specific codes and messages.
			switch (subscriptionState) {
				case SUSPENDED:
					msg = Messages.getString(_accountBlockedForItem);
					code = _accountBlockedForItem;
					if (!debugBlocksPermissive)
						break;
				case CANCELLED:
					msg = Messages.getString(_accountCancelledForItem);
					code = _accountCancelledForItem;
					if (!debugBlocksPermissive)
						break;
				case EXPIRED:
					msg = Messages.getString(_accountExpiredForItem);
					code = _accountExpiredForItem;
					if (!debugBlocksPermissive)
						break;
				default:
					msg = Messages.getString(_accountBlockedForItem);
					code = _accountBlockedForItem;
			}
		}
		throw new HttpException(403, code, msg);
	}

    public GWDatabase getDatabase() {
        return database;
    }

    public void setDatabase(GWDatabase database) {
        this.database = database;
    }

    //  the message keys and attribute names are stored XOR-encoded
    private static String decode(String s) {
        // Each character is XORed with one of five keys picked by its index modulo 5, so index 7
        // uses the key for case 2; running the routine twice gives back the input.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes every constant share one instance with any equal string in the JVM.
        return new String(chars).intern();
    }

    /**
     * These values serve as HttpException codes and Messages keys, and two of them as request
     * attribute names.
     */
    private static final String _accountCancelledForItem = decode("");
	private static final String _accountBlockedForItem = decode("");
	private static final String _accountExpiredForItem = decode("");
	private static final String _userAttrib = decode("");
	private static final String _accountCancelled = decode("");
	private static final String _accountExpired = decode("");
	private static final String _accountBlocked = decode("");
    private static final String _adminDisabled = decode("");
	private static final String _accountAttrib = decode("");

}
