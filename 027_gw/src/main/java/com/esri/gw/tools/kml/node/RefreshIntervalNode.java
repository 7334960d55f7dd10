/*
 * Holds a refresh interval read from an element's text while startElement and endElement are
 * called in SAX order. startElement goes on only when the name matches tagNames[0], the tag is
 * closed and no child is set; it then resets the value to 4.0 and opens the tag. endElement parses
 * the body text into the value, then closes the tag when the name matches tagNames[1].
 * getRefreshInterval returns whatever the last endElement left, or 4.0 before any call.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RefreshIntervalNode
  extends Node
{
  /**
   * Default of 4.0, restored on each accepted start tag.
   */
  double refreshInterval = 4.0D;
  
  public RefreshIntervalNode(Utils utils)
  {
    this.utils = utils;
  }
  
  public double getRefreshInterval()
  {
    return this.refreshInterval;
  }
  
  @Override
  public void startElement(String name, Attributes attributes)
    throws SAXException
  {
    if (!name.equalsIgnoreCase(tagNames[0])) {
      return;
    }
    if (!isTagClosed()) {
      return;
    }
    if (this.child != null) {
      return;
    }
    this.refreshInterval = 4.0D;
    
    OpenTag();
  }
  
  @Override
  public void endElement(String name)
    throws SAXException
  {
    if (this.bodyText != null) {
      try
      {
        // Surrounding whitespace is trimmed, so " 2.5 " gives 2.5; text Double cannot parse, such
        // as "abc", gives 0.0, and so does a missing body.
        double d = Double.valueOf(this.bodyText.toString().trim()).doubleValue();
        this.refreshInterval = d;
      }
      catch (NumberFormatException e)
      {
        this.refreshInterval = 0.0D;
      }
    } else {
      this.refreshInterval = 0.0D;
    }
    if (!name.equalsIgnoreCase(tagNames[1])) {
      return;
    }
    if (!isTagOpen()) {
      return;
    }
    if (this.child != null) {
      return;
    }
    CloseTag();
  }
  
  /**
   * Index 0 names the opening tag and index 1 the closing tag.
   */
  private static final String[] tagNames;
  
  // Decodes the XOR-masked tag names.
  static
  {
    String[] encoded = { "", "" };
    String[] names = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++)
    {
      char[] chars = encoded[n].toCharArray();
      int k = 0;
      while (k < chars.length) {
        int key;
        switch (k % 5)
        {
        case 0: 
          key = 25;
          break;
        case 1: 
          key = 96;
          break;
        case 2: 
          key = 52;
          break;
        case 3: 
          key = 18;
          break;
        default: 
          key = 48;
        }
        chars[k] = (char)(chars[k] ^ key);
        k++;
      }
      names[n] = new String(chars).intern();
    }
    tagNames = names;
  }
}
