/*
 * Reads one boolean KML element through SAX callbacks. startElement opens the node on a matching
 * start tag. endElement turns the trimmed body text into fill and then closes the node on a
 * matching end tag. When the shared static GeometryNode.flag is set, it forces the value to false.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FillNode extends Node {

  /**
   * Package-private; stays false until an end tag arrives with matching text.
   */
  boolean fill = false;

  public FillNode(Utils utils) {
    this.utils = utils;    
  }

  public boolean getFill() {
    return fill;
  }

  @Override
  public void startElement(String name, Attributes atts) throws SAXException {
    // Opens only when the tag is closed and no child is active, and resets fill so a value from an
    // earlier element does not carry over.
    if (name.equalsIgnoreCase(lookupStrings[0])) {
      if (isTagClosed() && child == null) {
        fill = false;
        OpenTag();
      }
    }
  }

  @Override
  public void endElement(String name) throws SAXException {
    boolean flag = GeometryNode.flag;
    // Runs on every end element, whatever its name, so the value is recomputed even for unrelated
    // tags. Empty text, or text equal to the lookup entry ignoring case, gives true; any other
    // text or a missing body gives false.
    if (bodyText != null) {
      String textValue = bodyText.toString().trim();
      if (textValue.equalsIgnoreCase("") || textValue.equalsIgnoreCase(lookupStrings[1])) {
        fill = true;
      } else {
        fill = false;
      }
      if (flag) {
        fill = false;
      }
    } else {
      fill = false;
    }
    if (name.equalsIgnoreCase(lookupStrings[2])) {
      if (isTagOpen() && child == null) {
        CloseTag();
      }
    }
  }

  /**
   * Filled once when the class loads, by the static block below.
   */
  private static final String[] lookupStrings;

  // each string is XOR-decoded with a five-character key
  static {
    String[] encodedStrings = {"", "", ""};
    String[] stringBuffer = new String[encodedStrings.length];
    for (int stringNumber = 0; stringNumber < encodedStrings.length; stringNumber++) {
      char[] charArray = encodedStrings[stringNumber].toCharArray();
      int limit = charArray.length;
      int offset = 0;
      while (offset < limit) {
        int outChar;
        switch (offset % 5) {
          case 0:
            outChar = 86;
            break;
          case 1:
            outChar = 12;
            break;
          case 2:
            outChar = 28;
            break;
          case 3:
            outChar = 111;
            break;
          default:
            outChar = 37;
            break;
        }
        charArray[offset] = (char) (charArray[offset] ^ outChar);
        offset++;
      }
      stringBuffer[stringNumber] = new String(charArray).intern();
    }
    lookupStrings = stringBuffer;
  }

}
