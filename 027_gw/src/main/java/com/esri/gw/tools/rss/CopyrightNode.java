package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CopyrightNode extends Node
{
  String copyright = "";

  private static final String[] tagNames;

  public String getCopyright()
  {
    return this.copyright;
  }

  @Override
  public void startElement(String tag, Attributes attrs)
    throws SAXException
  {
    if (!tag.equalsIgnoreCase(tagNames[0])) {
      return;
    }
    if (!isTagClosed()) {
      return;
    }
    if (this.child == null) {
      this.copyright = "";
      OpenTag();
      return;
    }
  }

  @Override
  public void endElement(String tag)
    throws SAXException
  {
    if (this.text != null) {
      this.copyright = this.text.toString().trim();
    }
    if (!tag.equalsIgnoreCase(tagNames[1])) {
      return;
    }
    if (!isTagOpen()) {
      return;
    }
    if (this.child == null)
      CloseTag();
  }

  static
  {
    tagNames = new String[] { decode(""), decode("") };
  }

  // Tag names are stored XOR-encoded with a repeating five-value key.
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      // Each character is XORed with the key for its index mod 5, so index 6 uses 45 and index 2
      // uses 61.
      switch (index % 5) {
        case 0:
          key = 82;
          break;
        case 1:
          key = 45;
          break;
        case 2:
          key = 61;
          break;
        case 3:
          key = 111;
          break;
        default:
          key = 95;
          break;
      }
      chars[index] = (char)(chars[index] ^ key);
    }
    return new String(chars).intern();
  }
}
