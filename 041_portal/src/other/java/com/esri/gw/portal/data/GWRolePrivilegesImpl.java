/*
 * Maps a role's allowed privileges onto a sorted set of admin category names. Each private check
 * copies the inherited allowedPrivileges into a new HashSet, keeps only the names also found in
 * one privilege set, and reports whether any remain. getAdminCategories runs these checks and adds
 * the matching PrivilegeManager category values. The static sets are filled once, when the class
 * loads, from names decoded in the static initializer, so every check relies on that block having
 * finished. Some checks build on others: the portal-login and server-login checks return true
 * whenever one of several narrower admin checks does.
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

public class GWRolePrivilegesImpl extends GWRolePrivileges {
   
  private static final long serialVersionUID = 1L;

  /**
   * Any one of these three decoded names is enough for the portal-login category on its own.
   */
  private static final Set<String> portalLoginPrivileges;

  private static final Set<String> licenseAdminPrivileges;

  private static final Set<String> manageServersPrivileges;

  private static final Set<String> securityAdminPrivileges;

  private static final Set<String> enterpriseGroupsPrivileges;

  private static final Set<String> websiteAdminPrivileges;

  private static final Set<String> membersAdminPrivileges;
  
  /**
   * This set holds two decoded names; the license, manage-servers, security, enterprise-groups,
   * website and members sets hold one each.
   */
  private static final Set<String> servicesAdminPrivileges;

  /**
   * Runs every check in turn, so a role can collect many categories; the result is a LinkedHashSet
   * that keeps the sorted order and merges equal values.
   */
  public Set<String> getAdminCategories() {
    // categoriesFlag is read once at entry, so that value alone decides whether the controlFlag
    // toggle at the end runs.
    boolean flag = categoriesFlag;
    List<String> categories = new ArrayList<String>();
    // A full admin gets both full-admin categories here, and the narrower checks below still run
    // and add their own categories as well.
    if (hasAllAdminPrivileges()) {
      categories.add(PrivilegeManager.AdminCategoryType.PORTAL_FULL_ADMIN.getValue());
      categories.add(PrivilegeManager.AdminCategoryType.SERVER_FULL_ADMIN.getValue());
    }
    // For example, a role whose only admin privilege is license admin gets PORTAL_LOGIN_ADMIN here
    // and PORTAL_LICENSE_ADMIN further down, because this check returns true whenever
    // hasLicenseAdminPrivilege does.
    if (hasPortalLoginOnlyPrivilege()) {
      categories.add(PrivilegeManager.AdminCategoryType.PORTAL_LOGIN_ADMIN.getValue());
    }
    if (hasServerLoginAdminPrivilege()) {
      categories.add(PrivilegeManager.AdminCategoryType.SERVER_LOGIN_ADMIN.getValue());
    }
    if (hasEnterpriseGroupsAdminPrivilege()) {
      categories.add(PrivilegeManager.AdminCategoryType.PORTAL_ENTERPRISE_GROUPS_ADMIN.getValue());
    }
    if (hasLicenseAdminPrivilege()) {
      categories.add(PrivilegeManager.AdminCategoryType.PORTAL_LICENSE_ADMIN.getValue());
    }
    if (hasManageServersPrivilege()) {
      categories.add(PrivilegeManager.AdminCategoryType.PORTAL_MANAGE_SERVERS_ADMIN.getValue());
      categories.add(PrivilegeManager.AdminCategoryType.SERVER_MANAGE_SERVERS_ADMIN.getValue());
    }
    if (hasSecurityAdminPrivilege()) {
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
    if (hasServerPublishAdminPrivilege()) {
      categories.add(PrivilegeManager.AdminCategoryType.SERVER_PUBLISH_ADMIN.getValue());
    }
    // Sorting makes the output order independent of the order in which the checks run.
    Collections.sort(categories);
    LinkedHashSet<String> sortedCategories = new LinkedHashSet<String>(categories);
    // Each call that starts with the flag set flips the shared static controlFlag once, so two
    // such calls leave it as it was.
    if (flag) {
      GWSecurityRequestHandlerPortalImpl.controlFlag = !GWSecurityRequestHandlerPortalImpl.controlFlag;
    }
    return sortedCategories;
  }

  /**
   * True only when allowedPrivileges contains every entry of adminPrivileges, because the
   * intersection must equal the whole admin set; if adminPrivileges is empty, both sides are empty
   * and the result is true.
   */
  private boolean hasAllAdminPrivileges() {
    Set<String> allowedAdminPrivileges = new HashSet<String>();
    allowedAdminPrivileges.addAll(allowedPrivileges);
    allowedAdminPrivileges.retainAll(adminPrivileges);
    return allowedAdminPrivileges.equals(new HashSet<String>(adminPrivileges));
  }

  /**
   * Returns true for any role that passes one of these six portal admin checks; otherwise it needs
   * at least one name from portalLoginPrivileges.
   */
  private boolean hasPortalLoginOnlyPrivilege() {
    if (hasLicenseAdminPrivilege() ||
      hasManageServersPrivilege() ||
      hasSecurityAdminPrivilege() ||
      hasEnterpriseGroupsAdminPrivilege() ||
      hasWebSiteAdminPrivilege() ||
      hasMembersAdminPrivilege()) { 
      return true;
    }
    Set<String> allowedLoginPrivileges = new HashSet<String>();
    allowedLoginPrivileges.addAll(allowedPrivileges);
    allowedLoginPrivileges.retainAll(portalLoginPrivileges);
    return !allowedLoginPrivileges.isEmpty();
  }

  /**
   * A publisher privilege alone is enough here, even without any admin privilege.
   */
  private boolean hasServerLoginAdminPrivilege() {
    return hasManageServersPrivilege() ||
      hasSecurityAdminPrivilege() || 
      hasServicesAdminPrivilege() ||
      hasServerPublishAdminPrivilege() ||
      hasPublisherPrivilege();
  }

  /**
   * Requires at least one admin privilege and, in addition, at least one privilege of the built-in
   * publisher role.
   */
  private boolean hasServerPublishAdminPrivilege() {
    return hasAnyAdminPrivilege() && hasPublisherPrivilege(); 
  }

  /**
   * An empty allowedPrivileges makes this check, and every other check that tests for a non-empty
   * intersection, return false.
   */
  private boolean hasAnyAdminPrivilege() {
    Set<String> allowedAdminPrivileges = new HashSet<String>();
    allowedAdminPrivileges.addAll(allowedPrivileges);
    allowedAdminPrivileges.retainAll(adminPrivileges);
    return !allowedAdminPrivileges.isEmpty();
  }

  private boolean hasPublisherPrivilege() {
    Set<String> allowedPublisherPrivileges = new HashSet<String>();
    allowedPublisherPrivileges.addAll(allowedPrivileges);
    allowedPublisherPrivileges.retainAll(builtinPublisherRolePrivileges);
    return !allowedPublisherPrivileges.isEmpty();
  }

  /**
   * Each single-category check works on a copy, so retainAll never changes the role's own
   * allowedPrivileges.
   */
  private boolean hasLicenseAdminPrivilege() {
    Set<String> allowedLicenseAdminPrivileges = new HashSet<String>();
    allowedLicenseAdminPrivileges.addAll(allowedPrivileges);
    allowedLicenseAdminPrivileges.retainAll(licenseAdminPrivileges);
    return !allowedLicenseAdminPrivileges.isEmpty();
  }

  private boolean hasManageServersPrivilege() {
    Set<String> allowedManageServersPrivileges = new HashSet<String>();
    allowedManageServersPrivileges.addAll(allowedPrivileges);
    allowedManageServersPrivileges.retainAll(manageServersPrivileges);
    return !allowedManageServersPrivileges.isEmpty();
  }

  private boolean hasSecurityAdminPrivilege() {
    Set<String> allowedSecurityAdminPrivileges = new HashSet<String>();
    allowedSecurityAdminPrivileges.addAll(allowedPrivileges);
    allowedSecurityAdminPrivileges.retainAll(securityAdminPrivileges);
    return !allowedSecurityAdminPrivileges.isEmpty();
  }

  private boolean hasEnterpriseGroupsAdminPrivilege() {
    Set<String> allowedEnterpriseGroupsAdminPrivileges = new HashSet<String>();
    allowedEnterpriseGroupsAdminPrivileges.addAll(allowedPrivileges);
    allowedEnterpriseGroupsAdminPrivileges.retainAll(enterpriseGroupsPrivileges);
    return !allowedEnterpriseGroupsAdminPrivileges.isEmpty();
  }

  private boolean hasWebSiteAdminPrivilege() {
    Set<String> allowedWebSiteAdminPrivileges = new HashSet<String>();
    allowedWebSiteAdminPrivileges.addAll(allowedPrivileges);
    allowedWebSiteAdminPrivileges.retainAll(websiteAdminPrivileges);
    return !allowedWebSiteAdminPrivileges.isEmpty();
  }

  private boolean hasMembersAdminPrivilege() {
    Set<String> allowedMembersAdminPrivileges = new HashSet<String>();
    allowedMembersAdminPrivileges.addAll(allowedPrivileges);
    allowedMembersAdminPrivileges.retainAll(membersAdminPrivileges);
    return !allowedMembersAdminPrivileges.isEmpty();
  }

  /**
   * Either of the two names in servicesAdminPrivileges grants SERVER_SERVICES_ADMIN.
   */
  private boolean hasServicesAdminPrivilege() {
    Set<String> allowedServicesAdminPrivileges = new HashSet<String>();
    allowedServicesAdminPrivileges.addAll(allowedPrivileges);
    allowedServicesAdminPrivileges.retainAll(servicesAdminPrivileges);
    return !allowedServicesAdminPrivileges.isEmpty();
  }
  static {
    // Decodes the privilege names: each block holds XOR-masked chunks, every chunk
    // after the first is preceded by a char giving its length
    String[] s = new String[11];
    // i is the next free slot in s, and each decoded chunk fills one slot in order across both
    // blocks, so the indexes used below depend on the order of the chunks.
    int i = 0;
    String[] encodedBlocks = { "", "" };
    char[] firstChunkLengths = { '\u0018', '\u001b' };
    for (int block = 0; block < encodedBlocks.length; block++) {
      String encoded = encodedBlocks[block];
      int encodedLength = encoded.length();
      char chunkLength = firstChunkLengths[block];
      // Starting at -1 and incrementing at the top of the loop puts the first chunk at 0. Later
      // chunks start one past their length char: with a first length L, the chunk is substring(0,
      // L), offset becomes L, charAt(L) gives the next length, and the next chunk starts at L+1.
      int offset = -1;
      while (true) {
        offset++;
        char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
        int index = 0;
        do {
          int mask;
          // The mask cycles by position within the chunk and restarts with each chunk, because
          // index is reset to 0.
          switch (index % 7) {
            case 0:
              mask = 118;
              break;
            case 1:
              mask = 114;
              break;
            case 2:
              mask = 22;
              break;
            case 3:
              mask = 89;
              break;
            case 4:
              mask = 96;
              break;
            case 5:
              mask = 95;
              break;
            default:
              mask = 93;
              break;
          }
          chars[index] = (char) (chars[index] ^ mask);
          index++;
        } while (index < chars.length);
        // Interning makes equal decoded names share one String instance.
        s[i++] = new String(chars).intern();
        // Decoding stops once offset reaches or passes the end of the block; otherwise the char at
        // offset gives the length of the next chunk.
        if ((offset += chunkLength) >= encodedLength) {
          break;
        }
        chunkLength = encoded.charAt(offset);
      }
    }
              
    // These sets are built only after both blocks are decoded, and each s index refers to a
    // chunk's position in decoding order.
    portalLoginPrivileges = new HashSet<String>(Arrays.asList(new String[] { s[7], s[6], s[2] }));
            
    licenseAdminPrivileges = new HashSet<String>(Arrays.asList(new String[] { s[9] }));
            
    manageServersPrivileges = new HashSet<String>(Arrays.asList(new String[] { s[8] }));
              
    securityAdminPrivileges = new HashSet<String>(Arrays.asList(new String[] { s[1] }));
              
    enterpriseGroupsPrivileges = new HashSet<String>(Arrays.asList(new String[] { s[5] }));
              
    websiteAdminPrivileges = new HashSet<String>(Arrays.asList(new String[] { s[10] }));
              
    membersAdminPrivileges = new HashSet<String>(Arrays.asList(new String[] { s[3] }));
              
    servicesAdminPrivileges = new HashSet<String>(Arrays.asList(new String[] { s[0], s[4] }));
  }
  /**
   * This public static field defaults to false, so getAdminCategories leaves controlFlag alone
   * until some code sets it.
   */
  public static boolean categoriesFlag;
}
