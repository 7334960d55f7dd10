package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GxTourNode extends Node {

	public GxTourNode(Utils utils) {
		super();
		this.setBodyStore(false);
		this.utils = utils;
	}

	GxPlaylistNode gxPlaylist = null;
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
					c2 = '}';
					break;
				}
				case 1: {
					c2 = '\u000f';
					break;
				}
				case 2: {
					c2 = '*';
					break;
				}
				case 3: {
					c2 = 'F';
					break;
				}
				default: {
					c2 = 'M';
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

	@Override
	public void startElement(String name, Attributes attributes) throws SAXException {
		if (name.equalsIgnoreCase(GxTourNode.elementNames[1])) {
			if (this.isTagClosed()) {
				if (child == null) {
					gxPlaylist = null;
					OpenTag();
					return;
				}
			}
		}
		if (child == null) {
			if (name.equalsIgnoreCase(GxTourNode.elementNames[0])) {
				child = new GxPlaylistNode(utils);
			}
		}
		if (child != null)
			child.startElement(name, attributes);
	}
	@Override
	public void endElement(String name) throws SAXException {
		if (child != null) {
			child.endElement(name);
			if (child.isTagClosed()) {
				if (child instanceof GxPlaylistNode) {
					gxPlaylist = (GxPlaylistNode) child;
				}
				child = null;
			}
		} else if (name.equalsIgnoreCase(GxTourNode.elementNames[2])) {
			if (isTagOpen()) {
				CloseTag();
			}
		}
	}
}
