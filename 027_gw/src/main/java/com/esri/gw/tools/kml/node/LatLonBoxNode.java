package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.LatLonBox;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LatLonBoxNode extends Node {

    LatLonBox latLonBox;

    public LatLonBoxNode(Utils utils) {
        setBodyStore(false);
        this.url = utils;
    }

    public LatLonBox getLatLonBox() {
        return this.latLonBox;
    }

    @Override
    public void startElement(String string, Attributes attrbts) throws SAXException {
        if ((string.equalsIgnoreCase(tagNames[2])) && (isTagClosed())) {
            if (this.transformation == null) {
                this.latLonBox = new LatLonBox();
                OpenTag();
            }
        } else if ((this.transformation == null) && (string.equalsIgnoreCase(tagNames[1]))) {
            this.transformation = new NorthNode(this.url);
        } else if ((this.transformation == null) && (string.equalsIgnoreCase(tagNames[3]))) {
            this.transformation = new SouthNode(this.url);
        } else if ((this.transformation == null) && (string.equalsIgnoreCase(tagNames[4]))) {
            this.transformation = new EastNode(this.url);
        } else if ((this.transformation == null) && (string.equalsIgnoreCase(tagNames[5]))) {
            this.transformation = new WestNode(this.url);
        } else if ((this.transformation == null) && (string.equalsIgnoreCase(tagNames[6]))) {
            this.transformation = new RotationNode(this.url);
        }
        if (this.transformation != null) {
            this.transformation.startElement(string, attrbts);
        }
    }

    @Override
    public void endElement(String string) throws SAXException {
        if (this.transformation != null) {
            this.transformation.endElement(string);

            if (this.transformation.isTagClosed()) {
                if ((this.transformation instanceof NorthNode)) {
                    NorthNode northNode = (NorthNode) this.transformation;
                    this.latLonBox.setNorth(northNode.getNorth());
                } else if ((this.transformation instanceof SouthNode)) {
                    SouthNode southNode = (SouthNode) this.transformation;
                    this.latLonBox.setSouth(southNode.getSouth());
                } else if ((this.transformation instanceof EastNode)) {
                    EastNode eastNode = (EastNode) this.transformation;
                    this.latLonBox.setEast(eastNode.getEast());
                } else if ((this.transformation instanceof WestNode)) {
                    WestNode westNode = (WestNode) this.transformation;
                    this.latLonBox.setWest(westNode.getWest());
                } else if ((this.transformation instanceof RotationNode)) {
                    RotationNode rotationNode = (RotationNode) this.transformation;
                    this.latLonBox.setRotation(rotationNode.getRotation());
                }
                this.transformation = null;
            }
        } else if (string.equalsIgnoreCase(tagNames[0]) && (isTagOpen()) && (this.transformation == null)) {
            CloseTag();
        }
    }
    private static final String[] tagNames = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    // Decodes an XOR-obfuscated tag name literal.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int pos = 0;
        do {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }
}
