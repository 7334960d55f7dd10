/*
 * An unchecked exception with no behaviour of its own: its four constructors pass the message and
 * cause to RuntimeException unchanged, so methods may throw it without declaring it.
 */
package com.esri.gw.livingatlascatalog;

public class LivingAtlasPackageAddItemException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public LivingAtlasPackageAddItemException() {
  }

  public LivingAtlasPackageAddItemException(String message) {
    super(message);
  }

  public LivingAtlasPackageAddItemException(String message, Throwable cause) {
    super(message, cause);
  }

  public LivingAtlasPackageAddItemException(Throwable cause) {
    super(cause);
  }
}
