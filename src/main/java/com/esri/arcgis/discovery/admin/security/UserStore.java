/*
 * Defines the user side of an identity store: the same property and connection setup as RoleStore,
 * then password checks and single-user lookups by username or by a search field.
 */
package com.esri.arcgis.discovery.admin.security;

import java.util.Map;

/** A store the portal reads its users from and checks their passwords against. */
public interface UserStore {
    Map<String, String> encrypt(Map<String, String> props) throws AGSSecurityException;

    Map<String, String> decrypt(Map<String, String> props) throws AGSSecurityException;

    boolean testConnection(Map<String, String> props) throws AGSSecurityException;

    void initialize(Map<String, String> props) throws AGSSecurityException;

    boolean isReadOnly() throws AGSSecurityException;

    boolean validateUser(String username, String password) throws AGSSecurityException;

    User getUser(String username) throws AGSSecurityException;

    /**
     * Returns a single User, as getUser does, never a list of matches.
     */
    User searchUser(String searchFieldValue) throws AGSSecurityException;
}
