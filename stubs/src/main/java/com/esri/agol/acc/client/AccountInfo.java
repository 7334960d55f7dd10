package com.esri.agol.acc.client;

import com.esri.agol.acc.common.Response;
import com.esri.agol.acc.common.SubscriptionLevel;

import java.util.Map;

/**
 * Stand-in for the maker's online account service client (a sign-in service, not rebuilt here):
 * it knows no users, refuses every sign-in and every sign-up.
 */
public class AccountInfo {

    /** No user signs in: there is no token. */
    public String authenticateUser(String username, String password) {
        return null;
    }

    /** Sign-up is not offered: 503. */
    public Response signUp(String username, String password) {
        return new Response(503, "The account service is not available.");
    }

    public SubscriptionLevel getUserLevel(String username) throws AccountInfoException {
        throw new AccountInfoException("Unknown user: " + username);
    }

    public Map<String, String> getUserInfo(String username) throws AccountInfoException {
        throw new AccountInfoException("Unknown user: " + username);
    }

    public long getUserStorageQuota(String username) throws AccountInfoException {
        throw new AccountInfoException("Unknown user: " + username);
    }
}
