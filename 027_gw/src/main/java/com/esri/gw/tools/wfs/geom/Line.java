/*
 * Holds one ordered run of points under a spatial reference id and prepares it for output:
 * reprojection through SRTransformations, conversion to point, multipoint, polyline or polygon
 * shapes, JSON coordinate arrays, GML text and a bounding extent. The point list starts null and
 * is created by the first addPoint, and methods differ in how they treat that null list. Transform
 * changes the existing Point objects in place, and the conversions hand those same Point objects
 * to the new geometries.
 */
package com.esri.gw.tools.wfs.geom;

import com.esri.gw.tools.wfs.EsriFeatureTypeEnum;
import com.esri.gw.tools.wfs.SRTransformations;
import com.esri.gw.util.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class Line
  implements AbstractGeometry
{
  /**
   * Spatial reference id; -1 when built with the no-argument constructor, and replaced by
   * targetWKID after a successful transform.
   */
  int wkid;
  List<Point> points;

  public Line()
  {
    this.wkid = -1;
  }

  public Line(int _wkid) {
    this.wkid = _wkid;
  }

  public List<Point> getPoints() {
    return this.points;
  }

  public void setPoints(List<Point> _points) {
    this.points = _points;
  }

  /**
   * The list is created even when the point is null, so a null point is skipped but still leaves
   * an empty list behind.
   */
  public void addPoint(Point _aPoint) {
    if (this.points == null) {
      this.points = new ArrayList();
    }

    if (_aPoint != null)
      this.points.add(_aPoint);
  }

  public int size()
  {
    if (this.points != null) {
      return this.points.size();
    }
    return 0;
  }

  @Override
  public int getWkid()
  {
    return this.wkid;
  }

  @Override
  public void setWkid(int _wkid)
  {
    this.wkid = _wkid;
  }

  @Override
  public boolean transform(int sourceWKID, int targetWKID, List<String> errorMessages)
  {
    // Flattens the points into interleaved pairs x0 y0 x1 y1, so three points fill a six-slot
    // array that is passed with the point count.
    double[] coords = new double[this.points.size() * 2];
    int i = 0;
    for (Point p : this.points) {
      coords[(i++)] = p.x;
      coords[(i++)] = p.y;
    }

    boolean successful = SRTransformations.project(coords, this.points.size(), sourceWKID, targetWKID, errorMessages);
    // Coordinates are written back and the wkid changed only when projection succeeds; on failure
    // the points keep their original values.
    if (successful) {
      i = 0;
      for (Point p : this.points) {
        p.x = coords[(i++)];
        p.y = coords[(i++)];
      }
      setWkid(targetWKID);
    }
    return successful;
  }

  @Override
  public AbstractGeometry convertGeometryTypeTo(EsriFeatureTypeEnum target)
  {
    // Point takes the first element of the list; a null or empty list breaks out and ends in null.
    switch (target) { case esriGeometryPoint:
      if (this.points != null) {
        for (Point aPoint : this.points) {
          return aPoint;
        }
      }
      break;
    case esriGeometryMultipoint:
      Multipoint amp = new Multipoint(this.wkid);
      if (this.points != null) {
        for (Point aPoint : this.points) {
          if (aPoint != null)
            amp.addPoint(aPoint);
        }
      }
      return amp;
    case esriGeometryPolyline:
      Polyline pl = new Polyline(this.wkid);
      // The polyline receives this same Line instance, so later edits to this line also show in
      // the polyline.
      pl.addLine(this);
      return pl;
    case esriGeometryPolygon:
      MultiPolygon mp = new MultiPolygon(this.wkid);
      Polygon aPolygon;
      if (this.points != null) {
        aPolygon = new Polygon(this.wkid);
        // Builds a closed ring from the same Point references and appends the first point again,
        // so A B C becomes A B C A.
        Line aLine = new Line(this.wkid);
        for (Point aPoint : this.points) {
          aLine.addPoint(aPoint);
        }
        aLine.addPoint((Point)this.points.get(0));
        aPolygon.addLine(aLine);
        mp.addPolygon(aPolygon);
        return mp;
      }return mp;
    }

    // Reached for Point with no points and for any target not handled above.
    return null;
  }

  @Override
  public boolean print2Json(Object jsonContainer, List<String> errorMessages)
  {
    boolean result = true;
    // A null point list adds nothing and reports success.
    if (this.points != null) {
      JSONArray pointsArr = new JSONArray();

      for (Point aPoint : this.points) {
        JSONArray aPointArr = new JSONArray();
        if (aPoint.print2Json(aPointArr, errorMessages)) {
          pointsArr.put(aPointArr);
        }
        else {
          result = false;
        }
      }
      // The container must be a JSONArray; it gets the point arrays only when every point printed,
      // so one failure leaves it unchanged and returns false.
      if (result) {
        ((JSONArray)jsonContainer).put(pointsArr);
      }
    }
    return result;
  }

  @Override
  public String getOGCFilterString(String _filterField, String wfsVer, List<String> errorMessages)
  {
    return null;
  }

  @Override
  public String print2Gml()
  {
    String rc = "" + literals[3] + literals[2];
    rc = rc + literals[4];
    rc = rc + literals[6];
    // Writes each point as x then y with one space between them and one space between points, so
    // (1,2) and (3,4) give x y x y in that order, placed between the stored literal fragments.
    for (int i = 0; i < this.points.size(); i++) {
      Point aPoint = (Point)this.points.get(i);
      if (i != 0)
        rc = rc + " ";
      rc = rc + aPoint.getX() + " " + aPoint.getY();
    }
    rc = rc + literals[1];
    rc = rc + literals[7];
    rc = rc + literals[5];
    rc = rc + literals[0];
    return rc;
  }

  @Override
  public EsriFeatureTypeEnum getEsriGeometryType() {
    return EsriFeatureTypeEnum.esriGeometryPolyline;
  }

  @Override
  public Extent getFullExtent(List<String> errorMessages) {
    // Starts from an extent tagged with this wkid and widens it by each point's extent; with no
    // points the new extent is returned as built.
    Extent extent = new Extent(this.wkid);
    if (this.points != null) {
      for (Point p : this.points) {
        extent.addExtent(p.getFullExtent(errorMessages), errorMessages);
      }
    }
    return extent;
  }

  private static final String[] literals = new String[8];

  static
  {
    String[] encoded = { "", "", "", "", "", "", "", "" };
    // Each entry is decoded once at class load and stored by index.
    for (int i = 0; i < encoded.length; i++) {
      literals[i] = decode(encoded[i]);
    }
  }

  // literals are XOR-encoded with a repeating five-value key
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 7;
        break;
      case 1:
        key = 6;
        break;
      case 2:
        key = 60;
        break;
      case 3:
        key = 73;
        break;
      default:
        key = 41;
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
