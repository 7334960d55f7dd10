/*
 * An unchecked exception with no state of its own; like RuntimeException, it can be built empty or
 * with a message, a cause, or both.
 */
package com.esri.gw.webhooks;

public class WebhookInvalidParameterException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public WebhookInvalidParameterException() {
  }

  public WebhookInvalidParameterException(String message) {
    super(message);
  }

  public WebhookInvalidParameterException(String message, Throwable cause) {
    super(message, cause);
  }

  public WebhookInvalidParameterException(Throwable cause) {
    super(cause);
  }
}
