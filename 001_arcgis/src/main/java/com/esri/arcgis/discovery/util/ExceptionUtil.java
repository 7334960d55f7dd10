package com.esri.arcgis.discovery.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.ConnectException;
import java.util.concurrent.ExecutionException;

public class ExceptionUtil
{	
	/**
	 * getExceptionString returns a String representation of all nested 
	 * errors which make up an exeption call stack. 
	 * @param t
	 * @return String nested exception call stack
	 */
	public static String getExceptionString(Throwable t) 
	{		
	   final StringWriter sw = new StringWriter();
	   final PrintWriter pw = new PrintWriter(sw);
	   t.printStackTrace(pw);
	   return sw.toString();
	}
	
	/**
	 * stripExceptionString takes a throwable and returns the localized
	 * message but with all prefixed exceptions stripped off from
	 * the message (including this one).  The use of this method
	 * assumes developers are following the "appended error message"
	 * pattern accepted to be a best practice for exception wrapping. 
	 * 
	 * @param t throwable to strip
	 * 
	 * @return stripped string
	 */
	public static String stripExceptionString(Throwable t)
	{
		return stripExceptionString(t.getLocalizedMessage());
	}
	
	/**
	 * stripExceptionString takes a message and returns it
	 * with all prefixed exceptions stripped off.  The use of this method
	 * assumes developers are following the "appended error message"
	 * pattern accepted to be a best practice for exception wrapping. 
	 * 
	 * @param str string to strip
	 * 
	 * @return stripped string
	 */
	public static String stripExceptionString(String str)
	{
		if(str == null)
			return null;
		
		String strippedMsg = null;
		
		int causeIndex = str.lastIndexOf(causeMarker);
		if(causeIndex != -1)
			strippedMsg = str.substring(causeIndex + 5).trim();
		
		if(strippedMsg != null)
			return strippedMsg;
		else
			return str;
	}
	
	/**
	 * isInterruptedException takes an exception and searches for an
	 * InterruptedException in the chain of errors and exceptions.
	 * 
	 * @param exception to examine
	 * 
	 * @return true if wrapped InterruptedException exists; otherwise false
	 */
	public static boolean isInterruptedException(Exception exception)
	{
		Throwable next = exception;		
		while(next != null)
		{
			if(next instanceof InterruptedException)
				return true;
			next = next.getCause();
		}
		
		return false;
	}
	
	/**
	 * getInterruptedException takes an exception and searches for an
	 * InterruptedException in the chain of errors and exceptions.
	 * 
	 * @param exception to examine
	 * 
	 * @return wrapped InterruptedException; otherwise null as there is no InterruptedException.
	 */
	public static InterruptedException getInterruptedException(Exception exception)
	{
		Throwable next = exception;		
		while(next != null)
		{
			if(next instanceof InterruptedException)
				return (InterruptedException)next;
			next = next.getCause();
		}
		
		return null;
	}
	
	/**
     * <code>getActualCause</code> returns the underlying cause of
     * an ExecutionException or, if the given exception is not of type
     * <code>ExecutionException</code> it will return the exception
     * which was passed in.  You can imagine, then, that the exception
     * returned may (often does) contain information from its chain
     * that does not pertain to the thread which generated the outermost
     * exception.  Therefore, this method could return an InterruptException
     * which really has nothing to do with the cause of errors in the
     * thread which initiated this call chain.
     * 
	 * @param e exception to check for ExecutionException with
	 * 
	 * @return cause if it is of type ExecutionException; otherwise the given exception is returned.
	 */
    public static Throwable getActualCause(Exception e)
    {   	
    	Throwable cause = e;
    	
    	if(e instanceof ExecutionException)    		
    		cause = e.getCause();
    	
    	return cause;
    }
    
    /**
     * <code>isConnectException</code> takes an exception and searches for an
     * ConnectException in the chain of errors and exceptions.
     * 
     * @param exception to examine
     *
     * @return true if wrapped exception exists; otherwise false
     */
    public static boolean isConnectException(Exception exception)
    {
        Throwable next = exception;     
        while(next != null)
        {
            if(next instanceof ConnectException)
                return true;
            next = next.getCause();
        }
        
        return false;
    }
    
    /**
     * <code>getConnectException</code> takes an exception and searches for an
     * ConnectException in the chain of errors and exceptions.
     * 
     * @param exception to examine
     *
     * @return wrapped exception; otherwise null as there is no wrapped exception.
     */
    public static ConnectException getConnectException(Exception exception)
    {
        Throwable next = exception;     
        while(next != null)
        {
            if(next instanceof ConnectException)
                return (ConnectException)next;
            next = next.getCause();
        }
        
        return null;
    }
        
    /**
     * <code>contains</code> takes an exception and searches for a
     * wrapped exception in the chain of errors and exceptions.
     * 
     * @param exception to examine
     * @param targetException class to look for
     * @return true if wrapped exception exists; otherwise false
     */
    public static boolean contains(Throwable exception, Class<?> targetException)
    {
        Throwable next = exception;     
        while(next != null)
        {
            if(targetException.isInstance(next))
                return true;
            next = next.getCause();
        }
        
        return false;
    }
    
    /**
     * <code>getContained</code> takes an exception and searches for a wrapped exception.
     * 
     * @param targetException class to look for
     *
     * @return wrapped exception; otherwise null as there is no wrapped exception.
     */
    public static Throwable getContained(Throwable chain, Class<?> targetException)
    {
		Throwable next = chain;		
		while(next != null)
		{
			if(targetException.isInstance(next))
				return next;
			next = next.getCause();
		}
		
		return null;
	}
	
    /**
     * <code>containsMessage</code>  takes an exception and determines 
     * if the given pattern is contained anywhere in the given exception
     * or its chain.  
     * 
     * @return <em>true</em> if the target message or fragment is contained
     *  in the chain; <em>false</em> otherwise.
     */
	public static boolean containsMessage(Throwable chain, String target)
	{
		target = StringUtil.normalize(target, StringUtil.LOWER);
		
		Throwable next = chain;		
		while(next != null)
		{
			String message = next.getMessage();
			if(message != null)
			{
				message = StringUtil.normalize(message, StringUtil.LOWER);
				if(message.contains(target))
					return true;
			}
			
			next = next.getCause();
		}
		
		return false;
	}
    
    /**
     * Internal constant used a message label for an exception's message.
     */
    private static final String causeMarker = "";
}
