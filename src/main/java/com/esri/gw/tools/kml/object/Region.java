package com.esri.gw.tools.kml.object;

import com.esri.gw.tools.kml.node.LodNode;

/**
 * A KML Region: its LatLonAltBox and its level of detail.
 */
public class Region extends KmlObject
{
	private LatLonAltBox latLonAltBox = null;
	private LodNode lod = null;

	public LatLonAltBox getLatLonAltBox() {
		return latLonAltBox;
	}

	public void setLatLonAltBox(LatLonAltBox latLonAltBox) {
		this.latLonAltBox = latLonAltBox;
	}

	public LodNode getLod() {
		return lod;
	}

	public void setLod(LodNode lod) {
		this.lod = lod;
	}
}
