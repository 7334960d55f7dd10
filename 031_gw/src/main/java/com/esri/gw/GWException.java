/*
 * Unchecked exception for gateway errors that can carry a message code beside the message text;
 * only the three-argument constructor stores a code, and the others leave getMessageCode()
 * returning null.
 */
package com.esri.gw;

public class GWException extends RuntimeException
{
    private static final long serialVersionUID = 1L;
    String messageCode = null;
    
    public static int flag = 0;

    /** How the error filter treats the exception. */
    public enum OPTIONS { NO_STACKTRACE }

    java.util.EnumSet<OPTIONS> options;
    
	public GWException(String message) {
		super(message);
	}

    /**
     * Delegates with a null cause so the code is still recorded.
     */
    public GWException(String messageCode, String message) {
        this(messageCode, message, null);
    }

    public GWException(String message, Throwable e)
    {
       super(message, e);
    }
    
    public GWException(String messageCode, String message, Throwable e)
    {
       super(message, e);
       this.messageCode = messageCode;
    }
    
    public String getMessageCode() {
    	return this.messageCode;
    }

    public java.util.EnumSet<OPTIONS> getOptions() {
        return this.options;
    }
}
