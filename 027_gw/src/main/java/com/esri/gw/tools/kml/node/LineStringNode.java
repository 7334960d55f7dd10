/*
 * Builds a Line geometry from streamed SAX-style start and end events. The element tagNames[1]
 * opens the node and creates the Line, and tagNames[6] closes it. Each recognised child element
 * gets a dedicated child node that receives the events until it reports itself closed. Its parsed
 * value is then copied onto the Line. Only one child is active at a time, held in the shared child
 * field.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Line;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LineStringNode extends Node {
  Line line;
  private static final String[] tagNames = { decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode("") };

  // Tag names are stored XOR-encoded with a repeating five-value key
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      // The key cycles every five characters, so index 7 gives 7 % 5 = 2 and is XORed with 119;
      // applying the same XOR again restores the character.
      switch (index % 5) {
      case 0:
        key = 59;
        break;
      case 1:
        key = 77;
        break;
      case 2:
        key = 119;
        break;
      case 3:
        key = 69;
        break;
      default:
        key = 9;
        break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    // Interning returns the canonical pooled instance, so equal decoded names share one String
    // object.
    return new String(chars).intern();
  }

  /**
   * Body text is not kept for this node; the given utils is passed on to the Line and to every
   * child node created here.
   */
  public LineStringNode(Utils utils) {
    super();
    setBodyStore(false);
    this.utils = utils;
  }

  public GeometryNode getGeometry() {
    return line;
  }

  @Override
  public void startElement(String name, Attributes attributes)
      throws SAXException {
    // An opening tag only starts a new Line while this node is closed and no child is active, so a
    // repeated opening tag inside an open node is ignored.
    if (name.equalsIgnoreCase(tagNames[1]) && isTagClosed()) {
      if (child == null) {
        line = new Line(utils);

        String id = attributes.getValue(tagNames[2]);
        // The tagNames[2] attribute supplies the id; when it is absent a generated id is used
        // instead.
        line.setId((id != null) ? id : utils.generateId());
        OpenTag();
      }
    } else if (child == null && name.equalsIgnoreCase(tagNames[0])) {
      child = new CoordinatesNode(utils);
    } else {
      if (child == null && name.equalsIgnoreCase(tagNames[3])) {
        child = new ExtrudeNode(utils);
      } else if (child == null && name.equalsIgnoreCase(tagNames[4])) {
        child = new TessellateNode(utils);
      } else if (child == null && name.equalsIgnoreCase(tagNames[5])) {
        child = new AltitudeModeNode(utils);
      }
    }

    // The child is forwarded the same start event that created it, so it can open itself on that
    // tag.
    if (child != null) {
      child.startElement(name, attributes);
    }
  }

  @Override
  public void endElement(String name) throws SAXException {
    if (child != null) {
      child.endElement(name);

      // Values are copied only once the child reports closed; clearing child afterwards lets the
      // next sibling element start a fresh child.
      if (child.isTagClosed()) {
        if (child instanceof CoordinatesNode) {
          CoordinatesNode c = (CoordinatesNode) child;

          line.setCoordinates(c.getCoordinates());
        } else {
          if (child instanceof ExtrudeNode) {
            ExtrudeNode extrude = (ExtrudeNode) child;
            line.setExtrude(extrude.getExtrude());
          } else if (child instanceof TessellateNode) {
            TessellateNode tessellate = (TessellateNode) child;
            line.setTessellate(tessellate.getTessellate());
          } else if (child instanceof AltitudeModeNode) {
            AltitudeModeNode altitudeMode = (AltitudeModeNode) child;
            line.setAltitudeMode(altitudeMode.getAltitudeMode());
          }
        }
        child = null;
      }
    } else if ((name.equalsIgnoreCase(tagNames[6])) && isTagOpen()
        && child == null) {
      // Closing requires no active child, so a matching end tag that belongs to a nested element
      // goes to the child instead.
      CloseTag();
    }
  }
}
