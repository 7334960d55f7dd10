/*
 * Stand-in (stubs/) for the SOAP types of the map service of the map
 * platform, which no registry serves here: plain beans with the members this
 * project calls. LegendGenerator fills them from the SOAP responses.
 */
package com.esri.arcgisws;

public class MapServerLegendClass {

	private String label;
	private ImageResult symbolImage;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public ImageResult getSymbolImage() {
		return symbolImage;
	}

	public void setSymbolImage(ImageResult symbolImage) {
		this.symbolImage = symbolImage;
	}
}
