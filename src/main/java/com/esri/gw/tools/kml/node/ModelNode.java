/*
 * Parses a KML Model element from SAX callbacks and keeps its Location, which gives the model its
 * extent and its JSON output. startElement opens this node on the Model tag. Each element from a
 * Location onward then goes to one child node until that child reports closed, and endElement
 * stores the child. A Model with no Location has no extent and writes nothing.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Extent;
import com.esri.gw.tools.kml.object.KmlService;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Class to process a Model tag: a 3D model placed at its Location. The model
 * stands in a placemark by its location.
 */
public class ModelNode extends GeometryNode {

	private static final String TAG = "Model";

	private LocationNode location = null;

	public ModelNode(Utils utils) {
		setBodyStore(false);
		this.utils = utils;
	}

	@Override
	public Extent getExtent(KmlService kmlService) {
		return location != null ? location.getExtent(kmlService) : null;
	}

	@Override
	public void toKmlJson(JSONWriter jsonWriter, SRTransformations transformations) throws JSONException, IOException {
		if (location != null) {
			location.toKmlJson(jsonWriter, transformations);
		}
	}

	@Override
	public void startElement(String tagName, Attributes attributes) throws SAXException {
		// Model opens this node only when it is closed and has no child open. A missing id
		// attribute gets a generated id.
		if (tagName.equalsIgnoreCase(TAG) && isTagClosed() && child == null) {
			String id = attributes.getValue("id");
			setId(id != null ? id : utils.generateId());
			OpenTag();
			return;
		} else if (child == null && tagName.equalsIgnoreCase("Location")) {
			child = new LocationNode(utils);
		}
		if (child != null) {
			child.startElement(tagName, attributes);
		}
	}

	@Override
	public void endElement(String tagName) throws SAXException {
		if (child != null) {
			child.endElement(tagName);
			if (child.isTagClosed()) {
				// The only child ever created is a LocationNode, so the cast holds.
				location = (LocationNode) child;
				child = null;
			}
		} else if (tagName.equalsIgnoreCase(TAG) && isTagOpen()) {
			CloseTag();
		}
	}
}
