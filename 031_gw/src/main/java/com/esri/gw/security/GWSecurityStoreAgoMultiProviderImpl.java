/*
 * Sends user registration, lookup and password checks down one of two paths, chosen by the
 * provider name on the user. Users under the delegate's provider are handed to the ArcGIS Online
 * store, and users under the other provider are checked against the local database directly.
 * Lookup and validation read the provider from the database row, while registration reads it from
 * the incoming user and treats a null provider like the delegate's. Both the database and the
 * delegate store must be set through the setters before these calls are made.
 */
package com.esri.gw.security;

import com.esri.gw.GWException;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.resource.Messages;
import com.esri.gw.util.GWUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class represents a class that implements the {@code GWSecurityStore} interface. It accesses the
 * database and/or ArcGIS Online accounts to provide security related information.
 */
public class GWSecurityStoreAgoMultiProviderImpl implements GWSecurityStore {

    private final static Log log = LogFactory.getLog(GWSecurityStoreAgoMultiProviderImpl.class);
    private final static String agolProviderName = decode("");
    private final static String arcgisProviderName = decode("");

    // Message keys, decoded once at class load
    private final static String[] messageKeys = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Server-wide quota in megabytes; registerUser multiplies it by 1024 twice, so the default
     * 2048 becomes 2147483648 bytes.
     */
    protected long storageQuota = 2048;
    protected GWDatabase database;
    protected GWSecurityStoreAgolImpl agolSecurityStore;

    /**
     * With the default of 4, a three-character password is rejected and a four-character one
     * passes.
     */
    protected int arcgisMinPasswordLength = 4;

    // Reverses the XOR obfuscation applied to the string literals of this class
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys that cycle by position, so index 0 and
        // index 5 both use 52; the result is interned, so equal decoded strings share one
        // instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public GWUser registerUser(GWUser user) {
        // The null test comes first, so a user without a provider goes to the delegate and
        // equalsIgnoreCase is never called on null here.
        if (user.getProvider() == null || user.getProvider().equalsIgnoreCase(agolProviderName)) {

            // If a user from a different provider exists, it might be in there with the same user name. Make sure it isn't
            if (database.doesUserExist(user.getUsername())) {
                GWUser existingUser = database.getUser(user.getUsername());
                // An existing row under the delegate's own provider does not block the call; only
                // a name held under another provider does.
                if (!existingUser.getProvider().equalsIgnoreCase(agolProviderName))
                    throw new GWException(Messages.getMessage(messageKeys[4], user.getUsername()));
            }

            // OK to create the user
            return agolSecurityStore.registerUser(user);

        } else if (user.getProvider().equalsIgnoreCase(arcgisProviderName)) {

            // The checks run in this order and the first failure throws, so a user missing both
            // email and full name reports only the email message.
            if (GWUtil.isEmpty(user.getEmail()))
                throw new GWException(Messages.getString(messageKeys[6]));
            if (GWUtil.isEmpty(user.getFullName()))
                throw new GWException(Messages.getString(messageKeys[3]));
            if (!GWUtil.isValidUserGivenName(user.getUsername()) || database.doesUserExist(user.getUsername()))
                throw new GWException(Messages.getMessage(messageKeys[4], user.getUsername()));
            if (user.getPassword().length() < arcgisMinPasswordLength)
                throw new GWException(Messages.getMessage(messageKeys[2], Integer.toString(arcgisMinPasswordLength)));

            // Apply the server-wide storage quota (megabytes to bytes)
            user.setStorageQuota(storageQuota * 1024L * 1024L);

        } else {
            throw new GWException(Messages.getString(messageKeys[5]));
        }

        // In this branch nothing is stored; the same object comes back with only its quota set.
        return user;
    }

    @Override
    public GWUser getUser(String username) {

        try {

            // Every path needs a database row, and an unknown provider on that row gives null,
            // just as a missing row does.
            GWUser user = database.getUser(username);
            if (user == null)
                return null;

            // Delegate users are read again from the delegate, so the caller gets its object
            // rather than this database row.
            if (user.getProvider().equalsIgnoreCase(agolProviderName))
                return agolSecurityStore.getUser(username);

            else if (!user.getProvider().equalsIgnoreCase(arcgisProviderName))
                return null;
            
            return user;
        } catch (Exception e) {
            // Failures, including those from the delegate, are thrown as GWException carrying the
            // user name, while validateUser logs them and returns null.
            throw new GWException(Messages.getMessage(messageKeys[1], username), e);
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
            GWUser user = database.getUser(username);
            if (user == null)
                return null;

            // Delegate users are checked only by the delegate; the database password check below
            // applies only to the direct provider.
            if (user.getProvider().equalsIgnoreCase(agolProviderName))
                return agolSecurityStore.validateUser(username, password);

            else if (!user.getProvider().equalsIgnoreCase(arcgisProviderName))
                return null;

            if (!database.validateUser(username, password))
                return null;

            return user;

        } catch (Exception e) {
            // Turning the exception into null means callers see an internal error the same way as
            // a wrong password.
            log.error(Messages.getMessage(messageKeys[0], username), e);
            return null;
        }
    }

    public GWDatabase getDatabase() {
        return database;
    }

    public void setDatabase(GWDatabase database) {
        this.database = database;
    }

    public long getStorageQuota() {
        return storageQuota;
    }

    /**
     * Takes megabytes; the value is converted to bytes when a direct user registers.
     */
    public void setStorageQuota(long storageQuota) {
        this.storageQuota = storageQuota;
    }

    public GWSecurityStoreAgolImpl getAgolSecurityStore() {
        return agolSecurityStore;
    }

    /**
     * Must be set before any call that reaches a user of the delegate's provider.
     */
    public void setAgolSecurityStore(GWSecurityStoreAgolImpl agolSecurityStore) {
        this.agolSecurityStore = agolSecurityStore;
    }

    public int getArcgisMinPasswordLength() {
        return arcgisMinPasswordLength;
    }

    /**
     * Read at each registration, so a change applies to later registrations only.
     */
    public void setArcgisMinPasswordLength(int arcgisMinPasswordLength) {
        this.arcgisMinPasswordLength = arcgisMinPasswordLength;
    }
}
