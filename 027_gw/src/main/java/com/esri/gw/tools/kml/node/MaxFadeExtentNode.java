/*
 * Keeps a double taken from the text of a matching SAX element, which getMaxFadeExtent returns and
 * which is 0.0 by default. startElement resets the value and calls OpenTag when the tag is closed
 * and there is no child. endElement parses bodyText into the value, then calls CloseTag when the
 * end name matches and the tag is open. The static initializer builds both compared names when the
 * class loads, before either handler can run.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MaxFadeExtentNode extends Node
{
  double maxFadeExtent = 0.0D;
  
  public double getMaxFadeExtent()
  {
    return maxFadeExtent;
  }
  
  private static final String[] maxFadeExtentTagNames;
  
  @Override
  public void startElement(String name, Attributes attributes)
    throws SAXException
  {
    // Entry 0 matches the start tag and entry 1 matches the end tag, both compared without regard
    // to case.
    if (name.equalsIgnoreCase(maxFadeExtentTagNames[0]))
    {
      if (!isTagClosed()) {
        return;
      }
      if (child == null)
      {
        maxFadeExtent = 0.0D;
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
        // The text is trimmed first, so a body of " 2.5 " gives 2.5, while text that does not
        // parse as a number falls to the catch and gives 0.0.
        maxFadeExtent = Double.valueOf(bodyText.toString().trim()).doubleValue();
      }
      catch (NumberFormatException exception)
      {
        maxFadeExtent = 0.0D;
      }
    } else {
      maxFadeExtent = 0.0D;
    }
    if (!name.equalsIgnoreCase(maxFadeExtentTagNames[1])) {
      return;
    }
    if (!isTagOpen()) {
      return;
    }
    if (child == null) {
      CloseTag();
    }
  }
  
  public MaxFadeExtentNode(Utils utils)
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
        // The key depends on the position modulo 5; for example, position 7 gives 7 % 5 = 2, so
        // the key is 52.
        switch (k % 5)
        {
        case 0: 
          key = 9;
          break;
        case 1: 
          key = 52;
          break;
        case 2: 
          key = 52;
          break;
        case 3: 
          key = 111;
          break;
        default: 
          key = 24;
        }
        chars[k] = ((char)(chars[k] ^ key));
      }
      tagNames[i] = new String(chars).intern();
    }
    maxFadeExtentTagNames = tagNames;
  }
}
