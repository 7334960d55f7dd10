/*
 * Collects a duration from a wait element during SAX parsing. The tag at index 2 opens the node. A
 * tag at index 1 creates a GxDurationNode child that receives all later events until it closes.
 * The tag at index 0 closes this node once no child remains.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GxWaitNode extends Node {
	public GxWaitNode(Utils utils) {
		setBodyStore(false);
		this.utils = utils;
	}

	double gxDuration = 0.0f;

	public double getGxDuration() {
		return gxDuration;
	}

	private static final String[] tagNames;

	static {
	  String[] 
        result = {
        decode(""),
        decode(""),
        decode("")} ;
        
    tagNames = result ;
	}

	// Decodes an obfuscated tag name.
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		for (int n = 0; n < cs.length; n++) {
			int key;
			switch (n % 5) {
			case 0:
				key = 98;
				break;
			case 1:
				key = 45;
				break;
			case 2:
				key = 110;
				break;
			case 3:
				key = 66;
				break;
			default:
				key = 102;
				break;
			}
			cs[n] = (char) (cs[n] ^ key);
		}
		return new String(cs).intern();
	}

	@Override
	public void startElement(String uri, Attributes attributes)
			throws SAXException {
		// A wait tag that arrives while a child exists is passed to that child instead of
		// reopening this node.
		if ((uri.equalsIgnoreCase(tagNames[2])) && (isTagClosed())) {
			if (child == null) {
				OpenTag();
				return;
			}
		} else if (child == null) {
			if (uri.equalsIgnoreCase(tagNames[1])) {
				child = new GxDurationNode(utils);
			}
		}

		if (child != null)
			child.startElement(uri, attributes);
	}

	@Override
	public void endElement(String uri) throws SAXException {
		if (child != null) {
			child.endElement(uri);
			if (child.isTagClosed()) {
				// When the child finishes, its duration is copied out and the child is dropped.
				// The end event that closed the child is not also checked against this node's
				// closing tag.
				if ((child instanceof GxDurationNode)) {
					GxDurationNode durdon = (GxDurationNode) child;
					gxDuration = durdon.getGxDuration();
				}
				child = null;
				return;
			}
		}
		if (uri.equalsIgnoreCase(tagNames[0])) {
			// An end tag for a node that is not open is ignored.
			if (!(isTagOpen()) || child != null) {
				return;
			}

			CloseTag();
		}
	}
}
