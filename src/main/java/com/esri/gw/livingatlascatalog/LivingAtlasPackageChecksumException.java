/*
 * Extends RuntimeException and adds nothing, so it needs no throws clause; each constructor only
 * forwards its message, cause or both to the superclass.
 */
package com.esri.gw.livingatlascatalog;

public class LivingAtlasPackageChecksumException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public LivingAtlasPackageChecksumException() {
  }

  public LivingAtlasPackageChecksumException(String message) {
    super(message);
  }

  public LivingAtlasPackageChecksumException(String message, Throwable cause) {
    super(message, cause);
  }

  public LivingAtlasPackageChecksumException(Throwable cause) {
    super(cause);
  }
}
