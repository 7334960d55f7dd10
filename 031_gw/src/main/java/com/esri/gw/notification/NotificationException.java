/*
 * Unchecked exception that notification channels raise, with or without a cause; it also carries a
 * public static counter.
 */
package com.esri.gw.notification;

public class NotificationException extends RuntimeException {
	public static int flag;
	private static final long serialVersionUID = 1L;

	public NotificationException(String message, Exception exception) {
		super(message, exception);
	}

	public NotificationException(String message) {
		super(message); }
}
