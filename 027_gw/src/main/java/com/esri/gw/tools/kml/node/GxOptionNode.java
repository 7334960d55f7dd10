/*
 * Tracks one option element for a SAX-driven KML parse: it records which option is named and
 * whether it is turned on. startElement acts only on an element named lookupNames[0] while the tag
 * is closed and no child node is set; it then maps an attribute onto an OptionEnum and opens the
 * tag. endElement reads the trimmed body text into a boolean, then closes the tag on
 * lookupNames[7]. A matching start must come before the end, because the close is gated by the
 * open state that the start sets.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.OptionEnum;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GxOptionNode extends Node{ 
	/**
	 * Stays streetView until a matching start element maps the attribute, which can also set it to
	 * undefined.
	 */
	OptionEnum gxOptionName = OptionEnum.streetView;
	boolean gxOptionValue = false;
	/**
	 * Holds eight names built by the static block: [0] is the start element name, [4] the
	 * attribute read, [5], [1], [3] and [2] the attribute values tested, [6] the body value read
	 * as true and [7] the end element name.
	 */
	private static final String[] lookupNames;
	static 
	{
		java.lang.String[] names = new java.lang.String[8];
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
					c1 = '\006';
					break;

				case 0: // '\0'
					c1 = '&';
					break;

				case 1: // '\001'
					c1 = ' ';
					break;

				case 2: // '\002'
					c1 = 'C';
					break;

				case 3: // '\003'
					c1 = '\037';
					break;
				}
				chr[i1] = (char)(c2 ^ c1);
				i1++;
			}
			String s1 = (new String(chr)).intern();
			// k begins at -1, so the default branch fills slot 0; each later case fills the next
			// slot and advances k. Trace: k=-1 fills 0, k=0 fills 1, and so on until k=6 fills 7
			// and breaks out of the loop.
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
				i = 2;
				str = "";
				k = 1;
				continue;

			case 1: // '\001'
				names[i] = s1;
				i = 3;
				str = "";
				k = 2;
				continue;

			case 2: // '\002'
				names[i] = s1;
				i = 4;
				str = "";
				k = 3;
				continue;

			case 3: // '\003'
				names[i] = s1;
				i = 5;
				str = "";
				k = 4;
				continue;

			case 4: // '\004'
				names[i] = s1;
				i = 6;
				str = "";
				k = 5;
				continue;

			case 5: // '\005'
				names[i] = s1;
				i = 7;
				str = "";
				k = 6;
				continue;

			case 6: // '\006'
				names[i] = s1;
				break;
			}
			break;
		} while(true);
		lookupNames = names;
	}
	public GxOptionNode(Utils utils)
	{
		this.utils = utils;
	}
	public OptionEnum getGxOptionName()
	{
		return gxOptionName;
	}

	public boolean getGxOptionValue()
	{
		return gxOptionValue;
	}

	@Override
	public void startElement(String s, Attributes attributes) throws SAXException
	{	
		boolean flag = GeometryNode.flag;
		if(!s.equalsIgnoreCase(lookupNames[0]))
			return;
		if(!isTagClosed())
			return;
		if(child == null){
			String s1 = attributes.getValue(lookupNames[4]);
			// The attribute is compared case-insensitively against [5], [1], [3] and [2] in that
			// order; a value matching none of them yields undefined.
			selection:
			{
				if(s1.equalsIgnoreCase(lookupNames[5])){
					gxOptionName =  OptionEnum.streetView;
					if(!flag)
					break selection;
				}
				if(s1.equalsIgnoreCase(lookupNames[1])){
					gxOptionName =  OptionEnum.historicalImagery;
					if(!flag)
					break selection;
				}
				if(s1.equalsIgnoreCase(lookupNames[3])){
					gxOptionName =  OptionEnum.sunlight;
					if(!flag)
					break selection;
				}
				if(s1.equalsIgnoreCase(lookupNames[2])){
					gxOptionName =  OptionEnum.groundNavigation;
					if(!flag)
					break selection;
				}
				gxOptionName =  OptionEnum.undefined;
			}
			OpenTag();
		}
	}

	@Override
	public void endElement(String s) throws SAXException
	{
		boolean flag = GeometryNode.flag;
		// The body is read on every end call, before the name check. A trimmed body that is blank
		// or equals lookupNames[6] in any case gives true; any other text, or no body at all,
		// gives false.
		readValue:
		{
			if(bodyText != null)
			{
				String s1 = bodyText.toString().trim();
				if(s1.equalsIgnoreCase("") || s1.equalsIgnoreCase(lookupNames[6]))
					gxOptionValue = true;
				else
					gxOptionValue = false;
				if(!flag)
				break readValue;
			}
			gxOptionValue = false;
		}
		// The tag is closed only on the end name lookupNames[7], only while it is open, and only
		// when no child is set.
		if(!s.equalsIgnoreCase(lookupNames[7]))
			return;
		if(!isTagOpen())
			return;
		if(child == null)
			CloseTag();
	}

}
