package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.UnitsEnum;
import com.esri.gw.tools.kml.object.KmlService;
import com.esri.gw.tools.kml.object.XY;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The <code>ScreenOverlayNode</code> class manages the parse of a screen
 * overlay element and the object creation.<BR>
 * This class extends {@link OverlayNode}.
 * 
 * @see OverlayNode
 */
public class ScreenOverlayNode extends OverlayNode {
	
	/** String table, decoded once when the class is loaded. */
	private static final String[] strings;

	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			strings[n] = decode(encoded[n]);
		}
	}

	/** Object instance variable */
	private XY overlayXY;

	/** Object instance variable */
	private XY screenXY;

	/** Object instance variable */
	private XY rotationXY;

	/** Object instance variable */
	private XY size;

	/** Object instance variable */
	private double rotation;

	/**
	 * The class Constructor.<BR>
	 * This constructor calls the super constructor, creates needed new ands
	 * initialize instance variables.
	 * 
	 * @param utils
	 *            A {@link Utils Utils} object that has been instantiated with
	 *            the KML properties.
	 */
	public ScreenOverlayNode(Utils utils) {
		super(utils);
		setBodyStore(false);
		this.utils = utils;
		setName(strings[0]);
		overlayXY = new XY(0.0, 0.0, UnitsEnum.fraction, UnitsEnum.fraction);
		screenXY = new XY(0.0, 0.0, UnitsEnum.fraction, UnitsEnum.fraction);
		rotationXY = new XY(-1.0, -1.0, UnitsEnum.fraction, UnitsEnum.fraction);
		size = new XY(-1.0, -1.0, UnitsEnum.fraction, UnitsEnum.fraction);
		rotation = 0;
	}

	/**
	 * XORs every character of <code>value</code> with a repeating five-value
	 * key and returns the interned result.
	 * 
	 * @param value The encoded text.
	 * @return The decoded text.
	 */
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int n = 0; n < chars.length; n++) {
			int key;
			switch (n % 5) {
			case 0:
				key = 112;
				break;
			case 1:
				key = 41;
				break;
			case 2:
				key = 103;
				break;
			case 3:
				key = 69;
				break;
			default:
				key = 16;
				break;
			}
			chars[n] = (char) (chars[n] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Returns the <code>overlayXY</code>.<BR>
	 * First time set the default is: x: 0; y: 0; xUnits: fraction; yUnits:
	 * fraction.
	 * 
	 * @return The <code>overlayXY</code> of type {@link XY XY}.
	 */
	public XY getOverlayXY() {
		return overlayXY;
	}

	/**
	 * Set the <code>overlayXY</code> to <code>overlayXY</code>.<BR>
	 * First time set the default is: x: 0; y: 0; xUnits: fraction; yUnits:
	 * fraction.
	 * 
	 * @param overlayXY The <code>overlayXY</code> of type {@link XY XY}.
	 */
	public void setOverlayXY(XY overlayXY) {
		this.overlayXY = overlayXY;
	}

	/**
	 * Returns the <code>screenXY</code>.
	 * 
	 * @return The <code>screenXY</code> of type {@link XY XY}.
	 */
	public XY getScreenXY() {
		return screenXY;
	}

	/**
	 * Sets the <code>screenXY</code> to <code>screenXY</code>.<BR>
	 * First time set the default is: x: 0; y: 0; xUnits: fraction; yUnits:
	 * fraction.
	 * 
	 * @param screenXY The <code>screenXY</code> of type {@link XY XY}.
	 */
	public void setScreenXY(XY screenXY) {
		this.screenXY = screenXY;
	}

	/**
	 * Returns the <code>rotationXY</code>.
	 * 
	 * @return The <code>rotationXY</code> of type {@link XY XY}.
	 */
	public XY getRotationXY() {
		return rotationXY;
	}

	/**
	 * Sets the <code>rotationXY</code> to <code>rotationXY</code>.<BR>
	 * First time set the default is: x: -1; y: -1; xUnits: fraction; yUnits:
	 * fraction.
	 * 
	 * @param rotationXY The <code>rotationXY</code> of type {@link XY XY}.
	 */
	public void setRotationXY(XY rotationXY) {
		this.rotationXY = rotationXY;
	}

	/**
	 * Returns the <code>size</code>.
	 * 
	 * @return The <code>size</code> of type {@link XY XY}.
	 */
	public XY getSize() {
		return size;
	}

	/**
	 * Sets the <code>size</code> to <code>size</code>.
	 * 
	 * @param size The <code>size</code> of type {@link XY XY}.
	 */
	public void setSize(XY size) {
		this.size = size;
	}

	/**
	 * Returns the <code>rotation</code>.
	 * 
	 * @return The <code>rotation</code> of type double.
	 */
	public double getRotation() {
		return rotation;
	}

	/**
	 * Sets the <code>rotation</code> to <code>rotation</code>.<BR>
	 * First time set the default is: 0.
	 * 
	 * @param rotation The <code>rotation</code> of type double.
	 */
	public void setRotation(double rotation) {
		this.rotation = rotation;
	}

	/**
	 * Handles the start of an element.<BR>
	 * This method opens this node or creates the suitable child node and
	 * passes the element on to the child node.
	 * 
	 * @param sName The name of the element (tag) to begin.
	 * @param attributes The attributes (properties) for sName.
	 * @throws SAXException Any SAX exception, possibly wrapping another
	 *             exception.
	 */
	@Override
	public void startElement(String sName, Attributes attributes) throws SAXException {

		// Opens this node or creates the child node for the element and
		// passes the element on to the child node
		try {
			if (sName.equalsIgnoreCase(strings[4])) {
				if (isTagClosed() && child == null) {
					// if this node is finished we can't get sub elements for
					// it!!!
					setId(utils.generateId()); // get the id for the next turn
					OpenTag(); // and change to open the tag
					return;
				}
			} else {
				if (child == null) {
					if (sName.equalsIgnoreCase(strings[14])) {
						child = new NameNode(utils); // KML Name tag
					} else if (sName.equalsIgnoreCase(strings[3])) {
						child = new VisibilityNode(utils); // KML Visibility
															// tag
					} else if (sName.equalsIgnoreCase(strings[10])) {
						child = new OpenNode(utils); // KML Open tag
					} else if (sName.equalsIgnoreCase(strings[12])) {
						child = new AddressNode(utils); // KML Address tag
					} else if (sName.equalsIgnoreCase(strings[5])) {
						child = new PhoneNumberNode(utils); // KML
															// PhoneNumber
															// tag
					} else if (sName.equalsIgnoreCase(strings[9])) {
						child = new SnippetNode(utils); // KML Snippet tag
					} else if (sName.equalsIgnoreCase(strings[1])) {
						child = new DescriptionNode(utils); // KML
															// Description
															// tag
					} else if (sName.equalsIgnoreCase(strings[23])) {
						child = new LookAtNode(utils); // KML LookAt tag
					} else if (sName.equalsIgnoreCase(strings[15])) {
						child = new TimeSpanNode(utils); // KML TimeSpan
															// tag
					} else if (sName.equalsIgnoreCase(strings[20])) {
						child = new TimeStampNode(utils); // KML TimeStamp
															// tag
					} else if (sName.equalsIgnoreCase(strings[7])) {
						child = new StyleUrlNode(utils); // KML StyleUrl
															// tag
					} else if (sName.equalsIgnoreCase(strings[16])) {
						child = new StyleMapNode(utils); // KML StyleMap
															// tag
					} else if (sName.equalsIgnoreCase(strings[17])) {
						child = new StyleNode(utils); // KML Style tag
					} else if (sName.equalsIgnoreCase(strings[6])) {
						child = new RegionNode(utils); // KML Region tag
					} else if (sName.equalsIgnoreCase(strings[11])) {
						child = new ExtendedDataNode(utils); // KML
																// ExtendedData
																// tag
					} else if (sName.equalsIgnoreCase(strings[2])) {
						child = new ColorNode(utils); // KML Color tag
					} else if (sName.equalsIgnoreCase(strings[21])) {
						child = new DrawOrderNode(utils); // KML
															// DrawOrder tag
					} else if (sName.equalsIgnoreCase(strings[8])) {
						child = new IconNode(utils); // KML Icon tag
					} else if (sName.equalsIgnoreCase(strings[22])) {
						child = new OverlayXYNode(utils); // KML OverlayXY
															// tag
					} else if (sName.equalsIgnoreCase(strings[13])) {
						child = new ScreenXYNode(utils); // KML ScreenXY
															// tag
					} else if (sName.equalsIgnoreCase(strings[24])) {
						child = new RotationXYNode(utils); // KML
															// RotationXY
															// tag
					} else if (sName.equalsIgnoreCase(strings[18])) {
						child = new SizeNode(utils); // KML Size tag
					} else if (sName.equalsIgnoreCase(strings[19])) {
						child = new RotationNode(utils); // KML Rotation
															// tag
					}
				}
			}
			try {
				// call the startElement of SubNode
				if (child != null) {
					child.startElement(sName, attributes);
				}
			} catch (SAXException e) {
				throw e;
			}
		} catch (SAXException e) {
			throw e;
		}

	}

	/**
	 * Handles the end of an element.
	 * <BR>
	 * This method sets the data from the child node to this object or
	 * closes itself.
	 * 
	 * @param sName The name of the element (tag) to end.
	 * @throws SAXException Any SAX exception, possibly wrapping another
	 *             exception.
	 */
	@Override
	public void endElement(String sName) throws SAXException {

		// Passes the element on to the child node and takes over its data
		try {
			if (child != null) {
				// end the child node element
				child.endElement(sName);
				// if the child node is closed then transfer its data to this
				// node
				if (child.isTagClosed()) {
					if (child instanceof NameNode) {
						NameNode sub = (NameNode) child; // KML Name tag
						setName(sub.getName());
					} else if (child instanceof VisibilityNode) {
						VisibilityNode sub = (VisibilityNode) child; // KML
																		// Visibility
																		// tag
						setVisibility(sub.getVisibility());
					} else if (child instanceof OpenNode) {
						OpenNode sub = (OpenNode) child; // KML Open tag
						setOpen(sub.getOpen());
					} else if (child instanceof AddressNode) {
						AddressNode sub = (AddressNode) child; // KML Address tag
						setAddress(sub.getAddress());
					} else if (child instanceof PhoneNumberNode) {
						PhoneNumberNode sub = (PhoneNumberNode) child; // KML
																		// Phone
																		// Number
																		// tag
						setPhoneNumber(sub.getPhoneNumber());
					} else if (child instanceof SnippetNode) {
						SnippetNode sub = (SnippetNode) child; // KML Snippet tag
						setSnippet(sub.getSnippet());
					} else if (child instanceof DescriptionNode) {
						DescriptionNode sub = (DescriptionNode) child; // KML
																		// Description
																		// tag
						setDescription(sub.getDescription());
					} else if (child instanceof LookAtNode) {
						LookAtNode sub = (LookAtNode) child; // KML LookAt tag
						setLookAt(sub);
					} else if (child instanceof TimeSpanNode) {
						TimeSpanNode sub = (TimeSpanNode) child; // KML TimeSpan
																	// tag
						setTimePrimitive(sub);
					} else if (child instanceof TimeStampNode) {
						TimeStampNode sub = (TimeStampNode) child; // KML
																	// TimeStamp
																	// tag
						setTimePrimitive(sub);
					} else if (child instanceof StyleUrlNode) {
						StyleUrlNode sub = (StyleUrlNode) child; // KML StyleUrl
																	// tag
						setStyleUrl(sub.getStyleUrl());
					} else if (child instanceof StyleMapNode) {
						StyleMapNode sub = (StyleMapNode) child; // KML StyleMap
																	// tag
						addStyleSelector(sub.getStyleMap());
						setStyleUrl(sub.getStyleMap().getId());
					} else if (child instanceof StyleNode) {
						StyleNode sub = (StyleNode) child; // KML Style tag
						addStyleSelector(sub.getStyle());
						setStyleUrl(sub.getStyle().getId());
					} else if (child instanceof RegionNode) {
						RegionNode sub = (RegionNode) child; // KML Region tag
						setRegion(sub.getRegion());
					} else if (child instanceof ExtendedDataNode) {
						ExtendedDataNode sub = (ExtendedDataNode) child; // KML
																			// ExtendedData
																			// tag
						setExtendedData(sub);
					} else if (child instanceof ColorNode) {
						ColorNode sub = (ColorNode) child; // KML Color tag
						setColor(sub.getColor().toString());
					} else if (child instanceof DrawOrderNode) {
						DrawOrderNode sub = (DrawOrderNode) child; // KML
																	// DrawOrder
																	// tag
						setDrawOrder(sub.getDrawOrder());
					} else if (child instanceof IconNode) {
						IconNode sub = (IconNode) child; // KML Icon tag
						setIcon(sub.getIcon());
					} else if (child instanceof OverlayXYNode) {
						OverlayXYNode sub = (OverlayXYNode) child; // KML
																	// OverlayXY
																	// tag
						setOverlayXY(sub.getOverlayXY());
					} else if (child instanceof ScreenXYNode) {
						ScreenXYNode sub = (ScreenXYNode) child; // KML ScreenXY
																	// tag
						setScreenXY(sub.getScreenXY());
					} else if (child instanceof RotationXYNode) {
						RotationXYNode sub = (RotationXYNode) child; // KML
																		// RotationXY
																		// tag
						setRotationXY(sub.getRotationXY());
					} else if (child instanceof SizeNode) {
						SizeNode sub = (SizeNode) child; // KML Size tag
						setSize(sub.getSize());
					} else if (child instanceof RotationNode) {
						RotationNode sub = (RotationNode) child; // KML Rotation tag
						setRotation(sub.getRotation());
					}
					child = null;
					return;
				}
			}
		} catch (SAXException e) {
			throw e;
		}

		// If node is not finished close this node
		try {
			if (sName.equalsIgnoreCase(strings[25])) {
				if (isTagOpen() && child == null) {
					CloseTag();
				}
			}
		} catch (SAXException e) {
			throw e;
		}

	}

	/**
	 * Collects the id of this ScreenOverlay.
	 * 
	 * @param gen A JSONWriter object, not written to.
	 * @param screenOverlays The list the id of this node is added to.
	 * @throws JSONException
	 * @throws IOException
	 */
	public void toKmlJson(JSONWriter gen, List<String> screenOverlays) throws JSONException, IOException {

		screenOverlays.add(getId());
	}

	/**
	 * Writes the KML part for specific ScreenOverlay feature.
	 * 
	 * @param gen A JSONWriter object for writing the KML.
	 * @param folders The list the id of this node is looked up in; nothing is
	 *            written if it is not there.
	 * @param kmlService The service whose properties and wrong image are used.
	 * @throws JSONException
	 * @throws IOException
	 */
	public void toKmlScreenOverlay(JSONWriter gen, String folders, KmlService kmlService) throws JSONException, IOException {

		if (!utils.isInList(folders, Integer.parseInt(getId()))) {
			return;
		}
		gen.object();
		toKmlCommonProperties(gen, kmlService);

		if (getIcon() != null)
			if (getIcon().getHref() != null)
				utils.printHrefAndImageData(gen, kmlService, getIcon().getHref(), strings[26], false, kmlService
						.getWrongImage(), null);

		if (size != null) {
			gen.key(strings[38]);
			gen.object();
			gen.key("");
			gen.value(size.getX());
			gen.key("");
			gen.value(size.getY());
			gen.key(strings[31]);
			gen.value(size.getXUnits().toString());
			gen.key(strings[32]);
			gen.value(size.getYUnits().toString());
			gen.endObject();
		}

		if (screenXY != null) {
			gen.key(strings[27]);
			gen.object();
			gen.key("");
			gen.value(screenXY.getX());
			gen.key("");
			gen.value(screenXY.getY());
			gen.key(strings[34]);
			gen.value(screenXY.getXUnits().toString());
			gen.key(strings[29]);
			gen.value(screenXY.getYUnits().toString());
			gen.endObject();
		}

		if (overlayXY != null) {
			gen.key(strings[30]);
			gen.object();
			gen.key("");
			gen.value(overlayXY.getX());
			gen.key("");
			gen.value(overlayXY.getY());
			gen.key(strings[36]);
			gen.value(overlayXY.getXUnits().toString());
			gen.key(strings[33]);
			gen.value(overlayXY.getYUnits().toString());
			gen.endObject();
		}

		if (rotationXY != null) {
			gen.key(strings[39]);
			gen.object();
			gen.key("");
			gen.value(rotationXY.getX());
			gen.key("");
			gen.value(rotationXY.getY());
			gen.key(strings[35]);
			gen.value(rotationXY.getXUnits().toString());
			gen.key(strings[28]);
			gen.value(rotationXY.getYUnits().toString());
			gen.endObject();
			gen.key(strings[37]);
			gen.value(rotation);
		}

		gen.endObject();

	}
}
