/*
 * Reads one element's body as a double pixel threshold in a SAX handler. startElement resets
 * minLodPixels to zero and opens the node, and endElement parses the trimmed body text before
 * deciding whether to close it. The open and close steps require a matching tag name, the
 * inherited open/closed state and a null child, so each end must follow a start.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MinLodPixelsNode extends Node {
	double minLodPixels = 0.0D;

	public MinLodPixelsNode(Utils utils) {
		this.utils = utils;
	}

	public double getMinLodPixels() {
		return this.minLodPixels;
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
				case 0: chars[i] ^= 'f'; break;
				case 1: chars[i] ^= 'E'; break;
				case 2: chars[i] ^= '\013'; break;
				case 3: chars[i] ^= '~'; break;
				default: chars[i] ^= 't';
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
		
    		// The name comparison ignores case, so upper- and lower-case spellings of the start
    		// tag are treated alike.
    		if (!elementName.equalsIgnoreCase(MinLodPixelsNode.tagNames[0]))
    			return;
    		if (!isTagClosed())
    			return;

    		if (this.child != null)
    			return;

    		this.minLodPixels = 0.0;

    		OpenTag();
		
	}
	
	@Override
	public void endElement(String elementName) throws SAXException {
		
		try { 
			// Missing or unparsable bodyText leaves the value at zero.
			double parseDouble = 0.0;
		
			if (this.bodyText != null) {
				try {
					// A body of "256" gives 256.0 and "-1" gives -1.0, since no range check
					// follows the parse.
					this.minLodPixels = Double.valueOf(this.bodyText.toString()
							.trim()).doubleValue();
				} catch (NumberFormatException e) {
					this.minLodPixels = parseDouble;
				}
			} else {
				this.minLodPixels = 0.0D;
			}
		
			// The parse above runs for every end event, so minLodPixels may change even when this
			// check then returns early.
			if (!elementName.equalsIgnoreCase(MinLodPixelsNode.tagNames[1]))
				return;
			if (!isTagOpen())
				return;

			if (this.child != null)
				return;

			CloseTag();
			
		}
		catch (NumberFormatException N1234)
		{
			throw N1234;
		}
	}
}
