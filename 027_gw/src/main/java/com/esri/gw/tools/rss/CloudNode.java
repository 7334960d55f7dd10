/*
 * Captures the trimmed text of a cloud element into cloud. startElement resets cloud and opens
 * only on tagNames[1] when isTagClosed() is true and child is null; endElement closes only on
 * tagNames[0] when isTagOpen() is true.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CloudNode extends Node
{
  String cloud = "";

  private static final String[] tagNames;

  public String getCloud() {
    return this.cloud;
  }

  @Override
  public void startElement(String tag, Attributes attrs)
    throws SAXException
  {
    if (!tag.equalsIgnoreCase(tagNames[1])) {
      return;
    }
    if (!isTagClosed()) {
      return;
    }
    if (this.child == null) {
      this.cloud = "";
      OpenTag();
      return;
    }
  }

  @Override
  public void endElement(String tag)
    throws SAXException
  {
    // Runs before the tag check, so each end event with non-null text overwrites cloud, not only
    // the closing one.
    if (this.text != null) {
      this.cloud = this.text.toString().trim();
    }
    if (!tag.equalsIgnoreCase(tagNames[0])) {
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
      // The key cycles every five characters, so index 3 and index 8 both use 28; the result is
      // interned.
      switch (index % 5) {
        case 0:
          key = 124;
          break;
        case 1:
          key = 101;
          break;
        case 2:
          key = 116;
          break;
        case 3:
          key = 28;
          break;
        default:
          key = 68;
          break;
      }
      chars[index] = (char)(chars[index] ^ key);
    }
    return new String(chars).intern();
  }
}
