/*
 * Reads a floating-point value from an element's body text during SAX parsing and returns it
 * through getGxY. startElement resets the value and opens the node only on a case-insensitive
 * match with tagNames[0] while the tag is closed and no child is active. endElement parses the
 * body text on every call, then closes the node on tagNames[1] when it is open and childless.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GxYNode
  extends Node
{
  double gxY = 0.0D;
  
  public GxYNode(Utils u) {
    this.utils = u;
  }
  
  public double getGxY()
  {
    return this.gxY;
  }
  
  @Override
  public void startElement(String uri, Attributes attributes) throws SAXException
  {
    if ((uri.equalsIgnoreCase(tagNames[0])) && 
      (isTagClosed()) && (this.child == null)) {
      this.gxY = 0.0D;
      OpenTag();
    }
  }
  

  @Override
  public void endElement(String uri)
    throws SAXException
  {
    if (this.bodyText != null) {
      try {
        // Surrounding whitespace is trimmed before parsing, so " 1.5 " gives 1.5; text that is not
        // a number, or no body at all, gives 0.0.
        this.gxY = Double.valueOf(this.bodyText.toString().trim()).doubleValue();
      } catch (NumberFormatException e) {
        this.gxY = 0.0D;
      }
    } else {
      this.gxY = 0.0D;
    }
    

    if ((uri.equalsIgnoreCase(tagNames[1])) && 
      (isTagOpen()) && (this.child == null)) {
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
        case 0: key = 84; break;
        case 1: key = 104; break;
        case 2: key = 120; break;
        case 3: key = 65; break;
        default: key = 77; break;
      }
      chars[k] = (char) (chars[k] ^ key);
    }
    return new String(chars).intern();
  }
  
  private static final String[] tagNames = { decode(""), decode("") };
}
