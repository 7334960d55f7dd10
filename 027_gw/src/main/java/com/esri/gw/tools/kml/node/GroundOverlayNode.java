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

	private double altitude;
	private AltitudeModeEnum altitudeMode;
	private LatLonBox latLonBox;
	private static final String[] tagNames;

	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "" };
		tagNames = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			tagNames[index] = decode(encoded[index]);
		}
	}

	// Reverses the XOR scrambling of the constant strings, keyed by character position.
	private static String decode(String value) {
		char[] chars = value.toCharArray();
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
		return new String(chars).intern();
	}

	public GroundOverlayNode(Utils utils) {
		super(utils);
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
		if (qName.equalsIgnoreCase(tagNames[10]) && isTagClosed()) {
			if (childNode == null) {
				setId(utils.generateId());
				OpenTag();
				return;
			}
		}
		if (childNode == null) {
			if (qName.equalsIgnoreCase(tagNames[1])) {
				childNode = new NameNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[4])) {
				childNode = new VisibilityNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[11])) {
				childNode = new OpenNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[17])) {
				childNode = new AddressNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[8])) {
				childNode = new PhoneNumberNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[6])) {
				childNode = new SnippetNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[21])) {
				childNode = new DescriptionNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[14])) {
				childNode = new LookAtNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[2])) {
				childNode = new TimeSpanNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[15])) {
				childNode = new TimeStampNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[18])) {
				childNode = new StyleUrlNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[12])) {
				childNode = new StyleMapNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[9])) {
				childNode = new StyleNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[7])) {
				childNode = new RegionNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[5])) {
				childNode = new ExtendedDataNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[3])) {
				childNode = new ColorNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[20])) {
				childNode = new DrawOrderNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[16])) {
				childNode = new IconNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[19])) {
				childNode = new AltitudeNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[13])) {
				childNode = new AltitudeModeNode(utils);
			} else if (qName.equalsIgnoreCase(tagNames[22])) {
				childNode = new LatLonBoxNode(utils);
			}
		}
		// a freshly created child also receives its own opening element
		if (childNode != null) {
			childNode.startElement(qName, attributes);
		}
	}

	@Override
	public void endElement(String qName) throws SAXException {
		if (childNode != null) {

			childNode.endElement(qName);

			if (childNode.isTagClosed()) {
				if (childNode instanceof NameNode) {
					NameNode name = (NameNode)childNode;
					setName(name.getName());
				} else if (childNode instanceof VisibilityNode) {
					VisibilityNode visibilityNode = (VisibilityNode)childNode;
					setVisibility(visibilityNode.getVisibility());
				} else if (childNode instanceof OpenNode) {
					OpenNode openNode = (OpenNode)childNode;
					setOpen(openNode.getOpen());
				} else if (childNode instanceof AddressNode) {
					AddressNode addressNode = (AddressNode)childNode;
					setAddress(addressNode.getAddress());
				} else if (childNode instanceof PhoneNumberNode) {
					PhoneNumberNode phoneNumberNode = (PhoneNumberNode)childNode;
					setPhoneNumber(phoneNumberNode.getPhoneNumber());
				} else if (childNode instanceof SnippetNode) {
					SnippetNode snippetNode = (SnippetNode)childNode;
					setSnippet(snippetNode.getSnippet());
				} else if (childNode instanceof DescriptionNode) {
					DescriptionNode descriptionNode = (DescriptionNode)childNode;
					setDescription(descriptionNode.getDescription());
				} else if (childNode instanceof LookAtNode) {
					LookAtNode lookAtNode = (LookAtNode)childNode;
					setLookAt(lookAtNode);
				} else if (childNode instanceof TimeSpanNode) {
					TimeSpanNode timeSpanNode = (TimeSpanNode)childNode;
					setTimePrimitive(timeSpanNode);
				} else if (childNode instanceof TimeStampNode) {
					TimeStampNode timeStampNode = (TimeStampNode)childNode;
					setTimePrimitive(timeStampNode);
				} else if (childNode instanceof StyleUrlNode) {
					StyleUrlNode styleUrlNode = (StyleUrlNode)childNode;
					setStyleUrl(styleUrlNode.getStyleUrl());
				} else if (childNode instanceof StyleMapNode) {
					StyleMapNode styleMapNode = (StyleMapNode)childNode;
					addStyleSelector(styleMapNode.getStyleMap());
					setStyleUrl(styleMapNode.getStyleMap().getId());
				} else if (childNode instanceof StyleNode) {
					StyleNode styleNode = (StyleNode)childNode;
					addStyleSelector(styleNode.getStyle());
					setStyleUrl(styleNode.getStyle().getId());
				} else if (childNode instanceof RegionNode) {
					RegionNode regionNode = (RegionNode)childNode;
					setRegion(regionNode.getRegion());
				} else if (childNode instanceof ExtendedDataNode) {
					ExtendedDataNode extendedDataNode = (ExtendedDataNode)childNode;
					setExtendedData(extendedDataNode);
				} else if (childNode instanceof ColorNode) {
					ColorNode colorNode = (ColorNode)childNode;
					setColor(colorNode.getColor().toString());
				} else if (childNode instanceof DrawOrderNode) {
					DrawOrderNode drawOrderNode = (DrawOrderNode)childNode;
					setDrawOrder(drawOrderNode.getDrawOrder());
				} else if (childNode instanceof IconNode) {
					IconNode iconNode = (IconNode)childNode;
					setIcon(iconNode.getIcon());
				} else if (childNode instanceof AltitudeNode) {
					AltitudeNode altitudeNode = (AltitudeNode)childNode;
					setAltitude(altitudeNode.getAltitude());
				} else if (childNode instanceof AltitudeModeNode) {
					AltitudeModeNode altitudeModeNode = (AltitudeModeNode)childNode;
					setAltitudeMode(altitudeModeNode.getAltitudeMode());
				} else if (childNode instanceof LatLonBoxNode) {
					LatLonBoxNode latLonBoxNode = (LatLonBoxNode)childNode;
					setLatLonBox(latLonBoxNode.getLatLonBox());
				}

				childNode = null;
			}
		} else if (qName.equalsIgnoreCase(tagNames[0]) && isTagOpen()) {
			CloseTag();
		}
	}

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
				utils.printHrefAndImageData(writer, kmlService, getIcon().getHref(), tagNames[30], false, kmlService.getWrongImage(), null);
			}
		}
		if (latLonBox != null) {
			double[] projectedCoords = new double[] { latLonBox.getWest(), latLonBox.getSouth(), latLonBox.getEast(), latLonBox.getNorth() };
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
			writer.array();
			if (getTimePrimitive() instanceof TimeSpanNode) {
				TimeSpanNode timeSpanNode = (TimeSpanNode)getTimePrimitive();
				Date begin = timeSpanNode.getBegin();
				writer.value(begin != null ? begin.getTime() : null);
				Date end = timeSpanNode.getEnd();
				writer.value(end != null ? end.getTime() : null);
			} else {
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
