package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.PlayModeEnum;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The mode in which a feature should be played.
 */
public class GxPlayModeNode extends Node {

	/** The type of play mode. */
	PlayModeEnum playMode = PlayModeEnum.undefined;
	
	/**
	 * Constructor.
	 * 
	 * @param u Container for the parameter values.
	 */
	public GxPlayModeNode(Utils u)
	{
		utils = u;
	}

	/** Getter for the play mode. */
	public PlayModeEnum getGxPlayMode()
	{
		return playMode;
	}
	
	/** Identifies when the parser has reached an opening GxPlayMode tag. */
	@Override
	public void startElement(String namespaceUri, Attributes attributes) throws SAXException
	{		
		// ignore other elements
		if (!namespaceUri.equalsIgnoreCase(tagNames[0]))
			return;

		// Opening tag
		if (!isTagClosed())
			return;

		// child always outside
		if (child != null)
			return;

		// Generic opening element function
		OpenTag();
	}	
	
	/** Identifies when the parser has reached a closing GxPlayMode tag. */
	@Override
	public void endElement(String namespaceUri) throws SAXException
	{						
		
		// inner stuff
		if (bodyText != null )
		{
			// compare to known enums
			String lower = bodyText.toString().trim();
			if (lower.equalsIgnoreCase(tagNames[1]))
			{
				playMode = PlayModeEnum.pause;
			}
			// default
			else
				playMode = PlayModeEnum.undefined;
		}
		else
			playMode = PlayModeEnum.undefined;
		
		// ignore other elements
		if (!namespaceUri.equalsIgnoreCase(tagNames[2]))
			return;

		// closing 
		if (!isTagOpen())
			return;
		
		// child (should never be)
		if (child != null)
			return;
		
		// generic closing element function
		CloseTag();
	}
	
	/* The list of xml tag names and values */
	private static final String[] tagNames = {
			decode(""),
			decode(""),
			decode("")
	};

	/** Decodes an encoded tag name. */
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		for (int k = 0; k < chars.length; k++)
		{
			int key;
			switch (k % 5)
			{
				case 0:
					key = 97;
					break;
				case 1:
					key = 52;
					break;
				case 2:
					key = 23;
					break;
				case 3:
					key = 33;
					break;
				default:
					key = 39;
					break;
			}
			chars[k] = (char) (chars[k] ^ key);
		}
		return new String(chars).intern();
	}
}
