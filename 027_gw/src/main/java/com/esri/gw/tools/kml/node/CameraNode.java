package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.AltitudeModeEnum;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Class to process a camera tag and its child elements
 */
public class CameraNode extends Node {
	
	/**
	 * Constructor
	 * @param utils Utils object
	 */
	public CameraNode(Utils utils) {
		setBodyStore(false);
		this.utils = utils;
	}
	
	
	//Properties
	private TimePrimitiveNode timePrimitive = null;
	private GxViewerOptionsNode viewerOptions = null;
	private double longitude = 0;
	private double latitude = 0;
	private double altitude = 0;
	private double heading = 0;
	private double tilt = 0;
	private double roll = 0;
	private AltitudeModeEnum altitudeMode = AltitudeModeEnum.undefined;
	
	//Tags
	private static final String[] tagNames;
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "" };
		tagNames = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			tagNames[index] = decode(encoded[index]);
		}
	}
	
	/**
	 * Decode a stored tag name by XOR-ing each character with a repeating five-value key.
	 * @param encoded Encoded tag name
	 * @return Decoded, interned tag name
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			switch (pos % 5) {
				case 0:
					key = 36;
					break;
				case 1:
					key = 67;
					break;
				case 2:
					key = 108;
					break;
				case 3:
					key = 27;
					break;
				default:
					key = 54;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		return new String(chars).intern();
	}
	
	//Obtain Properties
	/** 
	 * Obtain TimePrimitiveNode associated with this node 
	 * @return TimePrimitiveNode
	 */
	public TimePrimitiveNode getTimePrimitive() {
		return timePrimitive;
	}
	/** 
	 * Obtain GxViewerOptionsNode associated with this node 
	 * @return GxViewerOptionsNode
	 */
	public GxViewerOptionsNode getViewerOptions() {
		return viewerOptions;
	}
	/** 
	 * Obtain Camera longitude 
	 * @return Camera longitude
	 */
	public double getLongitude() {
		return longitude;
	}
	/** 
	 * Obtain Camera latitude 
	 * @return Camera latitude
	 */
	public double getLatitude() {
		return latitude;
	}
	/** 
	 * Obtain Camera altitude 
	 * @return Camera altitude
	 */
	public double getAltitude() {
		return altitude;
	}
	/** 
	 * Obtain Camera heading 
	 * @return Camera heading
	 */
	public double getHeading() {
		return heading;
	}
	/** 
	 * Obtain Camera tilt 
	 * @return Camera tilt
	 */
	public double getTilt() {
		return tilt;
	}
	/** 
	 * Obtain Camera roll 
	 * @return Camera roll
	 */
	public double getRoll() {
		return roll;
	}
	/** 
	 * Obtain Camera altitude mode 
	 * @return Camera altitude mode
	 */
	public AltitudeModeEnum getAltitudeMode() {
		return altitudeMode;
	}
	
	/** 
	 * Start Element. Called each time when a DefaultHandler or a
	 * SAX parser occurs an opening tag. At this time any attributes of the
	 * current opening tag are processed.
	 * 
	 * @param tagName Name of current Tag
	 * @param attributes Attributes of current opening Tag.
	 */
	@Override
	public void startElement(String tagName, Attributes attributes) throws SAXException {
		
		//Determine if new tag is open
		if (tagName.equalsIgnoreCase(tagNames[7])  && isTagClosed() && child == null) {
			//Create new Id for this node
			setId(utils.generateId());
			OpenTag();
			return;
		} else if (child == null && tagName.equalsIgnoreCase(tagNames[6])) {
			child = new TimeSpanNode(utils);
		} else if (child == null && tagName.equalsIgnoreCase(tagNames[8])) {
			child = new TimeStampNode(utils);
		} else if (child == null && tagName.equalsIgnoreCase(tagNames[2])) {
			child = new GxViewerOptionsNode(utils);
		} else if (child == null && tagName.equalsIgnoreCase(tagNames[9])) {
			child = new LongitudeNode(utils);
		} else if (child == null && tagName.equalsIgnoreCase(tagNames[10])) {
			child = new LatitudeNode(utils);
		} else if (child == null && tagName.equalsIgnoreCase(tagNames[1])) {
			child = new AltitudeNode(utils);
		} else if (child == null && tagName.equalsIgnoreCase(tagNames[0])) {
			child = new HeadingNode(utils);
		} else if (child == null && tagName.equalsIgnoreCase(tagNames[3])) {
			child = new TiltNode(utils);
		} else if (child == null && tagName.equalsIgnoreCase(tagNames[4])) {
			child = new RollNode(utils);
		} else if (child == null && tagName.equalsIgnoreCase(tagNames[5])) {
			child = new AltitudeModeNode(utils);
		}

		//Pass the tag on to the current child, including one just created
		if (child != null) {
			child.startElement(tagName, attributes);
		}

	}
	
	/** 
	 * End Element.
     * Called each time when a DefaultHandler or a
     * SAX parser occurs a closing tag. At this time any end element handling for a
     * particular nested class is occuring here. 
     * @param tagName Name of current closing Tag
	 */
	@Override
	public void endElement(String tagName) throws SAXException {
		if (child != null) {
			child.endElement(tagName);
			if (child.isTagClosed()) {
				if (child instanceof TimeSpanNode) {
					timePrimitive = (TimeSpanNode)child;
				} else if (child instanceof TimeStampNode) {
					timePrimitive = (TimeStampNode)child;
				} else if (child instanceof GxViewerOptionsNode) {
					viewerOptions = (GxViewerOptionsNode)child;
				} else if (child instanceof LongitudeNode) {
					longitude = ((LongitudeNode)child).getLongitude();
				} else if (child instanceof LatitudeNode) {
					latitude = ((LatitudeNode)child).getLatitude();
				} else if (child instanceof AltitudeNode) {
					altitude = ((AltitudeNode)child).getAltitude();
				} else if (child instanceof HeadingNode) {
					heading = ((HeadingNode)child).getHeading();
				} else if (child instanceof TiltNode) {
					tilt = ((TiltNode)child).getTilt();
				} else if (child instanceof RollNode) {
					roll = ((RollNode)child).getRoll();
				} else if (child instanceof AltitudeModeNode) {
					altitudeMode = ((AltitudeModeNode)child).getAltitudeMode();
				}
		
				child = null;
			}
		} else {
			if (tagName.equalsIgnoreCase(tagNames[11])) {
				if (isTagOpen() && child == null) {
					CloseTag();
				}
			}
		}
	}
}
