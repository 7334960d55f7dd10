/*
 * Defines the role side of an identity store: property handling and connection setup, role create,
 * read, update and delete, role listing, and membership queried from both the user and the role.
 * IdentityStoreFactory calls decrypt, then testConnection, then initialize with the decrypted
 * properties before it hands a store out, so the other methods can rely on initialize having run.
 */
package com.esri.arcgis.discovery.admin.security;

import java.util.List;
import java.util.Map;

/**
 * A store of roles (groups) and their members. The getters that fill a list return true when more
 * entries exist than were added.
 */
public interface RoleStore {
    /**
     * encrypt and decrypt convert connection properties between their stored and usable forms;
     * LdapIdentityStore returns plain copies in both directions.
     */
    Map<String, String> encrypt(Map<String, String> props) throws AGSSecurityException;

    Map<String, String> decrypt(Map<String, String> props) throws AGSSecurityException;

    boolean testConnection(Map<String, String> props) throws AGSSecurityException;

    void initialize(Map<String, String> props) throws AGSSecurityException;

    /**
     * Callers can check this before calling the change methods; LdapIdentityStore answers true and
     * throws from every change method.
     */
    boolean isReadOnly() throws AGSSecurityException;

    void addRole(Role role) throws AGSSecurityException;

    void updateRole(Role role) throws AGSSecurityException;

    void deleteRole(String rolename) throws AGSSecurityException;

    Role getRole(String rolename) throws AGSSecurityException;

    long getTotalRoles() throws AGSSecurityException;

    /**
     * One overload filters by name and caps the result at maxCount; the other pages through the
     * roles by startIndex and pageSize.
     */
    boolean getAllRoles(List<Role> roles, String filter, int maxCount) throws IllegalArgumentException, AGSSecurityException;

    boolean getAllRoles(List<Role> roles, int startIndex, int pageSize) throws IllegalArgumentException, AGSSecurityException;

    void assignRoles(String username, List<String> roles) throws AGSSecurityException;

    void removeRoles(String username, List<String> roles) throws AGSSecurityException;

    boolean getRolesForUser(String username, List<String> rolenames, String filter, int maxCount) throws IllegalArgumentException, AGSSecurityException;

    boolean isUserInRole(String username, String rolename) throws IllegalArgumentException, AGSSecurityException;

    boolean getUsersWithinRole(String rolename, List<String> usernames, String filter, int maxCount) throws IllegalArgumentException, AGSSecurityException;

    boolean getUserObjectsWithinRole(String rolename, List<User> users, String filter, int maxCount) throws IllegalArgumentException, AGSSecurityException;

    void addUsersToRole(String rolename, List<String> usernames) throws AGSSecurityException;

    void removeUsersFromRole(String rolename, List<String> usernames) throws AGSSecurityException;
}
