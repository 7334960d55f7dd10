/*
 * Reads an int from the text of a matching SAX element into maxWidth, which getMaxWidth returns.
 * startElement resets the value to 0 and calls OpenTag when the tag is closed and has no child.
 * endElement parses bodyText and calls CloseTag when the name matches entry 1 and the tag is open.
 * The names compared come from the static initializer.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MaxWidthNode extends Node
{
  int maxWidth = 0;
  
  public int getMaxWidth()
  {
    return maxWidth;
  }
  
  private static final String[] maxWidthTagNames;
  
  @Override
  public void startElement(String name, Attributes attributes)
    throws SAXException
  {
    if (name.equalsIgnoreCase(maxWidthTagNames[0]))
    {
      if (!isTagClosed()) {
        return;
      }
      if (child == null)
      {
        maxWidth = 0;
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
        // Whole numbers only: " 640 " gives 640, while "640px" or "6.4" throws
        // NumberFormatException and leaves 0.
        maxWidth = Integer.parseInt(bodyText.toString().trim());
      }
      catch (NumberFormatException exception)
      {
        maxWidth = 0;
      }
    } else {
      maxWidth = 0;
    }
    // This name check comes after parsing, so a non-matching end event still overwrites maxWidth
    // before the method returns.
    if (!name.equalsIgnoreCase(maxWidthTagNames[1])) {
      return;
    }
    if (!isTagOpen()) {
      return;
    }
    if (child == null) {
      CloseTag();
    }
  }
  
  public MaxWidthNode(Utils utils)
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
        // The key repeats every five positions; position 3 gives key 109.
        switch (k % 5)
        {
        case 0: 
          key = 41;
          break;
        case 1: 
          key = 91;
          break;
        case 2: 
          key = 18;
          break;
        case 3: 
          key = 109;
          break;
        default: 
          key = 113;
        }
        chars[k] = ((char)(chars[k] ^ key));
      }
      tagNames[i] = new String(chars).intern();
    }
    maxWidthTagNames = tagNames;
  }
}
