/*
 * Keeps the trimmed text of one element read through SAX callbacks. It opens on the first
 * tag-table entry, matched case-insensitively while isTagClosed() holds and child is null. It
 * closes on the second entry. setPublisher lets code outside the parse replace the value directly.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PublisherNode extends Node 
{
	/**
	 * Unlike its sibling nodes, this starts as null and stays null until startElement, endElement
	 * or setPublisher assigns it.
	 */
	String publisher;
	private static final String[] tagNames;
	
	/**
	 * @return the publisher
	 */
	public String getPublisher() {
		return publisher;
	}

	/**
	 * @param publisher the publisher to set
	 */
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	@Override
	public void startElement(String localName, Attributes attrs)	throws SAXException 
	{
		if (!localName.equalsIgnoreCase(tagNames[0]) || !isTagClosed())
			return;

		if(child != null)
			return;
		
		publisher = "";
		OpenTag();
	}

	@Override
	public void endElement(String localName) throws SAXException {
		
		// Runs before the tag-name check, so every end element with non-null text replaces the
		// stored publisher.
		if(text != null)
			publisher = text.toString().trim();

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
                    key = 53;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 85;
                    break;
                }
                chars[k] = (char) (chars[k] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        tagNames = decoded;
    }
}
