/*
 * Reads one numeric value from the element body into topFov. The node opens on its start tag and
 * resets the value to 0. Each end event reparses the accumulated bodyText and falls back to 0 when
 * there is no text or it is not a number; only its own end tag closes the node.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <code>TopFovNode</code>
 */
public class TopFovNode extends Node
{
	double topFov = 0.0D;
	private static final String fovTagNames[] = { decode(""), decode("") };

	public TopFovNode(Utils argUtils)
	{
		utils = argUtils;
	}

	public double getTopFov()
	{
		return topFov;
	}

	/**
	 * @see com.esri.gw.tools.kml.node.Node#startElement(java.lang.String,
	 *      org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String rawName, Attributes atts) throws SAXException
	{
		// No child is ever created here, so child stays null and the open and close checks rest
		// only on tag state.
		if (rawName.equalsIgnoreCase(fovTagNames[0]) && isTagClosed() && child == null) {
			topFov = 0.0D;
			OpenTag();
		}
	}

	/**
	 * @see com.esri.gw.tools.kml.node.Node#endElement(java.lang.String)
	 */
	@Override
	public void endElement(String rawName) throws SAXException
	{
		if (bodyText != null)
			try {
				// Whitespace is trimmed first; e.g. " 45.5 " gives 45.5, while "abc" throws and
				// takes the fallback.
				topFov = Double.valueOf(bodyText.toString().trim()).doubleValue();
			} catch (NumberFormatException nfe) {
				topFov = 0.0D;
			}
		else
			topFov = 0.0D;

		// The parse above runs before this name check, so any end event updates topFov, not only
		// this node's own end tag.
		if (rawName.equalsIgnoreCase(fovTagNames[1])) {
			if (isTagOpen() && child == null) {
				CloseTag();
			}
		}
	}

	/**
	 * Decodes a stored tag name by XOR-ing each character with a rotating
	 * five-value mask.
	 */
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			// Each char is XOR-ed with a mask chosen by index mod 5; e.g. index 5 gives 0, mask
			// 50.
			switch (index % 5) {
			case 0:
				mask = 50;
				break;
			case 1:
				mask = 18;
				break;
			case 2:
				mask = 105;
				break;
			case 3:
				mask = 122;
				break;
			default:
				mask = 13;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
}
