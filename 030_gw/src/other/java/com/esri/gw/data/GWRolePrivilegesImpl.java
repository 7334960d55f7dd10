/*
 * Turns a role's allowed privileges into the sorted set of admin category names they grant. Each
 * private has* helper copies the inherited allowedPrivileges, intersects the copy with one
 * privilege set and tests the overlap: it must be non-empty, or complete in the full-admin case.
 * getAdminCategories calls the helpers in turn and collects a category for each one that matches.
 * The static sets are filled once, when the class loads, from a table the static initializer
 * builds. A non-zero static flowFlag makes each getAdminCategories call increment
 * GWSecurityRequestHandlerPortalImpl.flowCounter.
 */
package com.esri.gw.data;

import com.esri.arcgis.portal.admin.core.security.PrivilegeManager;
import com.esri.gw.security.GWSecurityRequestHandlerPortalImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GWRolePrivilegesImpl
  extends GWRolePrivileges
{
  private static final long serialVersionUID = 1L;
  /**
   * These sets are assigned only in the static initializer and are only read afterwards.
   */
  private static final Set<String> loginAdminPrivileges;
  private static final Set<String> licenseAdminPrivileges;
  private static final Set<String> manageServersPrivileges;
  private static final Set<String> securityPrivileges;
  private static final Set<String> enterpriseGroupsPrivileges;
  private static final Set<String> webSiteAdminPrivileges;
  private static final Set<String> membersAdminPrivileges;
  private static final Set<String> servicesAdminPrivileges;
  /**
   * Read at the start of getAdminCategories; any non-zero value makes that call increment the
   * shared flow counter.
   */
  public static int flowFlag;
  
  public Set<String> getAdminCategories()
  {
    // The flag is copied once, so the counter step at the end depends on its value when the call
    // began.
    int flag = flowFlag;
    List<String> categories = new ArrayList();
    // Full admin adds both the portal and server full-admin categories; the later checks still run
    // and may add further categories.
    if (hasFullAdminPrivileges())
    {
      categories.add(PrivilegeManager.AdminCategoryType.PORTAL_FULL_ADMIN.getValue());
      categories.add(PrivilegeManager.AdminCategoryType.SERVER_FULL_ADMIN.getValue());
    }
    if (hasPortalLoginAdmin()) {
      categories.add(PrivilegeManager.AdminCategoryType.PORTAL_LOGIN_ADMIN.getValue());
    }
    if (hasServerLoginAdmin()) {
      categories.add(PrivilegeManager.AdminCategoryType.SERVER_LOGIN_ADMIN.getValue());
    }
    if (hasEnterpriseGroupsPrivilege()) {
      categories.add(PrivilegeManager.AdminCategoryType.PORTAL_ENTERPRISE_GROUPS_ADMIN.getValue());
    }
    if (hasLicenseAdminPrivilege()) {
      categories.add(PrivilegeManager.AdminCategoryType.PORTAL_LICENSE_ADMIN.getValue());
    }
    if (hasManageServersPrivilege())
    {
      categories.add(PrivilegeManager.AdminCategoryType.PORTAL_MANAGE_SERVERS_ADMIN.getValue());
      categories.add(PrivilegeManager.AdminCategoryType.SERVER_MANAGE_SERVERS_ADMIN.getValue());
    }
    if (hasSecurityPrivilege())
    {
      categories.add(PrivilegeManager.AdminCategoryType.PORTAL_SECURITY_ADMIN.getValue());
      categories.add(PrivilegeManager.AdminCategoryType.SERVER_SECURITY_ADMIN.getValue());
    }
    if (hasWebSiteAdminPrivilege()) {
      categories.add(PrivilegeManager.AdminCategoryType.PORTAL_WEB_SITE_ADMIN.getValue());
    }
    if (hasMembersAdminPrivilege()) {
      categories.add(PrivilegeManager.AdminCategoryType.PORTAL_MEMEBERS_ADMIN.getValue());
    }
    if (hasServicesAdminPrivilege()) {
      categories.add(PrivilegeManager.AdminCategoryType.SERVER_SERVICES_ADMIN.getValue());
    }
    if (hasServerPublishAdmin()) {
      categories.add(PrivilegeManager.AdminCategoryType.SERVER_PUBLISH_ADMIN.getValue());
    }
    // Each enum value is added at most once, so the list has no duplicates; copying it into a
    // LinkedHashSet after sorting keeps alphabetical iteration order for callers.
    Collections.sort(categories);
    
    LinkedHashSet<String> result = new LinkedHashSet(categories);
    if (flag != 0) {
      GWSecurityRequestHandlerPortalImpl.flowCounter++;
    }
    return result;
  }
  
  private boolean hasFullAdminPrivileges()
  {
    // A copy is needed because retainAll would otherwise strip entries from allowedPrivileges
    // itself. Example: with admin privileges {a,b}, allowed {a,b,c} keeps {a,b}, which equals the
    // admin set, so the result is true; allowed {a} keeps {a}, so the result is false.
    Set<String> tmpSet = new HashSet();
    tmpSet.addAll(this.allowedPrivileges);
    tmpSet.retainAll(adminPrivileges);
    return tmpSet.equals(new HashSet(adminPrivileges));
  }
  
  private boolean hasPortalLoginAdmin()
  {
    // Any portal-side admin category implies portal login admin, so those are tested first;
    // otherwise any overlap with loginAdminPrivileges is enough.
    if ((hasLicenseAdminPrivilege()) || (hasManageServersPrivilege()) || (hasSecurityPrivilege()) || (hasEnterpriseGroupsPrivilege()) || (hasWebSiteAdminPrivilege()) || (hasMembersAdminPrivilege())) {
      return true;
    }
    Set<String> tmpSet = new HashSet();
    tmpSet.addAll(this.allowedPrivileges);
    tmpSet.retainAll(loginAdminPrivileges);
    
    return !tmpSet.isEmpty();
  }
  
  private boolean hasServerLoginAdmin()
  {
    // A publisher privilege alone grants server login admin, while server publish admin also needs
    // an admin privilege.
    return (hasManageServersPrivilege()) || (hasSecurityPrivilege()) || (hasServicesAdminPrivilege()) || (hasServerPublishAdmin()) || (hasPublisherPrivilege());
  }
  
  private boolean hasServerPublishAdmin()
  {
    return (hasAnyAdminPrivilege()) && (hasPublisherPrivilege());
  }
  
  private boolean hasAnyAdminPrivilege()
  {
    Set<String> tmpSet = new HashSet();
    tmpSet.addAll(this.allowedPrivileges);
    tmpSet.retainAll(adminPrivileges);
    return !tmpSet.isEmpty();
  }
  
  private boolean hasPublisherPrivilege()
  {
    Set<String> tmpSet = new HashSet();
    tmpSet.addAll(this.allowedPrivileges);
    // builtinPublisherRolePrivileges and adminPrivileges come from the superclass.
    tmpSet.retainAll(builtinPublisherRolePrivileges);
    return !tmpSet.isEmpty();
  }
  
  private boolean hasLicenseAdminPrivilege()
  {
    Set<String> tmpSet = new HashSet();
    tmpSet.addAll(this.allowedPrivileges);
    tmpSet.retainAll(licenseAdminPrivileges);
    return !tmpSet.isEmpty();
  }
  
  private boolean hasManageServersPrivilege()
  {
    Set<String> tmpSet = new HashSet();
    tmpSet.addAll(this.allowedPrivileges);
    tmpSet.retainAll(manageServersPrivileges);
    return !tmpSet.isEmpty();
  }
  
  private boolean hasSecurityPrivilege()
  {
    Set<String> tmpSet = new HashSet();
    tmpSet.addAll(this.allowedPrivileges);
    tmpSet.retainAll(securityPrivileges);
    return !tmpSet.isEmpty();
  }
  
  private boolean hasEnterpriseGroupsPrivilege()
  {
    Set<String> tmpSet = new HashSet();
    tmpSet.addAll(this.allowedPrivileges);
    tmpSet.retainAll(enterpriseGroupsPrivileges);
    return !tmpSet.isEmpty();
  }
  
  private boolean hasWebSiteAdminPrivilege()
  {
    Set<String> tmpSet = new HashSet();
    tmpSet.addAll(this.allowedPrivileges);
    tmpSet.retainAll(webSiteAdminPrivileges);
    return !tmpSet.isEmpty();
  }
  
  private boolean hasMembersAdminPrivilege()
  {
    Set<String> tmpSet = new HashSet();
    tmpSet.addAll(this.allowedPrivileges);
    tmpSet.retainAll(membersAdminPrivileges);
    return !tmpSet.isEmpty();
  }
  
  private boolean hasServicesAdminPrivilege()
  {
    Set<String> tmpSet = new HashSet();
    tmpSet.addAll(this.allowedPrivileges);
    tmpSet.retainAll(servicesAdminPrivileges);
    return !tmpSet.isEmpty();
  }
  
  static
  {
    // Decodes the packed, XOR-encoded privilege names; every entry after the first
    // of a block is preceded by a character holding its length.
    String[] tempStringArray = new String[11];
    int count = 0;
    String encodedStr = "";
    int encodedLength = ""
        .length();
    // Length of the first entry of the first block; the length of every later entry is read from
    // the table itself.
    int chunkLength = 24;
    int pos = -1;
    boolean lastBlock = false;
    while (true)
    {
      // Steps past the length character; for the first entry this moves pos from -1 to 0.
      pos++;
      char[] chars = encodedStr.substring(pos, pos + chunkLength).toCharArray();
      for (int ci = 0; ci < chars.length; ci++)
      {
        int key;
        // The XOR key depends only on the character's index within its entry and repeats every
        // seven characters, so index 7 uses the same key as index 0.
        switch (ci % 7)
        {
        case 0: 
          key = 38;
          break;
        case 1: 
          key = 85;
          break;
        case 2: 
          key = 72;
          break;
        case 3: 
          key = 85;
          break;
        case 4: 
          key = 63;
          break;
        case 5: 
          key = 105;
          break;
        default: 
          key = 125;
        }
        chars[ci] = ((char)(chars[ci] ^ key));
      }
      // tempStringArray has 11 slots, so both blocks together must hold at most 11 entries, or
      // this store throws ArrayIndexOutOfBoundsException.
      tempStringArray[(count++)] = new String(chars).intern();
      // Example: a first entry of 24 characters sits at 0..23, pos becomes 24, the character there
      // gives the next length, and the next pass starts reading at 25.
      pos += chunkLength;
      if (pos < encodedLength)
      {
        chunkLength = encodedStr.charAt(pos);
        continue;
      }
      // Exactly two blocks are read: after the first one the loop resets its state for the second,
      // and the second block's end stops the loop.
      if (lastBlock) {
        break;
      }
      encodedStr = "";
      encodedLength = ""
          .length();
      chunkLength = 35;
      pos = -1;
      lastBlock = true;
    }
    // Every index from 0 to 10 is used exactly once across these sets, so each entry of the table
    // lands in exactly one category.
    loginAdminPrivileges = new HashSet(Arrays.asList(new String[] { tempStringArray[7], tempStringArray[1], tempStringArray[5] }));
    licenseAdminPrivileges = new HashSet(Arrays.asList(new String[] { tempStringArray[3] }));
    manageServersPrivileges = new HashSet(Arrays.asList(new String[] { tempStringArray[4] }));
    securityPrivileges = new HashSet(Arrays.asList(new String[] { tempStringArray[6] }));
    enterpriseGroupsPrivileges = new HashSet(Arrays.asList(new String[] { tempStringArray[9] }));
    webSiteAdminPrivileges = new HashSet(Arrays.asList(new String[] { tempStringArray[8] }));
    membersAdminPrivileges = new HashSet(Arrays.asList(new String[] { tempStringArray[2] }));
    // Services admin is the only set besides login admin with more than one entry; matching either
    // entry is enough.
    servicesAdminPrivileges = new HashSet(Arrays.asList(new String[] { tempStringArray[0], tempStringArray[10] }));
  }
}
