/*
 * Reads one element's text as a double field-of-view value. Opening on tagNames[0] resets the
 * value, each end event parses the trimmed body text, and the tag in tagNames[1] closes the node.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LeftFovNode extends Node {
  double leftFov = 0.0D;

  public LeftFovNode(Utils utils) {
    this.utils = utils;
  }

  public double getLeftFov() {
    return this.leftFov;
  }

  @Override
  public void startElement(String string, Attributes attrbts) throws SAXException {
    // All three conditions are tested at once, so an opening tag seen while already open is
    // ignored rather than resetting the value.
    if ((string.equalsIgnoreCase(tagNames[0])) && (isTagClosed()) &&
      (this.child == null)) {
      this.leftFov = 0.0D;
      OpenTag();
    }
  }

  @Override
  public void endElement(String string) throws SAXException
  {
    // A null body or unparseable text such as "12,5" gives 0.0 instead of an exception.
    try
    {
      if (this.bodyText != null)
        this.leftFov = Double.valueOf(this.bodyText.toString().trim()).doubleValue();
      else
        this.leftFov = 0.0D;
    }
    catch (NumberFormatException e) {
      this.leftFov = 0.0D;
    }

    // Closing uses tagNames[1] while opening uses tagNames[0].
    if ((string.equalsIgnoreCase(tagNames[1])) && (isTagOpen()) && 
      (this.child == null))
      CloseTag();
  }
  private static final String[] tagNames = { decode(""), 
    decode("") };

  // Decodes an XOR-obfuscated tag name literal.
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    int pos = 0;
    while (pos < chars.length) {
      int key;
      // The position modulo 5 picks one of five fixed XOR values for each character.
      switch (pos % 5) {
        case 0:
          key = 91;
          break;
        case 1:
          key = 1;
          break;
        case 2:
          key = 63;
          break;
        case 3:
          key = 31;
          break;
        default:
          key = 70;
          break;
      }
      chars[pos] = (char) (chars[pos] ^ key);
      pos++;
    }
    return new String(chars).intern();
  }
}
