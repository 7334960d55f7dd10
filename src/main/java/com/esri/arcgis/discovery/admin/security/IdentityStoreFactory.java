package com.esri.arcgis.discovery.admin.security;

import com.esri.arcgis.discovery.admin.security.impl.ActiveDirectoryIdentityStore;
import com.esri.arcgis.discovery.admin.security.impl.LdapIdentityStore;

/** Opens the store a configuration names. */
public class IdentityStoreFactory {

    /**
     * The group store of the configuration, connected and initialized; null for the built-in store,
     * whose groups the portal keeps itself.
     */
    public static RoleStore getRoleStore(IdentityStoreConfig config) throws AGSSecurityException {
        return open(config);
    }

    /** The user store of the configuration, connected and initialized; null for the built-in store. */
    public static UserStore getUserStore(IdentityStoreConfig config) throws AGSSecurityException {
        return open(config);
    }

    private static LdapIdentityStore open(IdentityStoreConfig config) throws AGSSecurityException {
        LdapIdentityStore store;
        switch (config.getType()) {
            case LDAP:
                store = new LdapIdentityStore();
                break;
            case WINDOWS:
                store = new ActiveDirectoryIdentityStore();
                break;
            default:
                return null;
        }
        java.util.Map<String, String> props = store.decrypt(config.getAllProperties());
        store.testConnection(props);
        store.initialize(props);
        return store;
    }
}
