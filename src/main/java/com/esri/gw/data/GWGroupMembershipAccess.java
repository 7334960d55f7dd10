/*
 * Declares an enum with the single constant Org.
 */
package com.esri.gw.data;

public enum GWGroupMembershipAccess {

  Org;
}
