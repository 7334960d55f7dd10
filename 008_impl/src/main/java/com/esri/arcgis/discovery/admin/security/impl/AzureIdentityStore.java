/*
 * Implements the RoleStore contract without holding any state or reaching any external service:
 * every query returns a fixed value (null, false or 0), and every mutating call returns without
 * doing anything. Call order does not matter, because initialize stores nothing and no other
 * method reads configuration.
 */
package com.esri.arcgis.discovery.admin.security.impl;

import com.esri.arcgis.discovery.admin.security.AGSSecurityException;
import com.esri.arcgis.discovery.admin.security.Role;
import com.esri.arcgis.discovery.admin.security.RoleStore;
import com.esri.arcgis.discovery.admin.security.User;

import java.util.List;
import java.util.Map;

public class AzureIdentityStore implements RoleStore{

    /**
     * Returns null rather than a map, so callers get no properties back whatever they pass in;
     * decrypt behaves the same way.
     */
    @Override
    public Map<String, String> encrypt(Map<String, String> props) throws AGSSecurityException {
        return null;
    }

    @Override
    public Map<String, String> decrypt(Map<String, String> props) throws AGSSecurityException {
        return null;
    }

    /**
     * Reports failure for any props, null included, without attempting a connection.
     */
    @Override
    public boolean testConnection(Map<String, String> props) throws AGSSecurityException {
        return false;
    }

    @Override
    public void initialize(Map<String, String> props) throws AGSSecurityException {

    }

    /**
     * Returns false, so callers treat the store as writable even though addRole, updateRole and
     * deleteRole change nothing.
     */
    @Override
    public boolean isReadOnly() throws AGSSecurityException {
        return false;
    }

    @Override
    public void addRole(Role role) throws AGSSecurityException {

    }

    @Override
    public void updateRole(Role role) throws AGSSecurityException {

    }

    @Override
    public void deleteRole(String rolename) throws AGSSecurityException {

    }

    /**
     * Returns null for every name, which agrees with getTotalRoles reporting 0.
     */
    @Override
    public Role getRole(String rolename) throws AGSSecurityException {
        return null;
    }

    @Override
    public long getTotalRoles() throws AGSSecurityException {
        return 0;
    }

    /**
     * Both overloads leave the supplied list unchanged and return false for any filter, index or
     * count, and never throw IllegalArgumentException.
     */
    @Override
    public boolean getAllRoles(List<Role> roles, String filter, int maxCount) throws IllegalArgumentException, AGSSecurityException {
        return false;
    }

    @Override
    public boolean getAllRoles(List<Role> roles, int startIndex, int pageSize) throws IllegalArgumentException, AGSSecurityException {
        return false;
    }

    @Override
    public void assignRoles(String username, List<String> roles) throws AGSSecurityException {

    }

    @Override
    public void removeRoles(String username, List<String> roles) throws AGSSecurityException {

    }

    /**
     * The user-role queries below also leave their lists untouched and return false.
     */
    @Override
    public boolean getRolesForUser(String username, List<String> rolenames, String filter, int maxCount) throws IllegalArgumentException, AGSSecurityException {
        return false;
    }

    @Override
    public boolean isUserInRole(String username, String rolename) throws IllegalArgumentException, AGSSecurityException {
        return false;
    }

    @Override
    public boolean getUsersWithinRole(String rolename, List<String> usernames, String filter, int maxCount) throws IllegalArgumentException, AGSSecurityException {
        return false;
    }

    @Override
    public boolean getUserObjectsWithinRole(String rolename, List<User> users, String filter, int maxCount) throws IllegalArgumentException, AGSSecurityException {
        return false;
    }

    /**
     * Returns at once, so membership queries still return false afterward.
     */
    @Override
    public void addUsersToRole(String rolename, List<String> usernames) throws AGSSecurityException {

    }

    @Override
    public void removeUsersFromRole(String rolename, List<String> usernames) throws AGSSecurityException {

    }
}
