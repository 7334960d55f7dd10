/*
 * Reads a play mode from SAX start and end callbacks. startElement opens this node on its own
 * start name and sets the mode to undefined; a recognised nested name creates a GxPlayModeNode
 * that receives the following events. When that child closes in endElement, its mode is copied and
 * the slot is freed. This node's own end name closes it only while no child is active.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.PlayModeEnum;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GxTourControlNode extends Node {

	public GxTourControlNode(Utils utils) {
		super();
		this.setBodyStore(false);
		this.utils = utils;
	}

	/**
	 * Null until the first opening, then undefined until a play-mode child closes with a value.
	 */
	private PlayModeEnum gxPlayMode = null;
	private static final String[] elementNames;
	static {
		// element names are stored XOR-encoded with a five-character key
		String[] encoded = { "", "", "" };
		String[] array = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] charArray = encoded[i].toCharArray();
			int n = 0;
			while (n < charArray.length) {
				char c2;
				switch (n % 5) {
				case 0: {
					c2 = '\u0018';
					break;
				}
				case 1: {
					c2 = '\u0010';
					break;
				}
				case 2: {
					c2 = 'o';
					break;
				}
				case 3: {
					c2 = '=';
					break;
				}
				default: {
					c2 = 'u';
					break;
				}
				}
				charArray[n] = (char)(charArray[n] ^ c2);
				++n;
			}
			array[i] = new String(charArray).intern();
		}
		elementNames = array;
	}

	public PlayModeEnum getGxPlayMode() {
		return gxPlayMode;
	}
	public void setGxPlayMode(PlayModeEnum gxPlayMode) {
		this.gxPlayMode = gxPlayMode;
	}

	@Override
	public void startElement(String name, Attributes attributes) throws SAXException {
		if (name.equalsIgnoreCase(GxTourControlNode.elementNames[1])) {
			// Repeating the start name while open, or while a child is active, does not reset the
			// mode.
			if (this.isTagClosed()) {
				if (child == null) {
					gxPlayMode = PlayModeEnum.undefined;
					OpenTag();
					return;
				}
			}
		}
		if (child == null) {
			// Only one nested element kind is recognised; any other name is ignored while no child
			// is active.
			if (name.equalsIgnoreCase(GxTourControlNode.elementNames[0])) {
				child = new GxPlayModeNode(utils);
			}
		}
		if (child != null)
			child.startElement(name, attributes);
	}
	@Override
	public void endElement(String name) throws SAXException {
		if (child != null) {
			child.endElement(name);
			// Copying waits until the child reports closed, so events for its inner content stay
			// with the child.
			if (child.isTagClosed()) {
				if (child instanceof GxPlayModeNode) {
					gxPlayMode = ((GxPlayModeNode) child).getGxPlayMode();
				}
				child = null;
			}
		} else if (name.equalsIgnoreCase(GxTourControlNode.elementNames[2])) {
			if (isTagOpen()) {
				CloseTag();
			}
		}
	}
}
