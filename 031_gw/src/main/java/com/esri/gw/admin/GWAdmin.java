/*
 * Decides which user names count as admins or super users and checks their passwords. The
 * constructor reads two config properties, splits each on a shared separator and stores the
 * trimmed, lower-cased names in two sets. The isValid checks lower-case the name before the
 * lookup, so matching ignores case. validateSuperUserOrAdmin checks the name first and only then
 * passes the password to SecurityUtil, together with the security store and community taken from
 * the same GWConfig.
 */
package com.esri.gw.admin;

import com.esri.gw.GWConfig;
import com.esri.gw.community.GWCommunity;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.security.GWSecurityManager;
import com.esri.gw.security.SecurityUtil;

import com.esri.gw.util.GWUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GWAdmin {

    private final static Logger logger = Logger.getLogger(GWAdmin.class
            .getName());
    protected GWDatabase db;
    protected GWCommunity gwc;
    protected GWSecurityManager sec;
    private Set<String> admins = new HashSet<String>();
    private Set<String> superUsers = new HashSet<String>();
    public static boolean toggled = false;
    /**
     * Holds the separator, the two property keys and the log text, all built by decode at class
     * load.
     */
    private static final String[] lookupStrings;
    static {
        String[] strings = new String[4];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        lookupStrings = strings;
    }

    // Removes the XOR mask from a string constant
    private static String decode(String encoded) {
        // Same position-modulo-5 XOR pass as in AdminUtil, with its own masks; the output is
        // interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 14;
                    break;
                case 1:
                    mask = 120;
                    break;
                case 2:
                    mask = 115;
                    break;
                case 3:
                    mask = 11;
                    break;
                default:
                    mask = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public GWAdmin(GWConfig config) {
        this.db = config.getDatabase();
        this.gwc = config.getCommunity();
        this.sec = config.getSecurityManager();

        String admin = config.getProperty(lookupStrings[1]);
        if (!GWUtil.isEmpty(admin)) {
            // Example: the value " Admin1 " followed by the separator and "ADMIN2" yields the
            // entries "admin1" and "admin2".
            for (String s : admin.split(lookupStrings[0])) {
                admins.add(s.trim().toLowerCase());
            }
        }

        String sadmin = config.getProperty(lookupStrings[2]);
        if (!GWUtil.isEmpty(sadmin)) {
            for (String s : sadmin.split(lookupStrings[0])) {
                superUsers.add(s.trim().toLowerCase());
            }
        }
    }

    public boolean isValidAdminUser(String user) {
        // The null check on admins matters because setAdmins can replace the set with null.
        return user != null && admins != null && admins.contains(user.toLowerCase());
    }

    public boolean isValidSuperUser(String user) {
        return user != null && superUsers != null && superUsers.contains(user.toLowerCase());
    }

    public boolean isValidSuperUserOrAdmin(String user) {
        return isValidAdminUser(user) || isValidSuperUser(user);
    }

    public boolean validateSuperUserOrAdmin(String user, String password) {
        try {
            if (isValidSuperUserOrAdmin(user)) {
                // Exceptions from the store or community are logged and end in false, so a failing
                // backend denies access instead of propagating.
                return SecurityUtil.validateAndUpdateUser(user, password, sec.getSecurityStore(), gwc);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, lookupStrings[3], e);
        }
        return false;
    }

    public GWUser impersonate(String user) {
        // Loads the user record straight from the database, with no password check.
        return db.getUser(user);
    }

    public GWDatabase getDatabase() {
        return db;
    }

    public GWAdmin setDatabase(GWDatabase database) {
        this.db = database;
        return this;
    }

    public Set<String> getAdmins() {
        return admins;
    }

    public GWAdmin setAdmins(Set<String> admins) {
        // Stored as given and not lower-cased, so entries must already be lower case to match
        // isValidAdminUser.
        this.admins = admins;
        return this;
    }

    public Set<String> getSuperUsers() {
        return superUsers;
    }

    public GWAdmin setSuperUsers(Set<String> superUsers) {
        this.superUsers = superUsers;
        return this;
    }
    

}
