package com.esri.gw.index.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The RadiusQueryDescriptor class specifies a spatial radius query.
 */
@XmlRootElement(name="RadiusQueryDescriptor")
public class RadiusQueryDescriptor extends SpatialQueryDescriptor implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Coordinate referred by the radius query.
	 */
	private Coordinate coordinate;
	
	/**
	 * Search radius around the coordinate.
	 */
	private double radius;
	
	/**
	 * No-argument constructor used by XML binding.
	 */
	protected RadiusQueryDescriptor()
	{
	}
	
	/**
	 * Radius query constructor.
	 * @param coordinate coordinate referred by the radius query.
	 * @param radius the radius for this radius query. 
	 */
	public RadiusQueryDescriptor(Coordinate coordinate, double radius)
	{
		// Both values are stored as given; neither the coordinate nor the radius is checked.
		this.coordinate = coordinate;
		this.radius = radius;
	}	
	
	public Coordinate getCoordinate() {
		return coordinate;
	}
	
	public void setCoordinate(Coordinate coordinate) {
		this.coordinate = coordinate;
	}
	
	public double getRadius() {
		return radius;
	}
	
	public void setRadius(double radius) {
		this.radius = radius;
	}
	
	/**
	 * Creates a human readable string representation of this object.
	 */
	public String toString()
	{
		// Prints the inherited scale and relation settings before the radius fields, all on one
		// line separated by ", " and ending in a newline. A null coordinate prints as "null".
		StringBuilder retValSb = new StringBuilder();	
	    retValSb.append("minScale: ").append(this.getMinScale()).append(", ");
	    retValSb.append("maxScale: ").append(this.getMaxScale()).append(", ");
	    retValSb.append("spatialRelation: ").append(this.getSpatialRelation()).append(", ");
		retValSb.append("coordinate: ").append(this.getCoordinate()).append(", ");
		retValSb.append("radius: ").append(this.getRadius()).append("\n");
		return retValSb.toString();
	}
} // class
