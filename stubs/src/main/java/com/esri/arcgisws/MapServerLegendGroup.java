/*
 * Stand-in (stubs/) for the SOAP types of the map service of the map
 * platform, which no registry serves here: plain beans with the members this
 * project calls. LegendGenerator fills them from the SOAP responses.
 */
package com.esri.arcgisws;

public class MapServerLegendGroup {

	private String heading;
	private MapServerLegendClass[] legendClasses;

	public String getHeading() {
		return heading;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public MapServerLegendClass[] getLegendClasses() {
		return legendClasses;
	}

	public void setLegendClasses(MapServerLegendClass[] legendClasses) {
		this.legendClasses = legendClasses;
	}
}
