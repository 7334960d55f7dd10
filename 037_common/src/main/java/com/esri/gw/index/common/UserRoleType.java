/*
 * Maps each user role constant to a lower-case text name, which toString writes out and fromString
 * reads back through a table built once when the enum loads.
 */
package com.esri.gw.index.common;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * User role type
 */
@XmlRootElement(name="UserRoleType")
public enum UserRoleType
{
	/**
	 * no role
	 */
	NONE("none"), 
	
	/**
	 * normal user
	 */
	ACCOUNT_USER("account_user"), 
	
	/**
	 * publisher
	 */
	ACCOUNT_PUBLISHER("account_publisher"), 
	
	/**
	 * administrator
	 */
	ACCOUNT_ADMIN("account_admin"), 
	
	/**
	 * site administrator
	 */
	SITE_ADMIN("site_admin");

	private static final long serialVersionUID = 1L;
	
	/**
	 * Keyed by toString, so only exact lower-case names such as "account_admin" are found;
	 * "ACCOUNT_ADMIN" is not.
	 */
	private static final Map<String, UserRoleType> STRING_TO_ENUM = new HashMap<String, UserRoleType>();
	static
	{
	    for (UserRoleType retCode : values()) 
	    {
	    	STRING_TO_ENUM.put(retCode.toString(), retCode);
	    }
	}
	
	private String name;
	
	UserRoleType(String name) 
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
		return this.name;
	}
	
	/**
	 * Unknown input, including null, returns null rather than throwing.
	 */
	public static UserRoleType fromString(String userRoleStr)
	{
		return STRING_TO_ENUM.get(userRoleStr);
	}	
}
