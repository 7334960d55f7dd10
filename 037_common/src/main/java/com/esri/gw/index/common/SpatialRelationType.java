package com.esri.gw.index.common;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Spatial relation type
 */
@XmlRootElement(name="SpatialRelationType")
public enum SpatialRelationType
{
	/**
	 * OGC Contains relation
	 */
	CONTAINS("Contains", "contains"),
	
	/**
	 * OGC Intersects relation
	 */
	INTERSECTS("Intersects", "intersects"),
	
	/**
	 * OGC Disjoint relation
	 */
	DISJOINT("Disjoint", "disjoint"),
	
	/**
	 * OGC Within relation
	 */
	WITHIN("Within", "within"),
	
	/**
	 * OGC Equal relation
	 */
	EQUAL("Equal", "equal"); 
	

	/**
	 * Both maps must stay declared before the static block that fills them. Enum constants are
	 * built first, then statics run in textual order.
	 */
	private static final Map<String, SpatialRelationType> STRING_TO_ENUM = new HashMap<String, SpatialRelationType>();
	private static final Map<String, SpatialRelationType> ALT_STRING_TO_ENUM = new HashMap<String, SpatialRelationType>();
	
	static
	{
	    for (SpatialRelationType spatialRelationType : values()) 
	    {
	    	STRING_TO_ENUM.put(spatialRelationType.name, spatialRelationType);
	    	ALT_STRING_TO_ENUM.put(spatialRelationType.altName, spatialRelationType);
	    }
	}	
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Spatial relation type DB name
	 */
	private String name;
	
	/**
	 * Alternate Spatial relation type name used in query (can be lower-case)
	 */
	private String altName;

	/**
	 * Constructor
	 * @param name the spatial relation type DB name
	 * @param altName the alternate spatial relation type name
	 */
	SpatialRelationType(String name, String altName) 
	{
		this.name = name;
		this.altName = altName;
	}

	/**
	 * Spatial relation type DB name.
	 * @return spatial relation type DB name.
	 */
	String getName()
	{
		return this.name;
	}	

	/**
	 * Alternate spatial relation type name used in query (can be lower-case)
	 * @return alternate spatial relation type name used in query (can be lower-case)
	 */
	String getAltName()
	{
		// Package-private here, unlike SpatialPredicateType.getAltName, so callers outside the
		// package cannot read it.
		return this.altName;
	}	
	
	


	/**
	 * Spatial relation type DB string name.
	 * @return spatial relation type DB string name.
	 */
	@Override
	public String toString() 
	{
		// Returns the DB name, which fromString accepts back, so the value round-trips.
		return this.name;
	}
	
	/**
	 * Returns the spatial relation type that matches the given string.
	 * @param spatialRelationType the spatial relation type string.
	 * @return the matching spatial relation type
	 */
	public static SpatialRelationType fromString(String spatialRelationType)
	{
		// first try the DB names and then the ALT names
		SpatialRelationType retVal = STRING_TO_ENUM.get(spatialRelationType);
		// "Intersects" and "intersects" both give INTERSECTS. "INTERSECTS", null or an unknown
		// string gives null, since both lookups are case-sensitive.
		if (retVal == null) //try the ALT names map
		{
			retVal = ALT_STRING_TO_ENUM.get(spatialRelationType);
		}
		return retVal;
	}	
	
}
