/*
 * Stand-in (stubs/) for the SOAP types of the map service of the map
 * platform, which no registry serves here: plain beans with the members this
 * project calls. LegendGenerator fills them from the SOAP responses.
 */
package com.esri.arcgisws;

public class ImageResult {

	private byte[] imageData;
	private String imageURL;

	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
}
