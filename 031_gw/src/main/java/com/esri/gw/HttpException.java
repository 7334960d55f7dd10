/*
 * Gateway exception that adds an HTTP status code, defaulting to 500 (internal server error) for
 * every constructor without an errorCode argument. It keeps its own message code field and
 * overrides getMessageCode to return it.
 */
package com.esri.gw;

import javax.servlet.http.HttpServletResponse;

public class HttpException extends GWException {
	
	private static final long serialVersionUID = 1L;
	
	int errorCode;
	/**
	 * Separate from the inherited code, which the superclass constructor used here never sets.
	 */
	String messageCode2 = null;
	
	public HttpException(String message) {
		this(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, null, message, null);
	}
	
	public HttpException(String messageCode, String message) {
		this(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, messageCode, message, null);
	}

	public HttpException(int errorCode, String message) {
		this(errorCode, null, message, null);
	}
	
	public HttpException(int errorCode, String messageCode, String message) {
		this(errorCode, messageCode, message, null);
	}

	public HttpException(String messageCode, String message, Throwable cause) {
		this(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, messageCode, message, cause);
	}
	
	public HttpException(String message, Throwable cause) {
		this(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message, cause);
	}
	
	/**
	 * When the cause is a GWException, its message code is carried over, so a wrapped error keeps
	 * its code; instanceof already excludes a null cause.
	 */
	public HttpException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		if (cause!=null && cause instanceof GWException)
			this.messageCode2 = ((GWException)cause).getMessageCode();
		this.errorCode = errorCode;
	}
	
	public HttpException(int errorCode, String messageCode, String message, Throwable cause) {
		super(message, cause);
		if (cause!=null && cause instanceof GWException)
			this.messageCode2 = ((GWException)cause).getMessageCode();
		this.errorCode = errorCode;
		this.messageCode2 = messageCode;
	}
	
	public int getErrorCode() {
		return this.errorCode;
	}
	
	@Override
	public String getMessageCode() {
		return this.messageCode2;
	}
}
