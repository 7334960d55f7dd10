package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Specifies the order in which the different items of the Tour will be executed.
 * The items are kept in the order in which they appear. Supported items are
 * animated updates, fly-tos, sound cues, tour controls and waits.
 */
public class GxPlaylistNode extends Node {

	/** List of child features. */
	List<Object> items = null;
	
	/**
	 * Constructor.
	 * 
	 * @param u Container for the parameter values.
	 */
	public GxPlaylistNode(Utils u)
	{
		this.setBodyStore(false);
		utils = u;		
	}


	/** Identifies when the parser has reached an opening GxPlaylist tag. */
	@Override
	public void startElement(String namespaceUri, Attributes attributes) throws SAXException
	{		
		// Gx
		if (namespaceUri.equalsIgnoreCase(tagNames[1]) && isTagClosed() && child == null)
		{		
			items = new ArrayList<Object>();
			
			// Generic opening element function
			OpenTag();
		}
		// inner stuff
		else 
		{
			// create the child if necessary
			if (child == null)
			{
				if (namespaceUri.equalsIgnoreCase(tagNames[4]))
					child = new GxAnimatedUpdateNode(utils);
				else if (namespaceUri.equalsIgnoreCase(tagNames[2]))
					child = new GxFlyToNode(utils);
				else if (namespaceUri.equalsIgnoreCase(tagNames[3]))
					child = new GxTourControlNode(utils);
				else if (namespaceUri.equalsIgnoreCase(tagNames[5]))
					child = new GxSoundCueNode(utils);
				else if (namespaceUri.equalsIgnoreCase(tagNames[6]))
					child = new GxWaitNode(utils);
			}

			// forward to child
			if (child != null)
				child.startElement(namespaceUri, attributes);
		}
	}	

	/** Identifies when the parser has reached a closing GxPlaylist tag. */
	@Override
	public void endElement(String namespaceUri) throws SAXException
	{						
		// child
		if (child != null)
		{
			child.endElement(namespaceUri);
			if (child.isTagClosed())
			{
				if (child instanceof GxAnimatedUpdateNode)
					items.add((GxAnimatedUpdateNode)child);
				else if (child instanceof GxFlyToNode)
					items.add((GxFlyToNode)child);
				else if (child instanceof GxTourControlNode)
					items.add((GxTourControlNode)child);
				else if (child instanceof GxSoundCueNode)
					items.add((GxSoundCueNode)child);
				else if (child instanceof GxWaitNode)
					items.add((GxWaitNode)child);
				
				child = null;
			}
			return;
		}
		
		// ignore other elements
		if (!namespaceUri.equalsIgnoreCase(tagNames[0]))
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
	
	/* The list of xml tag names */
	private static final String[] tagNames = {
			decode(""),
			decode(""),
			decode(""),
			decode(""),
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
					key = 5;
					break;
				case 1:
					key = 41;
					break;
				case 2:
					key = 14;
					break;
				case 3:
					key = 110;
					break;
				default:
					key = 99;
					break;
			}
			chars[k] = (char) (chars[k] ^ key);
		}
		return new String(chars).intern();
	}
}
