/*
 * Lists notification target types; user is the only one.
 */
package com.esri.gw.data;

public enum GWNotificationTargetType {

  user;
}
