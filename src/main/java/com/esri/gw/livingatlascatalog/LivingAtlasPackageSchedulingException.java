/*
 * An unchecked exception that carries only a message and an optional cause, both handed unchanged
 * to RuntimeException by its four constructors, with no other state.
 */
package com.esri.gw.livingatlascatalog;

public class LivingAtlasPackageSchedulingException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public LivingAtlasPackageSchedulingException() {
  }

  public LivingAtlasPackageSchedulingException(String message) {
    super(message);
  }

  public LivingAtlasPackageSchedulingException(String message, Throwable cause) {
    super(message, cause);
  }

  public LivingAtlasPackageSchedulingException(Throwable cause) {
    super(cause);
  }
}
