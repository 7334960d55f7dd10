/*
 * Reads one boolean KML element through SAX callbacks. startElement opens the node on a matching
 * start tag and resets flyToView. endElement converts the trimmed body text into flyToView and
 * then closes the node on a matching end tag. When the shared static GeometryNode.flag is set, the
 * result is forced to false.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FlyToViewNode extends Node {

  /**
   * Package-private; false until an end tag carries matching text.
   */
  boolean flyToView = false;

  public FlyToViewNode(Utils utils) {
    this.utils = utils;
  }

  public boolean getFlyToView() {
    return flyToView;
  }

  @Override
  public void startElement(String name, Attributes atts) throws SAXException {

    // Opening requires a closed tag and no active child, so a nested or repeated start tag does
    // not reset the value.
    if (name.equalsIgnoreCase(lookupStrings[0])) {
      if (isTagClosed() && child == null) {
        flyToView = false;
        OpenTag();
      }
    }
  }

  @Override
  public void endElement(String name) throws SAXException {
    boolean flag = GeometryNode.flag;
    // Evaluated on every end element before the name check. Empty text, or text equal to the
    // lookup entry ignoring case, gives true, and anything else gives false.
    if (bodyText != null) {
      String textValue = bodyText.toString().trim();
      if (textValue.equalsIgnoreCase("") || textValue.equalsIgnoreCase(lookupStrings[2])) {
        flyToView = true;
      } else {
        flyToView = false;
      }
      if (flag) {
        flyToView = false;
      }
    } else {
      flyToView = false;
    }
    // The closing tag is matched against a different entry than the value text.
    if (name.equalsIgnoreCase(lookupStrings[1])) {
      if (isTagOpen() && child == null) {
        CloseTag();
      }
    }
  }

  // each string is XOR-decoded with a five-character key
  static {
    // This block comes before the field declaration, which Java allows because it only assigns the
    // field. Each character is XORed with a value chosen by its position modulo 5.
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
            outChar = 21;
            break;
          case 1:
            outChar = 55;
            break;
          case 2:
            outChar = 59;
            break;
          case 3:
            outChar = 122;
            break;
          default:
            outChar = 123;
            break;
        }
        charArray[offset] = (char) (charArray[offset] ^ outChar);
        offset++;
      }
      stringBuffer[stringNumber] = new String(charArray).intern();
    }
    lookupStrings = stringBuffer;
  }
  private static final String[] lookupStrings;

}
