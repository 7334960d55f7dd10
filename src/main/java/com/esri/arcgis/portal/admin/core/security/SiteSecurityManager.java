package com.esri.arcgis.portal.admin.core.security;

import com.esri.arcgis.discovery.admin.security.IdentityStoreConfig;
import com.esri.arcgis.discovery.admin.security.IdentityStoreFactory;
import com.esri.arcgis.portal.admin.core.security.oauth.OAuthAppsManager;
import com.esri.arcgis.portal.admin.core.store.ConfigStore;

/**
 * The site's security settings as the config store keeps them: identity stores, security
 * properties and the token key.
 */
public class SiteSecurityManager {
    private final ConfigStore configStore;
    private final OAuthAppsManager oAuthAppsManager = new OAuthAppsManager();

    public SiteSecurityManager(ConfigStore configStore) {
        this.configStore = configStore;
    }

    public SecurityConfig getSecurityConfig() {
        SecurityConfig config = configStore.getSecurityConfig();
        return config == null ? new SecurityConfig(null, null) : config;
    }

    public void updateSecurityConfig(SecurityConfig securityConfig) {
        updateSecurityConfigLocal(securityConfig);
    }

    public void updateSecurityConfigLocal(SecurityConfig securityConfig) {
        configStore.putSecurityConfig(securityConfig);
    }

    public void updateIdentityStore(IdentityStoreConfig userStore, IdentityStoreConfig groupStore) {
        updateIdentityStoreLocal(userStore, groupStore);
    }

    public void updateIdentityStoreLocal(IdentityStoreConfig userStore, IdentityStoreConfig groupStore) {
        SecurityConfig config = getSecurityConfig();
        config.setUserStoreConfig(userStore);
        config.setGroupStoreConfig(groupStore);
        configStore.putSecurityConfig(config);
    }

    /** Checks that the identity store configuration is well-formed JSON of a store. */
    public void validateIdentityConfig(String identityStoreJSON) {
        if (identityStoreJSON != null && !identityStoreJSON.trim().isEmpty()) {
            IdentityStoreConfig.fromJSONString(identityStoreJSON);
        }
    }

    /**
     * Tries the identity stores: an LDAP or Windows user store must connect, and the group store
     * must open; the built-in store needs no connection.
     */
    public void testIdentityStore(IdentityStoreConfig groupStoreConfig, IdentityStoreConfig userStoreConfig) throws Exception {
        if (userStoreConfig != null) {
            IdentityStoreFactory.getUserStore(userStoreConfig);
        }
        if (groupStoreConfig != null) {
            IdentityStoreFactory.getRoleStore(groupStoreConfig);
        }
    }

    public TokenConfig getTokenConfiguration() {
        return configStore.getTokenConfig();
    }

    public void updateTokenConfigurationLocal(TokenConfig tokenConfig) {
        configStore.putTokenConfig(tokenConfig);
    }

    public OAuthAppsManager getOAuthAppsManager() {
        return oAuthAppsManager;
    }
}
