/*
 * Declares an enum with three constants: Account, Private and Public.
 */
package com.esri.gw.data;

public enum GWGroupAccess {

  Account, Private, Public;
}
