/*
 * Parses the text of a matching SAX element into a double, returned by getMaxSessionLength and 0.0
 * by default. When the tag is closed and there is no child, startElement resets the value and
 * calls OpenTag. endElement always sets the value from bodyText, and it calls CloseTag only after
 * the end name matches and the tag is open. Both compared names are set up by the static
 * initializer as the class loads.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MaxSessionLengthNode extends Node
{
  double maxSessionLength = 0.0D;
  
  public double getMaxSessionLength()
  {
    return this.maxSessionLength;
  }
  
  private static final String[] maxSessionLengthTagNames;
  
  @Override
  public void startElement(String name, Attributes attributes)
    throws SAXException
  {
    if (name.equalsIgnoreCase(maxSessionLengthTagNames[0]))
    {
      if (!isTagClosed()) {
        return;
      }
      if (this.child == null)
      {
        this.maxSessionLength = 0.0D;
        OpenTag();
      }
    }
  }
  
  @Override
  public void endElement(String name)
    throws SAXException
  {
    if (this.bodyText != null) {
      try
      {
        // For example, a body of "\n 30 \n" trims to "30" and gives 30.0, while a null bodyText
        // takes the else branch and gives 0.0.
        this.maxSessionLength = Double.valueOf(this.bodyText.toString().trim()).doubleValue();
      }
      catch (NumberFormatException exception)
      {
        this.maxSessionLength = 0.0D;
      }
    } else {
      this.maxSessionLength = 0.0D;
    }
    // Each of the three checks must pass before CloseTag runs: a matching name, an open tag, and
    // no child.
    if (!name.equalsIgnoreCase(maxSessionLengthTagNames[1]))
    {
      return;
    }
    if (!isTagOpen()) {
      return;
    }
    if (this.child == null) {
      CloseTag();
    }
  }
  
  public MaxSessionLengthNode(Utils utils)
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
        // For example, position 7 gives 7 % 5 = 2, which selects key 15; the result of the XOR is
        // interned as entry i.
        switch (k % 5)
        {
        case 0: 
          key = 117;
          break;
        case 1: 
          key = 65;
          break;
        case 2: 
          key = 15;
          break;
        case 3: 
          key = 35;
          break;
        default: 
          key = 14;
        }
        chars[k] = ((char)(chars[k] ^ key));
      }
      tagNames[i] = new String(chars).intern();
    }
    maxSessionLengthTagNames = tagNames;
  }
}
