/*
 * Holds the north, south, east and west edges and the rotation of a KML box, in degrees. These are
 * plain settable fields that start at zero.
 */
package com.esri.gw.tools.kml.object;

/**
 * Bounds of a KML LatLonBox (a GroundOverlay's image corners), in degrees.
 */
public class LatLonBox extends KmlObject
{
	private double north;
	private double south;
	private double east;
	private double west;
	/**
	 * Rotation stays zero unless set, and no setter checks ranges.
	 */
	private double rotation;

	public double getNorth() {
		return north;
	}

	public void setNorth(double north) {
		this.north = north;
	}

	public double getSouth() {
		return south;
	}

	public void setSouth(double south) {
		this.south = south;
	}

	public double getEast() {
		return east;
	}

	public void setEast(double east) {
		this.east = east;
	}

	public double getWest() {
		return west;
	}

	public void setWest(double west) {
		this.west = west;
	}

	public double getRotation() {
		return rotation;
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
	}
}
