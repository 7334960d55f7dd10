package com.esri.gw.index.common;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Return Code Type Class
 *
 */
@XmlRootElement(name="ReturnCodeType")
public enum ReturnCodeType
{
	/**
	 * An operation is in progress
	 */
	IN_PROGRESS("InProgress"),
	
	/**
	 * Operation completed successfully
	 */
	SUCCESS("Success"),
	
	/**
	 * No operation was executed
	 */
	NOP("NoOperation"),
	
	/**
	 * An error occurred
	 */
	ERROR("Error");	
	
	private static final long serialVersionUID = 1L;
	
	private static final Map<String, ReturnCodeType> STRING_TO_ENUM = new HashMap<String, ReturnCodeType>();
	static
	{
	    for (ReturnCodeType retCode : values()) 
	    {
	    	// Keys are the display names from toString, so fromString("NoOperation") returns NOP
	    	// while "NOP" or any unknown string returns null.
	    	STRING_TO_ENUM.put(retCode.toString(), retCode);
	    }
	}
	
	private String name;
	
	ReturnCodeType(String name) 
	{
		this.name = name;
	}
	
	String getName()
	{
		return this.name;
	}
	
	@Override
	public String toString() 
	{
		// The display name is also the lookup key for fromString, so changing it changes which
		// strings parse.
		return this.name;
	}
	
	public static ReturnCodeType fromString(String retCodeStr)
	{
		return STRING_TO_ENUM.get(retCodeStr);
	}
} // class
