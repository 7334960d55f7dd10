/*
 * Collects the trimmed body text of one element from a stream of SAX events and exposes it through
 * getAddressDetails. startElement opens the node on a matching name, but only while it is closed
 * and no child is active, and it resets the stored text when it does. endElement copies any
 * accumulated body text and closes the node on the matching closing name.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AddressDetailsNode extends Node {

  String addressDetails = "";

  public String getAddressDetails() {
    return this.addressDetails;
  }

  public AddressDetailsNode(Utils url) {
    this.utils = url;
  }

  @Override
  public void startElement(String name, Attributes attributes) throws SAXException
  {
    if (name.equalsIgnoreCase(AddressDetailsNode.tagNames[1]) && this.isTagClosed())
      if (child == null) {
        this.addressDetails = "";
        OpenTag();
      }
  }

  @Override
  public void endElement(String name) throws SAXException {
    // This runs before the name check. Whenever a body buffer exists, any end event that reaches
    // this node overwrites the stored text, whatever the closing name is.
    if (this.bodyText != null) {
      this.addressDetails = bodyText.toString().trim();
    }
    if (name.equalsIgnoreCase(AddressDetailsNode.tagNames[0]) &&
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
        key = 102;
        break;
      case 1:
        key = 2;
        break;
      case 2:
        key = 84;
        break;
      case 3:
        key = 67;
        break;
      default:
        key = 125;
        break;
      }
      chars[n] = (char) (chars[n] ^ key);
    }
    return new String(chars).intern();
  }
}
