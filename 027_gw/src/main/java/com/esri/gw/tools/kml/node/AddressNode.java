/*
 * Captures the trimmed text content of a single element from SAX callbacks, readable through
 * getAddress. An opening event with the expected name clears the old value and opens the node,
 * provided the node is closed and has no child. A closing event copies the body buffer into
 * address, and it closes the node when the name matches and the node is open.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AddressNode extends Node {

  String address = "";

  public String getAddress() {
    return this.address;
  }

  public AddressNode(Utils url) {
    this.utils = url;
  }

  @Override
  public void startElement(String name, Attributes attributes) throws SAXException
  {
    if (name.equalsIgnoreCase(AddressNode.tagNames[1]) && this.isTagClosed())
      if (child == null) {
        this.address = "";
        OpenTag();
      }
  }

  @Override
  public void endElement(String name) throws SAXException {
    // When the body buffer is null, address keeps its previous value, which is the empty string
    // set on open.
    if (this.bodyText != null) {
      this.address = bodyText.toString().trim();
    }
    if (name.equalsIgnoreCase(AddressNode.tagNames[0]) &&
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
        key = 72;
        break;
      case 1:
        key = 57;
        break;
      case 2:
        key = 95;
        break;
      case 3:
        key = 24;
        break;
      default:
        key = 97;
        break;
      }
      chars[n] = (char) (chars[n] ^ key);
    }
    return new String(chars).intern();
  }
}
