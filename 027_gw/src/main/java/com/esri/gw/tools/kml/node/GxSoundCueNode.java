/*
 * Builds one parsed element from SAX start and end callbacks, keeping an href string and an
 * optional GxDelayedStartNode. startElement opens this node on its own start name and resets both
 * results; otherwise it creates a child node for a recognised nested name and forwards events to
 * it. endElement forwards to that child until it closes, copies its result, then frees the slot.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GxSoundCueNode extends Node {

	public GxSoundCueNode(Utils utils) {
		super();
		this.setBodyStore(false);
		this.utils = utils;
	}

	/**
	 * Stays empty rather than null until an HRefNode child closes, and is reset on each opening.
	 */
	private String href = "";
	private GxDelayedStartNode gxDelayedStartNode = null;
	private static final String[] elementNames;
	static {
		// element names are stored XOR-encoded with a five-character key
		String[] encoded = { "", "", "", "" };
		String[] array = new String[encoded.length];
		// Each char is XORed with the key char picked by its position mod 5, so index 7 uses the
		// case-2 key; each result is interned.
		for (int i = 0; i < encoded.length; i++) {
			char[] charArray = encoded[i].toCharArray();
			int n = 0;
			while (n < charArray.length) {
				char c2;
				switch (n % 5) {
				case 0: {
					c2 = 'E';
					break;
				}
				case 1: {
					c2 = 'A';
					break;
				}
				case 2: {
					c2 = 'b';
					break;
				}
				case 3: {
					c2 = '2';
					break;
				}
				default: {
					c2 = 'T';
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

	public String getHref() { return href; }
	public GxDelayedStartNode getGxDelayedStartNode() { return gxDelayedStartNode; }

	@Override
	public void startElement(String name, Attributes attributes) throws SAXException {
		if (name.equalsIgnoreCase(GxSoundCueNode.elementNames[1])) {
			// Opens only while closed and with no child active; otherwise the event falls through
			// to the child handling below.
			if (this.isTagClosed()) {
				if (child == null) {
					href = "";
					gxDelayedStartNode = null;
					OpenTag();
					return;
				}
			}
		}
		// Only one child is parsed at a time; names matching neither child are ignored while no
		// child is active.
		if (child == null) {
			if (name.equalsIgnoreCase(GxSoundCueNode.elementNames[0])) {
				child = new HRefNode(utils);
			} else if (name.equalsIgnoreCase(GxSoundCueNode.elementNames[2])) {
				child = new GxDelayedStartNode(utils);
			}
		}
		if (child != null)
			child.startElement(name, attributes);
	}
	@Override
	public void endElement(String name) throws SAXException {
		if (child != null) {
			child.endElement(name);
			// The child's result is copied only after it reports its own tag closed; clearing the
			// slot lets the next sibling start.
			if (child.isTagClosed()) {
				if (child instanceof HRefNode) {
					href = ((HRefNode)(child)).getHRef();
				} else if (child instanceof GxDelayedStartNode) {
					gxDelayedStartNode = (GxDelayedStartNode) child;
				}
				child = null;
			}
		} else if (name.equalsIgnoreCase(GxSoundCueNode.elementNames[3])) {
			if (isTagOpen()) {
				CloseTag();
			}
		}
	}
}
