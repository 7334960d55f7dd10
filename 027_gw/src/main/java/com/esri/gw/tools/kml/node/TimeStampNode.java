/*
 * Builds a single instant from streamed SAX events. The node opens on its own start tag, hands the
 * inner element to a WhenNode child, and copies that child's date into when once the child reports
 * its tag closed. It closes on its end tag, and getTimeExtent then reports the instant as both
 * begin and end.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.TimeExtent;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <code>TimeStampNode</code>
 */
public class TimeStampNode extends TimePrimitiveNode
{
	private Date when;
	/**
	 * Decoded once, when the class initialises; entry 0 opens this node, entry 1 starts the child
	 * and entry 2 closes this node.
	 */
	private static final String stampTagNames[] = { decode(""), decode(""), decode("") };

	public TimeStampNode(Utils argUtils)
	{
		setBodyStore(false);
		utils = argUtils;
	}

	public Date getWhen()
	{
		return when;
	}

	/**
	 * @param argWhen
	 *            The when to set.
	 */
	public void setWhen(Date argWhen)
	{
		when = argWhen;
	}

	/**
	 * @see com.esri.gw.tools.kml.node.Node#startElement(java.lang.String,
	 *      org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String rawName, Attributes attributes) throws SAXException
	{
		// Reopening needs a closed node with no active child, so a matching start tag while open
		// falls through to the child checks.
		if (rawName.equalsIgnoreCase(stampTagNames[0]) && isTagClosed() && child == null) {
			OpenTag();

		} else if (child == null) {
			if (rawName.equalsIgnoreCase(stampTagNames[1]))
				child = new WhenNode(utils);
		}
		// Once a child exists, every start event is forwarded to it, including the one that just
		// created it.
		if (child != null)
			child.startElement(rawName, attributes);
	}

	/**
	 * @see com.esri.gw.tools.kml.node.Node#endElement(java.lang.String)
	 */
	@Override
	public void endElement(String rawName) throws SAXException
	{
		if (child != null) {
			child.endElement(rawName);
			// The child stays attached until it reports closed, so nested end events keep going to
			// it until then.
			if (child.isTagClosed()) {
				if (child instanceof WhenNode) {
					WhenNode tmpN = (WhenNode) child;
					setWhen(tmpN.getWhen());
				}
				child = null;
			}
		} else if (rawName.equalsIgnoreCase(stampTagNames[2])) {
			// Closing is only considered when no child is active, because the child branch above
			// handles every end event while one exists.
			if (isTagOpen() && child == null) {
				CloseTag();
			}
		}
	}

	/**
	 * @see com.esri.gw.tools.kml.node.TimePrimitiveNode#getTimeExtent()
	 */
	@Override
	public TimeExtent getTimeExtent()
	{
		TimeExtent ext = new TimeExtent();
		// Begin and end are the same Date, so an instant gives a zero-length extent, and a null
		// when gives null for both.
		ext.setBegin(when);
		ext.setEnd(when);
		return ext;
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
			// The mask cycles with the index; e.g. index 7 gives 7 % 5 = 2, so mask 123.
			switch (index % 5) {
			case 0:
				mask = 99;
				break;
			case 1:
				mask = 6;
				break;
			case 2:
				mask = 123;
				break;
			case 3:
				mask = 66;
				break;
			default:
				mask = 39;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
}
