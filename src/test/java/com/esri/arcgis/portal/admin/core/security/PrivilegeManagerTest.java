package com.esri.arcgis.portal.admin.core.security;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.portal.admin.core.security.PrivilegeManager.AdminCategoryType;

import org.junit.jupiter.api.Test;

/** The administrative categories a role maps to decide what its holder may administer. */
class PrivilegeManagerTest {

  private static PrivilegeManager of(AdminCategoryType... types) {
    JSONArray categories = new JSONArray();
    for (AdminCategoryType type : types) {
      categories.put(type.getValue());
    }
    return new PrivilegeManager(categories);
  }

  @Test
  void eachCategoryGrantsItsOwnAreaAndFullAdminAll() {
    PrivilegeManager security = of(AdminCategoryType.PORTAL_SECURITY_ADMIN);
    assertTrue(security.isSecurityAdmin());
    assertFalse(security.isLicensesAdmin());
    assertFalse(security.isMembersAdmin());
    assertFalse(of(AdminCategoryType.SERVER_SECURITY_ADMIN).isSecurityAdmin());
    assertFalse(of().isSecurityAdmin());

    PrivilegeManager full = of(AdminCategoryType.PORTAL_FULL_ADMIN);
    assertTrue(full.isSecurityAdmin() && full.isLicensesAdmin() && full.isMembersAdmin());
  }
}
