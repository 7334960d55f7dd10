package com.esri.gw.util;

import com.esri.gw.GWRequest;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.community.GWCommunity;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWUser;

import javax.servlet.http.HttpServletRequest;

/**
 * Finds the signed-in user of a sharing API request, and that user's account.
 */
public class GWRequestHelper {
    protected GWCommunity community;
    protected GWAccounts accounts;

    /** The request's signed-in user; null for an anonymous request. */
    public GWUser getRequestUser(HttpServletRequest request, GWRequest gwRequest) {
        if (gwRequest == null) {
            gwRequest = (GWRequest) request.getAttribute(GWRequest.ATTRIBUTE_NAME);
        }
        String username = gwRequest == null ? null : gwRequest.getUsername();
        return GWUtil.isEmpty(username) ? null : community.getUser(username);
    }

    public GWAccount getRequestUserAccount(HttpServletRequest request) {
        return getRequestUserAccount(request, null);
    }

    /** The account of the request's signed-in user; null if there is no user or the user has no account. */
    public GWAccount getRequestUserAccount(HttpServletRequest request, GWRequest gwRequest) {
        GWUser user = getRequestUser(request, gwRequest);
        return user == null || GWUtil.isEmpty(user.getAccountId()) ? null : accounts.getAccount(user.getAccountId());
    }

    public void setCommunity(GWCommunity community) {
        this.community = community;
    }

    public void setAccounts(GWAccounts accounts) {
        this.accounts = accounts;
    }
}
