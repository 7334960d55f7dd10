/*
 * Reads the text of one element and converts it to an AltitudeModeEnum, defaulting to
 * clampToGround. startElement resets the value and opens the node on the expected name while it is
 * closed and has no child. endElement parses the body text and closes the node on the matching
 * closing name.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.AltitudeModeEnum;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AltitudeModeNode extends Node {

  AltitudeModeEnum altitudeMode = AltitudeModeEnum.clampToGround;

  public AltitudeModeEnum getAltitudeMode() {
    return this.altitudeMode;
  }

  public AltitudeModeNode(Utils url) {
    this.utils = url;
  }

  @Override
  public void startElement(String name, Attributes attributes) throws SAXException
  {
    if (name.equalsIgnoreCase(AltitudeModeNode.tagNames[0]) && this.isTagClosed())
      if (child == null) {
        this.altitudeMode = AltitudeModeEnum.clampToGround;
        OpenTag();
      }
  }

  @Override
  public void endElement(String name) throws SAXException
  {
    if (this.bodyText != null) {
      // valueOf matches constant names exactly and is case-sensitive. For example, a body of "
      // clampToGround " trims to clampToGround and maps to that constant. An unknown or
      // differently cased name throws, and the catch below replaces it with clampToGround.
      String altitudeModeStr = bodyText.toString().trim();
      try {
        this.altitudeMode = AltitudeModeEnum.valueOf(altitudeModeStr);
      } catch (Exception e) {
        this.altitudeMode = AltitudeModeEnum.clampToGround;
      }
    } else {
      // Without a body buffer, the value also falls back to the default.
      this.altitudeMode = AltitudeModeEnum.clampToGround;
    }

    if (name.equalsIgnoreCase(AltitudeModeNode.tagNames[1]) &&
      isTagOpen())
      if (child == null)
        CloseTag();
  }

  private static final String[] tagNames = {
    decode(""),
    decode("")
  };

  // XORs each character with a five-value rolling key to restore the tag name
  private static String decode(String s)
  {
    char[] chars = s.toCharArray();
    for (int n = 0; n < chars.length; n++)
    {
      int key;
      switch (n % 5)
      {
      case 0:
        key = 61;
        break;
      case 1:
        key = 3;
        break;
      case 2:
        key = 87;
        break;
      case 3:
        key = 26;
        break;
      default:
        key = 15;
        break;
      }
      chars[n] = (char) (chars[n] ^ key);
    }
    return new String(chars).intern();
  }
}
