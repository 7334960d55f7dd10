package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.tools.kml.object.Extent;
import com.esri.gw.tools.kml.object.KmlService;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;

public abstract class GeometryNode extends Node {
	public GeometryNode() {
	}

	// shared flag read by the node parsers when choosing a branch
	static public boolean breakAfterMatch = false;

	/**
	 * Write the geometry in json
	 * 
	 * @param jsonout
	 * @param trans
	 * @throws JSONException
	 * @throws IOException
	 */
	public abstract void toKmlJson(JSONWriter jsonout, SRTransformations trans) throws JSONException, IOException;

	public abstract Extent getExtent(KmlService ext);
}
