/*
 * Enum of email statuses, holding the single constant NotVerified.
 */
package com.esri.gw.notification;

public enum EmailStatus {

  NotVerified;
}
