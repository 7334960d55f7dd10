/*
 * Turns the events of one placemark element into a Placemark object: the opening element creates
 * the Placemark with a fresh id, each recognised nested element is handed to a dedicated child
 * node that parses it, and when that child closes its result is written onto the Placemark. Only
 * one child is active at a time and every event goes to it until it closes. Closing this node's
 * own element ends the placemark, and getPlacemark returns the Placemark built so far.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Placemark;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PlacemarkNode extends Node {
    /**
     * Element names compared case-insensitively against incoming tags; index 5 is this node's own
     * element and each other index selects one child node type.
     */
    private static final String[] STRINGS;

    /**
     * Null until the opening element arrives; replaced by a new Placemark each time the node
     * reopens after closing.
     */
    Placemark placemark;

    public PlacemarkNode() {
        setBodyStore(false);
    }

    /**
     * Returns null until the first opening element has been seen.
     */
    public FeatureNode getPlacemark() {
        return placemark;
    }


    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {
        // Opening needs the node to be closed and idle, so a nested element with the same name
        // does not restart the current placemark.
        if(name.equalsIgnoreCase(STRINGS[5]) && isTagClosed() && child == null) {
            placemark = new Placemark();
            placemark.setId(Utils.generateId());
            OpenTag();
            return;
        }

        // Only an idle node picks a child; names outside the lists below are skipped, yet elements
        // nested inside them are still matched by name, because no child is set to absorb them.
        if(child == null) {
            if(name.equalsIgnoreCase(STRINGS[0])) {
                child = new NameNode();
            } else if(name.equalsIgnoreCase(STRINGS[17])) {
                child = new VisibilityNode();
            } else if(name.equalsIgnoreCase(STRINGS[19])) {
                child = new OpenNode();
            } else if(name.equalsIgnoreCase(STRINGS[11])) {
                child = new AtomAuthorNode();
            } else if(name.equalsIgnoreCase(STRINGS[14])) {
                child = new AtomLinkNode();
            } else if(name.equalsIgnoreCase(STRINGS[23])) {
                child = new AddressNode();
            } else if(name.equalsIgnoreCase(STRINGS[9])) {
                child = new PhoneNumberNode();
            }

            else if(name.equalsIgnoreCase(STRINGS[7])) {
                child = new SnippetNode();
            } else if(name.equalsIgnoreCase(STRINGS[8])) {
                child = new DescriptionNode();
            } else if(name.equalsIgnoreCase(STRINGS[15])) {
                child = new LookAtNode();
            } else if(name.equalsIgnoreCase(STRINGS[10])) {
                child = new TimeSpanNode();
            } else if(name.equalsIgnoreCase(STRINGS[16])) {
                child = new TimeStampNode();
            }

            else if(name.equalsIgnoreCase(STRINGS[18])) {
                child = new StyleUrlNode();
            } else if(name.equalsIgnoreCase(STRINGS[21])) {
                child = new StyleMapNode();
            } else if(name.equalsIgnoreCase(STRINGS[3])) {
                child = new StyleNode();
            } else if(name.equalsIgnoreCase(STRINGS[4])) {
                child = new RegionNode();
            } else if(name.equalsIgnoreCase(STRINGS[13])) {
                child = new ExtendedDataNode();
            }

            else if(name.equalsIgnoreCase(STRINGS[6])) {
                // Geometry elements; whichever one closes is passed to setGeometry.
                child = new PointNode();
            } else if(name.equalsIgnoreCase(STRINGS[22])) {
                child = new LineStringNode();
            } else if(name.equalsIgnoreCase(STRINGS[12])) {
                child = new LinearRingNode();
            } else if(name.equalsIgnoreCase(STRINGS[20])) {
                child = new PolygonNode();
            } else if(name.equalsIgnoreCase(STRINGS[2])) {
                child = new MultiGeometryNode();
            } else if(name.equalsIgnoreCase(STRINGS[1])) {
                child = new ModelNode();
            }
        }

        // The start tag is forwarded so the new child sees its own opening element.
        if(child != null) {
            child.startElement(name, attributes);
        }
    }


    @Override
    public void endElement(String name) throws SAXException {
        // Every end event goes to the active child first, so this node's own end tag cannot close
        // it while a child is open.
        if(child != null) {
            child.endElement(name);
            if(child.isTagClosed()) {
                // Relies on placemark having been created by the opening element before any child
                // closes. Some children give up a plain value (name, visibility, address, snippet)
                // while others are stored as the node object itself.
                if(child instanceof NameNode) {
                    final NameNode pChild = (NameNode) child;
                    placemark.setName(pChild.getName());
                } else if(child instanceof VisibilityNode) {
                    final VisibilityNode pChild = (VisibilityNode) child;
                    placemark.setVisibility(pChild.getVisibility());
                } else if(child instanceof OpenNode) {
                    final OpenNode pChild = (OpenNode) child;
                    placemark.setOpen(pChild.getOpen());
                } else if(child instanceof AtomAuthorNode) {
                    final AtomAuthorNode pChild = (AtomAuthorNode) child;
                    placemark.setAtomAuthor(pChild);
                } else if(child instanceof AtomLinkNode) {
                    final AtomLinkNode pChild = (AtomLinkNode) child;
                    placemark.setAtomLink(pChild);
                } else if(child instanceof AddressNode) {
                    final AddressNode pChild = (AddressNode) child;
                    placemark.setAddress(pChild.getAddress());
                } else if(child instanceof PhoneNumberNode) {
                    final PhoneNumberNode pChild = (PhoneNumberNode) child;
                    placemark.setPhoneNumber(pChild.getPhoneNumber());
                }

                else if(child instanceof SnippetNode) {
                    final SnippetNode pChild = (SnippetNode) child;
                    placemark.setSnippet(pChild.getSnippet());
                } else if(child instanceof DescriptionNode) {
                    final DescriptionNode pChild = (DescriptionNode) child;
                    placemark.setDescription(pChild.getDescription());
                } else if(child instanceof LookAtNode) {
                    final LookAtNode pChild = (LookAtNode) child;
                    placemark.setLookAt(pChild);
                } else if(child instanceof TimeSpanNode) {
                    final TimeSpanNode pChild = (TimeSpanNode) child;
                    // TimeSpan and TimeStamp both go through the same setTimePrimitive setter.
                    placemark.setTimePrimitive(pChild);
                } else if(child instanceof TimeStampNode) {
                    final TimeStampNode pChild = (TimeStampNode) child;
                    placemark.setTimePrimitive(pChild);
                }

                else if(child instanceof StyleUrlNode) {
                    final StyleUrlNode pChild = (StyleUrlNode) child;
                    placemark.setStyleUrl(pChild.getStyleUrl());
                } else if(child instanceof StyleMapNode) {
                    final StyleMapNode pChild = (StyleMapNode) child;
                    // Style maps and styles are both passed to addStyleSelector rather than to
                    // separate setters.
                    placemark.addStyleSelector(pChild.getStyleMap());
                } else if(child instanceof StyleNode) {
                    final StyleNode pChild = (StyleNode) child;
                    placemark.addStyleSelector(pChild.getStyle());
                } else if(child instanceof RegionNode) {
                    final RegionNode pChild = (RegionNode) child;
                    placemark.setRegion(pChild.getRegion());
                } else if(child instanceof ExtendedDataNode) {
                    final ExtendedDataNode pChild = (ExtendedDataNode) child;
                    placemark.setExtendedData(pChild);
                }

                else if(child instanceof PointNode) {
                    // Point, polygon and model nodes are handed over as nodes, while line string,
                    // linear ring and multi-geometry nodes hand over the result of getGeometry;
                    // all go through setGeometry.
                    final PointNode pChild = (PointNode) child;
                    placemark.setGeometry(pChild);
                } else if(child instanceof LineStringNode) {
                    final LineStringNode pChild = (LineStringNode) child;
                    placemark.setGeometry(pChild.getGeometry());
                } else if(child instanceof LinearRingNode) {
                    final LinearRingNode pChild = (LinearRingNode) child;
                    placemark.setGeometry(pChild.getGeometry());
                } else if(child instanceof PolygonNode) {
                    final PolygonNode pChild = (PolygonNode) child;
                    placemark.setGeometry(pChild);
                } else if(child instanceof MultiGeometryNode) {
                    final MultiGeometryNode pChild = (MultiGeometryNode) child;
                    placemark.setGeometry(pChild.getGeometry());
                } else if(child instanceof ModelNode) {
                    final ModelNode pChild = (ModelNode) child;
                    placemark.setGeometry(pChild);
                }
                // Dropping the child after copying lets the next nested element create a fresh
                // one; a closed child is never reused.
                child = null;
            }
            // Returns even while the child is still open, so nested end tags never reach the
            // closing check below.
            return;
        }

        // Closing requires this node's own name while open; the placemark keeps its filled values
        // for getPlacemark.
        if(name.equalsIgnoreCase(STRINGS[5])) {
            if(!isTagOpen()) {
                return;
            }
            if(child != null) {
                return;
            }

            CloseTag();
            return;
        }
    }

    // Decodes an XOR-obfuscated string literal.
    private static String decode(String encoded) {
        // Each character is XORed with a key chosen by its index mod 5 (50, 101, 81, 31, 45), so
        // index 7 uses 81; the result is interned.
        char[] chars = encoded.toCharArray();
        for(int index = 0; index < chars.length; index++) {
            int key;
            switch(index % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Fills the name table once when the class loads; the branches above rely on these fixed
        // indexes.
        String[] table = new String[24];
        table[0] = decode("");
        table[1] = decode("");
        table[2] = decode("");
        table[3] = decode("");
        table[4] = decode("");
        table[5] = decode("");
        table[6] = decode("");
        table[7] = decode("");
        table[8] = decode("");
        table[9] = decode("");
        table[10] = decode("");
        table[11] = decode("");
        table[12] = decode("");
        table[13] = decode("");
        table[14] = decode("");
        table[15] = decode("");
        table[16] = decode("");
        table[17] = decode("");
        table[18] = decode("");
        table[19] = decode("");
        table[20] = decode("");
        table[21] = decode("");
        table[22] = decode("");
        table[23] = decode("");

        STRINGS = table;
    }
}
