/*
 * An unchecked exception that holds only a message and a cause, passed unchanged to
 * RuntimeException by its four constructors, so throwing it needs no declaration.
 */
package com.esri.gw.livingatlascatalog;

public class LivingAtlasProcessMatureItemsException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public LivingAtlasProcessMatureItemsException() {
  }

  public LivingAtlasProcessMatureItemsException(String message) {
    super(message);
  }

  public LivingAtlasProcessMatureItemsException(String message, Throwable cause) {
    super(message, cause);
  }

  public LivingAtlasProcessMatureItemsException(Throwable cause) {
    super(cause);
  }
}
