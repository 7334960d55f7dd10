/*
 * Lists how a listing is licensed; LICENSE_BY_USER is the only value.
 */
package com.esri.gw.data;

public enum GWListingLicenseByType {

  LICENSE_BY_USER;
}
