/*
 * Unchecked exception with the four usual RuntimeException constructors, so throwers need not
 * declare it; serialVersionUID pins its serial form.
 */
package com.esri.gw.collaboration;

public class RequestEntityTooLargeException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public RequestEntityTooLargeException() {
  }

  public RequestEntityTooLargeException(String message) {
    super(message);
  }

  public RequestEntityTooLargeException(String message, Throwable cause) {
    super(message, cause);
  }

  public RequestEntityTooLargeException(Throwable cause) {
    super(cause);
  }
}
