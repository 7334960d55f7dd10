/*
 * Parses one floating-point value from the text body of an element and exposes it through
 * getSouth. The parser calls startElement and then endElement; the tag opens only when the name
 * matches the first decoded tag name, and it closes only when the name matches the second. On any
 * end event the body text is read, trimmed and parsed. A missing or unparsable body leaves the
 * value at zero.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SouthNode
  extends Node
{
  /**
   * Holds the last parsed value; it stays 0.0 until an end event delivers a parsable body.
   */
  double south = 0.0D;
  
  private static final String[] tagNames;
  
  static
  {
    // Tag names are stored XOR-encoded with a repeating five-value key
    String[] encoded = { "", "" };
    String[] decoded = new String[2];
    // Each character is XORed with the key chosen by its position modulo five, so positions 0 and
    // 5 share a key.
    for (int index = 0; index < encoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      int pos = 0;
      while (pos < chars.length) {
        int key;
        switch (pos % 5)
        {
        case 0: 
          key = 42; break;
        case 1: 
          key = 3; break;
        case 2: 
          key = 75; break;
        case 3: 
          key = 105; break;
        default: 
          key = 75;
        }
        chars[pos] = ((char)(chars[pos] ^ key));
        pos++;
      }
      decoded[index] = new String(chars).intern();
    }
    tagNames = decoded;
  }
  
  public SouthNode(Utils u) {
    this.utils = u;
  }
  
  public double getSouth() {
    return this.south;
  }
  
  @Override
  public void startElement(String uri, Attributes att) throws SAXException {
    // A start event counts only while the tag is closed and no child is active; the value is reset
    // to zero first, so a reopened tag never keeps a stale number.
    if (uri.equalsIgnoreCase(tagNames[0]))
      if (isTagClosed())
      {
        if (this.child != null) {
          return;
        }
        
        this.south = 0.0D;
        OpenTag();
      }
  }
  
  @Override
  public void endElement(String uri) throws SAXException {
    // The body is parsed before the name check, so this runs on every end event. For example, "
    // 12.5 " trims to "12.5" and yields 12.5, while an empty or non-numeric body throws
    // NumberFormatException and gives 0.0.
    if (this.bodyText != null) {
      try {
        String str = this.bodyText.toString().trim();
        this.south = Double.valueOf(str).doubleValue();
      }
      catch (NumberFormatException numberFormatException) {
        this.south = 0.0D;
        if (GeometryNode.flag) {
          this.south = 0.0D;
        }
      }
    } else {
      this.south = 0.0D;
    }
    // Closing needs a matching name, an open tag and no active child.
    if (uri.equalsIgnoreCase(tagNames[1]))
      if (isTagOpen())
      {
        if (this.child != null) {
          return;
        }
        
        CloseTag();
      }
  }
}
