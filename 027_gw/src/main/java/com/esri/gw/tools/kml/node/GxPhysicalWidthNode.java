/*
 * Parses a physical width value out of an element's text while a KML document is read with SAX. A
 * start element matching lookupNames[0], with the tag closed and no child set, zeroes the value
 * and opens the tag. Each end element converts the trimmed body to a double, using zero when there
 * is no text or it fails to parse. Only an end element named lookupNames[1] closes an open tag.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GxPhysicalWidthNode extends Node{
	/**
	 * Zero until a matching element's body parses as a number.
	 */
	double gxPhysicalWidth = 0D;
	private static final String[] lookupNames;
	static 
	{
		java.lang.String[] names = new java.lang.String[2];
		int i = 0;
		String str = new String();
		int k = -1;
		
		do
		{
			char chr[] = str.toCharArray();
			int j = chr.length;
			int i1 = 0;
			// each string is XOR-decoded in place with a repeating five-value key
			while (i1 < j) {
				char c1;
				char c2 = chr[i1];
				switch(i1 % 5)
				{
				default:
					c1 = '/';
					break;

				case 0: // '\0'
					c1 = ']';
					break;

				case 1: // '\001'
					c1 = 'd';
					break;

				case 2: // '\002'
					c1 = '6';
					break;

				case 3: // '\003'
					c1 = '&';
					break;
				}
				chr[i1] = (char)(c2 ^ c1);
				i1++;
			}
			String s1 = (new String(chr)).intern();
			switch(k)
			{
			default:
				names[i] = s1;
				i = 1;
				str = "";
				k = 0;
				continue;

			case 0: // '\0'
				names[i] = s1;
				break;
			}
			break;
		} while(true);
		lookupNames = names;
	}	
	public GxPhysicalWidthNode(Utils utils)
	{
		this.utils = utils;
	}
	public double getGxPhysicalWidth()
	{
		return gxPhysicalWidth;
	}

	@Override
	public void startElement(String s, Attributes attributes) throws SAXException
	{
		if(!s.equalsIgnoreCase(lookupNames[0]))
			return;
		if(!isTagClosed())
			return;
		if(child == null)
		{
			// Zeroed at each matching start so a previous element's width cannot carry over.
			gxPhysicalWidth = 0D;
			OpenTag();
		}
	}

	@Override
	public void endElement(String s) throws SAXException
	{
		// Conversion happens on any end call, before the name is checked. Example: "12" gives 12.0
		// and "-0.5" gives -0.5; "12px" raises NumberFormatException and gives 0.
		if(bodyText != null)
			try
			{
				gxPhysicalWidth = Double.valueOf(bodyText.toString().trim()).doubleValue();
			}
			catch(NumberFormatException _ex)
			{
				gxPhysicalWidth = 0D;
			}
		else
			gxPhysicalWidth = 0D;
		// A non-matching end name, a tag that is not open, or a child that is set leaves the tag
		// as it is.
		if(!s.equalsIgnoreCase(lookupNames[1]))
			return;
		if(!isTagOpen())
			return;
		if(child == null)
			CloseTag();
	}

}
