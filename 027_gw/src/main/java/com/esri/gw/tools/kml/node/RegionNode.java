/*
 * Builds a Region from streamed SAX events, using the base Node's open and closed tag flags. The
 * element matching tagNames[3] starts a fresh Region. Elements matching tagNames[2] or tagNames[1]
 * create a LatLonAltBoxNode or a LodNode child, and that child receives every event until it
 * reports itself closed. The element matching tagNames[0] closes this node only when no child is
 * pending.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Region;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RegionNode extends Node {
    private static final String[] tagNames = {
        decode(""), decode(""), decode(""), decode("")
    };

    // Reverses the XOR masking applied to the tag names.
    private static String decode(String s) {
        // Each character is XORed with a key picked by its position modulo 5, so index 7 uses key
        // 90; the result is interned.
        char[] chars = s.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
    
    public RegionNode(Utils utils) {
        super();
        setBodyStore(false);
        this.utils = utils;
    }
    
    /**
     * Stays null until the opening element is seen, and is replaced each time the node reopens.
     */
    Region region;

    public Region getRegion() {
        return region;
    }

    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {
        // Opening is accepted only while this node is closed and idle, so a nested element with
        // the same name goes to the child instead of resetting the region.
        if (name.equalsIgnoreCase(tagNames[3]) && isTagClosed() && child == null) {
            region = new Region();
            OpenTag();
            return;
        }
        if (child == null) {
            if (name.equalsIgnoreCase(tagNames[2])) {
                child = new LatLonAltBoxNode(utils);
            }
            else if (name.equalsIgnoreCase(tagNames[1])) {
                child = new LodNode(utils);
            }
        }
        if (child != null) {
            // The child also gets the start event that created it, which lets it open itself.
            child.startElement(name, attributes);
        }
    }

    @Override
    public void endElement(String name) throws SAXException {
        if (child != null) {
            child.endElement(name);
            // Results are copied only once the child has closed; until then the same child keeps
            // receiving events.
            if (child.isTagClosed()) {
                if (child instanceof LatLonAltBoxNode) {
                    LatLonAltBoxNode node = (LatLonAltBoxNode) child;
                    
                    region.setLatLonAltBox(node.getLatLonAltBox());
                }
                else if (child instanceof LodNode) {
                    LodNode node = (LodNode) child;
                    
                    region.setLod(node);                
                }
                
                child = null;
            }
            // While a child exists, the end event belongs to that child, so this node cannot close
            // on it.
            return;
        }

        if (name.equalsIgnoreCase(tagNames[0])) {
            if (!isTagOpen() || child != null) {
                return;
            }
            CloseTag();
        }
    }

}
