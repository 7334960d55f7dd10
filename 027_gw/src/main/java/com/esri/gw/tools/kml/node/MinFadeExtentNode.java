/*
 * Reads one element's body as a double fade extent while SAX events arrive. startElement zeroes
 * minFadeExtent and opens the node; endElement parses the trimmed body text and then closes it.
 * Both transitions depend on a case-insensitive tag-name match, the inherited open/closed state
 * and a null child, so opening must come before closing.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MinFadeExtentNode extends Node {
	double minFadeExtent = 0.0D;

	public MinFadeExtentNode(Utils utils) {
		this.utils = utils;
	}

	public double getMinFadeExtent() {
		return this.minFadeExtent;
	}

	private static final String[] tagNames;
	static {
		// Tag names are stored encoded; each character is XORed with a five-character key.
		String[] encoded = { "", "" };
		String[] str1 = new String[2];
		for (int tt = 0; tt < str1.length; tt++) {
			char[] chars = encoded[tt].toCharArray();
			int i = 0;
			while (i < chars.length) {
				switch (i % 5) {
				case 0: chars[i] ^= '{'; break;
				case 1: chars[i] ^= '\t'; break;
				case 2: chars[i] ^= 'E'; break;
				case 3: chars[i] ^= '('; break;
				default: chars[i] ^= 'd';
				}
				i++;
			}
			str1[tt] = new String(chars).intern();
		}
		tagNames = str1;
	}
	
	@Override
	public void startElement(String elementName, Attributes attributes)
			throws SAXException {

		if (!elementName.equalsIgnoreCase(MinFadeExtentNode.tagNames[0]))
			return;
		if (!isTagClosed())
			return;

		if (this.child != null)
			return;

		// Zeroing on every open keeps a value from an earlier element from carrying over.
		this.minFadeExtent = 0.0;

		OpenTag();
		return;
	}
	
	@Override
	public void endElement(String elementName) throws SAXException {
		
		try { 
			// Missing or unparsable bodyText leaves the value at zero.
			double parseDouble = 0.0;
		
			if (this.bodyText != null) {
				try {
					// For example " 0.25 " becomes 0.25; a blank or non-numeric body throws here
					// and is replaced by zero.
					this.minFadeExtent = Double.valueOf(this.bodyText.toString()
							.trim()).doubleValue();
				} catch (NumberFormatException e) {
					this.minFadeExtent = parseDouble;
				}
			} else {
				this.minFadeExtent = 0.0D;
			}
		
		// The value is stored before this check, so non-matching end events with body text also
		// overwrite it.
		if (!elementName.equalsIgnoreCase(MinFadeExtentNode.tagNames[1]))
			return;
		if (!isTagOpen())
			return;

		if (this.child != null)
			return;

		CloseTag();

		return;
		}
		catch (NumberFormatException N1234)
		{
			throw N1234;
		}
	}
}
