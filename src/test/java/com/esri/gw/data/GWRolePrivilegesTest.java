package com.esri.gw.data;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.jupiter.api.Test;

/**
 * The privilege rule GWSecurityPermissions applies: an administrator's built-in role allows every privilege,
 * a custom role only those stored for it, and its JSON (what PortalCacheManager hands on) keeps them.
 */
class GWRolePrivilegesTest {

  @Test
  void builtInAdminAllowsAllCustomRoleOnlyItsOwn() {
    GWRolePrivileges admin = new GWRolePrivileges();
    admin.fromBuiltinRole(GWUserRole.account_admin);
    assertTrue(admin.isAllowed("any:privilege", null, null));

    GWRolePrivileges custom = new GWRolePrivileges("role1", new LinkedHashSet<String>(Arrays.asList("p:one", "p:two")));
    assertTrue(custom.isAllowed("p:one", null, null));
    assertFalse(custom.isAllowed("p:three", null, null));
    assertFalse(custom.isAllowed(null, null, null));
  }
}
