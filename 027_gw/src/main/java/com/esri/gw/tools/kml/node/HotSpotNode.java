/*
 * Builds an XY from an element's attributes during SAX parsing and returns it through getHotSpot.
 * startElement creates a fresh XY only on a case-insensitive match with tagNames[3] while the tag
 * is closed and no child is active, fills in its coordinates and units, then opens the node.
 * endElement closes the node on tagNames[0] when it is open and childless.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.UnitsEnum;
import com.esri.gw.tools.kml.object.XY;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HotSpotNode 
extends Node
{
  XY hotSpot;
  
//-----------------------------------------------------------------------
  public XY getHotSpot()
  {
  return hotSpot;
  }
//-----------------------------------------------------------------------
  public HotSpotNode(Utils u)
  {
    super();
    // Body storage is switched off; the value is built from attributes alone.
    super.setBodyStore(false);
    this.utils = u;
    // hotSpot stays null until a matching start element arrives, so callers of getHotSpot must
    // handle null.
    this.hotSpot = null;
  }

  @Override
  public void startElement(String uri, Attributes attribs)
  throws SAXException
  {
	    if (uri.equalsIgnoreCase(tagNames[3]))
	    {
	    if (!isTagClosed()) return;
	
	    if (child != null) return;

	    hotSpot = new XY();
	      
	    // read and save atts
	    // 
	    try {hotSpot.setX(Double.valueOf(attribs.getValue("")).doubleValue());} catch (Exception e){ hotSpot.setX(0.0d);}
	    // Any failure in reading or parsing a coordinate, including a missing attribute, leaves
	    // that coordinate at 0.0.
	    try{hotSpot.setY(Double.valueOf(attribs.getValue("")).doubleValue());} catch (Exception e){ hotSpot.setY(0.0d);}
	      
	    // Units are looked up by enum constant name, which is case-sensitive; a missing attribute
	    // or an unknown name throws, and the unit falls back to UnitsEnum.fraction.
	    try {hotSpot.setXUnits(UnitsEnum.valueOf(attribs.getValue(tagNames[2])));} catch (Exception e) {{hotSpot.setXUnits(UnitsEnum.fraction);}}
	    try {hotSpot.setYUnits(UnitsEnum.valueOf(attribs.getValue(tagNames[1])));} catch (Exception e) {{hotSpot.setYUnits(UnitsEnum.fraction);}}

	    OpenTag();
    }

  }
  
  @Override
  public void endElement(String uri)
  throws SAXException
  {
  if (uri.equalsIgnoreCase(tagNames[0])) 
  {
    // has our tag been opened? if not, then return
    //
    if (!isTagOpen()) return;

    // do we have a (sub)element that needs to be closed?
    //
    if (child != null) return;

    // if here, then close the tag
    //
    CloseTag();
  }
  }

  // XOR-decodes a stored tag name
  private static String decode(String s)
  {
    char[] chars = s.toCharArray();
    for (int k = 0; k < chars.length; k++) {
      int key;
      switch (k % 5) {
        case 0: key = 68; break;
        case 1: key = 115; break;
        case 2: key = 123; break;
        case 3: key = 47; break;
        default: key = 24; break;
      }
      chars[k] = (char) (chars[k] ^ key);
    }
    return new String(chars).intern();
  }

  private static final String[] tagNames = {decode(""), decode(""), decode(""), decode("")};
}
