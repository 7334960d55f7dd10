/*
 * An unchecked exception with no state of its own; each constructor passes its message and cause
 * to RuntimeException, so no throws clause has to list it.
 */
package com.esri.gw.webhooks;

public class WebhookConnectException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public WebhookConnectException() {
  }

  public WebhookConnectException(String message) {
    super(message);
  }

  public WebhookConnectException(String message, Throwable cause) {
    super(message, cause);
  }

  public WebhookConnectException(Throwable cause) {
    super(cause);
  }
}
