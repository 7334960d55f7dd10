/*
 * Keeps the trimmed body text of one element as its view format string. It opens on one tag name
 * only when closed with no child, and closes on another tag name only when open with no child.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ViewFormatNode extends Node
  {
    String viewFormat = "";

    private static final String[] tagNames = {decode(""), decode("")};

    // Tag names are stored XOR-masked and unmasked when the class is loaded.
    private static String decode(String masked) {
      char[] chars = masked.toCharArray();
      for (int pos = 0; pos < chars.length; pos++) {
        int mask;
        switch (pos % 5) {
          case 0:
            mask = 1;
            break;
          case 1:
            mask = 17;
            break;
          case 2:
            mask = 17;
            break;
          case 3:
            mask = 123;
            break;
          default:
            mask = 123;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ mask);
      }
      return new String(chars).intern();
    }

    public ViewFormatNode(Utils _utils) {
      utils = _utils;
    }

    public String getViewFormat() {
      return viewFormat;
    }

    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {

      if (!name.equalsIgnoreCase(tagNames[1])) {
        return;
      }

      if (!isTagClosed()) {
        return;
      }

      if (child == null) {
        // The format is cleared on opening, so a reused node starts with an empty format.
        viewFormat = "";
        OpenTag();
      }

    }


    @Override
    public void endElement(String name) throws SAXException {

      if (bodyText != null) {
        // This runs for each end event before the name check, so any end tag seen while body text
        // exists also overwrites the stored text.
        viewFormat = bodyText.toString().trim();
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
