package com.esri.arcgis.discovery.admin.security;

/** Where the portal finds its users and groups. */
public enum IdentityStoreType {
    BUILTIN, LDAP, WINDOWS
}
