/*
 * Turns the body text of one KML display-mode element into a DisplayModeEnum value while a SAX
 * parser feeds it events. startElement opens the node only on the tag at index 0 of tagNames.
 * endElement maps the trimmed text to a mode and then closes that tag, and getDisplayMode returns
 * the result. Indexes 1 and 2 are compared with body text, not with element names.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.enums.DisplayModeEnum;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// ================================================================================
public class DisplayModeNode extends Node
// ================================================================================
{
	DisplayModeEnum displayMode;
	
	private final static String [] tagNames =
	{
		decode(""),
		decode(""),
		decode(""),
	};

	// --------------------------------------------------------------------
	// tag names are stored XOR-masked and unmasked on class load
	private static String decode(String encoded)
	// --------------------------------------------------------------------
	{
		char[] chars = encoded.toCharArray();
		for(int i = 0; i < chars.length; i++)
		{
			int key;
			// Each character is XORed with one of five keys picked by its position modulo 5, so
			// characters 0 and 5 share a key.
			switch(i % 5)
			{
				case 0:
					key = 16;
					break;
				case 1:
					key = 19;
					break;
				case 2:
					key = 121;
					break;
				case 3:
					key = 77;
					break;
				default:
					key = 76;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	// --------------------------------------------------------------------
	public DisplayModeNode()
	// --------------------------------------------------------------------
	{
		displayMode = DisplayModeEnum.defaultA;
	}
	
	// --------------------------------------------------------------------
	public DisplayModeEnum getDisplayMode()
	// --------------------------------------------------------------------
	{
		return displayMode;
	}
	
	// --------------------------------------------------------------------
	@Override
	public void startElement(String name, Attributes attributes)
		throws SAXException
	// --------------------------------------------------------------------
	{	
		// Any other start event, or one arriving while the tag is already open or a child is
		// active, is ignored.
		if(name.equalsIgnoreCase(tagNames[0]) && isTagClosed() && child == null)
		{
			OpenTag();
			return;
		}
	}
	
	// --------------------------------------------------------------------	
	@Override
	public void endElement(String name) 
		throws SAXException
	// --------------------------------------------------------------------	
	{
		boolean debug = GeometryNode.breakAfterMatch;

		if(textBuffer != null)
		{
			String text = textBuffer.toString().trim();

			// With GeometryNode.breakAfterMatch false, a match on index 2 leaves the block at
			// once; when it is true both comparisons run and the check below sets defaultA again.
			modeMatch:
			{
				// default display mode
				if(text.equalsIgnoreCase(tagNames[2]))
				{
					displayMode = DisplayModeEnum.defaultA;
					if(debug) {}
					else
					{
						break modeMatch;
					}
				}

				// hidden display mode
				if(text.equalsIgnoreCase(tagNames[1]))
				{	
					displayMode = DisplayModeEnum.hide;
				}
			}

			if(debug)
			{
				displayMode = DisplayModeEnum.defaultA;
			}
		}
		else
		{
			// No buffered text means the mode falls back to defaultA; text that matches neither
			// string keeps the previous value.
			displayMode = DisplayModeEnum.defaultA;
		}
		
		if(name.equalsIgnoreCase(tagNames[0]) && isTagOpen() && child == null)
		{
			CloseTag();
			return;
		}
	}

}
