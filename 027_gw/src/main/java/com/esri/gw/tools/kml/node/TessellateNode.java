/*
 * Reads a true/false flag from one element's text during a SAX parse, using the open and close
 * bookkeeping inherited from Node. startElement accepts a start tag only when no tag is open and
 * no child is attached, and resets the flag. endElement sets the flag from the trimmed body text,
 * then closes the node only for the matching end tag.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TessellateNode extends Node{

	boolean tessellate;
	private static final String[] tagNames = decode();
	
	public TessellateNode(Utils url)
	{
		tessellate = false;
		this.utils = url;
	}
	
	public boolean getTessellate() {
		return tessellate;
	}

	@Override
	public void startElement(String uri, Attributes attributes) throws SAXException {
		try {
			// Start events match tagNames[2], while end events match tagNames[0].
			if (!uri.equalsIgnoreCase(tagNames[2]))
				return;

			/** Already a node has been started so this will be a child of that node */
			if (!isTagClosed())
				return;

			if (child != null)
				return;

			tessellate = false;
			OpenTag();
		} catch (SAXException e) {
			throw e;
		}
	}

	@Override
	public void endElement(String uri) throws SAXException {
		try {		
			// The flag is set before the tag-name check, so every end event updates it, even one
			// whose name does not match.
			if (bodyText != null) {
				String text = bodyText.toString().trim();
				// Empty trimmed text gives true, as does text equal to tagNames[1] ignoring case;
				// any other text gives false.
				if (text.equalsIgnoreCase("") || text.equalsIgnoreCase(tagNames[1])) {
					tessellate = true;
				} else
					tessellate = false;
				// A set GeometryNode.flowFlag overrides the text and forces false.
				if (GeometryNode.flowFlag)
					tessellate = false;
			} else {
				tessellate = false;
			}

			if (!uri.equalsIgnoreCase(tagNames[0]))
				return;

			if (!isTagOpen())
				return;

			if (child != null)
				return;

			CloseTag();
		} catch (SAXException e) {
			throw e;
		}
	}

	private static String[] decode() {
		String[] tagNames = { unmask(""), unmask(""), unmask("") };
		return tagNames;
	}

	/** Tag names are stored XOR-masked with a repeating five-value key. */
	private static String unmask(String masked) {
		// At position 7 the switch sees 7 % 5 = 2 and uses key 42. Applying the same XOR again
		// restores the input, and intern() makes equal results share one instance.
		char[] chars = masked.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			switch (pos % 5) {
			case 0:
				key = 52;
				break;
			case 1:
				key = 1;
				break;
			case 2:
				key = 42;
				break;
			case 3:
				key = 17;
				break;
			default:
				key = 47;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		return new String(chars).intern();
	}
}
