/*
 * Reads an int from the text of a matching SAX element into maxHeight, which defaults to 0.
 * startElement resets the value and calls OpenTag only when the tag is closed and no child exists.
 * endElement parses bodyText and calls CloseTag only when the end name matches and the tag is
 * open. The names come from the static initializer.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MaxHeightNode extends Node
{
  int maxHeight = 0;
  
  public int getMaxHeight()
  {
    return maxHeight;
  }
  
  private static final String[] maxHeightTagNames;
  
  @Override
  public void startElement(String name, Attributes attributes)
    throws SAXException
  {
    // The start tag is compared with entry 1 and the end tag with entry 0 of the built names.
    if (name.equalsIgnoreCase(maxHeightTagNames[1]))
    {
      if (!isTagClosed()) {
        return;
      }
      if (child == null)
      {
        maxHeight = 0;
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
        // Integer.parseInt takes only whole numbers, so " 12 " gives 12 after trimming, while
        // "12.5" throws and gives 0.
        maxHeight = Integer.parseInt(bodyText.toString().trim());
      }
      catch (NumberFormatException exception)
      {
        maxHeight = 0;
      }
    } else {
      maxHeight = 0;
    }
    // The parse above runs before this name check, so maxHeight is set on every endElement call
    // this node receives.
    if (!name.equalsIgnoreCase(maxHeightTagNames[0])) {
      return;
    }
    if (!isTagOpen()) {
      return;
    }
    if (child == null) {
      CloseTag();
    }
  }
  
  public MaxHeightNode(Utils utils)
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
        switch (k % 5)
        {
        case 0: 
          key = 78;
          break;
        case 1: 
          key = 16;
          break;
        case 2: 
          key = 89;
          break;
        case 3: 
          key = 38;
          break;
        default: 
          key = 36;
        }
        chars[k] = ((char)(chars[k] ^ key));
      }
      tagNames[i] = new String(chars).intern();
    }
    maxHeightTagNames = tagNames;
  }
}
