/*
 * Holds one user's name, full name and e-mail as final strings, any of which may be null;
 * LdapIdentityStore takes the full name from displayName and falls back to cn.
 */
package com.esri.arcgis.discovery.admin.security;

/** A user as an identity store describes it. */
public class User {
    private final String username;
    private final String fullname;
    private final String email;

    public User(String username, String fullname, String email) {
        this.username = username;
        this.fullname = fullname;
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public String getFullname() {
        return fullname;
    }

    public String getEmail() {
        return email;
    }
}
