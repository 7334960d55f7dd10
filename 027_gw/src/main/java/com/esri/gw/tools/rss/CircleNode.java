/*
 * Turns the text of a circle element into centre x, y and radius and can approximate the circle as
 * a PolygonNode. startElement opens only on tagNames[1] when isTagClosed() is true and child is
 * null; endElement parses non-blank text, then closes on tagNames[2] when isTagOpen() is true.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CircleNode extends Node
{
  /**
   * Parsed centre and radius; they keep their old values when the text does not split into exactly
   * three parts.
   */
  double x, y, r;

  String coordinates;

  private static final String[] tagNames;

  public double getX()
  {
    return this.x;
  }

  public void setX(double x)
  {
    this.x = x;
  }

  public double getY()
  {
    return this.y;
  }

  public void setY(double y)
  {
    this.y = y;
  }

  /**
   * Steps the angle by π/20 from -π while it is not above π, giving about 41 points. For x=10,
   * y=5, r=2: -π gives (10, 3), -π/2 gives (8, 5), 0 gives (10, 7).
   */
  public PolygonNode getPolygon()
  {
    PolygonNode node = new PolygonNode();
    double angle = -Math.PI;
    while (true) {
      if (angle > Math.PI) {
        break;
      }
      node.addPoint(new PointNode(this.x + this.r * Math.sin(angle), this.y + this.r * Math.cos(angle)));
      angle += Math.PI / 20.0D;
    }
    return node;
  }

  public String getCoordinates() {
    return this.coordinates;
  }

  // Expects x, y and radius; an invalid position resets all three to zero.
  private void parseCoordinates(String value) {
    this.coordinates = value;
    if (value != null) {
      // split treats tagNames[0] as a regular expression; the raw value stays in coordinates even
      // if parsing fails.
      String[] parts = value.trim().split(tagNames[0]);
      if ((parts != null) && (parts.length == 3))
        try
        {
          this.x = Double.parseDouble(parts[0]);
          this.y = Double.parseDouble(parts[1]);
          this.r = Double.parseDouble(parts[2]);
          if ((!isXValid(this.x)) || (!isYValid(this.y))) {
            this.x = 0.0D;
            this.y = 0.0D;
            this.r = 0.0D;
          }
        }
        catch (NumberFormatException e)
        {
          this.x = 0.0D;
          this.y = 0.0D;
          this.r = 0.0D;
        }
    }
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
      this.coordinates = "";
      OpenTag();
      return;
    }
  }

  @Override
  public void endElement(String tag)
    throws SAXException
  {
    // Runs before the tag check, so non-blank text at the end of any element re-parses the circle.
    if (this.text.toString().trim().length() != 0) {
      parseCoordinates(this.text.toString().trim());
    }
    if (!tag.equalsIgnoreCase(tagNames[2])) {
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
    tagNames = new String[] { decode(""), decode(""), decode("") };
  }

  // Tag names are stored XOR-encoded with a repeating five-value key.
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      // The key depends on index mod 5, so index 7 uses key 34; XOR with the same key restores the
      // input.
      switch (index % 5) {
        case 0:
          key = 3;
          break;
        case 1:
          key = 42;
          break;
        case 2:
          key = 34;
          break;
        case 3:
          key = 110;
          break;
        default:
          key = 1;
          break;
      }
      chars[index] = (char)(chars[index] ^ key);
    }
    return new String(chars).intern();
  }
}
