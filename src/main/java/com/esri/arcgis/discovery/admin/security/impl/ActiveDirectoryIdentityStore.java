package com.esri.arcgis.discovery.admin.security.impl;

/**
 * A Windows Active Directory user and group store: the directory is read over LDAP, at the domain
 * controller that DCUtil finds.
 */
public class ActiveDirectoryIdentityStore extends LdapIdentityStore {
}
