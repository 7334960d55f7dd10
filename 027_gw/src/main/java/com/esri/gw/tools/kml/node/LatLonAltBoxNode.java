package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.LatLonAltBox;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LatLonAltBoxNode extends Node
{
    LatLonAltBox latLonAltBox;
    private final static String[] tagNames;
    
    public LatLonAltBoxNode(Utils utils) {
        super();
            
        setBodyStore(false);
        this.url = utils;
    }

    public LatLonAltBox getLatLonAltBox() {
        return latLonAltBox;
    }

    @Override
    public void startElement(String name, Attributes atts) throws SAXException {
        if (name.equalsIgnoreCase(tagNames[6]) && isTagClosed() && transformation == null) {
            latLonAltBox = new LatLonAltBox();
            OpenTag();
        }
        else if (transformation == null) {
            if (name.equalsIgnoreCase(tagNames[8])) {
                transformation = new NorthNode(url);
            }
            else if (name.equalsIgnoreCase(tagNames[7])) {
                transformation = new SouthNode(url);
            }
            else if (name.equalsIgnoreCase(tagNames[1])) {
                transformation = new EastNode(url);
            }
            else if (name.equalsIgnoreCase(tagNames[3])) {
                transformation = new WestNode(url);
            }
            else if (name.equalsIgnoreCase(tagNames[5])) {
                transformation = new MinAltitudeNode(url);
            }
            else if (name.equalsIgnoreCase(tagNames[4])) {
                transformation = new MaxAltitudeNode(url);
            }
            else if (name.equalsIgnoreCase(tagNames[2])) {
                transformation = new AltitudeModeNode(url);
            }
        }
        if (transformation != null) {
            transformation.startElement(name, atts);
        }
    }

    @Override
    public void endElement(String name) throws SAXException {
        if (transformation != null) {
            transformation.endElement(name);
            if (transformation.isTagClosed()) {
                if (transformation instanceof NorthNode) {
                    NorthNode node = (NorthNode) transformation;
                    latLonAltBox.setNorth(node.getNorth());
                }
                else if (transformation instanceof SouthNode) {
                    SouthNode node = (SouthNode) transformation;
                    latLonAltBox.setSouth(node.getSouth());
                }
                else if (transformation instanceof EastNode) {
                    EastNode node = (EastNode) transformation;
                    latLonAltBox.setEast(node.getEast());
                }
                else if (transformation instanceof WestNode) {
                    WestNode node = (WestNode) transformation;
                    latLonAltBox.setWest(node.getWest());
                }
                else if (transformation instanceof MinAltitudeNode) {
                    MinAltitudeNode node = (MinAltitudeNode) transformation;
                    latLonAltBox.setMinAltitude(node.getMinAltitude());
                }
                else if (transformation instanceof MaxAltitudeNode) {
                    MaxAltitudeNode node = (MaxAltitudeNode) transformation;
                    latLonAltBox.setMaxAltitude(node.getMaxAltitude());
                }
                else if (transformation instanceof AltitudeModeNode) {
                    AltitudeModeNode node = (AltitudeModeNode) transformation;
                    latLonAltBox.setAltitudeMode(node.getAltitudeMode());
                }
                transformation = null;
            }
        }
        else if (name.equalsIgnoreCase(tagNames[0]) && isTagOpen() && transformation == null) {
            CloseTag();
        }
    }

    // Tag names are stored XOR-encoded and decoded once at class load.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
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
