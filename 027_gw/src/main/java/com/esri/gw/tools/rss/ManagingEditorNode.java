/*
 * Captures the trimmed text of one element as the managing-editor string. It follows the same open
 * and close steps as the other leaf nodes: the first tag name opens the node and clears the value,
 * and the second tag name closes it.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ManagingEditorNode extends Node {

	String managingEditor = "";

	private static final String[] tagNames = {decode(""), decode("")};

	// Tag names are stored XOR-encoded with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 62;
				break;
			case 1:
				key = 51;
				break;
			case 2:
				key = 35;
				break;
			case 3:
				key = 124;
				break;
			default:
				key = 54;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	public String getManagingEditor() {
		return managingEditor;
	}

	@Override
	public void startElement(String name, Attributes attributes) throws SAXException {
		if (name.equalsIgnoreCase(tagNames[0])) {
			if (this.isTagClosed()) {
				if (child == null) {
					managingEditor = "";
					OpenTag();
				}
			}
		}
	}

	@Override
	public void endElement(String name) throws SAXException {
		if (this.text != null) {
			// The value is overwritten on every end event while text exists, so the last end event
			// before closing decides it. Text that is only whitespace gives an empty string.
			managingEditor = this.text.toString().trim();
		}
		if (name.equalsIgnoreCase(tagNames[1])) {
			if (this.isTagOpen()) {
				if (child == null) {
					CloseTag();
				}
			}
		}
	}
}
