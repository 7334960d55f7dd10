/*
 * Builds a polygon from streamed markup events and then reports it as text, as a bounding extent,
 * or as JSON rings. startElement and endElement share the inherited child field: while a child
 * node is active, every event goes to it, and when it reports its tag closed, its result is copied
 * into this node's fields and child is cleared. The polygon's own opening tag must be seen before
 * its closing tag is honoured. After parsing, getExtent and toKmlJson read the collected outer and
 * inner boundaries.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.AltitudeModeEnum;
import com.esri.gw.tools.kml.object.Extent;
import com.esri.gw.tools.kml.object.KmlService;
import com.esri.gw.tools.kml.object.Line;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PolygonNode extends GeometryNode {

  /**
   * These defaults (not extruded, not tessellated, clamped to ground) hold unless a matching child
   * element is parsed.
   */
  private boolean extrude = false;
  private boolean tessellate = false;
  private AltitudeModeEnum altitudeMode = AltitudeModeEnum.clampToGround;

  private Line outerBoundary;
  /**
   * Stays null until the first inner boundary is added, so readers must null-check it.
   */
  private List<Line> innerBoundaries;

  /**
   * Thirteen interned strings built once at class load; the methods below pick them by index as
   * tag names and output fragments.
   */
  private static final String[] tagNames;
  static
  {
    String[] decoded = new String[13];
    for (int k = 0; k < decoded.length; k++)
    {
      char[] chars = "".toCharArray();
      int index = 0;
      // each string is XOR-decoded with a rolling five-value key
      while (index < chars.length) {
        int key;
        switch (index % 5) {
        case 0:
          key = 60;
          break;
        case 1:
          key = 7;
          break;
        case 2:
          key = 111;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 124;
          break;
        }
        chars[index] = (char)(chars[index] ^ key);
        index++;
      }
      decoded[k] = new String(chars).intern();
    }
    tagNames = decoded;
  }

  public PolygonNode(Utils utils)
  {
    setBodyStore(false);
    this.utils = utils;
  }

  public boolean isExtrude()
  {
    return this.extrude;
  }

  public void setExtrude(boolean extrude) {
    this.extrude = extrude;
  }

  public boolean isTessellate() {
    return this.tessellate;
  }

  public void setTessellate(boolean tessellate) {
    this.tessellate = tessellate;
  }

  public AltitudeModeEnum getAltitudeMode() {
    return this.altitudeMode;
  }
  public void setAltitudeMode(AltitudeModeEnum altitudeMode) {
    this.altitudeMode = altitudeMode;
  }

  public Line getOuterBoundary() {
    return this.outerBoundary;
  }
  public void setOuterBoundary(Line outerBoundary) {
    this.outerBoundary = outerBoundary;
  }

  public List<Line> getInnerBoundaries() {
    return this.innerBoundaries;
  }
  public void setInnerBoundaries(List<Line> innerBoundaries) {
    this.innerBoundaries = innerBoundaries;
  }
  /**
   * Creates the list lazily and appends in parse order; duplicate lines are kept.
   */
  public void addInnerBoundary(Line innerBoundary) {
    if (this.innerBoundaries == null) this.innerBoundaries = new ArrayList();
    this.innerBoundaries.add(innerBoundary);
  }

  @Override
  public void startElement(String name, Attributes attributes) throws SAXException
  {
    // Opens this node's own tag only when it is currently closed and no child is in progress, so a
    // nested element of the same name inside a child is passed to that child instead.
    if (name.equalsIgnoreCase(tagNames[5]) && isTagClosed() && this.child == null)
    {
      OpenTag();
      return;
    }
    // Picks a helper node only when none is active; unrecognised elements leave child null and are
    // ignored.
    if (this.child == null)
    {
      if (name.equalsIgnoreCase(tagNames[7]))
        this.child = new OuterBoundaryIsNode(this.utils);
      else if (name.equalsIgnoreCase(tagNames[2]))
        this.child = new InnerBoundaryIsNode(this.utils);
      else if (name.equalsIgnoreCase(tagNames[4]))
        this.child = new ExtrudeNode(this.utils);
      else if (name.equalsIgnoreCase(tagNames[3]))
        this.child = new TessellateNode(this.utils);
      else if (name.equalsIgnoreCase(tagNames[6]))
        this.child = new AltitudeModeNode(this.utils);
    }
    // The starting event is forwarded to the new child as well, so the child can open its own tag.
    if (this.child != null)
      this.child.startElement(name, attributes);
  }

  @Override
  public void endElement(String name) throws SAXException
  {
    if (this.child != null)
    {
      this.child.endElement(name);

      // Results are harvested only once the child reports its tag closed. Clearing child
      // afterwards lets the next sibling element start a fresh helper; a second outer boundary
      // overwrites the first.
      if (this.child.isTagClosed())
      {
        if ((this.child instanceof OuterBoundaryIsNode)) {
          Line line = (Line)((OuterBoundaryIsNode)this.child).getGeometry();
          setOuterBoundary(line);
        }
        else if ((this.child instanceof InnerBoundaryIsNode)) {
          Line line = (Line)((InnerBoundaryIsNode)this.child).getGeometry();
          addInnerBoundary(line);
        }
        else if ((this.child instanceof ExtrudeNode)) {
          ExtrudeNode node = (ExtrudeNode)this.child;
          setExtrude(node.getExtrude());
        }
        else if ((this.child instanceof TessellateNode)) {
          TessellateNode node = (TessellateNode)this.child;
          setTessellate(node.getTessellate());
        }
        else if ((this.child instanceof AltitudeModeNode)) {
          AltitudeModeNode node = (AltitudeModeNode)this.child;
          setAltitudeMode(node.getAltitudeMode());
        }
        this.child = null;
      }
    } else if (name.equalsIgnoreCase(tagNames[1]))
    {
      // A closing tag for a polygon that was never opened is ignored.
      if (!isTagOpen()) return;
      if (this.child == null)
        CloseTag();
    }
  }

  @Override
  public String toString()
  {
    // Appends the outer boundary, then each inner boundary prefixed by a table fragment, between
    // fixed opening and closing fragments.
    StringBuilder sb = new StringBuilder(tagNames[11]);
    sb.append(tagNames[8]);

    if (this.outerBoundary != null) {
      sb.append(this.outerBoundary);
    }
    sb.append(tagNames[10]);
    if (this.innerBoundaries != null) {
      int j = 0;
      for (Line ibl : this.innerBoundaries) {
        if (j++ > 0) sb.append("");
        sb.append(tagNames[9] + ibl);
      }
    }
    sb.append(tagNames[12]);
    return sb.toString();
  }

  @Override
  public Extent getExtent(KmlService service)
  {
    // Grows one extent over every x/y point of the outer and inner rings. With no boundaries, the
    // extent is returned exactly as Extent's constructor makes it.
    Extent ext = new Extent();
    if (this.outerBoundary != null) {
      List<PointNode> obs = this.outerBoundary.getPoints();
      if (obs != null) {
        for (PointNode p : obs) {
          ext.addPoint(p.getX(), p.getY());
        }
      }
    }
    if (this.innerBoundaries != null) {
      for (Line line : this.innerBoundaries) {
        List<PointNode> ibs = line.getPoints();
        if (ibs != null) {
          for (PointNode p : ibs) {
            ext.addPoint(p.getX(), p.getY());
          }
        }
      }
    }
    return ext;
  }

  @Override
  public void toKmlJson(JSONWriter writer, SRTransformations transformations)
    throws JSONException, IOException
  {
    // Writes an object holding one key whose value is an array of rings, outer first. Each ring is
    // an array of [x, y] pairs.
    writer.object();
    writer.key(tagNames[0]);
    writer.array();
    if (this.outerBoundary != null) {
      writer.array();
      List<PointNode> obs = this.outerBoundary.getPoints();
      // The outer ring is written clockwise and inner rings counter-clockwise, so the point list
      // is reversed when its winding is the other way.
      if (!this.utils.isClockwise(this.outerBoundary)) {
        Collections.reverse(obs);
      }
      if (obs != null) {
        for (PointNode p : obs) {
          double[] coord = { p.getX(), p.getY() };
          // A point is written only if project returns true, so a ring may come out with fewer
          // points than it has, or with none.
          if (transformations.project(coord, 1)) {
            writer.array();
            writer.value(coord[0]);
            writer.value(coord[1]);
            writer.endArray();
          }
        }
      }
      writer.endArray();
    }
    if (this.innerBoundaries != null) {
      for (Line line : this.innerBoundaries) {
        writer.array();
        List<PointNode> ibs = line.getPoints();
        if (this.utils.isClockwise(line)) {
          Collections.reverse(ibs);
        }
        if (ibs != null) {
          for (PointNode p : ibs) {
            double[] coord = { p.getX(), p.getY() };
            if (transformations.project(coord, 1)) {
              writer.array();
              writer.value(coord[0]);
              writer.value(coord[1]);
              writer.endArray();
            }
          }
        }
        writer.endArray();
      }
    }

    writer.endArray();
    writer.endObject();
  }
}
