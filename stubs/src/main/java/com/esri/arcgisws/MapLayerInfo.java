/*
 * Stand-in (stubs/) for the SOAP types of the map service of the map
 * platform, which no registry serves here: plain beans with the members this
 * project calls. LegendGenerator fills them from the SOAP responses.
 */
package com.esri.arcgisws;

public class MapLayerInfo {

	private int layerID;
	private String layerType;
	private double minScale;
	private double maxScale;

	public int getLayerID() {
		return layerID;
	}

	public void setLayerID(int layerID) {
		this.layerID = layerID;
	}

	public String getLayerType() {
		return layerType;
	}

	public void setLayerType(String layerType) {
		this.layerType = layerType;
	}

	public double getMinScale() {
		return minScale;
	}

	public void setMinScale(double minScale) {
		this.minScale = minScale;
	}

	public double getMaxScale() {
		return maxScale;
	}

	public void setMaxScale(double maxScale) {
		this.maxScale = maxScale;
	}
}
