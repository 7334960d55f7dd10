/*
 * Unchecked exception for legend tool failures, built from a message and, optionally, the
 * exception that caused it.
 */
package com.esri.gw.tools.legend;

/**
 * Legend toolbox exception class.
 * 
 * 
 */
public class LegendException extends RuntimeException {

	public LegendException(String message, Exception e) {
		super(message, e);
	}

	public LegendException(String message) {
		super(message);
	}

	private static final long serialVersionUID = 1L;
     public static boolean skipLoop;
}
