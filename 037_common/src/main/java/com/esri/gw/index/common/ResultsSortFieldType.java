package com.esri.gw.index.common;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="ResultsSortFieldType")
public enum ResultsSortFieldType
{
	/** Sort by document score (relevance). */
	SCORE("Score"),
	
	/** Sort by document number (index order). */
	DOC("Doc"),
	
	/** Guess type of sort based on field contents. */
	AUTO("Auto"),
	
    /** Sort using term values as Strings. */
	STRING("String"),
	
    /** Sort using term values as encoded Integers. */
	INT("Int"), 
	
    /** Sort using term values as encoded Floats. */
	FLOAT("Float"),
	
    /** Sort using term values as encoded Longs. */
	LONG("Long"),
	
    /** Sort using term values as encoded Doubles. */
	DOUBLE("Double"),
	
    /** Sort using term values as encoded Shorts. */
	SHORT("Short"),
	
    /** Sort using a custom parser class */
	CUSTOM("Custom"),
	
    /** Sort using term values as encoded Bytes. */
	BYTE("Byte"); 

	private static final long serialVersionUID = 1L;
	
	/**
	 * Must stay declared before the static block. Enum constants are created first, then the other
	 * statics run in textual order, so the map exists when the block fills it.
	 */
	private static final Map<String, ResultsSortFieldType> STRING_TO_ENUM = new HashMap<String, ResultsSortFieldType>();
	static
	{
	    for (ResultsSortFieldType resultsSortFieldType : values()) 
	    {
	    	// Keyed by display name, not constant name: fromString("Score") gives SCORE, while
	    	// "SCORE" and unknown strings give null.
	    	STRING_TO_ENUM.put(resultsSortFieldType.toString(), resultsSortFieldType);
	    }
	}
	
	private String name;
	
	ResultsSortFieldType(String name) 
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
	
	public static ResultsSortFieldType fromString(String sortFieldTypeStr)
	{
		return STRING_TO_ENUM.get(sortFieldTypeStr);
	}	
}
