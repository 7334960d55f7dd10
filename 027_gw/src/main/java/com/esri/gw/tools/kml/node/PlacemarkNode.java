/*
 * Turns the start and end events of one placemark element and its nested elements into a Placemark
 * object. An opening tag, met while this node is closed and has no active child, creates a fresh
 * Placemark with a generated id and opens the node. Each later start tag either picks a child node
 * by name or, if a child is already active, goes straight to it. End events also go to the active
 * child, and once that child reports closed, its result is copied into the placemark and the child
 * is cleared, so at most one child is active at a time. The node closes on the tag at index 0 only
 * when no child is active. All tag names come from a static array built once when the class loads.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Placemark;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 *
 * Node that parses a placemark and its child elements into a Placemark object.
 *
 */
public class PlacemarkNode extends Node {

    /**
     * Null until the opening tag arrives. Child elements are expected only after that tag, because
     * endElement writes each finished child's result into this object.
     */
    Placemark placemark;
    /**
     * Filled by the static block below. Index 23 opens the placemark, index 0 closes it, and the
     * other indices select child nodes.
     */
    private static final String[] tagNames;

    /**
     * Keeps the shared utils so that the placemark and every child node it creates get the same
     * instance.
     */
    public PlacemarkNode(Utils util) {
        setBodyStore(false);
        this.utils = util;
    }

    /**
     * Returns the placemark built so far, or null before any opening tag. A second opening tag,
     * after this node closes, replaces it with a new object.
     */
    public FeatureNode getPlacemark() {
        return placemark;
    }

    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {
        // All three conditions must hold, so an opening tag met while the node is already open, or
        // while a child is active, is not treated as a new placemark.
        if (name.equalsIgnoreCase(tagNames[23]) && isTagClosed() && child == null) {
            placemark = new Placemark(utils);
            // Each placemark gets its own id from utils, not one taken from the element's
            // attributes.
            placemark.setId(utils.generateId());
            OpenTag();
        } else if (child == null) {
            // Names are compared without regard to case. A name that matches none of these leaves
            // child null, so that start event is dropped.
            if (name.equalsIgnoreCase(tagNames[1])) {
                child = new NameNode(utils);
            } else if (name.equalsIgnoreCase(tagNames[15])) {
                child = new VisibilityNode(utils);
            } else if (name.equalsIgnoreCase(tagNames[16])) {
                child = new OpenNode(utils);
            } else if (name.equalsIgnoreCase(tagNames[20])) {
                child = new AtomAuthorNode(utils);
            } else if (name.equalsIgnoreCase(tagNames[5])) {
                child = new AtomLinkNode(utils);
            } else if (name.equalsIgnoreCase(tagNames[3])) {
                child = new AddressNode(utils);
            } else if (name.equalsIgnoreCase(tagNames[8])) {
                child = new PhoneNumberNode(utils);
            } else if (name.equalsIgnoreCase(tagNames[18])) {
                child = new SnippetNode(utils);
            } else if (name.equalsIgnoreCase(tagNames[9])) {
                child = new DescriptionNode(utils);
            } else if (name.equalsIgnoreCase(tagNames[6])) {
                child = new LookAtNode(utils);
            } else if (name.equalsIgnoreCase(tagNames[2])) {
                child = new TimeSpanNode(utils);
            } else if (name.equalsIgnoreCase(tagNames[22])) {
                child = new TimeStampNode(utils);
            } else if (name.equalsIgnoreCase(tagNames[21])) {
                child = new StyleUrlNode(utils);
            } else if (name.equalsIgnoreCase(tagNames[14])) {
                child = new StyleMapNode(utils);
            } else if (name.equalsIgnoreCase(tagNames[24])) {
                child = new StyleNode(utils);
            } else if (name.equalsIgnoreCase(tagNames[7])) {
                child = new RegionNode(utils);
            } else if (name.equalsIgnoreCase(tagNames[13])) {
                child = new ExtendedDataNode(utils);
            } else if (name.equalsIgnoreCase(tagNames[11])) {
                child = new PointNode(utils);
            } else if (name.equalsIgnoreCase(tagNames[17])) {
                child = new LineStringNode(utils);
            } else if (name.equalsIgnoreCase(tagNames[4])) {
                child = new LinearRingNode(utils);
            } else if (name.equalsIgnoreCase(tagNames[10])) {
                child = new PolygonNode(utils);
            } else if (name.equalsIgnoreCase(tagNames[12])) {
                child = new MultiGeometryNode(utils);
            } else if (name.equalsIgnoreCase(tagNames[19])) {
                child = new ModelNode(utils);
            }
        }
        //if there is a non null pointer to a child, pass the event to next level
        if (child != null) {
            // The child gets the same start event that created it, so it sees its own opening tag.
            // Later start tags also reach it until it closes.
            child.startElement(name, attributes);
        }
    }

    @Override
    public void endElement(String name) throws SAXException {
        // While a child is active, every end event goes to it, including this node's own closing
        // tag, so this node can only close after its child has been cleared.
        if (child != null) {
            child.endElement(name);
            //if the child node has closed, add its content to the placemark
            if (child.isTagClosed()) {
                // The child's runtime type picks the setter. Some branches pass an extracted
                // value, others pass the child node itself. TimeSpan and TimeStamp nodes both go
                // through setTimePrimitive, style maps and styles both through addStyleSelector,
                // and all geometry kinds through setGeometry.
                if (child instanceof NameNode) {
                    NameNode temp = (NameNode) child;
                    placemark.setName(temp.getName());
                } else if (child instanceof VisibilityNode) {
                    VisibilityNode temp = (VisibilityNode) child;
                    placemark.setVisibility(temp.getVisibility());
                } else if (child instanceof OpenNode) {
                    OpenNode temp = (OpenNode) child;
                    placemark.setOpen(temp.getOpen());
                } else if (child instanceof AtomAuthorNode) {
                    AtomAuthorNode temp = (AtomAuthorNode) child;
                    placemark.setAtomAuthor(temp);
                } else if (child instanceof AtomLinkNode) {
                    AtomLinkNode temp = (AtomLinkNode) child;
                    placemark.setAtomLink(temp);
                } else if (child instanceof AddressNode) {
                    AddressNode temp = (AddressNode) child;
                    placemark.setAddress(temp.getAddress());
                } else if (child instanceof PhoneNumberNode) {
                    PhoneNumberNode temp = (PhoneNumberNode) child;
                    placemark.setPhoneNumber(temp.getPhoneNumber());
                } else if (child instanceof SnippetNode) {
                    SnippetNode temp = (SnippetNode) child;
                    placemark.setSnippet(temp.getSnippet());
                } else if (child instanceof DescriptionNode) {
                    DescriptionNode temp = (DescriptionNode) child;
                    placemark.setDescription(temp.getDescription());
                } else if (child instanceof LookAtNode) {
                    LookAtNode temp = (LookAtNode) child;
                    placemark.setLookAt(temp);
                } else if (child instanceof TimeSpanNode) {
                    TimeSpanNode temp = (TimeSpanNode) child;
                    placemark.setTimePrimitive(temp);
                } else if (child instanceof TimeStampNode) {
                    TimeStampNode temp = (TimeStampNode) child;
                    placemark.setTimePrimitive(temp);
                } else if (child instanceof StyleUrlNode) {
                    StyleUrlNode temp = (StyleUrlNode) child;
                    placemark.setStyleUrl(temp.getStyleUrl());
                } else if (child instanceof StyleMapNode) {
                    StyleMapNode temp = (StyleMapNode) child;
                    placemark.addStyleSelector(temp.getStyleMap());
                } else if (child instanceof StyleNode) {
                    StyleNode temp = (StyleNode) child;
                    placemark.addStyleSelector(temp.getStyle());
                } else if (child instanceof RegionNode) {
                    RegionNode temp = (RegionNode) child;
                    placemark.setRegion(temp.getRegion());
                } else if (child instanceof ExtendedDataNode) {
                    ExtendedDataNode temp = (ExtendedDataNode) child;
                    placemark.setExtendedData(temp);
                } else if (child instanceof PointNode) {
                    PointNode temp = (PointNode) child;
                    placemark.setGeometry(temp);
                } else if (child instanceof LineStringNode) {
                    LineStringNode temp = (LineStringNode) child;
                    placemark.setGeometry(temp.getGeometry());
                } else if (child instanceof LinearRingNode) {
                    LinearRingNode temp = (LinearRingNode) child;
                    placemark.setGeometry(temp.getGeometry());
                } else if (child instanceof PolygonNode) {
                    PolygonNode temp = (PolygonNode) child;
                    placemark.setGeometry(temp);
                } else if (child instanceof MultiGeometryNode) {
                    MultiGeometryNode mgn = (MultiGeometryNode) child;
                    placemark.setGeometry(mgn.getGeometry());
                } else if (child instanceof ModelNode) {
                    ModelNode mn = (ModelNode) child;
                    placemark.setGeometry(mn);
                }
                // Clearing the child lets the next start tag select a new one. Without this, later
                // tags would keep going to a child that has already finished.
                child = null; //the child has filled the placemark object, so reset it
            }
        } else if (name.equalsIgnoreCase(tagNames[0]) && isTagOpen()) {
            if (child != null) //a child is still being parsed
            {
                return;
            }
            // Reached only while this node is open and has no child, so a closing tag that arrives
            // while the node is closed is ignored.
            CloseTag();
        }
    }

    //decodes the tag names used by this node
    static {
        // Holds 25 entries, one for each index 0 to 24 used in startElement and endElement.
        String[] encoded = {
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        // Each character is XORed with a key picked by its position modulo 5, in the cycle 74, 18,
        // 99, 96, 41. For example, position 7 gives 7 % 5 = 2, so key 99, and position 5 starts
        // the cycle again with 74.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 74;
                        break;
                    case 1:
                        key = 18;
                        break;
                    case 2:
                        key = 99;
                        break;
                    case 3:
                        key = 96;
                        break;
                    default:
                        key = 41;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            // The strings are interned, but matching above uses equalsIgnoreCase, so lookups do
            // not depend on reference equality.
            decoded[index] = new String(chars).intern();
        }
        // Assigned once here, because the field is static final and every instance shares the same
        // names.
        tagNames = decoded;
    }
}
