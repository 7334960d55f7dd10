package com.esri.gw.security;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The privileges a request's token is limited to: whether it may administer, and which privileges
 * it keeps. A request with no scoped privileges keeps all of its user's.
 */
public class GWScopedPrivileges {
    private final boolean allowAdministration;
    private final Set<String> privileges;

    public GWScopedPrivileges(boolean allowAdministration, Set<String> privileges) {
        this.allowAdministration = allowAdministration;
        this.privileges = privileges == null ? Collections.<String>emptySet() : new HashSet<String>(privileges);
    }

    public boolean isAllowAdministration() {
        return allowAdministration;
    }

    /** True when the scope keeps every one of the privileges. */
    public boolean allows(String... privs) {
        for (String p : privs) {
            if (!privileges.contains(p)) {
                return false;
            }
        }
        return true;
    }
}
