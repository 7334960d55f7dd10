package com.esri.gw.security;

import com.esri.gw.data.GWUser;

/**
 * This class represents a class that retrieves, adds, and validate users.
 */
public interface GWSecurityStore {

    /**
     * Returns the information about a user.
     * @param username the name of the user of interest
     * @return the user information
     */
    GWUser getUser(String username);

    /**
     * Registers a user in the security store.
     * @param user the information about the user to register
     * @return the user information
     */
    GWUser registerUser(GWUser user);

    /**
     * Removes a user from the security store.
     * @param username the name of the user of interest
     * @return true - for success or false - for failure
     */
    boolean unregisterUser(String username);

    /**
     * Validates and returns information about a user.
     * @param username the name of the user of interest
     * @param password the password of the user.
     * @return the user information
     */
    GWUser validateUser(String username, String password);

    /**
     * Returns a list of roles that the user is assigned.
     *
     * @param username the name of the user of interest
     * @return the {@code String[]} array containing the assigned roles
     */
    String[] getUserRoles(String username);

    /**
     * Determines if a user has been assigned the specified role
     *
     * @param roleName the name of the role of interest
     * @return true - the user is assigned role, 'false' - otherwise
     */
    boolean isUserInRole(String roleName);

    /** Registers the user; stores that keep more than the user (a second value, such as an identity provider name) override this. */
    default GWUser registerUser(GWUser user, String idpName) {
        return registerUser(user);
    }

    /** The user whose multi-factor code is valid; null when the code is not, or the store has no multi-factor codes. */
    default GWUser validateMultiFactorCode(String username, String code) {
        return null;
    }
}
