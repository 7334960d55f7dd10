/*
 * An unchecked exception that carries only a message, passed to RuntimeException.
 */
package com.esri.gw.webhooks;

public class WebhookException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public WebhookException(String message) {
    super(message);
  }
}
