/*
 * Declares four lower-case enum constants: admin, member, none and owner.
 */
package com.esri.gw.data;

public enum GWGroupMemberType {

  admin, member, none, owner;
}
