/*
 * Holds a polyline as a list of Line parts, each a sequence of PointNode vertices. It turns these
 * into an Extent or a JSON geometry. The list is created on the first non-null addLine, so until
 * then lines is null and both getExtent and toKmlJson treat it as empty. toKmlJson writes one
 * array per part under the key coordinatesKey, keeping only the vertices that SRTransformations
 * could project.
 */
package com.esri.gw.tools.kml.object;

import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.tools.kml.node.GeometryNode;
import com.esri.gw.tools.kml.node.PointNode;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Polyline
  extends GeometryNode
{
  private List<Line> lines;
  
  public void addLine(Line line)
  {
    try
    {
      // Null lines are ignored, so the list never holds a null entry.
      if (line == null) {
        return;
      }
      if (this.lines == null) {
        this.lines = new ArrayList();
      }
    }
    catch (JSONException ex)
    {
      throw ex;
    }
    this.lines.add(line);
  }
  
  /**
   * Returns null, not an empty list, before any line is added.
   */
  public List<Line> getLines()
  {
    return this.lines;
  }
  
  private static final String coordinatesKey = decode("");
  
  // Strings are stored XOR-encoded with a rotating five-value key.
  private static String decode(String text)
  {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0:
        key = 83;
        break;
      case 1:
        key = 39;
        break;
      case 2:
        key = 88;
        break;
      case 3:
        key = 38;
        break;
      default:
        key = 96;
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }
  
  @Override
  public Extent getExtent(KmlService kmlService)
  {
    boolean e = KmlObject.branchFlag;
    
    // The extent starts empty and is returned as is when there are no lines.
    Extent extent = new Extent();
    if (this.lines != null) {
      for (Line line : this.lines)
      {
        for (PointNode point : line.getPoints())
        {
          // Raw x and y are added here, without the projection that toKmlJson applies.
          extent.addPoint(point.getX(), point.getY());
          if (e) {
            break;
          }
        }
        if (e) {
          break;
        }
      }
    }
    return extent;
  }
  
  @Override
  public void toKmlJson(JSONWriter writer, SRTransformations sr)
    throws JSONException, IOException
  {
    boolean e = KmlObject.branchFlag;
    
    writer.object();
    
    writer.key(coordinatesKey);
    writer.array();
    if (this.lines != null) {
      for (Line part : this.lines)
      {
        writer.array();
        for (PointNode point : part.getPoints())
        {
          // Each vertex goes into its own two-element array, and project is called with a count of
          // 1.
          double[] points = { point.getX(), point.getY() };
          
          boolean projected = sr.project(points, 1);
          // Vertices that fail projection are dropped, so a part can come out as an empty array;
          // the projected values are read back from the same array.
          if (projected)
          {
            writer.array();
            writer.value(points[0]);
            writer.value(points[1]);
            writer.endArray();
          }
          if (e) {
            break;
          }
        }
        writer.endArray();
        if (e) {
          break;
        }
      }
    }
    writer.endArray();
    
    writer.endObject();
  }
}
