/*
 * Keeps the trimmed body text of an element as a string during SAX parsing, returned by getHRef.
 * startElement clears the value and opens the node only on a case-insensitive match with
 * tagNames[1] while the tag is closed and no child is active. endElement overwrites the value
 * whenever body text exists, then closes the node only on tagNames[0] while it is open and
 * childless.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles &lt;Href&gt;
 */

public class HRefNode 
extends Node
{
  String hRef;

//-----------------------------------------------------------------------
  public String getHRef()
  {
	return hRef;
  }
//-----------------------------------------------------------------------
  public HRefNode(Utils u)
  {
    super();
    this.utils = u;
    // Starting with an empty string means getHRef returns "" rather than null before any element
    // is parsed.
    this.hRef = "";
  }

  @Override
  public void startElement(String uri, Attributes attribs)
  throws SAXException
  {
    if (!uri.equalsIgnoreCase(tagNames[1])) return;
    if (!isTagClosed()) return;
    
    if (child == null)
    {
      this.hRef = "";
      OpenTag();
    }
  }


  @Override
  public void endElement(String uri)
  throws SAXException
   {
    
    // This runs before the name check, so the value is refreshed by any end element that arrives
    // while body text is held.
    if (bodyText != null) hRef = bodyText.toString().trim();
    
    if      (uri.equalsIgnoreCase(tagNames[0])) 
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
        case 0: key = 12; break;
        case 1: key = 34; break;
        case 2: key = 70; break;
        case 3: key = 72; break;
        default: key = 35; break;
      }
      chars[k] = (char) (chars[k] ^ key);
    }
    return new String(chars).intern();
  }

  private static final String[] tagNames = {decode(""), decode("")};

}
