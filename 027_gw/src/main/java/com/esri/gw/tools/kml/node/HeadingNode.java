/*
 * Parses a numeric body value into heading during SAX parsing, returned by getHeading.
 * startElement resets heading to 0.0 and opens the node only on a case-insensitive match with
 * tagNames[1] while the tag is closed and no child is active. endElement parses the body text on
 * every call, then closes the node on tagNames[0] when it is open and childless.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HeadingNode 
extends Node 
{
  double heading;

//-----------------------------------------------------------------------
  public double getHeading()
  {
  return heading;
  }

//---------------------------------------------------------------------------------  
  public HeadingNode(Utils u)
  {
    super();
    this.utils = u;
    this.heading = 0.0d;
  }

  @Override
  public void startElement(String uri, Attributes attribs)
  throws SAXException
  {
    if (uri.equalsIgnoreCase(tagNames[1]))     
    {
      if (!isTagClosed()) return;

      if (child != null) return;

      heading = 0.0d;
      OpenTag();
    }

  }	


  @Override
  public void endElement(String uri)
  throws SAXException
  {
    if (bodyText != null) {
    	// Trimmed text such as "45.0" parses to 45.0; text that is not a number, or a missing
    	// body, leaves heading at 0.0.
    	try{ heading = Double.valueOf(bodyText.toString().trim()).doubleValue();
    	}catch(NumberFormatException e){heading = 0.0d;}
    } else {
      heading = 0.0d;
    }
    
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
        case 0: key = 40; break;
        case 1: key = 102; break;
        case 2: key = 42; break;
        case 3: key = 39; break;
        default: key = 81; break;
      }
      // Each character is XORed with one of five keys chosen by its position modulo 5, so the
      // sixth character reuses the first key.
      chars[k] = (char) (chars[k] ^ key);
    }
    return new String(chars).intern();
  }

  private static final String[] tagNames = {decode(""), decode("")};

}
