/*
 * Holds a double from the text of a matching SAX element, exposed through getMaxLodPixels.
 * startElement sets the value to -1.0 and calls OpenTag when the tag is closed and has no child.
 * endElement parses bodyText, then calls CloseTag when the end name matches and the tag is open.
 * The compared names are built once in the static initializer.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MaxLodPixelsNode extends Node
{
  /**
   * -1.0 holds before any start tag and right after one, but a missing or unparsable body at
   * endElement gives 0.0, not -1.0.
   */
  double maxLodPixels = -1.0D;
  
  public double getMaxLodPixels()
  {
    return maxLodPixels;
  }
  
  private static final String[] maxLodPixelsTagNames;
  
  @Override
  public void startElement(String name, Attributes attributes)
    throws SAXException
  {
    if (name.equalsIgnoreCase(maxLodPixelsTagNames[0]))
    {
      if (!isTagClosed()) {
        return;
      }
      if (child == null)
      {
        maxLodPixels = -1.0D;
        OpenTag();
      }
    }
  }
  
  @Override
  public void endElement(String name)
    throws SAXException
  {
    if (bodyText != null) {
      try
      {
        // Double.valueOf also accepts forms such as "1e3", which gives 1000.0, once surrounding
        // whitespace has been trimmed.
        maxLodPixels = Double.valueOf(bodyText.toString().trim()).doubleValue();
      }
      catch (NumberFormatException exception)
      {
        maxLodPixels = 0.0D;
      }
    } else {
      maxLodPixels = 0.0D;
    }
    if (!name.equalsIgnoreCase(maxLodPixelsTagNames[1])) {
      return;
    }
    if (!isTagOpen()) {
      return;
    }
    if (child == null) {
      CloseTag();
    }
  }
  
  public MaxLodPixelsNode(Utils utils)
  {
    this.utils = utils;
  }
  
  // Decodes the XOR-encoded tag names
  static
  {
    String[] tagNames = new String[2];
    String[] encoded = { "", "" };
    for (int i = 0; i < encoded.length; i++)
    {
      char[] chars = encoded[i].toCharArray();
      for (int k = 0; k < chars.length; k++)
      {
        int key;
        // The position modulo 5 picks one of five keys, so positions 0 and 5 both use 71.
        switch (k % 5)
        {
        case 0: 
          key = 71;
          break;
        case 1: 
          key = 4;
          break;
        case 2: 
          key = 93;
          break;
        case 3: 
          key = 10;
          break;
        default: 
          key = 15;
        }
        chars[k] = ((char)(chars[k] ^ key));
      }
      tagNames[i] = new String(chars).intern();
    }
    maxLodPixelsTagNames = tagNames;
  }
}
