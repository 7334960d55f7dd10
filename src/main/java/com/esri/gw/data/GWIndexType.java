/*
 * Declares four enum constants: AGO_GROUPS, AGO_ITEMS, AGO_ITEMS_TEST and AGO_USERS.
 */
package com.esri.gw.data;

public enum GWIndexType {

  AGO_GROUPS, AGO_ITEMS, AGO_ITEMS_TEST, AGO_USERS;
}
