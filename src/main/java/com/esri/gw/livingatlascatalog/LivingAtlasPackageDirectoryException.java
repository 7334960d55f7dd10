/*
 * An unchecked exception type that only forwards message and cause to RuntimeException; callers
 * catch it by type, since it carries no extra fields.
 */
package com.esri.gw.livingatlascatalog;

public class LivingAtlasPackageDirectoryException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public LivingAtlasPackageDirectoryException() {
  }

  public LivingAtlasPackageDirectoryException(String message) {
    super(message);
  }

  public LivingAtlasPackageDirectoryException(String message, Throwable cause) {
    super(message, cause);
  }

  public LivingAtlasPackageDirectoryException(Throwable cause) {
    super(cause);
  }
}
