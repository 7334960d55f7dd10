package com.esri.gw.tools.kml.object;

import com.esri.gw.tools.kml.enums.AltitudeModeEnum;

/**
 * Bounds of a KML LatLonAltBox (the box of a Region), in degrees and meters.
 */
public class LatLonAltBox extends KmlObject
{
	private double north;
	private double south;
	private double east;
	private double west;
	private double minAltitude;
	private double maxAltitude;
	private AltitudeModeEnum altitudeMode = AltitudeModeEnum.undefined;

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

	public void setMinAltitude(double minAltitude) {
		this.minAltitude = minAltitude;
	}

	public void setMaxAltitude(double maxAltitude) {
		this.maxAltitude = maxAltitude;
	}

	public void setAltitudeMode(AltitudeModeEnum altitudeMode) {
		this.altitudeMode = altitudeMode;
	}
}
