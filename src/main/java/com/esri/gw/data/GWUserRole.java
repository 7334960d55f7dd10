package com.esri.gw.data;

import java.io.Serializable;

/**
 * The role of a user in the portal: one of the built-in roles, or a custom role named by its id.
 */
public final class GWUserRole implements Serializable {

  private static final long serialVersionUID = 1L;

  public static final GWUserRole none = new GWUserRole("none", false);
  public static final GWUserRole account_user = new GWUserRole("account_user", false);
  public static final GWUserRole account_publisher = new GWUserRole("account_publisher", false);
  public static final GWUserRole account_admin = new GWUserRole("account_admin", false);
  public static final GWUserRole site_admin = new GWUserRole("site_admin", false);

  private static final GWUserRole[] BUILTIN = {none, account_user, account_publisher, account_admin, site_admin};

  private final String name;
  private final boolean custom;

  private GWUserRole(String name, boolean custom) {
    this.name = name;
    this.custom = custom;
  }

  /** Returns the built-in role of that name, else a custom role whose id is the value; null for null or empty. */
  public static GWUserRole fromString(String value) {
    if (value == null || value.trim().isEmpty()) {
      return null;
    }
    String v = value.trim();
    for (GWUserRole role : BUILTIN) {
      if (role.name.equalsIgnoreCase(v)) {
        return role;
      }
    }
    return new GWUserRole(v, true);
  }

  public static GWUserRole[] values() {
    return BUILTIN.clone();
  }

  public boolean isCustom() {
    return custom;
  }

  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof GWUserRole && ((GWUserRole) o).name.equals(name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    return name;
  }
}
