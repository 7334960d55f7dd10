/*
 * Stand-in (stubs/) for the SOAP types of the map service of the map
 * platform, which no registry serves here: plain beans with the members this
 * project calls. LegendGenerator fills them from the SOAP responses.
 */
package com.esri.arcgisws;

public enum EsriImageReturnType {
	esriImageReturnURL, esriImageReturnMimeData;

	public String getValue() {
		return name();
	}
}
