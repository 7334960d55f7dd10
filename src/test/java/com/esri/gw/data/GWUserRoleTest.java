package com.esri.gw.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A stored role name maps to a built-in role, else to a custom role named by its id, whose privileges
 * GWSecurityPermissions then looks up by toString().
 */
class GWUserRoleTest {

  @Test
  void builtInAndCustomRoles() {
    assertSame(GWUserRole.account_admin, GWUserRole.fromString("account_admin"));
    assertSame(GWUserRole.account_publisher, GWUserRole.fromString(" ACCOUNT_PUBLISHER "));
    assertFalse(GWUserRole.fromString("site_admin").isCustom());

    GWUserRole custom = GWUserRole.fromString("abc123");
    assertTrue(custom.isCustom());
    assertEquals("abc123", custom.toString());
    assertEquals(custom, GWUserRole.fromString("abc123"));

    assertNull(GWUserRole.fromString(""));
    assertNull(GWUserRole.fromString(null));
  }
}
