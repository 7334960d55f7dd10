/*
 * Builds an XY position from the attributes of one element during SAX parsing, as one of the Node
 * handlers that receive startElement and endElement calls. A matching start element creates a
 * fresh XY, fills its coordinates and units, and opens the tag. This happens only while the tag is
 * closed and no child is set. A matching end element then closes the tag. The result is read
 * through getOverlayXY and stays null until a matching start element has been handled.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.UnitsEnum;
import com.esri.gw.tools.kml.object.XY;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Node that reads an {@link XY} position and its units from the attributes of its element.
 */
public class OverlayXYNode extends Node {

    /**
     * Replaced with a new instance on each accepted start element, so a reused node keeps only the
     * last position read.
     */
    XY overlayXY;
    private static final String[] elementNames;

    static {
        // Index 3 is checked on start elements and index 0 on end elements; indexes 1 and 2 name
        // the x and y unit attributes.
        elementNames = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
    }

    /**
     * Reverses the XOR obfuscation applied to the stored name strings.
     */
    private static String decode(String encoded) {
        // Each character is XORed with a key picked by its position modulo 5, cycling 73, 51, 18,
        // 12, 115; the second character uses 51 and the sixth uses 73 again. Interning lets equal
        // names share one String.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public OverlayXYNode(Utils kmlUtils) {
        // Every value comes from attributes, so body storage is turned off.
        this.setBodyStore(false);
        this.utils = kmlUtils;
    }

    public XY getOverlayXY() {
        return overlayXY;
    }

    @Override
    public void startElement(String localName, Attributes attributes) throws SAXException {
        if (!localName.equalsIgnoreCase(elementNames[3])) {
            return;
        }

        // Only a closed node with no child starts a new position, so a repeated start element
        // while the tag is open is ignored.
        if (this.isTagClosed() && this.child == null) {
            this.overlayXY = new XY();

            // Each field is parsed in its own try block, so one bad or missing attribute falls
            // back to its default without affecting the others; x and y default to 0.0.
            try {
                this.overlayXY.setX(Double.valueOf(attributes.getValue("")));
            } catch (Exception e) {
                this.overlayXY.setX(0.0D);
            }

            try {
                this.overlayXY.setY(Double.valueOf(attributes.getValue("")));
            } catch (Exception e) {
                this.overlayXY.setY(0.0D);
            }

            try {
                // UnitsEnum.valueOf needs an exact constant name, so any other text, or a missing
                // attribute, gives fraction.
                this.overlayXY.setXUnits(UnitsEnum.valueOf(attributes.getValue(elementNames[1])));
            } catch (Exception e) {
                this.overlayXY.setXUnits(UnitsEnum.fraction);
            }

            try {
                this.overlayXY.setYUnits(UnitsEnum.valueOf(attributes.getValue(elementNames[2])));
            } catch (Exception e) {
                this.overlayXY.setYUnits(UnitsEnum.fraction);
            }

            this.OpenTag();
        }
    }

    @Override
    public void endElement(String localName) throws SAXException {
        if (!localName.equalsIgnoreCase(elementNames[0])) {
            return;
        }

        // Closing needs an open tag and no active child; otherwise the end element is ignored.
        if (!this.isTagOpen() || this.child != null) {
            return;
        }

        this.CloseTag();
    }
}
