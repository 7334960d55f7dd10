/*
 * Captures the trimmed body text of one element as a string. It opens on one tag name and closes
 * on another, and each step happens only while no child node is set.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ValueNode extends Node
  {
    String value = "";

    private static final String[] tagNames = {decode(""), decode("")};

    // Tag names are stored XOR-masked and unmasked when the class is loaded.
    private static String decode(String masked) {
      char[] chars = masked.toCharArray();
      for (int pos = 0; pos < chars.length; pos++) {
        int mask;
        switch (pos % 5) {
          case 0:
            mask = 22;
            break;
          case 1:
            mask = 105;
            break;
          case 2:
            mask = 111;
            break;
          case 3:
            mask = 60;
            break;
          default:
            mask = 117;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ mask);
      }
      return new String(chars).intern();
    }

    public ValueNode(Utils _utils) {
      utils = _utils;
    }

    public String getValue() {
      return value;
    }

    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {

      if (!name.equalsIgnoreCase(tagNames[1])) {
        return;
      }

      // A start tag that arrives while this node is already open is ignored.
      if (!isTagClosed()) {
        return;
      }

      if (child == null) {
        // The value is reset on each opening, so text from an earlier element of the same kind is
        // not kept.
        value = "";
        OpenTag();
      }
    }


    @Override
    public void endElement(String name) throws SAXException {

      // This runs before the name check, so any end event that finds body text overwrites the
      // value, not only the closing tag.
      if (bodyText != null) {
        value = bodyText.toString().trim();
      }

      if (!name.equalsIgnoreCase(tagNames[0])) {
        return;
      }

      if (!isTagOpen()) {
        return;
      }

      if (child == null) {
        CloseTag();
      }

    }


  }
