/*
 * Stand-in (stubs/) for the SOAP types of the map service of the map
 * platform, which no registry serves here: plain beans with the members this
 * project calls. LegendGenerator fills them from the SOAP responses.
 */
package com.esri.arcgisws;

public class MapServerLegendInfo {

	private int layerID;
	private String name;
	private MapServerLegendGroup[] legendGroups;

	public int getLayerID() {
		return layerID;
	}

	public void setLayerID(int layerID) {
		this.layerID = layerID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public MapServerLegendGroup[] getLegendGroups() {
		return legendGroups;
	}

	public void setLegendGroups(MapServerLegendGroup[] legendGroups) {
		this.legendGroups = legendGroups;
	}
}
