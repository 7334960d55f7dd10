package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Extent;
import com.esri.gw.tools.kml.object.KmlService;
import com.esri.gw.util.json.JSONWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Class to process a LookAt tag and its child elements: the point looked at and the
 * distance (range, in meters) the view is taken from.
 */
public class LookAtNode extends Node {

	/** Meters in one degree of latitude. */
	private static final double METERS_PER_DEGREE = 111320.0;

	private static final String TAG = "LookAt";

	public LookAtNode(Utils utils) {
		setBodyStore(false);
		this.utils = utils;
	}

	private double longitude = 0;
	private double latitude = 0;
	private double range = 0;

	/**
	 * Writes the area seen from this LookAt, the range around the point looked at,
	 * as the document's look-at extent.
	 * @param generator JSON writer
	 * @param kmlService KML service holding the output spatial reference
	 */
	public void toKmlLookAtExtent(JSONWriter generator, KmlService kmlService) {
		double halfHeight = range / METERS_PER_DEGREE;
		double halfWidth = halfHeight / Math.max(Math.cos(Math.toRadians(latitude)), 0.01);
		Extent extent = new Extent();
		extent.setExtent(Math.max(longitude - halfWidth, -180), Math.max(latitude - halfHeight, -90),
				Math.min(longitude + halfWidth, 180), Math.min(latitude + halfHeight, 90));
		extent.toKmlExtent(generator, "lookAtExtent", kmlService);
	}

	@Override
	public void startElement(String tagName, Attributes attributes) throws SAXException {
		if (tagName.equalsIgnoreCase(TAG) && isTagClosed() && child == null) {
			setId(utils.generateId());
			OpenTag();
			return;
		} else if (child == null && tagName.equalsIgnoreCase("longitude")) {
			child = new LongitudeNode(utils);
		} else if (child == null && tagName.equalsIgnoreCase("latitude")) {
			child = new LatitudeNode(utils);
		} else if (child == null && tagName.equalsIgnoreCase("range")) {
			child = new RangeNode(utils);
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
				if (child instanceof LongitudeNode) {
					longitude = ((LongitudeNode) child).getLongitude();
				} else if (child instanceof LatitudeNode) {
					latitude = ((LatitudeNode) child).getLatitude();
				} else if (child instanceof RangeNode) {
					range = ((RangeNode) child).getRange();
				}
				child = null;
			}
		} else if (tagName.equalsIgnoreCase(TAG) && isTagOpen()) {
			CloseTag();
		}
	}
}
