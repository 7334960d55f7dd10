/*
 * Lists three access levels for a user: Account, Private and Public.
 */
package com.esri.gw.data;

public enum GWUserAccess {

  Account, Private, Public;
}
