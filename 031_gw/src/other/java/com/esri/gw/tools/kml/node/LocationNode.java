/*
 * Holds a point given as separate longitude, latitude and altitude child elements, each parsed by
 * its own child node that is opened, fed events and harvested on close. toKmlJson writes the three
 * stored values as one JSON object, using the same strings as keys that are used to recognise the
 * child elements.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.tools.kml.object.Extent;
import com.esri.gw.tools.kml.object.KmlService;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LocationNode extends GeometryNode {
	/**
	 * Unlike the other nodes it takes no utils and reads no id, so the opening tag needs no
	 * attributes.
	 */
	public LocationNode() {
		setBodyStore(false);
	}

	/**
	 * Zero is kept for any coordinate whose child element never appears.
	 */
	private double longitude = 0;
	private double latitude =  0;
	private double altitude = 0;
	/**
	 * Not filled by parsing; it changes only through setCoordinates.
	 */
	private String coordinates;

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public String getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(String coordinates) {
		this.coordinates = coordinates;
	}

	/**
	 * Index 3 is this node's own element; indices 1, 0 and 2 name the longitude, latitude and
	 * altitude children and double as JSON keys.
	 */
	private final static String[] tags;
	static {
		// each entry is XOR-encoded with a five-value repeating key
		String[] encoded = { "", "", "", "" };
		int[] key = { 76, 102, 38, 72, 23 };
		String[] t = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				chars[pos] = (char) (chars[pos] ^ key[pos % 5]);
			}
			t[n] = new String(chars).intern();
		}
		tags = t;
	}


	@Override
	public void startElement(String name, Attributes attribute) throws SAXException {
		if (name.equalsIgnoreCase(tags[3])  && isTagClosed() && child == null) {
			OpenTag();
			return;
		} 
		if (child == null) {
			if (name.equalsIgnoreCase(tags[1])) {
				child = new LongitudeNode();
			} else if (name.equalsIgnoreCase(tags[0])){
				child = new LatitudeNode();
			} else if (name.equalsIgnoreCase(tags[2])) {
				child = new AltitudeNode();
			} 
		}
		if (child != null) {
			child.startElement(name, attribute);
		}
	}

	@Override
	public void endElement(String name) throws SAXException {
		if (child != null) {
			child.endElement(name);
			if (child.isTagClosed()) {
				if (child instanceof LongitudeNode) {
					setLongitude(((LongitudeNode) child).getLongitude());
				} else if (child instanceof LatitudeNode) {
					setLatitude(((LatitudeNode) child).getLatitude());
				} else if (child instanceof AltitudeNode) {
					setAltitude(((AltitudeNode) child).getAltitude());
				} 
				child = null;
				return;
			} 
		}
		if (name.equalsIgnoreCase(tags[3]) && isTagOpen() && child == null) {
			CloseTag();
			return;
		} 
	} 

	@Override
	public Extent getExtent(KmlService kmlService) {
		return null;
	}

	@Override
	public void toKmlJson(JSONWriter generator, SRTransformations srsTransformations) throws JSONException, IOException {
		// Members are written in the order longitude, latitude, altitude, using the stored values.
		generator.object();
		generator.key(tags[1]);
		generator.value(longitude);
		generator.key(tags[0]);
		generator.value(latitude);
		generator.key(tags[2]);
		generator.value(altitude);
		generator.endObject();
	}

}
