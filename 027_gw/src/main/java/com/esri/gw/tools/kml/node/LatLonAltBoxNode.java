/*
 * Builds a LatLonAltBox from a stream of SAX element events. A start tag matching tagNames[6],
 * while this node is closed and idle, creates a fresh box and opens the node. Later start tags
 * pick one of seven child node kinds by name, and the active child receives every start and end
 * event. When that child reports closed, its value is copied into the matching box field and the
 * child is dropped. The box must be created by the opening tag before any child closes, since the
 * setters write into it.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.LatLonAltBox;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LatLonAltBoxNode extends Node
{
    LatLonAltBox latLonAltBox;
    /**
     * Nine names, indexes 0 to 8, filled once by the static initializer below.
     */
    private final static String[] tagNames;
    
    public LatLonAltBoxNode(Utils utils) {
        super();
            
        setBodyStore(false);
        this.utils = utils;
    }

    public LatLonAltBox getLatLonAltBox() {
        return latLonAltBox;
    }

    @Override
    public void startElement(String name, Attributes atts) throws SAXException {
        // A new box is made only when no child is active, so a name that matches while a child is
        // busy goes to that child instead.
        if (name.equalsIgnoreCase(tagNames[6]) && isTagClosed() && child == null) {
            latLonAltBox = new LatLonAltBox();
            OpenTag();
        }
        else if (child == null) {
            if (name.equalsIgnoreCase(tagNames[8])) {
                child = new NorthNode(utils);
            }
            else if (name.equalsIgnoreCase(tagNames[7])) {
                child = new SouthNode(utils);
            }
            else if (name.equalsIgnoreCase(tagNames[1])) {
                child = new EastNode(utils);
            }
            else if (name.equalsIgnoreCase(tagNames[3])) {
                child = new WestNode(utils);
            }
            else if (name.equalsIgnoreCase(tagNames[5])) {
                child = new MinAltitudeNode(utils);
            }
            else if (name.equalsIgnoreCase(tagNames[4])) {
                child = new MaxAltitudeNode(utils);
            }
            else if (name.equalsIgnoreCase(tagNames[2])) {
                child = new AltitudeModeNode(utils);
            }
        }
        if (child != null) {
            // The same start event is passed on so a newly made child sees its own opening tag.
            // Later nested starts reach the existing child the same way.
            child.startElement(name, atts);
        }
    }

    @Override
    public void endElement(String name) throws SAXException {
        if (child != null) {
            child.endElement(name);
            // The value is copied only after the child's own end tag. Clearing the child then lets
            // the next sibling element be picked.
            if (child.isTagClosed()) {
                if (child instanceof NorthNode) {
                    NorthNode node = (NorthNode) child;
                    latLonAltBox.setNorth(node.getNorth());
                }
                else if (child instanceof SouthNode) {
                    SouthNode node = (SouthNode) child;
                    latLonAltBox.setSouth(node.getSouth());
                }
                else if (child instanceof EastNode) {
                    EastNode node = (EastNode) child;
                    latLonAltBox.setEast(node.getEast());
                }
                else if (child instanceof WestNode) {
                    WestNode node = (WestNode) child;
                    latLonAltBox.setWest(node.getWest());
                }
                else if (child instanceof MinAltitudeNode) {
                    MinAltitudeNode node = (MinAltitudeNode) child;
                    latLonAltBox.setMinAltitude(node.getMinAltitude());
                }
                else if (child instanceof MaxAltitudeNode) {
                    MaxAltitudeNode node = (MaxAltitudeNode) child;
                    latLonAltBox.setMaxAltitude(node.getMaxAltitude());
                }
                else if (child instanceof AltitudeModeNode) {
                    AltitudeModeNode node = (AltitudeModeNode) child;
                    latLonAltBox.setAltitudeMode(node.getAltitudeMode());
                }
                child = null;
            }
        }
        else if (name.equalsIgnoreCase(tagNames[0]) && isTagOpen() && child == null) {
            CloseTag();
        }
    }

    // Tag names are stored XOR-encoded and decoded once at class load.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            // The key cycles with period five; for example position 7 gives 7 % 5 = 2, so key 112.
            switch (pos % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        // Interning returns the shared string instance for equal text.
        return new String(chars).intern();
    }

    static {
        String[] encoded = new String[] { "", "", "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        tagNames = decoded;
    }
}
