package com.esri.gw.db;

/**
 * The sharing API's name for the portal's string cryptographer (com.esri.arcgis.portal.util.Cryptographer),
 * which decrypts the stored passwords.
 */
public class Cryptographer extends com.esri.arcgis.portal.util.Cryptographer {

  public Cryptographer() throws SecurityException {
    super();
  }
}
