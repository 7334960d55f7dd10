/*
 * Parses one track element from SAX events, handing nested elements to a single active child node
 * at a time and keeping each finished child's result. A start tag matching tagNames[6], seen while
 * this node is closed and has no child, resets all collected state, assigns a new id and opens the
 * tag. Other recognised start tags create a child, and later events go to that child until it
 * reports itself closed. endElement then files the child into the altitude mode, the lists or the
 * single model and extended-data fields. An end tag matching tagNames[0] closes the track when no
 * child is active.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.AltitudeModeEnum;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GxTrackNode extends Node {

    /**
     * Names are compared case-insensitively by both handlers and are filled once by the static
     * block below through decode.
     */
    private static final String[] tagNames;

    static {
        String[] encoded = { "", "", "", "", "", "", "", "" };
        tagNames = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            tagNames[index] = decode(encoded[index]);
        }
    }

    // Element names are stored XOR-masked with a repeating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            // The key depends on the position modulo 5, so position 7 gives 7 % 5 = 2 and uses key
            // 17.
            switch (pos % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 36;
                    break;
            }
            // XOR with the same key is its own inverse, so applying decode twice returns the
            // input.
            chars[pos] = (char) (chars[pos] ^ key);
        }
        return new String(chars).intern();
    }

    public GxTrackNode(Utils utils) {
        super();
        setBodyStore(false);
        // utils supplies ids and is passed to every child created in startElement.
        this.utils = utils;
    }

    /**
     * These fields hold the last parsed track and are reset when a new one opens, so read them
     * after it closes and before the next open.
     */
    AltitudeModeEnum altitudeMode = AltitudeModeEnum.undefined;
    List<WhenNode> whenNodes = new ArrayList<WhenNode>();
    List<GxCoordNode> coordNodes = new ArrayList<GxCoordNode>();
    List<GxAnglesNode> anglesNodes = new ArrayList<GxAnglesNode>();
    ModelNode modelNode = null;
    ExtendedDataNode extendedDataNode = null;

    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {
        try {

            // Only a closed node with no active child treats this name as its own opening tag, and
            // it returns without creating a child.
            if (name.equalsIgnoreCase(tagNames[6])) {
                if (isTagClosed()) {
                    if (child == null) {
                        setId(utils.generateId());
                        altitudeMode = AltitudeModeEnum.undefined;
                        whenNodes = new ArrayList<WhenNode>();
                        coordNodes = new ArrayList<GxCoordNode>();
                        anglesNodes = new ArrayList<GxAnglesNode>();
                        modelNode = null;
                        extendedDataNode = null;
                        OpenTag();
                        return;
                    }
                }
            }
            // A child is made only when none is active, and an unmatched name leaves child null,
            // so that element is ignored.
            if (child == null) {
                if (name.equalsIgnoreCase(tagNames[2])) {
                    child = new AltitudeModeNode(utils);
                } else if (name.equalsIgnoreCase(tagNames[7])) {
                    child = new WhenNode(utils);
                } else if (name.equalsIgnoreCase(tagNames[1])) {
                    child = new GxCoordNode(utils);
                } else if (name.equalsIgnoreCase(tagNames[5])) {
                    child = new GxAnglesNode(utils);
                } else if (name.equalsIgnoreCase(tagNames[4])) {
                    child = new ModelNode(utils);
                } else if (name.equalsIgnoreCase(tagNames[3])) {
                    child = new ExtendedDataNode(utils);
                }
            }
            // The child also receives this start event so it can open its own tag or forward it
            // deeper.
            if (child != null) {
                child.startElement(name, attributes);
            }
        } catch (SAXException e) {
            throw e;
        }
    }

    @Override
    public void endElement(String name) throws SAXException {
        try {

            // While a child is active, every end tag goes to it, including tags with the track's
            // own name.
            if (child != null) {
                child.endElement(name);

                // Repeated when, coord and angles children are appended in document order, while
                // altitude mode, model and extended data keep the last one closed.
                if (child.isTagClosed()) {

                    if (child instanceof AltitudeModeNode) {
                        AltitudeModeNode node = (AltitudeModeNode) child;
                        altitudeMode = node.getAltitudeMode();
                    } else if (child instanceof WhenNode) {
                        whenNodes.add((WhenNode) child);
                    } else if (child instanceof GxCoordNode) {
                        coordNodes.add((GxCoordNode) child);
                    } else if (child instanceof GxAnglesNode) {
                        anglesNodes.add((GxAnglesNode) child);
                    } else if (child instanceof ModelNode) {
                        modelNode = (ModelNode) child;
                    } else if (child instanceof ExtendedDataNode) {
                        extendedDataNode = (ExtendedDataNode) child;
                    }
                    // Clearing child lets the next sibling element start a new child.
                    child = null;
                }
            } else if (name.equalsIgnoreCase(tagNames[0])) {
                // The track closes only if it is open and no child is active.
                if (isTagOpen()) {
                    if (child == null) {
                        CloseTag();
                    }
                }
            }
        } catch (SAXException e) {
            throw e;
        }
    }
}
