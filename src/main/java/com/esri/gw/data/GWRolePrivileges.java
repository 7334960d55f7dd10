package com.esri.gw.data;

import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

/**
 * The privileges of a role: a custom role's stored privileges, or those of a built-in role.
 * The built-in roles' privilege lists are read from the resource /gw-data/role-privileges.properties
 * (keys admin, publisher, user; comma separated), where the deployment lists them.
 */
public class GWRolePrivileges implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Filled once in the static block below. Each set is read-only, so adding to it throws
   * UnsupportedOperationException, which is why fromBuiltinRole copies from these sets instead of
   * using them.
   */
  public static final Set<String> adminPrivileges;
  public static final Set<String> builtinPublisherRolePrivileges;
  public static final Set<String> builtinUserRolePrivileges;

  static {
    Properties p = new Properties();
    // Try-with-resources closes the stream. A missing resource gives null and leaves p empty, so
    // all three sets come out empty.
    try (InputStream in = GWRolePrivileges.class.getResourceAsStream("/gw-data/role-privileges.properties")) {
      if (in != null) {
        p.load(in);
      }
    } catch (Exception e) {
      // no lists: built-in roles then hold only what their role implies
    }
    // Must run after p is loaded, because these final sets are fixed here and never read again.
    adminPrivileges = readSet(p, "admin");
    builtinPublisherRolePrivileges = readSet(p, "publisher");
    builtinUserRolePrivileges = readSet(p, "user");
  }

  /**
   * Splits the comma list, trims each entry and drops blanks, keeping first-seen order and
   * dropping duplicates; for example "a, b,,a" gives [a, b]. An absent key gives an empty set.
   */
  private static Set<String> readSet(Properties p, String key) {
    Set<String> set = new LinkedHashSet<String>();
    for (String s : p.getProperty(key, "").split(",")) {
      if (!s.trim().isEmpty()) {
        set.add(s.trim());
      }
    }
    return Collections.unmodifiableSet(set);
  }

  protected String roleId;
  protected Set<String> allowedPrivileges = new LinkedHashSet<String>();
  /**
   * Set only by fromBuiltinRole; isAllowed uses it to let the two admin roles through without
   * looking at allowedPrivileges.
   */
  protected GWUserRole builtinRole;

  public GWRolePrivileges() {
  }

  /**
   * Copies the given set, so later changes to the caller's set do not reach this object; null
   * becomes an empty set.
   */
  public GWRolePrivileges(String roleId, Set<String> allowedPrivileges) {
    this.roleId = roleId;
    setAllowedPrivileges(allowedPrivileges);
  }

  /** Fills this object with the privileges of a built-in role. */
  public void fromBuiltinRole(GWUserRole role) {
    // Starts from a fresh set on every call, so earlier privileges are dropped. A custom role or
    // none sets the id but gets no privileges.
    builtinRole = role;
    roleId = role == null ? null : role.toString();
    allowedPrivileges = new LinkedHashSet<String>();
    if (role == null) {
      return;
    }
    // The roles build on each other: admins get the user, publisher and admin lists, publishers
    // get the user and publisher lists, and users get only the user list. equals compares names,
    // so a role parsed from text matches as well.
    if (role.equals(GWUserRole.account_admin) || role.equals(GWUserRole.site_admin)) {
      allowedPrivileges.addAll(builtinUserRolePrivileges);
      allowedPrivileges.addAll(builtinPublisherRolePrivileges);
      allowedPrivileges.addAll(adminPrivileges);
    } else if (role.equals(GWUserRole.account_publisher)) {
      allowedPrivileges.addAll(builtinUserRolePrivileges);
      allowedPrivileges.addAll(builtinPublisherRolePrivileges);
    } else if (role.equals(GWUserRole.account_user)) {
      allowedPrivileges.addAll(builtinUserRolePrivileges);
    }
  }

  /** Whether the role allows the privilege; an administrator's built-in role allows every privilege. */
  public boolean isAllowed(String privilege, GWUser user, GWAccount account) {
    // A null privilege is refused before the admin shortcut, so even an admin gets false for it.
    if (privilege == null) {
      return false;
    }
    if (builtinRole != null && (builtinRole.equals(GWUserRole.account_admin) || builtinRole.equals(GWUserRole.site_admin))) {
      return true;
    }
    return allowedPrivileges.contains(privilege);
  }

  public String getRoleId() {
    return roleId;
  }

  public void setRoleId(String roleId) {
    this.roleId = roleId;
  }

  /**
   * Returns the live set, not a copy, so changes made through it alter this role.
   */
  public Set<String> getAllowedPrivileges() {
    return allowedPrivileges;
  }

  public void setAllowedPrivileges(Set<String> privileges) {
    this.allowedPrivileges = privileges == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(privileges);
  }

  /**
   * Writes the privileges in insertion order, since every assignment of allowedPrivileges uses a
   * LinkedHashSet.
   */
  public JSONObject toJson() {
    JSONObject obj = new JSONObject();
    obj.put("roleId", roleId);
    JSONArray arr = new JSONArray();
    for (String s : allowedPrivileges) {
      arr.put(s);
    }
    obj.put("privileges", arr);
    return obj;
  }

  public void fromJson(JSONObject obj) {
    if (obj == null) {
      return;
    }
    // Replaces the id and the whole privilege set; without a privileges array the set ends up
    // empty.
    roleId = obj.optString("roleId", null);
    allowedPrivileges = new LinkedHashSet<String>();
    JSONArray arr = obj.optJSONArray("privileges");
    if (arr != null) {
      for (int i = 0; i < arr.length(); i++) {
        allowedPrivileges.add(arr.optString(i));
      }
    }
  }
}
