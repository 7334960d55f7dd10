/*
 * Reads a numeric radius from one element through SAX callbacks. startElement resets radius to 0.0
 * and opens the node on the first tag-table entry. endElement parses the buffered text and closes
 * the node on the second entry, so getRadius returns 0.0 until a parse succeeds.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RadiusNode extends Node 
{
	double radius = 0.0;
	private static final String[] tagNames;
	
	public double getRadius() 
	{
		return radius;
	}

	@Override
	public void startElement(String localName, Attributes attrs) throws SAXException 
	{
		if (!localName.equalsIgnoreCase(tagNames[0]) || !isTagClosed())
			return;

		if(child != null)
			return;

		radius = 0.0;
		OpenTag();
	}

	@Override
	public void endElement(String localName) throws SAXException {
		
		if(text != null)
		{
			try{
				// Parsing runs on every end element, before the tag-name check. For example, "
				// 12.5 " trims to 12.5, while "abc" or an empty string throws
				// NumberFormatException and leaves 0.0.
				radius = Double.valueOf(text.toString().trim());
			}
			catch(NumberFormatException nfe)
			{
				radius = 0.0;
			}
		}
		else
		{
			// With no buffer at all, the radius falls back to 0.0, the same value used for
			// unparsable text.
			radius = 0.0;
		}

		if (!localName.equalsIgnoreCase(tagNames[1]) || !isTagOpen())
			return;
		
		if(child != null)
			return;

		CloseTag();
	}

	// Decodes the XOR-encoded string table.
	static
	{
        String[] encoded = { "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++)
        {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int key;
                switch (k % 5)
                {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 122;
                    break;
                }
                chars[k] = (char) (chars[k] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        tagNames = decoded;
	}
}
