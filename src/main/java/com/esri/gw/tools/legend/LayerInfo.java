package com.esri.gw.tools.legend;

/**
 * Type and scale range of one layer of a map service, by which the legend of
 * the layer is written.
 */
public class LayerInfo {

	private String layerType;
	private double minScale;
	private double maxScale;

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
