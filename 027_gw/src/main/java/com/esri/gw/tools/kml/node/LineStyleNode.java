/*
 * Holds the line part of a style (colour, colour mode and width) and fills it from streamed start
 * and end events in the same way as other nodes. The element tagNames[1] opens the node, and
 * tagNames[4] closes it. Child elements are delegated to ColorNode, ColorModeNode or WidthNode,
 * and the result is copied back once the child closes. Besides parsing, styles can be copied with
 * clone, layered with override and compared field by field with isEquals.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Color;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LineStyleNode extends ColorStyleNode {
  /**
   * Starts at 1.0 in the constructor and keeps that value unless a WidthNode or override replaces
   * it.
   */
  private double width;
  private static final String[] tagNames = { decode(""), decode(""),
      decode(""), decode(""), decode("") };

  // Tag names are stored XOR-encoded with a repeating five-value key
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      // Index 6 gives 6 % 5 = 1, so that character is XORed with 75.
      switch (index % 5) {
      case 0:
        key = 123;
        break;
      case 1:
        key = 75;
        break;
      case 2:
        key = 11;
        break;
      case 3:
        key = 51;
        break;
      default:
        key = 74;
        break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }

  public LineStyleNode(Utils utils) {
    super(utils);
    this.width = 1.0D;
    setBodyStore(false);
    this.utils = utils;
  }

  public double getWidth() {
    return this.width;
  }

  public void setWidth(double value) {
    this.width = value;
  }

  @Override
  public void startElement(String name, Attributes attributes)
      throws SAXException {
    if (name.equalsIgnoreCase(tagNames[1]) && isTagClosed()) {
      if (child == null) {
        // The id comes from the existing targetId rather than from an element attribute, and a
        // fresh id is generated only when targetId is null.
        String id = (targetId != null) ? targetId : utils.generateId();
        setId(id);

        OpenTag();
      }
    } else if (child == null && name.equalsIgnoreCase(tagNames[0])) {
      child = new ColorNode(utils);
    } else if (child == null && name.equalsIgnoreCase(tagNames[2])) {
      child = new ColorModeNode(utils);
    } else if (child == null && name.equalsIgnoreCase(tagNames[3])) {
      child = new WidthNode(utils);
    }

    // The new or active child handles the start event itself, including the tag that created it.
    if (child != null) {
      child.startElement(name, attributes);
    }
  }

  @Override
  public void endElement(String name) throws SAXException {
    if (child != null) {
      child.endElement(name);

      // Each closed child sets exactly one property, then child is reset so the next sibling can
      // be parsed.
      if (child.isTagClosed()) {
        if (child instanceof ColorNode) {
          ColorNode c = (ColorNode) child;
          setColor(c.getColor());
        } else if (child instanceof ColorModeNode) {
          ColorModeNode c = (ColorModeNode) child;
          setColorMode(c.getColorMode());
        } else if (child instanceof WidthNode) {
          WidthNode w = (WidthNode) child;
          setWidth(w.getWidth());
        }

        child = null;
      }
    } else if ((name.equalsIgnoreCase(tagNames[4])) && isTagOpen()
        && child == null) {
      CloseTag();
    }
  }

  @Override
  public LineStyleNode clone() {
    // Builds a new node and copies the five properties through their getters; parsing state such
    // as an active child is not carried over.
    LineStyleNode styleNode = new LineStyleNode(utils);
    styleNode.setId(getId());
    styleNode.setTargetId(getTargetId());
    styleNode.setColor(getColor());
    styleNode.setColorMode(getColorMode());
    styleNode.setWidth(getWidth());

    return styleNode;
  }

  /**
   * A null argument changes nothing; otherwise the inherited properties are overridden first and
   * then width is always taken from the argument, even when it still holds the 1.0 default.
   */
  public void override(LineStyleNode styleNode) {
    if (styleNode != null) {
      super.override(styleNode);
      setWidth(styleNode.getWidth());
    }
  }

  public boolean isEquals(LineStyleNode lineStyle) {
    Color color = getColor();
    Color lineStyleColor = lineStyle.getColor();

    // Colours match only when both are null or both are present and isEquals agrees; a null on one
    // side alone fails the next two checks. lineStyle itself must not be null.
    if (!((color == null) || (lineStyleColor == null)
        || (color.isEquals(lineStyleColor)))) {
      return false;
    }
    if ((color == null) && (lineStyleColor != null)) {
      return false;
    }
    if ((color != null) && (lineStyleColor == null)) {
      return false;
    }

    if (getColorMode() != lineStyle.getColorMode()) {
      return false;
    }

    // Widths are compared exactly, so 1.0 and 1.0000001 count as different.
    if (getWidth() != lineStyle.getWidth()) {
      return false;
    }

    return true;
  }
}
