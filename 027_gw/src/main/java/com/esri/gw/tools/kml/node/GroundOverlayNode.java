/*
 * Builds one overlay record from a SAX event stream and writes it out as JSON. startElement and
 * endElement pass every nested element to at most one active child node; when that child reports
 * its tag closed, its parsed value is copied into this node's fields and the child slot is
 * cleared. The element names to match come from the tagNames table, which is filled once when the
 * class loads. toKmlJson only records this overlay's id, while toKmlGroundOverlay writes the full
 * object (common properties, image, projected extent, rotation and time range) for ids that pass
 * the filter.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.AltitudeModeEnum;
import com.esri.gw.tools.kml.object.KmlService;
import com.esri.gw.tools.kml.object.LatLonBox;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GroundOverlayNode extends OverlayNode {

	/**
	 * Stays 0.0 until a closed AltitudeNode supplies a value.
	 */
	private double altitude;
	private AltitudeModeEnum altitudeMode;
	/**
	 * Stays null until a LatLonBoxNode closes; while it is null, toKmlGroundOverlay writes no
	 * extent and no rotation.
	 */
	private LatLonBox latLonBox;
	/**
	 * Holds 33 element and key names, indexed by position; every lookup below uses a fixed index
	 * into this table.
	 */
	private static final String[] tagNames;

	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "" };
		tagNames = new String[encoded.length];
		// Each entry is decoded exactly once, when the class loads, so the matching code never
		// decodes anything per event.
		for (int index = 0; index < encoded.length; index++) {
			tagNames[index] = decode(encoded[index]);
		}
	}

	// Reverses the XOR scrambling of the constant strings, keyed by character position.
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		// The key cycles with period five, so for example position 7 gives 7 % 5 = 2 and uses key
		// 119, and position 10 wraps back to key 56.
		for (int position = 0; position < chars.length; position++) {
			int key;
			switch (position % 5) {
			case 0:
				key = 56;
				break;
			case 1:
				key = 38;
				break;
			case 2:
				key = 119;
				break;
			case 3:
				key = 39;
				break;
			default:
				key = 51;
				break;
			}
			chars[position] = (char) (chars[position] ^ key);
		}
		// Interning makes equal decoded names share one String instance.
		return new String(chars).intern();
	}

	public GroundOverlayNode(Utils utils) {
		super(utils);
		// Passes false to the superclass before any parsing starts.
		setBodyStore(false);
		this.utils = utils;
	}

	/**
	 * @return the altitude
	 */
	public double getAltitude() {
		return altitude;
	}

	/**
	 * @param altitude the altitude to set
	 */
	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	/**
	 * @return the altitudeMode
	 */
	public AltitudeModeEnum getAltitudeMode() {
		return altitudeMode;
	}

	/**
	 * @param altitudeMode the altitudeMode to set
	 */
	public void setAltitudeMode(AltitudeModeEnum altitudeMode) {
		this.altitudeMode = altitudeMode;
	}

	/**
	 * @return the latLonBox
	 */
	public LatLonBox getLatLonBox() {
		return latLonBox;
	}

	/**
	 * @param latLonBox the latLonBox to set
	 */
	public void setLatLonBox(LatLonBox latLonBox) {
		this.latLonBox = latLonBox;
	}

	@Override
	public void startElement(String qName, Attributes attributes)
			throws SAXException {
		// An opening match while the tag is still closed and no child is active starts this node:
		// it gets a fresh id from utils and is marked open, and the event goes no further.
		if (qName.equalsIgnoreCase(tagNames[10]) && isTagClosed()) {
			if (child == null) {
				setId(utils.generateId());
				OpenTag();
				return;
			}
		}
		// A child is chosen only when none is active, so nested elements inside a child never
		// replace it. A name matching none of the branches leaves child null, and that element is
		// skipped.
		if (child == null) {
			if (qName.equalsIgnoreCase(tagNames[1])) {
				child = new NameNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[4])) {
				child = new VisibilityNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[11])) {
				child = new OpenNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[17])) {
				child = new AddressNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[8])) {
				child = new PhoneNumberNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[6])) {
				child = new SnippetNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[21])) {
				child = new DescriptionNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[14])) {
				child = new LookAtNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[2])) {
				child = new TimeSpanNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[15])) {
				child = new TimeStampNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[18])) {
				child = new StyleUrlNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[12])) {
				child = new StyleMapNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[9])) {
				child = new StyleNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[7])) {
				child = new RegionNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[5])) {
				child = new ExtendedDataNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[3])) {
				child = new ColorNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[20])) {
				child = new DrawOrderNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[16])) {
				child = new IconNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[19])) {
				child = new AltitudeNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[13])) {
				child = new AltitudeModeNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[22])) {
				child = new LatLonBoxNode(utils);
			}
		}
		// a freshly created child also receives its own opening element
		if (child != null) {
			child.startElement(qName, attributes);
		}
	}

	@Override
	public void endElement(String qName) throws SAXException {
		if (child != null) {

			// The child gets the event first, so it can update its own open/closed state before
			// that state is checked.
			child.endElement(qName);

			// Values are copied only once the child has closed; until then events keep flowing to
			// the same child.
			if (child.isTagClosed()) {
				if (child instanceof NameNode) {
					NameNode name = (NameNode)child;
					setName(name.getName());
				} else if (child instanceof VisibilityNode) {
					VisibilityNode visibilityNode = (VisibilityNode)child;
					setVisibility(visibilityNode.getVisibility());
				} else if (child instanceof OpenNode) {
					OpenNode openNode = (OpenNode)child;
					setOpen(openNode.getOpen());
				} else if (child instanceof AddressNode) {
					AddressNode addressNode = (AddressNode)child;
					setAddress(addressNode.getAddress());
				} else if (child instanceof PhoneNumberNode) {
					PhoneNumberNode phoneNumberNode = (PhoneNumberNode)child;
					setPhoneNumber(phoneNumberNode.getPhoneNumber());
				} else if (child instanceof SnippetNode) {
					SnippetNode snippetNode = (SnippetNode)child;
					setSnippet(snippetNode.getSnippet());
				} else if (child instanceof DescriptionNode) {
					DescriptionNode descriptionNode = (DescriptionNode)child;
					setDescription(descriptionNode.getDescription());
				} else if (child instanceof LookAtNode) {
					LookAtNode lookAtNode = (LookAtNode)child;
					setLookAt(lookAtNode);
				} else if (child instanceof TimeSpanNode) {
					TimeSpanNode timeSpanNode = (TimeSpanNode)child;
					setTimePrimitive(timeSpanNode);
				} else if (child instanceof TimeStampNode) {
					TimeStampNode timeStampNode = (TimeStampNode)child;
					setTimePrimitive(timeStampNode);
				} else if (child instanceof StyleUrlNode) {
					StyleUrlNode styleUrlNode = (StyleUrlNode)child;
					setStyleUrl(styleUrlNode.getStyleUrl());
				} else if (child instanceof StyleMapNode) {
					StyleMapNode styleMapNode = (StyleMapNode)child;
					// An inline style or style map is stored as a selector, and its id becomes
					// this node's style URL, so it is referenced the same way as an external
					// style.
					addStyleSelector(styleMapNode.getStyleMap());
					setStyleUrl(styleMapNode.getStyleMap().getId());
				} else if (child instanceof StyleNode) {
					StyleNode styleNode = (StyleNode)child;
					addStyleSelector(styleNode.getStyle());
					setStyleUrl(styleNode.getStyle().getId());
				} else if (child instanceof RegionNode) {
					RegionNode regionNode = (RegionNode)child;
					setRegion(regionNode.getRegion());
				} else if (child instanceof ExtendedDataNode) {
					ExtendedDataNode extendedDataNode = (ExtendedDataNode)child;
					setExtendedData(extendedDataNode);
				} else if (child instanceof ColorNode) {
					ColorNode colorNode = (ColorNode)child;
					setColor(colorNode.getColor().toString());
				} else if (child instanceof DrawOrderNode) {
					DrawOrderNode drawOrderNode = (DrawOrderNode)child;
					setDrawOrder(drawOrderNode.getDrawOrder());
				} else if (child instanceof IconNode) {
					IconNode iconNode = (IconNode)child;
					setIcon(iconNode.getIcon());
				} else if (child instanceof AltitudeNode) {
					AltitudeNode altitudeNode = (AltitudeNode)child;
					setAltitude(altitudeNode.getAltitude());
				} else if (child instanceof AltitudeModeNode) {
					AltitudeModeNode altitudeModeNode = (AltitudeModeNode)child;
					setAltitudeMode(altitudeModeNode.getAltitudeMode());
				} else if (child instanceof LatLonBoxNode) {
					LatLonBoxNode latLonBoxNode = (LatLonBoxNode)child;
					setLatLonBox(latLonBoxNode.getLatLonBox());
				}

				// Clearing the slot lets the next sibling element create a new child.
				child = null;
			}
		} else if (qName.equalsIgnoreCase(tagNames[0]) && isTagOpen()) {
			CloseTag();
		}
	}

	/**
	 * Adds only this overlay's id to the shared list; it writes nothing to the writer.
	 */
	public void toKmlJson(JSONWriter writer, List<String> overlays)
			throws JSONException, IOException {
		overlays.add(getId());
	}

	public void toKmlGroundOverlay(JSONWriter writer, String ids, KmlService kmlService) throws JSONException, IOException {

		//filter out everything that has not been asked for
		if (!utils.isInList(ids, Integer.parseInt(getId()))) {
			return;
		}

		writer.object();
		toKmlCommonProperties(writer, kmlService);
		if (getIcon() != null) {
			if (getIcon().getHref() != null) {
				// The image is written only when both the icon and its href exist;
				// kmlService.getWrongImage() is passed along with the href.
				utils.printHrefAndImageData(writer, kmlService, getIcon().getHref(), tagNames[30], false, kmlService.getWrongImage(), null);
			}
		}
		if (latLonBox != null) {
			// Order is west, south, east, north; project overwrites these values in the array, and
			// the reads below rely on that order.
			double[] projectedCoords = new double[] { latLonBox.getWest(), latLonBox.getSouth(), latLonBox.getEast(), latLonBox.getNorth() };
			// The extent and the rotation are written only when project returns true; if it
			// returns false, both are left out and the object still closes.
			if (kmlService.getTransformation().project(projectedCoords, 2)) {
				writer.key(tagNames[29]);
				writer.object();
					writer.key(tagNames[31]);
					writer.value(projectedCoords[0]);
					writer.key(tagNames[24]);
					writer.value(projectedCoords[1]);
					writer.key(tagNames[28]);
					writer.value(projectedCoords[2]);
					writer.key(tagNames[25]);
					writer.value(projectedCoords[3]);
					// A nested object carries the transformation's WKID, so the reader knows which
					// system the projected numbers use.
					writer.key(tagNames[32]);
					writer.object();
						writer.key(tagNames[23]);
						writer.value(kmlService.getTransformation().getWKID());
					writer.endObject();
				writer.endObject();
				writer.key(tagNames[27]);
				writer.value(latLonBox.getRotation());
			}
		}
		if (getTimePrimitive() != null) {
			writer.key(tagNames[26]);
			// The array always has two slots, begin then end in epoch milliseconds; a missing date
			// is written as null rather than left out.
			writer.array();
			if (getTimePrimitive() instanceof TimeSpanNode) {
				TimeSpanNode timeSpanNode = (TimeSpanNode)getTimePrimitive();
				Date begin = timeSpanNode.getBegin();
				writer.value(begin != null ? begin.getTime() : null);
				Date end = timeSpanNode.getEnd();
				writer.value(end != null ? end.getTime() : null);
			} else {
				// A time stamp fills both slots with the same instant, for example 1000 ms becomes
				// [1000, 1000], so it reads as a zero-length range. A time primitive of any other
				// type produces an empty array.
				if (getTimePrimitive() instanceof TimeStampNode) {
					TimeStampNode timeStampNode = (TimeStampNode)getTimePrimitive();
					Date when = timeStampNode.getWhen();
					writer.value(when != null ? when.getTime() : null);
					writer.value(when != null ? when.getTime() : null);
				}
			}
			writer.endArray();
		}
		writer.endObject();

	}
}
