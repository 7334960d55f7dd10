/*
 * Groups polygons, each made of rings held as Line objects, under one spatial reference id, and
 * offers the same operations as the single geometries: reprojection, shape conversion, JSON and
 * GML output and extent. Most operations walk polygons, then each polygon's lines, then their
 * points, and hand the per-element work to Polygon and Line. The polygon list is null until
 * addPolygon or setPolygons supplies one. Some methods test for that null, while transform, size
 * and print2Gml iterate the list directly, so they need a list to be set first.
 */
package com.esri.gw.tools.wfs.geom;

import com.esri.gw.tools.wfs.EsriFeatureTypeEnum;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MultiPolygon
  implements AbstractGeometry
{
  /**
   * -1 from the no-argument constructor; set to targetWKID once every polygon has been
   * transformed.
   */
  int wkid;
  List<Polygon> polygons;

  public MultiPolygon()
  {
    this.wkid = -1;
    this.polygons = null;
  }

  public MultiPolygon(int _wkid) {
    this.wkid = _wkid;
    this.polygons = null;
  }

  public int size() {
    return this.polygons.size();
  }

  public List<Polygon> getPolygons() {
    return this.polygons;
  }

  public void setPolygons(List<Polygon> _polygons) {
    this.polygons = _polygons;
  }

  public void addPolygon(Polygon _p) {
    if (this.polygons == null) {
      this.polygons = new ArrayList();
    }

    if (_p != null)
      this.polygons.add(_p);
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
    // Stops at the first polygon that fails: earlier polygons stay reprojected, later ones stay as
    // they were, and wkid keeps its old value.
    for (Polygon pl : this.polygons) {
      boolean result = pl.transform(sourceWKID, targetWKID, errorMessages);
      if (!result) {
        return false;
      }
    }
    setWkid(targetWKID);
    return true;
  }

  @Override
  public AbstractGeometry convertGeometryTypeTo(EsriFeatureTypeEnum target)
  {
    // Point returns the first point of the first line of the first polygon that has lines; if
    // nothing is found, control falls through to null.
    switch (target) { case esriGeometryPoint:
      if (this.polygons != null)
      {
        for (Polygon aPolygon : this.polygons) {
          List<Line> lines = aPolygon.getLines();
          if (lines != null)
          {
            for (Line l : lines) {
              for (Point aPoint : l.getPoints()) {
                return aPoint;
              }
            }
          }
        }
      }
      break;
    case esriGeometryMultipoint:
      // Collects every non-null point of every ring into one multipoint and skips null polygons,
      // null line lists and null point lists.
      Multipoint amp = new Multipoint(this.wkid);
      if (this.polygons != null)
      {
        for (Polygon aPolygon : this.polygons) {
          if (aPolygon != null) {
            List<Line> lines = aPolygon.getLines();
            if (lines != null)
            {
              for (Line l : lines) {
                List<Point> points = l.getPoints();
                if (points != null)
                {
                  for (Point aPoint : points) {
                    if (aPoint != null) {
                      amp.addPoint(aPoint);
                    }
                  }
                }
              }
            }
          }
        }
      }
      return amp;
    case esriGeometryPolyline:
      // Each ring becomes a separate path of the polyline, passed as the same Line object rather
      // than a new one.
      Polyline pl = new Polyline(this.wkid);
      if (this.polygons != null)
      {
        for (Polygon aPolygon : this.polygons) {
          List<Line> lines = aPolygon.getLines();
          for (Line l : lines) {
            pl.addLine(l);
          }
        }
      }
      return pl;
    case esriGeometryPolygon:
      // Already a polygon type, so the instance itself is returned rather than a copy.
      return this;
    }

    // Only reached for Point when no point exists, or for a target not handled above.
    return null;
  }

  @Override
  public boolean print2Json(Object jsonContainer, List<String> errorMessages)
  {
    boolean result = true;
    if (this.polygons != null) {
      JSONArray polygonsArr = new JSONArray();

      // Rings of all polygons go into one flat array, so polygon boundaries are not kept in the
      // JSON; each Line appends its own array of points.
      for (Polygon aPolygon : this.polygons) {
        List<Line> lines = aPolygon.getLines();
        if (lines != null) {
          for (Line l : lines) {
            if (!l.print2Json(polygonsArr, errorMessages))
              result = false;
          }
        }
      }
      // The container must be a JSONObject, and the array is stored under the first literal only
      // if every ring printed. A ring that failed is left out of polygonsArr, and on any failure
      // the container is not changed.
      if (result) {
        ((JSONObject)jsonContainer).put(literals[0], polygonsArr);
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
    String rc = "" + literals[6];
    // Every ring of every polygon gets its own coordinate block between literal fragments, written
    // as space-separated x y pairs, and the whole output sits between the opening and closing
    // fragments.
    for (Polygon aPolygon : this.polygons) {
      for (Line l : aPolygon.getLines()) {
        rc = rc + literals[9];
        rc = rc + literals[7];
        rc = rc + literals[8];
        rc = rc + literals[10];

        rc = rc + literals[11];
        List points = l.getPoints();
        for (int i = 0; i < points.size(); i++) {
          Point aPoint = (Point)points.get(i);
          if (i != 0)
            rc = rc + " ";
          rc = rc + aPoint.getX() + " " + aPoint.getY();
        }
        rc = rc + literals[3];
        rc = rc + literals[2];
        rc = rc + literals[1];
        rc = rc + literals[4];
        rc = rc + literals[12];
      }
    }

    rc = rc + literals[5];
    return rc;
  }

  @Override
  public EsriFeatureTypeEnum getEsriGeometryType() {
    return EsriFeatureTypeEnum.esriGeometryPolygon;
  }

  @Override
  public Extent getFullExtent(List<String> errorMessages) {
    // Combines the extent of each polygon into one extent tagged with this wkid; a null list
    // returns it as built.
    Extent extent = new Extent(this.wkid);
    if (this.polygons != null) {
      for (Polygon pl : this.polygons) {
        extent.addExtent(pl.getFullExtent(errorMessages), errorMessages);
      }
    }
    return extent;
  }

  private static final String[] literals = new String[13];

  static
  {
    // Each of the thirteen entries is decoded once at class load and stored by index.
    String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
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
        key = 8;
        break;
      case 1:
        key = 54;
        break;
      case 2:
        key = 107;
        break;
      case 3:
        key = 116;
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
