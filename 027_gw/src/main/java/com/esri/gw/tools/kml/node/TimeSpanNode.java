package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.TimeExtent;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <code>TimeSpanNode</code>
 */
public class TimeSpanNode extends TimePrimitiveNode
{
	private Date begin;
	private Date end;
	private static final String[] spanTagNames = { decode(""), decode(""), decode(""), decode("") };

	public TimeSpanNode(Utils argUtils)
	{
		setBodyStore(false);
		utils = argUtils;
	}

	public Date getBegin()
	{
		return begin;
	}

	/**
	 * Sets the begin date; an unset end takes the same value.
	 */
	public void setBegin(Date aBegin)
	{
		begin = aBegin;

		if (end == null)
			end = begin;
	}

	public Date getEnd()
	{
		return end;
	}

	/**
	 * @param argEnd
	 *            The end to set. An unset begin takes the same value.
	 */
	public void setEnd(Date argEnd)
	{
		end = argEnd;

		if (begin == null)
			begin = end;
	}

	/**
	 * @see com.esri.gw.tools.kml.node.Node#startElement(java.lang.String,
	 *      org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String rawName, Attributes atts) throws SAXException
	{
		if (rawName.equalsIgnoreCase(spanTagNames[1]) && isTagClosed() && child == null) {
			OpenTag();

		} else if (child == null) {
			if (rawName.equalsIgnoreCase(spanTagNames[3])) {
				child = new BeginNode(utils);
				// with the flow flag set, the end tag name is still tested as well
				if (GeometryNode.flag && rawName.equalsIgnoreCase(spanTagNames[2]))
					child = new EndNode(utils);
			} else if (rawName.equalsIgnoreCase(spanTagNames[2]))
				child = new EndNode(utils);
		}
		if (child != null)
			child.startElement(rawName, atts);
	}

	/**
	 * @see com.esri.gw.tools.kml.node.Node#endElement(java.lang.String)
	 */
	@Override
	public void endElement(String rawName) throws SAXException
	{
		if (child != null) {
			child.endElement(rawName);
			if (child.isTagClosed()) {
				if (child instanceof BeginNode) {
					BeginNode tmpN = (BeginNode) child;
					setBegin(tmpN.getBegin());
				}

				if (child instanceof EndNode) {
					EndNode tmpN = (EndNode) child;
					setEnd(tmpN.getEnd());
				}
				child = null;
			}

		} else if (rawName.equalsIgnoreCase(spanTagNames[0])) {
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
		ext.setBegin(begin);
		ext.setEnd(end);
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
			switch (index % 5) {
			case 0:
				mask = 75;
				break;
			case 1:
				mask = 53;
				break;
			case 2:
				mask = 81;
				break;
			case 3:
				mask = 8;
				break;
			default:
				mask = 127;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
}
