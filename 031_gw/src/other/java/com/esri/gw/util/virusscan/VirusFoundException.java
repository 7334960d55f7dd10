/*
 * A checked exception thrown when a scan reports an infected file, carrying a message and an
 * optional cause.
 */
package com.esri.gw.util.virusscan;

public class VirusFoundException
	extends Exception
{
	private static final long serialVersionUID = 1L;
	public static boolean debugFlag = false;

	public VirusFoundException(String message)
	{
		super(message);
	}

	public VirusFoundException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
