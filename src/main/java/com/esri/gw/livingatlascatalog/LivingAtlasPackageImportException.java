/*
 * Extends RuntimeException without adding state; the four constructors mirror the superclass's, so
 * a message, a wrapped cause or both can be recorded.
 */
package com.esri.gw.livingatlascatalog;

public class LivingAtlasPackageImportException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public LivingAtlasPackageImportException() {
  }

  public LivingAtlasPackageImportException(String message) {
    super(message);
  }

  public LivingAtlasPackageImportException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * As Throwable does, the message is taken from cause.toString() when the cause is not null, and
   * is null otherwise.
   */
  public LivingAtlasPackageImportException(Throwable cause) {
    super(cause);
  }
}
