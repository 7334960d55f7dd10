package com.esri.gw.tools.kml.object;

import com.esri.gw.tools.kml.enums.AltitudeModeEnum;

/**
 * Bounds of a KML LatLonAltBox (the box of a Region): a LatLonBox's edges, in degrees, with altitudes in meters.
 */
public class LatLonAltBox extends LatLonBox
{
	private double minAltitude;
	private double maxAltitude;
	private AltitudeModeEnum altitudeMode = AltitudeModeEnum.undefined;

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
