/*
 * Builds one overlay node from streamed SAX start and end events and later writes it out as a JSON
 * object. startElement and endElement must be called in document order. The first matching start
 * tag opens this node and gives it a generated id. Each direct child element is handed to a single
 * child node, and when that child closes, its parsed value is copied into this node's fields or
 * into properties inherited from OverlayNode. toKmlJson only records the id, and
 * toKmlScreenOverlay writes the full object when that id is in a caller-supplied list; every tag
 * and key name comes from a string table that the static initializer unpacks and decodeString
 * decodes on first use by index.
 */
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
 * Adds four XY positions and a rotation angle to the properties inherited from OverlayNode; all
 * five are filled only by the matching child nodes when they close in endElement.
 */
public class ScreenOverlayNode extends OverlayNode {
	/**
	 * Anchor point on the overlay, defaulting to (0, 0) in fraction units; it is replaced when an
	 * OverlayXYNode child closes, and toKmlScreenOverlay leaves its object out when it is null.
	 */
	private XY overlayXY;
	/**
	 * Point on the screen, defaulting to (0, 0) in fraction units; it is replaced by a
	 * ScreenXYNode child and is written only when not null.
	 */
	private XY screenXY;
	/**
	 * Defaults to (-1, -1) in fraction units; besides its own object, its null check in
	 * toKmlScreenOverlay also decides whether rotation is written at all.
	 */
	private XY rotationXY;
	/**
	 * Defaults to (-1, -1) in fraction units, so a node without a size child still writes those
	 * values.
	 */
	private XY size;
	/**
	 * Angle stored as given, 0.0 by default, with no range check; it is only output next to
	 * rotationXY.
	 */
	private double rotation;
	/**
	 * Holds the 35 raw table entries split out by the static initializer; decodeString reads one
	 * entry per index and never changes this array.
	 */
	private static final String[] encodedStrings;
	/**
	 * Cache parallel to encodedStrings; a null slot means that index has not been decoded yet, and
	 * a filled slot is returned as is.
	 */
	private static final String[] decodedStrings;
	
	/**
	 * Sets every field to a default so that a node with no child elements still writes all four XY
	 * objects and a rotation of 0.0.
	 */
	public ScreenOverlayNode(Utils utils) {
		super(utils);
		// Turns body storing off for this node itself; the values it ends up holding are all
		// copied from child nodes in endElement.
		this.setBodyStore(false);
		this.utils = utils;
		// The starting name is table entry 1 (seed 23533 XOR 0x5bec gives 1), the same entry
		// endElement matches to close this node; a NameNode child later overwrites it.
		this.setName( decodeString(23533, 7320) );
		overlayXY = new XY(0.0, 0.0, UnitsEnum.fraction, UnitsEnum.fraction);
		screenXY = new XY(0.0, 0.0, UnitsEnum.fraction, UnitsEnum.fraction);
		rotationXY = new XY(-1.0, -1.0, UnitsEnum.fraction, UnitsEnum.fraction);
		size = new XY(-1.0, -1.0, UnitsEnum.fraction, UnitsEnum.fraction);	
		rotation = 0.0;
	}
	
	public XY getOverlayXY() {
		return overlayXY;
	}
	
	/**
	 * Accepts null, in which case toKmlScreenOverlay omits the overlayXY object instead of
	 * failing.
	 */
	public void setOverlayXY(XY overlayXY) {
		this.overlayXY = overlayXY;
	}

	public XY getScreenXY() {
		return screenXY;
	}

	public void setScreenXY(XY screenXY) {
		this.screenXY = screenXY;
	}

	public XY getRotationXY() {
		return rotationXY;
	}

	/**
	 * Accepts null; that also removes the rotation angle from the output, since rotation is
	 * written inside the rotationXY branch.
	 */
	public void setRotationXY(XY rotationXY) {
		this.rotationXY = rotationXY;
	}

	public XY getSize() {
		return size;
	}

	/**
	 * Accepts null, in which case the size object is left out of the JSON.
	 */
	public void setSize(XY size) {
		this.size = size;
	}

	public double getRotation() {
		return rotation;
	}

	/**
	 * Kept as given with no normalising; it is written only while rotationXY is not null.
	 */
	public void setRotation(double rotation) {
		this.rotation = rotation;
	}

	/**
	 * Handles one start tag by opening this node, choosing a handler for a direct child element,
	 * or forwarding the tag to the active child.
	 */
	@Override
	public void startElement(String name, Attributes attributes) throws SAXException {
		// Opens this node only when the tag matches table entry 0 (23532 XOR 0x5bec), the node is
		// not yet open and no child is active. The id used by both output methods is assigned
		// here, so a node that never opened has no id for them to parse.
		if(name.equalsIgnoreCase( decodeString(23532, -9586) ) && isTagClosed()) {
			if(child == null) {
				this.setId(utils.generateId());
				this.OpenTag();
				return;
			}
		}
	
		// Only one child is handled at a time, and while it is active every start tag, nested ones
		// included, goes straight to it. Names are compared case-insensitively and the first
		// matching entry wins. An unknown name leaves child null, so that element is dropped, but
		// its own nested start tags are still tested against this list.
		if(child == null) {
			if(name.equalsIgnoreCase( decodeString(23522, -9608) ))
				child = new NameNode(this.utils);
			else if(name.equalsIgnoreCase( decodeString(23542, 26591) ))
				child = new VisibilityNode(this.utils);
			else if(name.equalsIgnoreCase( decodeString(23548, -24935) ))
				child = new OpenNode(this.utils);
			else if(name.equalsIgnoreCase( decodeString(23538, 9084) ))
				child = new AddressNode(this.utils);
			else if(name.equalsIgnoreCase( decodeString(23529, 6686) ))
				child = new PhoneNumberNode(this.utils);
			else if(name.equalsIgnoreCase( decodeString(23530, 7099) ))
				child = new SnippetNode(this.utils);
			else if(name.equalsIgnoreCase( decodeString(23543, -8275) ))
				child = new DescriptionNode(this.utils);
			else if(name.equalsIgnoreCase( decodeString(23539, -28383) ))
				child = new LookAtNode(this.utils);
			else if(name.equalsIgnoreCase( decodeString(23546, -19466) ))
				child = new TimeSpanNode(this.utils);
			else if(name.equalsIgnoreCase( decodeString(23526, 9633) ))
				child = new TimeStampNode(this.utils);
			else if(name.equalsIgnoreCase( decodeString(23501, 13167) ))
				child = new StyleUrlNode(this.utils);
			else if(name.equalsIgnoreCase( decodeString(23524, 13307) ))
				child = new StyleMapNode(this.utils);
			else if(name.equalsIgnoreCase( decodeString(23520, -5317) ))
				child = new StyleNode(this.utils);
			else if(name.equalsIgnoreCase( decodeString(23521, 4007) ))
				child = new RegionNode(this.utils);
			else if(name.equalsIgnoreCase( decodeString(23537, 10283) ))
				child = new ExtendedDataNode(this.utils);
			else if(name.equalsIgnoreCase( decodeString(23523, 10967) ))
				child = new ColorNode(this.utils);
			else if(name.equalsIgnoreCase( decodeString(23551, 5312) ))
				child = new DrawOrderNode(this.utils);
			else if(name.equalsIgnoreCase( decodeString(23547, 21315) ))
				child = new IconNode(this.utils);
			else if(name.equalsIgnoreCase( decodeString(23549, 8716) ))
				child = new OverlayXYNode(this.utils);
			else if(name.equalsIgnoreCase( decodeString(23528, -4417) ))
				child = new ScreenXYNode(this.utils);
			else if(name.equalsIgnoreCase( decodeString(23544, -8343) ))
				child = new RotationXYNode(this.utils);
			else if(name.equalsIgnoreCase( decodeString(23540, 26223) ))
				child = new SizeNode(this.utils);
			else if(name.equalsIgnoreCase( decodeString(23550, 20054) ))
				child = new RotationNode(this.utils);
		}
		
		// The new child also receives the very start tag that selected it, so it sees its own
		// opening element the same way this node does in the branch above.
		if(child != null)
			child.startElement(name, attributes);
	}
	
	/**
	 * Routes end tags to the active child; once the child reports its tag closed, its result is
	 * copied into this node and child is cleared so the next sibling can select a new handler.
	 */
	@Override
	public void endElement(String name) throws SAXException {
		if(child != null) {
			child.endElement(name);
			// The copy happens only when the child has closed; end tags of elements nested inside
			// the child leave it open and fall through to the final check, which does nothing
			// because child is still set.
			if(child.isTagClosed()) {
				// The instanceof tests run in order and the first match decides which setter
				// receives the child's value.
				if(child instanceof NameNode) {
					NameNode node = (NameNode) child;
					this.setName(node.getName());
				} else if(child instanceof VisibilityNode) {
					VisibilityNode node = (VisibilityNode) child;
					this.setVisibility(node.getVisibility());
				} else if(child instanceof OpenNode) {
					OpenNode node = (OpenNode) child;
					this.setOpen(node.getOpen());
				} else if(child instanceof AddressNode) {
					AddressNode node = (AddressNode) child;
					this.setAddress(node.getAddress());
				} else if(child instanceof PhoneNumberNode) {
					PhoneNumberNode node = (PhoneNumberNode) child;
					this.setPhoneNumber(node.getPhoneNumber());
				} else if(child instanceof SnippetNode) {
					SnippetNode node = (SnippetNode) child;
					this.setSnippet(node.getSnippet());
				} else if(child instanceof DescriptionNode) {
					DescriptionNode node = (DescriptionNode) child;
					this.setDescription(node.getDescription());
				} else if(child instanceof LookAtNode) {
					// LookAt, time and extended-data children are kept as whole node objects
					// rather than as extracted values.
					LookAtNode node = (LookAtNode) child;
					this.setLookAt(node);
				} else if(child instanceof TimeSpanNode) {
					// TimeSpanNode and TimeStampNode both go to setTimePrimitive, so whichever of
					// the two closes last replaces the other.
					TimeSpanNode node = (TimeSpanNode) child;
					this.setTimePrimitive(node);
				} else if(child instanceof TimeStampNode) {
					TimeStampNode node = (TimeStampNode) child;
					this.setTimePrimitive(node);
				} else if(child instanceof StyleUrlNode) {
					StyleUrlNode node = (StyleUrlNode) child;
					this.setStyleUrl(node.getStyleUrl());
				} else if(child instanceof StyleMapNode) {
					// An inline style map or style is registered as a style selector and its id
					// also becomes the style URL, replacing any StyleUrlNode value read earlier;
					// with several inline styles, the last one closed sets the URL.
					StyleMapNode node = (StyleMapNode) child;
					this.addStyleSelector(node.getStyleMap());
					this.setStyleUrl(node.getStyleMap().getId());
				} else if(child instanceof StyleNode) {
					StyleNode node = (StyleNode) child;
					this.addStyleSelector(node.getStyle());
					this.setStyleUrl(node.getStyle().getId());
				} else if(child instanceof RegionNode) {
					RegionNode node = (RegionNode) child;
					this.setRegion(node.getRegion());
				} else if(child instanceof ExtendedDataNode) {
					ExtendedDataNode node = (ExtendedDataNode) child;
					this.setExtendedData(node);
				} else if(child instanceof ColorNode) {
					ColorNode node = (ColorNode) child;
					// The parsed color is stored in its string form.
					this.setColor(node.getColor().toString());
				} else if(child instanceof DrawOrderNode) {
					DrawOrderNode node = (DrawOrderNode) child;
					this.setDrawOrder(node.getDrawOrder());
				} else if(child instanceof IconNode) {
					IconNode node = (IconNode) child;
					this.setIcon(node.getIcon());
				} else if(child instanceof OverlayXYNode) {
					// These three setters replace the constructor defaults with whatever the child
					// returned; the null checks in toKmlScreenOverlay then decide whether each
					// object is written.
					OverlayXYNode node = (OverlayXYNode) child;
					this.setOverlayXY(node.getOverlayXY());
				} else if(child instanceof ScreenXYNode) {
					ScreenXYNode node = (ScreenXYNode) child;
					this.setScreenXY(node.getScreenXY());
				} else if(child instanceof RotationXYNode) {
					RotationXYNode node = (RotationXYNode) child;
					this.setRotationXY(node.getRotationXY());
				} else if(child instanceof SizeNode) {
					SizeNode node = (SizeNode) child;
					this.setSize(node.getSize());
				} else if(child instanceof RotationNode) {
					RotationNode node = (RotationNode) child;
					this.setRotation(node.getRotation());
				}
				
				// Clearing child lets the next direct child start tag pick a fresh handler, and
				// returning keeps this end tag from also being tested as this node's closing tag.
				child = null;
				return;
			}
		}
		
		// Closes this node only for table entry 1 while it is open and no child is active; once
		// closed, a later start tag matching entry 0 would reopen it and assign a new id.
		if(name.equalsIgnoreCase( decodeString(23533, 7320) ) && this.isTagOpen()) {
			if(child == null) {
				this.CloseTag();
				return;
			}
		}
	}

	/**
	 * Appends this node's id to list and writes nothing to generator; calling it twice adds the
	 * same id twice.
	 */
	public void toKmlJson(JSONWriter generator, List<String> list) throws JSONException, IOException {
		list.add(this.getId());
	}
	
	/**
	 * Writes this node as one JSON object, but only when utils.isInList finds its id in
	 * valuesList; otherwise the generator is left untouched.
	 */
	public void toKmlScreenOverlay(JSONWriter generator, String valuesList, KmlService service) throws JSONException, IOException {
		// Integer.parseInt throws NumberFormatException when the id is null or not an integer, so
		// this must run after startElement has assigned the id.
		if(utils.isInList(valuesList, Integer.parseInt(this.getId())) == false)
			return;
		
        // The inherited common properties are written first, inside the same object, before any
        // overlay-specific keys.
        generator.object();
		toKmlCommonProperties(generator, service);
		
		// The icon reference is written only when both the icon and its href exist; utils gets the
		// service and its getWrongImage value along with the href.
		if(this.getIcon() != null && this.getIcon().getHref() != null)
			utils.printHrefAndImageData(generator, service, this.getIcon().getHref(), decodeString(23536, -3709), false, service.getWrongImage(), null);
		
		// Each XY block writes a nested object holding x, y and the toString of both units; with
		// the defaults, size writes -1.0, -1.0 and the toString of UnitsEnum.fraction twice.
		if(size != null) {
			generator.key( decodeString(23534, -17416) );
			generator.object();
			generator.key("");
			generator.value(this.size.getX());
			generator.key("");
			generator.value(this.size.getY());
			// size takes its unit key names from table entries 9 and 34 (23525 and 23502 XOR
			// 0x5bec), while the screenXY, overlayXY and rotationXY blocks share entries 32 and 7.
			generator.key( decodeString(23525, 14702) );
			generator.value(this.size.getXUnits().toString());
			generator.key( decodeString(23502, -5756) );
			generator.value(this.size.getYUnits().toString());
			generator.endObject();
		}

		// Same layout as the size block, but with its own outer key from entry 21 and the shared
		// unit keys.
		if(screenXY != null) {
			generator.key( decodeString(23545, 15200) );
			generator.object();
			generator.key("");
			generator.value(this.screenXY.getX());
			generator.key("");
			generator.value(this.screenXY.getY());
			generator.key( decodeString(23500, 5977) );
			generator.value(this.screenXY.getXUnits().toString());
			generator.key( decodeString(23531, 5140) );
			generator.value(this.screenXY.getYUnits().toString());
			generator.endObject();
		}

		// Same layout again, keyed by entry 25, written after screenXY, so the key order in the
		// output stays fixed.
		if(overlayXY != null) {
			generator.key( decodeString(23541, 26021) );
			generator.object();
			generator.key("");
			generator.value(this.overlayXY.getX());
			generator.key("");
			generator.value(this.overlayXY.getY());
			generator.key( decodeString(23500, 5977) );
			generator.value(this.overlayXY.getXUnits().toString());
			generator.key( decodeString(23531, 5140) );
			generator.value(this.overlayXY.getYUnits().toString());
			generator.endObject();
		}

		// The rotation angle is written only inside this branch, so a null rotationXY drops both
		// its object and the angle.
		if(rotationXY != null) {
			generator.key( decodeString(23527, 14930) );
			generator.object();
			generator.key("");
			generator.value(this.rotationXY.getX());
			generator.key("");
			generator.value(this.rotationXY.getY());
			generator.key( decodeString(23500, 5977) );
			generator.value(this.rotationXY.getXUnits().toString());
			generator.key( decodeString(23531, 5140) );
			generator.value(this.rotationXY.getYUnits().toString());
			generator.endObject();
			// Written after the nested object is closed, so rotation is a sibling key in the
			// overlay object, not part of the rotationXY object.
			generator.key( decodeString(23535, -3167) );
			generator.value(this.rotation);
		}

		// Closes the object opened above; every path past the id check reaches here unless a
		// generator call throws.
		generator.endObject();
	}

    // Decodes the table entry selected by seed1 on first use and caches it.
    private static String decodeString(int seed1, int seed2) {
        // The table index is seed1 XOR 0x5bec, masked to 16 bits. For example, 23533 gives 1 and
        // 23500 gives 32, and every seed passed in this class lands in 0 to 34, which together
        // cover all 35 slots.
        int strIdx = (seed1 ^ 0x5bec) & 65535;
        // Only the first request for an index decodes it; later calls skip straight to the cached
        // string below.
        if (decodedStrings[strIdx] == null) {
            int key1;
            char[] enc = encodedStrings[strIdx].toCharArray();
            // The low byte of the first encoded char picks key1 from a fixed table. That char is
            // read before the loop below overwrites it, so it takes part in both key selection and
            // decoding.
            switch (enc[0] & 255) {
                case 0: {
                    key1 = 41;
                    break;
                }
                case 1: {
                    key1 = 117;
                    break;
                }
                case 2: {
                    key1 = 60;
                    break;
                }
                case 3: {
                    key1 = 144;
                    break;
                }
                case 4: {
                    key1 = 119;
                    break;
                }
                case 5: {
                    key1 = 139;
                    break;
                }
                case 6: {
                    key1 = 114;
                    break;
                }
                case 7: {
                    key1 = 245;
                    break;
                }
                case 8: {
                    key1 = 142;
                    break;
                }
                case 9: {
                    key1 = 193;
                    break;
                }
                case 10: {
                    key1 = 95;
                    break;
                }
                case 11: {
                    key1 = 74;
                    break;
                }
                case 12: {
                    key1 = 73;
                    break;
                }
                case 13: {
                    key1 = 135;
                    break;
                }
                case 14: {
                    key1 = 15;
                    break;
                }
                case 15: {
                    key1 = 28;
                    break;
                }
                case 16: {
                    key1 = 92;
                    break;
                }
                case 17: {
                    key1 = 150;
                    break;
                }
                case 18: {
                    key1 = 167;
                    break;
                }
                case 19: {
                    key1 = 156;
                    break;
                }
                case 20: {
                    key1 = 132;
                    break;
                }
                case 21: {
                    key1 = 55;
                    break;
                }
                case 22: {
                    key1 = 48;
                    break;
                }
                case 23: {
                    key1 = 217;
                    break;
                }
                case 24: {
                    key1 = 183;
                    break;
                }
                case 25: {
                    key1 = 244;
                    break;
                }
                case 26: {
                    key1 = 12;
                    break;
                }
                case 27: {
                    key1 = 84;
                    break;
                }
                case 28: {
                    key1 = 201;
                    break;
                }
                case 29: {
                    key1 = 136;
                    break;
                }
                case 30: {
                    key1 = 88;
                    break;
                }
                case 31: {
                    key1 = 255;
                    break;
                }
                case 32: {
                    key1 = 249;
                    break;
                }
                case 33: {
                    key1 = 93;
                    break;
                }
                case 34: {
                    key1 = 81;
                    break;
                }
                case 35: {
                    key1 = 179;
                    break;
                }
                case 36: {
                    key1 = 21;
                    break;
                }
                case 37: {
                    key1 = 133;
                    break;
                }
                case 38: {
                    key1 = 152;
                    break;
                }
                case 39: {
                    key1 = 16;
                    break;
                }
                case 40: {
                    key1 = 23;
                    break;
                }
                case 41: {
                    key1 = 35;
                    break;
                }
                case 42: {
                    key1 = 125;
                    break;
                }
                case 43: {
                    key1 = 32;
                    break;
                }
                case 44: {
                    key1 = 197;
                    break;
                }
                case 45: {
                    key1 = 175;
                    break;
                }
                case 46: {
                    key1 = 253;
                    break;
                }
                case 47: {
                    key1 = 38;
                    break;
                }
                case 48: {
                    key1 = 203;
                    break;
                }
                case 49: {
                    key1 = 155;
                    break;
                }
                case 50: {
                    key1 = 187;
                    break;
                }
                case 51: {
                    key1 = 59;
                    break;
                }
                case 52: {
                    key1 = 140;
                    break;
                }
                case 53: {
                    key1 = 143;
                    break;
                }
                case 54: {
                    key1 = 37;
                    break;
                }
                case 55: {
                    key1 = 25;
                    break;
                }
                case 56: {
                    key1 = 165;
                    break;
                }
                case 57: {
                    key1 = 243;
                    break;
                }
                case 58: {
                    key1 = 86;
                    break;
                }
                case 59: {
                    key1 = 145;
                    break;
                }
                case 60: {
                    key1 = 47;
                    break;
                }
                case 61: {
                    key1 = 153;
                    break;
                }
                case 62: {
                    key1 = 40;
                    break;
                }
                case 63: {
                    key1 = 157;
                    break;
                }
                case 64: {
                    key1 = 69;
                    break;
                }
                case 65: {
                    key1 = 18;
                    break;
                }
                case 66: {
                    key1 = 231;
                    break;
                }
                case 67: {
                    key1 = 247;
                    break;
                }
                case 68: {
                    key1 = 71;
                    break;
                }
                case 69: {
                    key1 = 6;
                    break;
                }
                case 70: {
                    key1 = 10;
                    break;
                }
                case 71: {
                    key1 = 188;
                    break;
                }
                case 72: {
                    key1 = 162;
                    break;
                }
                case 73: {
                    key1 = 3;
                    break;
                }
                case 74: {
                    key1 = 210;
                    break;
                }
                case 75: {
                    key1 = 26;
                    break;
                }
                case 76: {
                    key1 = 184;
                    break;
                }
                case 77: {
                    key1 = 99;
                    break;
                }
                case 78: {
                    key1 = 236;
                    break;
                }
                case 79: {
                    key1 = 24;
                    break;
                }
                case 80: {
                    key1 = 103;
                    break;
                }
                case 81: {
                    key1 = 146;
                    break;
                }
                case 82: {
                    key1 = 115;
                    break;
                }
                case 83: {
                    key1 = 250;
                    break;
                }
                case 84: {
                    key1 = 137;
                    break;
                }
                case 85: {
                    key1 = 17;
                    break;
                }
                case 86: {
                    key1 = 248;
                    break;
                }
                case 87: {
                    key1 = 227;
                    break;
                }
                case 88: {
                    key1 = 213;
                    break;
                }
                case 89: {
                    key1 = 177;
                    break;
                }
                case 90: {
                    key1 = 65;
                    break;
                }
                case 91: {
                    key1 = 240;
                    break;
                }
                case 92: {
                    key1 = 239;
                    break;
                }
                case 93: {
                    key1 = 83;
                    break;
                }
                case 94: {
                    key1 = 121;
                    break;
                }
                case 95: {
                    key1 = 189;
                    break;
                }
                case 96: {
                    key1 = 14;
                    break;
                }
                case 97: {
                    key1 = 151;
                    break;
                }
                case 98: {
                    key1 = 212;
                    break;
                }
                case 99: {
                    key1 = 62;
                    break;
                }
                case 100: {
                    key1 = 123;
                    break;
                }
                case 101: {
                    key1 = 13;
                    break;
                }
                case 102: {
                    key1 = 57;
                    break;
                }
                case 103: {
                    key1 = 147;
                    break;
                }
                case 104: {
                    key1 = 172;
                    break;
                }
                case 105: {
                    key1 = 164;
                    break;
                }
                case 106: {
                    key1 = 98;
                    break;
                }
                case 107: {
                    key1 = 229;
                    break;
                }
                case 108: {
                    key1 = 200;
                    break;
                }
                case 109: {
                    key1 = 30;
                    break;
                }
                case 110: {
                    key1 = 251;
                    break;
                }
                case 111: {
                    key1 = 199;
                    break;
                }
                case 112: {
                    key1 = 27;
                    break;
                }
                case 113: {
                    key1 = 79;
                    break;
                }
                case 114: {
                    key1 = 54;
                    break;
                }
                case 115: {
                    key1 = 94;
                    break;
                }
                case 116: {
                    key1 = 182;
                    break;
                }
                case 117: {
                    key1 = 45;
                    break;
                }
                case 118: {
                    key1 = 106;
                    break;
                }
                case 119: {
                    key1 = 127;
                    break;
                }
                case 120: {
                    key1 = 154;
                    break;
                }
                case 121: {
                    key1 = 214;
                    break;
                }
                case 122: {
                    key1 = 108;
                    break;
                }
                case 123: {
                    key1 = 107;
                    break;
                }
                case 124: {
                    key1 = 51;
                    break;
                }
                case 125: {
                    key1 = 171;
                    break;
                }
                case 126: {
                    key1 = 131;
                    break;
                }
                case 127: {
                    key1 = 222;
                    break;
                }
                case 128: {
                    key1 = 52;
                    break;
                }
                case 129: {
                    key1 = 233;
                    break;
                }
                case 130: {
                    key1 = 116;
                    break;
                }
                case 131: {
                    key1 = 173;
                    break;
                }
                case 132: {
                    key1 = 63;
                    break;
                }
                case 133: {
                    key1 = 7;
                    break;
                }
                case 134: {
                    key1 = 141;
                    break;
                }
                case 135: {
                    key1 = 216;
                    break;
                }
                case 136: {
                    key1 = 31;
                    break;
                }
                case 137: {
                    key1 = 90;
                    break;
                }
                case 138: {
                    key1 = 22;
                    break;
                }
                case 139: {
                    key1 = 50;
                    break;
                }
                case 140: {
                    key1 = 87;
                    break;
                }
                case 141: {
                    key1 = 53;
                    break;
                }
                case 142: {
                    key1 = 104;
                    break;
                }
                case 143: {
                    key1 = 42;
                    break;
                }
                case 144: {
                    key1 = 204;
                    break;
                }
                case 145: {
                    key1 = 228;
                    break;
                }
                case 146: {
                    key1 = 185;
                    break;
                }
                case 147: {
                    key1 = 170;
                    break;
                }
                case 148: {
                    key1 = 160;
                    break;
                }
                case 149: {
                    key1 = 206;
                    break;
                }
                case 150: {
                    key1 = 180;
                    break;
                }
                case 151: {
                    key1 = 202;
                    break;
                }
                case 152: {
                    key1 = 109;
                    break;
                }
                case 153: {
                    key1 = 118;
                    break;
                }
                case 154: {
                    key1 = 2;
                    break;
                }
                case 155: {
                    key1 = 61;
                    break;
                }
                case 156: {
                    key1 = 113;
                    break;
                }
                case 157: {
                    key1 = 238;
                    break;
                }
                case 158: {
                    key1 = 49;
                    break;
                }
                case 159: {
                    key1 = 149;
                    break;
                }
                case 160: {
                    key1 = 192;
                    break;
                }
                case 161: {
                    key1 = 64;
                    break;
                }
                case 162: {
                    key1 = 232;
                    break;
                }
                case 163: {
                    key1 = 195;
                    break;
                }
                case 164: {
                    key1 = 161;
                    break;
                }
                case 165: {
                    key1 = 196;
                    break;
                }
                case 166: {
                    key1 = 78;
                    break;
                }
                case 167: {
                    key1 = 129;
                    break;
                }
                case 168: {
                    key1 = 67;
                    break;
                }
                case 169: {
                    key1 = 105;
                    break;
                }
                case 170: {
                    key1 = 43;
                    break;
                }
                case 171: {
                    key1 = 44;
                    break;
                }
                case 172: {
                    key1 = 89;
                    break;
                }
                case 173: {
                    key1 = 75;
                    break;
                }
                case 174: {
                    key1 = 235;
                    break;
                }
                case 175: {
                    key1 = 211;
                    break;
                }
                case 176: {
                    key1 = 39;
                    break;
                }
                case 177: {
                    key1 = 101;
                    break;
                }
                case 178: {
                    key1 = 221;
                    break;
                }
                case 179: {
                    key1 = 4;
                    break;
                }
                case 180: {
                    key1 = 159;
                    break;
                }
                case 181: {
                    key1 = 225;
                    break;
                }
                case 182: {
                    key1 = 190;
                    break;
                }
                case 183: {
                    key1 = 82;
                    break;
                }
                case 184: {
                    key1 = 11;
                    break;
                }
                case 185: {
                    key1 = 0;
                    break;
                }
                case 186: {
                    key1 = 254;
                    break;
                }
                case 187: {
                    key1 = 186;
                    break;
                }
                case 188: {
                    key1 = 178;
                    break;
                }
                case 189: {
                    key1 = 130;
                    break;
                }
                case 190: {
                    key1 = 230;
                    break;
                }
                case 191: {
                    key1 = 80;
                    break;
                }
                case 192: {
                    key1 = 219;
                    break;
                }
                case 193: {
                    key1 = 8;
                    break;
                }
                case 194: {
                    key1 = 241;
                    break;
                }
                case 195: {
                    key1 = 100;
                    break;
                }
                case 196: {
                    key1 = 134;
                    break;
                }
                case 197: {
                    key1 = 34;
                    break;
                }
                case 198: {
                    key1 = 76;
                    break;
                }
                case 199: {
                    key1 = 207;
                    break;
                }
                case 200: {
                    key1 = 58;
                    break;
                }
                case 201: {
                    key1 = 5;
                    break;
                }
                case 202: {
                    key1 = 166;
                    break;
                }
                case 203: {
                    key1 = 36;
                    break;
                }
                case 204: {
                    key1 = 126;
                    break;
                }
                case 205: {
                    key1 = 176;
                    break;
                }
                case 206: {
                    key1 = 226;
                    break;
                }
                case 207: {
                    key1 = 218;
                    break;
                }
                case 208: {
                    key1 = 122;
                    break;
                }
                case 209: {
                    key1 = 9;
                    break;
                }
                case 210: {
                    key1 = 120;
                    break;
                }
                case 211: {
                    key1 = 1;
                    break;
                }
                case 212: {
                    key1 = 102;
                    break;
                }
                case 213: {
                    key1 = 91;
                    break;
                }
                case 214: {
                    key1 = 85;
                    break;
                }
                case 215: {
                    key1 = 97;
                    break;
                }
                case 216: {
                    key1 = 68;
                    break;
                }
                case 217: {
                    key1 = 209;
                    break;
                }
                case 218: {
                    key1 = 234;
                    break;
                }
                case 219: {
                    key1 = 169;
                    break;
                }
                case 220: {
                    key1 = 224;
                    break;
                }
                case 221: {
                    key1 = 46;
                    break;
                }
                case 222: {
                    key1 = 96;
                    break;
                }
                case 223: {
                    key1 = 198;
                    break;
                }
                case 224: {
                    key1 = 220;
                    break;
                }
                case 225: {
                    key1 = 237;
                    break;
                }
                case 226: {
                    key1 = 138;
                    break;
                }
                case 227: {
                    key1 = 72;
                    break;
                }
                case 228: {
                    key1 = 77;
                    break;
                }
                case 229: {
                    key1 = 191;
                    break;
                }
                case 230: {
                    key1 = 33;
                    break;
                }
                case 231: {
                    key1 = 112;
                    break;
                }
                case 232: {
                    key1 = 124;
                    break;
                }
                case 233: {
                    key1 = 242;
                    break;
                }
                case 234: {
                    key1 = 252;
                    break;
                }
                case 235: {
                    key1 = 66;
                    break;
                }
                case 236: {
                    key1 = 110;
                    break;
                }
                case 237: {
                    key1 = 148;
                    break;
                }
                case 238: {
                    key1 = 181;
                    break;
                }
                case 239: {
                    key1 = 208;
                    break;
                }
                case 240: {
                    key1 = 70;
                    break;
                }
                case 241: {
                    key1 = 168;
                    break;
                }
                case 242: {
                    key1 = 111;
                    break;
                }
                case 243: {
                    key1 = 223;
                    break;
                }
                case 244: {
                    key1 = 163;
                    break;
                }
                case 245: {
                    key1 = 174;
                    break;
                }
                case 246: {
                    key1 = 246;
                    break;
                }
                case 247: {
                    key1 = 158;
                    break;
                }
                case 248: {
                    key1 = 19;
                    break;
                }
                case 249: {
                    key1 = 215;
                    break;
                }
                case 250: {
                    key1 = 20;
                    break;
                }
                case 251: {
                    key1 = 205;
                    break;
                }
                case 252: {
                    key1 = 128;
                    break;
                }
                case 253: {
                    key1 = 29;
                    break;
                }
                case 254: {
                    key1 = 56;
                    break;
                }
                // Reached only when the low byte is 255, since the explicit cases cover 0 to 254.
                default: {
                    key1 = 194;
                }
            }
            // key2 is the low byte of seed2 minus key1, wrapped into 0 to 255. For example, seed2
            // 7320 (0x1C98) has low byte 152, so a key1 of 41 gives key2 111.
            int key2 = (seed2 & 255) - key1;
            if (key2 < 0) {
                key2 += 256;
            }
            // key3 uses the second byte of seed2: 7320 gives 28, and 28 minus 41 is -13, which
            // wraps to 243. Negative seeds are masked first, so -9586 becomes 55950 and its second
            // byte is 218.
            int key3 = ((seed2 & 65535) >>> 8) - key1;
            if (key3 < 0) {
                key3 += 256;
            }
            // Even positions are decoded with key2 and odd positions with key3, so the two keys
            // advance independently of each other.
            for (int i = 0; i < enc.length; ++i) {
                char chrDec;
                int selKey = i % 2;
                char chr = enc[i];
                if (selKey == 0) {
                    chrDec = (char)(chr ^ key2);
                    // Rotates key2 right by three bits within one byte: 111 (01101111) becomes 13
                    // OR 224, which is 237.
                    key2 = ((key2 & 255) >>> 3 | (key2 & 255) << 5) & 255;
                    enc[i] = chrDec;
                    // The rotated key is then XORed with the char just decoded, so each later char
                    // on the even positions depends on every earlier one; changing one encoded
                    // char alters the rest of that position stream.
                    key2 = (enc[i] ^ key2) & 255;
                    continue;
                }
                // Odd positions follow the same steps as the even branch, using key3 in place of
                // key2.
                chrDec = (char)(chr ^ key3);
                key3 = ((key3 & 255) >>> 3 | (key3 & 255) << 5) & 255;
                enc[i] = chrDec;
                key3 = (enc[i] ^ key3) & 255;
            }
            // The decoded text is interned and cached in its slot, so every later call for the
            // same index returns that one instance.
            decodedStrings[strIdx] = new String(enc).intern();
        }
        return decodedStrings[strIdx];
    }

    // Unpacks the encoded string table from two length-prefixed blocks.
    static {
        // Room for exactly 35 entries, matching decodedStrings and the 35 indices decodeString can
        // derive from the seeds in this class.
        String[] encodedTemp = new String[35];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first part is 13 chars long; every later part length is read from the single char
        // stored just before that part.
        char partLength = '\r';
        // Starting at -1 makes the first increment point at position 0; for later parts, the
        // increment steps past the length char that precedes each part.
        int index = -1;
        // Every char of the first block is XORed with a value built from 44; the second block uses
        // 43.
        int xorBase = 44;
        boolean secondPass = false;
        while (true) {
            index++;
            String part = packed.substring(index, index + partLength);
            char[] encodedChars = part.toCharArray();
            int i = 0;
            do {
                int bit;
                // The second XOR operand cycles through seven constants by position within the
                // part, so position 0 of the first block is XORed with 44 XOR 9, which is 37, and
                // position 7 uses the same value again.
                switch (i % 7) {
                    case 0: {
                        bit = 9;
                        break;
                    }
                    case 1: {
                        bit = 105;
                        break;
                    }
                    case 2: {
                        bit = 117;
                        break;
                    }
                    case 3: {
                        bit = 4;
                        break;
                    }
                    case 4: {
                        bit = 35;
                        break;
                    }
                    case 5: {
                        bit = 93;
                        break;
                    }
                    default: {
                        bit = 11;
                    }
                }
                encodedChars[i] = (char)(encodedChars[i] ^ (xorBase ^ bit));
                i++;
            } while (i < encodedChars.length);
            // Each unpacked part becomes the next table entry in order, so an entry's index equals
            // its position across the two blocks taken together.
            encodedTemp[count++] = new String(encodedChars).intern();
            // When another length char remains, the next part is cut from the same block; when the
            // block is exhausted, the first pass moves on to the second block and the second pass
            // ends the loop.
            if ((index += partLength) < packedLength) {
                partLength = packed.charAt(index);
                continue;
            }
            if (secondPass) {
                break;
            }
            // The second block is set up like the first, but with part length 8, xor base 43 and
            // the index reset, so its entries follow those of the first block in the table.
            secondPass = true;
            packed = "";
            packedLength = packed.length();
            partLength = '\b';
            index = -1;
            xorBase = 43;
        }
        // The table is published only after both blocks are unpacked, and the cache starts empty,
        // so each entry is decoded on its first decodeString call.
        encodedStrings = encodedTemp;
        decodedStrings = new String[35];
    }
}
