/*
 * Handles user registration, lookup and password checks through an AccountInfo client of ArcGIS
 * Online. On a successful check it also mirrors the user into a community store and, for
 * account-level subscriptions, creates an account. getUser builds a GWUser from the remote user
 * info and adds the remote storage quota, public access and a fixed provider name, and both
 * registerUser and validateUser end by calling it. accountInfo must be set before any call;
 * community and accounts are used only by validateUser, and only while useAgoAcctSys is true.
 */
package com.esri.gw.security;

import com.esri.agol.acc.client.AccountInfo;
import com.esri.agol.acc.client.AccountInfoException;
import com.esri.agol.acc.common.Response;
import com.esri.agol.acc.common.SubscriptionLevel;
import com.esri.gw.GWException;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.community.GWCommunity;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWAccountQuota;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserAccess;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.resource.Messages;
import com.esri.gw.util.GWUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class represents a class that implements the GWSecurityStore interface. It accesses the ArcGIS Online
 * server to provide security related information.
 */
public class GWSecurityStoreAgolImpl implements GWSecurityStore {

    private final static Log log = LogFactory.getLog(GWSecurityStoreAgolImpl.class);

    // Message keys, provider and account names and the user name pattern, decoded once at class load
    private final static String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Used for sign-up, authentication, subscription level and storage quota lookups.
     */
    protected AccountInfo accountInfo;
    protected GWAccounts accounts;
    protected GWCommunity community;
    /**
     * When false, validateUser returns the user as soon as authentication and the level check
     * pass, with no community sync or account creation.
     */
    protected boolean useAgoAcctSys = true;

    // Reverses the XOR obfuscation applied to the string literals of this class
    private static String decode(String encoded) {
        // Uses the same position-cycled XOR as the other store, with its own five keys.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public GWUser registerUser(GWUser user) {

        // Need to make sure the user name will be valid
        if (!user.getUsername().matches(strings[7]))
            throw new GWException(Messages.getString(strings[6]));

        try {
            Response rspn = accountInfo.signUp(user.getUsername(), user.getPassword());
            log.info(Messages.getMessage(strings[10], user.getUsername()));

            // A response code other than 200 is logged and gives null, while an exception from
            // signUp or from the following getUser is thrown, so callers must handle both
            // outcomes.
            if (rspn.getCode() != 200) {
                log.error(Messages.getMessage(strings[9], user.getUsername(), rspn.getMsg()));
                return null;
            }
            
            // Returns a fresh read from the remote service, not the object passed in.
            return getUser(user.getUsername());
        } catch (Exception e) {
            throw new GWException(Messages.getMessage(strings[8], user.getUsername()), e);
        }
    }

    @Override
    public GWUser getUser(String username) {

        try {
            GWUser user = GWUtil.gwUserFromAgolUser(accountInfo.getUserInfo(username));
            // The remote quota is in megabytes, so 500 becomes 524288000 bytes.
            user.setStorageQuota(accountInfo.getUserStorageQuota(username) * 1024L * 1024L);
            // These two calls overwrite whatever access and provider the conversion set.
            user.setAccess(GWUserAccess.Public);
            user.setProvider(strings[1]);
            return user;
        } catch (Exception e) {
            // Any exception from the conversion or from either remote call is wrapped with the
            // user name.
            throw new GWException(Messages.getMessage(strings[0], username), e);
        }
    }

    @Override
    public boolean unregisterUser(String username) {
        return true;
    }

    @Override
    public String[] getUserRoles(String username) {
        return null;
    }

    @Override
    public boolean isUserInRole(String roleName) {
        return false;
    }

    @Override
    public GWUser validateUser(String username, String password) {

        try {
            boolean isAccount = false;

            String oAuthToken = accountInfo.authenticateUser(username, password);
            // A null or empty token means the credentials were refused.
            if (oAuthToken == null || oAuthToken.compareTo("") == 0)
                return null;

            boolean canLogin = false;
            SubscriptionLevel level = null;
            try {
                // A user with no level on the site triggers AccountInfoException and is denied
                // even with a correct password.
                level = accountInfo.getUserLevel(username);
                canLogin = true;
            } catch (AccountInfoException ae) {
                // User doesn't have a level on the site so they can't login to this server
                log.info(Messages.getMessage(strings[3], username));
            }

            // Denied?
            if (!canLogin)
                return null;

            // Need the user info
            GWUser user = getUser(username);

            if (useAgoAcctSys) {
                isAccount = level.isAccount();

                // Synchronize with the AGOL community system
                if (!community.doesUserExist(username))
                    community.createUser(user);

                // Compare the AGOL community user with our user
                GWUser agoUser = community.getUser(username);
                // A community user with no account id skips the comparison and goes straight to
                // the account creation check.
                if (agoUser.getAccountId() != null) {

                    // Only email and full name are compared; if both match, the user is returned
                    // unchanged.
                    boolean same = (user.getEmail().equals(agoUser.getEmail()) &&
                            user.getFullName().equals(agoUser.getFullName()));
                    if (same)
                        return user;

                    // One of the fields has changed
                    user.setAccess(agoUser.getAccess());
                    // Access and the disabled flag are taken from the community record, and the
                    // merged user is then written back to the community store.
                    user.setDisabled(agoUser.isDisabled());
                    log.info(Messages.getMessage(strings[5], username));
                    community.updateUser(user);

                    if (!AccessToken.debugFlag)
                        return user;
                }

                // Need to create the account?
                if (isAccount) {
                    // The account gets the fixed name, the remote quota in bytes and an empty
                    // quota object, and the community user name is added to it as account_admin.
                    GWAccount account = new GWAccount();
                    account.setName(strings[4]);
                    account.setStorageQuota(accountInfo.getUserStorageQuota(username) * 1024L * 1024L);
                    GWAccountQuota accountQuota = new GWAccountQuota();
                    account = accounts.createAccount(user, account, accountQuota);
                    accounts.addUser(account, agoUser.getUsername(), GWUserRole.account_admin);
                }
            }

            return user;

        } catch (Exception e) {
            // Failures in community sync or account creation also end here, so a correctly
            // authenticated user still gets null.
            log.error(Messages.getMessage(strings[2], username), e);
            return null;
        }
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public GWAccounts getAccounts() {
        return accounts;
    }

    public void setAccounts(GWAccounts accounts) {
        this.accounts = accounts;
    }

    public GWCommunity getCommunity() {
        return community;
    }

    public void setCommunity(GWCommunity community) {
        this.community = community;
    }

    public boolean isUseAgoAcctSys() {
        return useAgoAcctSys;
    }

    public void setUseAgoAcctSys(boolean useAgoAcctSys) {
        this.useAgoAcctSys = useAgoAcctSys;
    }
}
