/*
 * Checked exception that AzureObjectStore raises, with the key as message, when a key holds no
 * object; it offers the four usual constructors.
 */
package com.esri.gw.content.objectstore;

public class ObjectNotFoundException extends Exception {

  private static final long serialVersionUID = 1L;

  public ObjectNotFoundException() {
  }

  public ObjectNotFoundException(String message) {
    super(message);
  }

  public ObjectNotFoundException(String message, Throwable cause) {
    super(message, cause);
  }

  public ObjectNotFoundException(Throwable cause) {
    super(cause);
  }
}
