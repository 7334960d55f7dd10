package com.esri.gw.index.common;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Spatial predicate type class
 */
@XmlRootElement(name="SpatialPredicateType")
public enum SpatialPredicateType
{
	/**
	 * in query predicate
	 */
	IN("In", "in"),

	/**
	 * near query predicate
	 */
	NEAR("Near", "near");
	

	/**
	 * Both maps must stay declared before the static block that fills them. Enum constants are
	 * built first, then statics run in textual order.
	 */
	private static final Map<String, SpatialPredicateType> STRING_TO_ENUM = new HashMap<String, SpatialPredicateType>();
	private static final Map<String, SpatialPredicateType> ALT_STRING_TO_ENUM = new HashMap<String, SpatialPredicateType>();
	
	static
	{
	    for (SpatialPredicateType spatialPredicateType : values()) 
	    {
	    	STRING_TO_ENUM.put(spatialPredicateType.name, spatialPredicateType);
	    	// Each constant is reachable both by its DB name and by its alternate name.
	    	ALT_STRING_TO_ENUM.put(spatialPredicateType.altName, spatialPredicateType);
	    }
	}	
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Spatial predicate type DB name
	 */
	private String name;
	
	/**
	 * Alternate Spatial predicate type name used in query (can be lower-case)
	 */
	private String altName;

	/**
	 * Constructor.
	 * @param name the spatial predicate type DB name.
	 * @param altName the alternate spatial predicate type name.
	 */
	SpatialPredicateType(String name, String altName) 
	{
		this.name = name;
		this.altName = altName;
	}
	
	/**
	 * Spatial predicate type DB name.
	 * @return spatial predicate type DB name.
	 */
	String getName()
	{
		return this.name;
	}
	
	/**
	 * Alternate spatial predicate type name used in query (can be lower-case)
	 * @return alternate spatial predicate type name used in query (can be lower-case)
	 */
	public String getAltName()
	{
		return this.altName;
	}
	
	
	/**
	 * Spatial predicate type DB string name.
	 * @return spatial predicate type DB string name.
	 */
	@Override
	public String toString() 
	{
		// Returns the DB name, which fromString accepts back, so the value round-trips.
		return this.name;
	}
	
	/**
	 * Returns the spatial predicate type that matches the given string.
	 * @param spatialPredicateType the spatial predicate type string.
	 * @return the matching spatial predicate type
	 */
	public static SpatialPredicateType fromString(String spatialPredicateType)
	{
		// first try the DB names and then the ALT names
		SpatialPredicateType retVal = STRING_TO_ENUM.get(spatialPredicateType);
		// Lookups are case-sensitive: "In" and "in" both give IN, but "IN", an unknown string or
		// null gives null.
		if (retVal == null) //try the ALT names map
		{
			retVal = ALT_STRING_TO_ENUM.get(spatialPredicateType);
		}
		return retVal;
	}	
	
}
