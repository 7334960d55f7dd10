/*
 * Works out which admin category values a role qualifies for from its allowed privileges. The
 * static block decodes a fixed list of privilege names and files them into per-category sets.
 * getAdminCategories runs one check per category, each comparing the inherited allowedPrivileges
 * with a category set, adminPrivileges or builtinPublisherRolePrivileges, and collects the
 * matching category values. Some checks imply others: any portal category implies portal login,
 * and any server category or a publisher privilege implies server login. When the static
 * trackCategories flag is set, each call also bumps a counter on the portal security request
 * handler.
 */
package com.esri.gw.portal.data;

import com.esri.arcgis.portal.admin.core.security.PrivilegeManager.AdminCategoryType;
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
   * Like the other category sets, it is filled once in the static block and only read afterwards;
   * holding any one of its names is enough to match.
   */
  private static final Set<String> portalLoginPrivileges;

  private static final Set<String> portalLicensePrivileges;

  private static final Set<String> manageServersPrivileges;

  private static final Set<String> securityPrivileges;

  private static final Set<String> enterpriseGroupsPrivileges;

  private static final Set<String> webSitePrivileges;

  private static final Set<String> membersPrivileges;

  private static final Set<String> servicesPrivileges;

  /**
   * This is public, static and not final, so any code can switch it. Each getAdminCategories call
   * reads it once to decide whether to bump the shared counter.
   */
  public static boolean trackCategories;

  static {
    // Privilege names are stored encoded: each part is a run of chunks, the first
    // 24 chars long, every following one prefixed by a char holding its length.
    String[] names = new String[11];
    int count = 0;
    String[] encodedParts = { "", "" };
    for (String encoded : encodedParts) {
      int length = encoded.length();
      char chunkLength = '\u0018';
      // Starting at -1 lets the increment at the loop top land on 0 for the first chunk, and later
      // step past the length char read at the end of the loop.
      int pos = -1;
      while (true) {
        pos++;
        char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
        int index = 0;
        do {
          int mask;
          // The mask is chosen by the char's position within its chunk and repeats every seven
          // chars, so position 7 reuses the mask of position 0. Applying XOR twice with the same
          // mask restores the char.
          switch (index % 7) {
            case 0:
              mask = 29;
              break;
            case 1:
              mask = 35;
              break;
            case 2:
              mask = 97;
              break;
            case 3:
              mask = 90;
              break;
            case 4:
              mask = 39;
              break;
            case 5:
              mask = 52;
              break;
            default:
              mask = 126;
              break;
          }
          chars[index] = (char) (chars[index] ^ mask);
          index++;
        } while (index < chars.length);
        // Interning makes equal decoded names share one instance.
        names[count++] = new String(chars).intern();
        // After this step, pos points at the length char of the next chunk, or past the end of the
        // part, which ends the loop.
        pos += chunkLength;
        if (pos >= length) {
          break;
        }
        chunkLength = encoded.charAt(pos);
      }
    }

    // Portal login takes three names and services takes two. Every other category takes exactly
    // one.
    portalLoginPrivileges = new HashSet<String>(Arrays.asList(new String[]{names[3], names[9], names[5]}));
    portalLicensePrivileges = new HashSet<String>(Arrays.asList(new String[]{names[2]}));
    manageServersPrivileges = new HashSet<String>(Arrays.asList(new String[]{names[1]}));
    securityPrivileges = new HashSet<String>(Arrays.asList(new String[]{names[7]}));
    enterpriseGroupsPrivileges = new HashSet<String>(Arrays.asList(new String[]{names[6]}));
    webSitePrivileges = new HashSet<String>(Arrays.asList(new String[]{names[8]}));
    membersPrivileges = new HashSet<String>(Arrays.asList(new String[]{names[0]}));
    servicesPrivileges = new HashSet<String>(Arrays.asList(new String[]{names[10], names[4]}));
  }

  public Set<String> getAdminCategories() {
    // The flag is copied once, so only its value at the start of the call decides whether the
    // counter is bumped.
    boolean tracking = trackCategories;

    List<String> categories = new ArrayList<String>();
    // Full admin adds both the portal and the server full-admin values. It can still be followed
    // by narrower categories when their own checks also pass.
    if (hasFullAdmin()) {
      categories.add(AdminCategoryType.PORTAL_FULL_ADMIN.getValue());
      categories.add(AdminCategoryType.SERVER_FULL_ADMIN.getValue());
    }
    if (hasPortalLoginAdmin()) {
      categories.add(AdminCategoryType.PORTAL_LOGIN_ADMIN.getValue());
    }
    if (hasServerLoginAdmin()) {
      categories.add(AdminCategoryType.SERVER_LOGIN_ADMIN.getValue());
    }
    if (hasEnterpriseGroupsAdmin()) {
      categories.add(AdminCategoryType.PORTAL_ENTERPRISE_GROUPS_ADMIN.getValue());
    }
    if (hasPortalLicenseAdmin()) {
      categories.add(AdminCategoryType.PORTAL_LICENSE_ADMIN.getValue());
    }

    if (hasManageServersAdmin()) {
      categories.add(AdminCategoryType.PORTAL_MANAGE_SERVERS_ADMIN.getValue());
      categories.add(AdminCategoryType.SERVER_MANAGE_SERVERS_ADMIN.getValue());
    }

    if (hasSecurityAdmin()) {
      categories.add(AdminCategoryType.PORTAL_SECURITY_ADMIN.getValue());
      categories.add(AdminCategoryType.SERVER_SECURITY_ADMIN.getValue());
    }
    
    if (hasWebSiteAdmin()) {
      categories.add(AdminCategoryType.PORTAL_WEB_SITE_ADMIN.getValue());
    }

    if (hasMembersAdmin()) {
      categories.add(AdminCategoryType.PORTAL_MEMEBERS_ADMIN.getValue());
    }

    if (hasServicesAdmin()) {
      categories.add(AdminCategoryType.SERVER_SERVICES_ADMIN.getValue());
    }

    if (hasServerPublishAdmin()) {
      categories.add(AdminCategoryType.SERVER_PUBLISH_ADMIN.getValue());
    }

    // Sorting first means the LinkedHashSet iterates in alphabetical order of the category values,
    // not in the order they were added.
    Collections.sort(categories);
    final LinkedHashSet<String> lhSet = new LinkedHashSet<String>(categories);
    
    // The counter is bumped only after the result is built, just before it is returned.
    if (tracking) {
      GWSecurityRequestHandlerPortalImpl.trackingCounter++;
    }
    
    return lhSet;
  }

  private boolean hasFullAdmin() {
    //AdminFull = role has all admin Privileges
    final Set<String> intersection = new HashSet<String>();
    // Full admin needs every adminPrivileges entry in allowedPrivileges. With admin {a,b}: allowed
    // {a,b,c} keeps {a,b}, which equals the target, so true; allowed {a} keeps {a}, so false.
    intersection.addAll(allowedPrivileges);
    intersection.retainAll(adminPrivileges);
    return intersection.equals(new HashSet<String>(adminPrivileges));
  }

  private boolean hasPortalLoginAdmin() {
    // Any portal admin category implies portal login
    if (hasPortalLicenseAdmin() || hasManageServersAdmin() || hasSecurityAdmin() || hasEnterpriseGroupsAdmin() || hasWebSiteAdmin() || hasMembersAdmin()) {
      return true;
    }

    final Set<String> intersection = new HashSet<String>();
    intersection.addAll(allowedPrivileges);
    intersection.retainAll(portalLoginPrivileges);
    return !intersection.isEmpty();
  }

  private boolean hasServerLoginAdmin() {
    // Any server admin category or a publisher privilege implies server login
    if (hasManageServersAdmin()|| hasSecurityAdmin() || hasServicesAdmin() || hasServerPublishAdmin() || hasBuiltinPublisherPrivilege()) {
      return true;
    }
    return false;
  }

  private boolean hasServerPublishAdmin() {
    // Both conditions are needed. A role with a publisher privilege but no admin privilege gets
    // false here, yet still gets server login through hasServerLoginAdmin.
    if (hasAnyAdminPrivilege()) {
      if (hasBuiltinPublisherPrivilege()) {
        return true;
      }
    }
    return false;
  }

  private boolean hasAnyAdminPrivilege() {
    // Unlike hasFullAdmin, overlap with a single admin privilege is enough here.
    final Set<String> intersection = new HashSet<String>();
    intersection.addAll(allowedPrivileges);
    intersection.retainAll(adminPrivileges);
    return !intersection.isEmpty();
  }

  private boolean hasBuiltinPublisherPrivilege() {
    final Set<String> intersection = new HashSet<String>();
    intersection.addAll(allowedPrivileges);
    intersection.retainAll(builtinPublisherRolePrivileges);
    return !intersection.isEmpty();
  }

  private boolean hasPortalLicenseAdmin() {
    // Each check works on a fresh copy, so retainAll never changes allowedPrivileges. The check is
    // true when at least one of the category's names remains.
    final Set<String> intersection = new HashSet<String>();
    intersection.addAll(allowedPrivileges);
    intersection.retainAll(portalLicensePrivileges);
    return !intersection.isEmpty();
  }

  private boolean hasManageServersAdmin() {
    final Set<String> intersection = new HashSet<String>();
    intersection.addAll(allowedPrivileges);
    intersection.retainAll(manageServersPrivileges);
    return !intersection.isEmpty();
  }

  private boolean hasSecurityAdmin() {
    final Set<String> intersection = new HashSet<String>();
    intersection.addAll(allowedPrivileges);
    intersection.retainAll(securityPrivileges);
    return !intersection.isEmpty();
  }

  private boolean hasEnterpriseGroupsAdmin() {
    final Set<String> intersection = new HashSet<String>();
    intersection.addAll(allowedPrivileges);
    intersection.retainAll(enterpriseGroupsPrivileges);
    return !intersection.isEmpty();
  }

  private boolean hasWebSiteAdmin() {
    final Set<String> intersection = new HashSet<String>();
    intersection.addAll(allowedPrivileges);
    intersection.retainAll(webSitePrivileges);
    return !intersection.isEmpty();
  }

  private boolean hasMembersAdmin() {
    final Set<String> intersection = new HashSet<String>();
    intersection.addAll(allowedPrivileges);
    intersection.retainAll(membersPrivileges);
    return !intersection.isEmpty();
  }

  private boolean hasServicesAdmin() {
    // The services set holds two names, and either one alone gives the services category.
    final Set<String> intersection = new HashSet<String>();
    intersection.addAll(allowedPrivileges);
    intersection.retainAll(servicesPrivileges);
    return !intersection.isEmpty();
  }
  
}
