package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FeatureTypeTagNode extends Node {

	String featureTypeTag = "";

	public String getFeatureTypeTag() {
		return featureTypeTag;
	}

	/**
	 * startElement
	 * @param name Element name.
	 * @param attributes Element attributes.
	 */
	@Override
	public void startElement(String name, Attributes attributes) throws SAXException {

		if (!(name.equalsIgnoreCase(tagNames[0])))
			return;

		// No processing if this tag is already open
		if (isTagClosed()) {

			// Nothing to do while a child tag is active
			if (child != null)
				return;

			featureTypeTag = "";
			OpenTag();
		}
	}

	/**
	 * endElement
	 * @param name Element name.
	 */
	@Override
	public void endElement(String name) throws SAXException {

		if (text != null)
			featureTypeTag = text.toString().trim();

		if (!(name.equalsIgnoreCase(tagNames[1])))
			return;

		if (!isTagOpen()) // If this tag is already closed - nothing to do....
			return;

		// Nothing to do while a child tag is active
		if (child != null)
			return;

		CloseTag();
	}

	// Tag names are stored XOR-encoded with a five-value key
	private static final String tagNames[];
	static {
		String as[] = new String[2];
		
		String s = "";
		int t = -1;
		do {
			t++;
			char chars[] = s.toCharArray();
			int l = chars.length;
			for(int i=0; i<l; i++) {
				char c = chars[i];
				switch(i % 5) {
				case 0: c ^= 52;      break;
				case 1: c ^= 41;      break;
				case 2: c ^= 83;      break;
				case 3: c ^= 43;      break;
				default:c ^= 111;     break;
				}
				
				chars[i] = c;
			}
			
			// store the decoded tag name in the array
			switch(t) {
			case 0: as[0] = (new String(chars)).intern(); break;
			default: 
				as[1] = (new String(chars)).intern();
				break;
			}
		} while (t < 1);
		tagNames = as;
	}
}
