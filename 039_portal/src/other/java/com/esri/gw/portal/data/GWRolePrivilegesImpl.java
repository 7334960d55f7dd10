/*
 * Turns a role's allowed privileges into a sorted set of admin category strings. A static block
 * decodes eleven privilege names and groups them into eight sets. Each private check copies the
 * inherited allowedPrivileges, intersects the copy with one set and reports whether anything
 * matched. getAdminCategories runs every check and adds the matching
 * PrivilegeManager.AdminCategoryType values. The two login-admin checks are built from the
 * narrower checks rather than from their own sets alone.
 */
package com.esri.gw.portal.data;

import com.esri.arcgis.portal.admin.core.security.PrivilegeManager;
import com.esri.gw.data.GWRolePrivileges;
import com.esri.gw.portal.security.GWSecurityRequestHandlerPortalImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GWRolePrivilegesImpl extends GWRolePrivileges
{
  private static final long serialVersionUID = 1L;
  /**
   * Matching any one of these three names grants portal login admin, even with no other admin
   * privilege.
   */
  private static final Set<String> loginAdminPrivileges;
  private static final Set<String> licenseAdminPrivileges;
  private static final Set<String> manageServersPrivileges;
  private static final Set<String> securityAdminPrivileges;
  private static final Set<String> enterpriseGroupsPrivileges;
  private static final Set<String> webSiteAdminPrivileges;
  private static final Set<String> membersAdminPrivileges;
  private static final Set<String> servicesAdminPrivileges;
  /**
   * getAdminCategories reads this once at entry; when it is true, that call flips the flag of the
   * same name on GWSecurityRequestHandlerPortalImpl.
   */
  public static boolean toggleFlag;
  
  static
  {
    // Privilege names are stored encoded in two packed strings; each entry after the first is prefixed by its length.
    String[] names = new String[11];
    // count is the next free slot in names. chunkLength starts as the first entry's length, given
    // as a char constant, because that entry has no length prefix.
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    int chunkLength = '#';
    int offset = -1;
    boolean secondPass = false;
    while (true) {
      // offset starts at -1 so the first read begins at index 0. On later passes offset sits on a
      // length char, and this step moves past it.
      offset++;
      names[count++] = decode(packed.substring(offset, offset + chunkLength));
      offset += chunkLength;
      // While data remains, the char at offset is the length of the next entry.
      if (offset < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      // The second string is the last. After the first string runs out, the state is reset for the
      // second, with its own starting length.
      if (secondPass) {
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0018';
      offset = -1;
      secondPass = true;
    }
    // The eleven decoded names fill indices 0 to 10. More entries than that would overrun names.
    // The indices pick which names each group holds.
    loginAdminPrivileges = new HashSet(Arrays.asList(new String[] { names[5], names[9], names[8] }));
    licenseAdminPrivileges = new HashSet(Arrays.asList(new String[] { names[6] }));
    manageServersPrivileges = new HashSet(Arrays.asList(new String[] { names[10] }));
    securityAdminPrivileges = new HashSet(Arrays.asList(new String[] { names[2] }));
    enterpriseGroupsPrivileges = new HashSet(Arrays.asList(new String[] { names[0] }));
    webSiteAdminPrivileges = new HashSet(Arrays.asList(new String[] { names[4] }));
    membersAdminPrivileges = new HashSet(Arrays.asList(new String[] { names[3] }));
    // Services admin is the only group besides login admin with more than one name; either name is
    // enough.
    servicesAdminPrivileges = new HashSet(Arrays.asList(new String[] { names[1], names[7] }));
  }
  
  /**
   * Precondition: encoded must be non-empty, because the do-while touches index 0 before it checks
   * the length.
   */
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    int index = 0;
    do {
      int key;
      switch (index % 7) {
        case 0:
          key = 4;
          break;
        case 1:
          key = 50;
          break;
        case 2:
          key = 16;
          break;
        case 3:
          key = 106;
          break;
        case 4:
          key = 54;
          break;
        case 5:
          key = 30;
          break;
        default:
          key = 114;
          break;
      }
      // XOR with the same key sequence is its own inverse. For example, 'A' (65) at index 0
      // becomes 65 ^ 4 = 69, 'E', and XOR with 4 again gives back 'A'.
      chars[index] = (char) (chars[index] ^ key);
      index++;
    } while (index < chars.length);
    // Interning makes equal decoded names share one String instance.
    return new String(chars).intern();
  }
  
  public Set<String> getAdminCategories()
  {
    boolean flag = toggleFlag;
    List<String> productTypeList = new ArrayList();
    // Full admin adds both the portal and the server full-admin categories. The later checks still
    // run, so narrower categories can be added too.
    if (hasFullAdmin()) {
      productTypeList.add(PrivilegeManager.AdminCategoryType.PORTAL_FULL_ADMIN.getValue());
      productTypeList.add(PrivilegeManager.AdminCategoryType.SERVER_FULL_ADMIN.getValue());
    }
    if (hasPortalLoginAdmin()) {
      productTypeList.add(PrivilegeManager.AdminCategoryType.PORTAL_LOGIN_ADMIN.getValue());
    }
    if (hasServerLoginAdmin()) {
      productTypeList.add(PrivilegeManager.AdminCategoryType.SERVER_LOGIN_ADMIN.getValue());
    }
    if (hasEnterpriseGroupsAdmin()) {
      productTypeList.add(PrivilegeManager.AdminCategoryType.PORTAL_ENTERPRISE_GROUPS_ADMIN.getValue());
    }
    if (hasLicenseAdmin()) {
      productTypeList.add(PrivilegeManager.AdminCategoryType.PORTAL_LICENSE_ADMIN.getValue());
    }
    if (hasManageServersAdmin()) {
      productTypeList.add(PrivilegeManager.AdminCategoryType.PORTAL_MANAGE_SERVERS_ADMIN.getValue());
      productTypeList.add(PrivilegeManager.AdminCategoryType.SERVER_MANAGE_SERVERS_ADMIN.getValue());
    }
    if (hasSecurityAdmin()) {
      productTypeList.add(PrivilegeManager.AdminCategoryType.PORTAL_SECURITY_ADMIN.getValue());
      productTypeList.add(PrivilegeManager.AdminCategoryType.SERVER_SECURITY_ADMIN.getValue());
    }
    if (hasWebSiteAdmin()) {
      productTypeList.add(PrivilegeManager.AdminCategoryType.PORTAL_WEB_SITE_ADMIN.getValue());
    }
    if (hasMembersAdmin()) {
      productTypeList.add(PrivilegeManager.AdminCategoryType.PORTAL_MEMEBERS_ADMIN.getValue());
    }
    if (hasServicesAdmin()) {
      productTypeList.add(PrivilegeManager.AdminCategoryType.SERVER_SERVICES_ADMIN.getValue());
    }
    if (hasServerPublishAdmin()) {
      productTypeList.add(PrivilegeManager.AdminCategoryType.SERVER_PUBLISH_ADMIN.getValue());
    }
    // Sorting first, then copying into a LinkedHashSet, makes the set iterate in sorted order and
    // merges any equal values.
    Collections.sort(productTypeList);
    Set<String> productTypeSet = new LinkedHashSet(productTypeList);
    if (flag) {
      GWSecurityRequestHandlerPortalImpl.toggleFlag = !GWSecurityRequestHandlerPortalImpl.toggleFlag;
    }
    return productTypeSet;
  }
  
  /**
   * True only when every entry of adminPrivileges is allowed. With adminPrivileges {a, b} and
   * allowed {a, c}, the retained set is {a}, which is not {a, b}, so the result is false.
   */
  private boolean hasFullAdmin()
  {
    Set<String> retainedSet = new HashSet();
    // Copying first keeps retainAll from changing the role's own allowedPrivileges.
    retainedSet.addAll(this.allowedPrivileges);
    retainedSet.retainAll(GWRolePrivileges.adminPrivileges);
    return retainedSet.equals(new HashSet(GWRolePrivileges.adminPrivileges));
  }
  
  private boolean hasPortalLoginAdmin()
  {
    // Holding any of these six portal admin categories implies portal login admin. Only when none
    // applies are the dedicated login names checked.
    if ((hasLicenseAdmin()) || (hasManageServersAdmin()) || (hasSecurityAdmin()) || (hasEnterpriseGroupsAdmin()) || (hasWebSiteAdmin()) || (hasMembersAdmin())) {
      return true;
    }
    Set<String> retainedSet = new HashSet();
    retainedSet.addAll(this.allowedPrivileges);
    retainedSet.retainAll(loginAdminPrivileges);
    return !retainedSet.isEmpty();
  }
  
  private boolean hasServerLoginAdmin()
  {
    // Server login admin follows from server-side admin categories, or from any publisher
    // privilege alone, even with no admin privilege.
    if ((hasManageServersAdmin()) || (hasSecurityAdmin()) || (hasServicesAdmin()) || (hasServerPublishAdmin()) || (hasPublisherPrivilege())) {
      return true;
    }
    return false;
  }
  
  private boolean hasServerPublishAdmin()
  {
    // Both conditions are needed: at least one admin privilege and at least one built-in publisher
    // privilege.
    return (hasAnyAdminPrivilege()) && (hasPublisherPrivilege());
  }
  
  private boolean hasAnyAdminPrivilege()
  {
    // Unlike hasFullAdmin, a single allowed admin privilege is enough here.
    Set<String> retainedSet = new HashSet();
    retainedSet.addAll(this.allowedPrivileges);
    retainedSet.retainAll(GWRolePrivileges.adminPrivileges);
    return !retainedSet.isEmpty();
  }
  
  private boolean hasPublisherPrivilege()
  {
    Set<String> retainedSet = new HashSet();
    retainedSet.addAll(this.allowedPrivileges);
    // builtinPublisherRolePrivileges is inherited from GWRolePrivileges, not built in this class's
    // static block.
    retainedSet.retainAll(builtinPublisherRolePrivileges);
    return !retainedSet.isEmpty();
  }
  
  private boolean hasLicenseAdmin()
  {
    // The remaining checks share one pattern: copy, intersect with one group, and return true if
    // the intersection is non-empty. With no allowed privileges, each returns false.
    Set<String> retainedSet = new HashSet();
    retainedSet.addAll(this.allowedPrivileges);
    retainedSet.retainAll(licenseAdminPrivileges);
    return !retainedSet.isEmpty();
  }
  
  private boolean hasManageServersAdmin()
  {
    Set<String> retainedSet = new HashSet();
    retainedSet.addAll(this.allowedPrivileges);
    retainedSet.retainAll(manageServersPrivileges);
    return !retainedSet.isEmpty();
  }
  
  private boolean hasSecurityAdmin()
  {
    Set<String> retainedSet = new HashSet();
    retainedSet.addAll(this.allowedPrivileges);
    retainedSet.retainAll(securityAdminPrivileges);
    return !retainedSet.isEmpty();
  }
  
  private boolean hasEnterpriseGroupsAdmin()
  {
    Set<String> retainedSet = new HashSet();
    retainedSet.addAll(this.allowedPrivileges);
    retainedSet.retainAll(enterpriseGroupsPrivileges);
    return !retainedSet.isEmpty();
  }
  
  private boolean hasWebSiteAdmin()
  {
    Set<String> retainedSet = new HashSet();
    retainedSet.addAll(this.allowedPrivileges);
    retainedSet.retainAll(webSiteAdminPrivileges);
    return !retainedSet.isEmpty();
  }
  
  private boolean hasMembersAdmin()
  {
    Set<String> retainedSet = new HashSet();
    retainedSet.addAll(this.allowedPrivileges);
    retainedSet.retainAll(membersAdminPrivileges);
    return !retainedSet.isEmpty();
  }
  
  private boolean hasServicesAdmin()
  {
    Set<String> retainedSet = new HashSet();
    retainedSet.addAll(this.allowedPrivileges);
    retainedSet.retainAll(servicesAdminPrivileges);
    return !retainedSet.isEmpty();
  }
}
