package com.esri.gw.tools.wfs.geom;

import com.esri.gw.tools.wfs.WfsUtils;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Geometry parser reading geometries from DOM nodes.
 */
public class WfsGeometryParser {

  private static final String firstConstant;
  private static final String secondConstant;
  private static final String thirdConstant;
  private static final String fourthConstant;
  private static final Pattern modeTwoPattern;
  private static final Pattern modeThreePattern;
  private static final Pattern modeZeroPattern;
  private WfsUtils utils = new WfsUtils();
  String version;
  String vendor;
  boolean enabled = true;
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;
  // seed table for the string decoder, indexed by the first encoded char
  private static final int[] keyTable = {
      161, 47, 101, 234, 131, 93, 126, 199, 80, 127,
      121, 183, 194, 89, 87, 42, 12, 75, 65, 3,
      207, 198, 224, 53, 17, 238, 188, 147, 104, 185,
      67, 244, 68, 28, 54, 243, 212, 220, 225, 118,
      48, 116, 72, 111, 177, 204, 142, 143, 91, 55,
      16, 136, 226, 247, 146, 245, 99, 233, 69, 44,
      179, 139, 206, 227, 105, 19, 140, 153, 223, 37,
      240, 201, 82, 236, 165, 73, 56, 130, 230, 205,
      83, 1, 168, 41, 160, 145, 193, 148, 114, 189,
      250, 173, 186, 203, 191, 10, 141, 38, 129, 77,
      155, 35, 171, 218, 94, 9, 76, 241, 36, 74,
      253, 98, 231, 237, 150, 132, 174, 124, 232, 246,
      57, 43, 123, 8, 64, 222, 164, 20, 5, 192,
      34, 195, 156, 78, 112, 134, 95, 70, 85, 29,
      96, 213, 137, 239, 108, 62, 178, 217, 219, 100,
      30, 144, 110, 159, 162, 90, 21, 216, 200, 51,
      187, 154, 66, 242, 175, 209, 208, 172, 25, 92,
      6, 158, 88, 24, 63, 26, 197, 166, 120, 133,
      128, 4, 52, 138, 135, 251, 249, 167, 27, 32,
      229, 2, 176, 163, 15, 97, 125, 235, 0, 33,
      60, 152, 122, 211, 182, 170, 46, 190, 81, 248,
      50, 49, 184, 13, 254, 169, 58, 18, 102, 210,
      79, 39, 255, 7, 71, 107, 221, 11, 252, 113,
      106, 103, 22, 149, 14, 86, 215, 115, 59, 214,
      181, 109, 61, 157, 31, 117, 180, 151, 84, 202,
      23, 45, 196, 228, 119, 40
  };

  static {
    String[] parts = new String[55];
    int count = 0;
    count = unpackStrings("", '\u0005', 33, parts, count);
    count = unpackStrings("", '\b', 11, parts, count);
    encodedStrings = parts;
    decodedStrings = new String[55];
    firstConstant = decodeString(-28605, -1428);
    thirdConstant = decodeString(-28555, -31008);
    secondConstant = decodeString(-28602, 9930);
    fourthConstant = decodeString(-28578, 18511);
    modeTwoPattern = Pattern.compile(decodeString(-28559, -31850));
    modeThreePattern = Pattern.compile(decodeString(-28569, -1888));
    modeZeroPattern = Pattern.compile(decodeString(-28553, -14028));
  }

  /**
   * Constructor for {@code WfsGeometryParser}.
   *
   * @param version The WFS version.
   * @param vendor  The WFS vendor.
   */
  public WfsGeometryParser(String version, String vendor) {
    this.version = version;
    this.vendor = vendor;
  }

  /**
   * Read geometry.
   *
   * @param geometryNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link AbstractGeometry geometry}
   */
  public AbstractGeometry readGeometry(Node geometryNode, int defaultWkid) {
    boolean BLOCK3 = Extent.stopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(geometryNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = geometryNode.getChildNodes();
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      String name = item.getNodeName();
      if (name.endsWith(decodeString(-28582, 12743))) {
        return readMultiPolygon(item, wkid);
      }
      if (name.endsWith(decodeString(-28550, -23581))) {
        return readMultiLineString(item, wkid);
      }
      if (name.endsWith(decodeString(-28588, 23341))) {
        return readMultiSurface(item, wkid);
      }
      if (name.endsWith(decodeString(-28554, 31601))) {
        return readMultiCurve(item, wkid);
      }
      if (name.endsWith(decodeString(-28576, -16092))) {
        return readMultiPoint(item, wkid);
      }
      if (name.endsWith(decodeString(-28592, 22437))) {
        return readMultiGeometry(item, wkid);
      }
      if (name.endsWith(decodeString(-28545, -17978))) {
        return readBox(item, wkid);
      }
      if (name.endsWith(decodeString(-28560, -3865))) {
        return readEnvelope(item, wkid);
      }
      if (name.endsWith(decodeString(-28579, -23490))) {
        return readPoint(item, wkid);
      }
      if (name.endsWith(decodeString(-28571, 26446))) {
        return readPolygon(item, wkid);
      }
      if (name.endsWith(decodeString(-28574, -29836))) {
        return readLineString(item, wkid);
      }
      if (name.endsWith(decodeString(-28603, 18541))) {
        return readLinearRing(item, wkid);
      }
      if (name.endsWith(decodeString(-28586, -2493))) {
        return readGeometry(item, wkid);
      }
      if (name.endsWith(decodeString(-28557, -15517))) {
        return readGeometryCollection(item, wkid);
      }
      if (name.endsWith(decodeString(-28546, 30126))) {
        return readSurface(item, wkid);
      }
      if (name.endsWith(decodeString(-28573, -9561))) {
        return readCurve(item, wkid);
      }
      i++;
      if (BLOCK3) {
        return null;
      }
    }
    return null;
  }

  /**
   * Read point.
   *
   * @param pointNode   {@link Node}
   * @param defaultWkid wkid as default
   * @return {@link Point}
   */
  public Point readPoint(Node pointNode, int defaultWkid) {
    boolean BLOCK = Extent.loopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(pointNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = pointNode.getChildNodes();
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      String name = item.getNodeName();
      checks:
      {
        if (name.endsWith(decodeString(-28547, -24709))) {
          // make sure we get the first element
          Line coords = readCoordinates(item, wkid);
          if (coords != null) {
            List points = coords.getPoints();
            if (points != null && points.size() >= 1) {
              return (Point) points.get(0);
            }
          }
          if (BLOCK) {
            break checks;
          }
        }
        if (name.endsWith(decodeString(-28547, -24709))) {
          return readPointText(item, wkid);
        }
        if (name.endsWith(decodeString(-28552, 1826))) {
          return readPointText(item, wkid);
        }
        if (name.endsWith(decodeString(-28577, -10548))) {
          // make sure we get the first element
          Line coords = readCoordinateLine(item, wkid);
          if (coords != null) {
            List points = coords.getPoints();
            if (points != null && points.size() >= 1) {
              return (Point) points.get(0);
            }
          }
        }
      }
      i++;
      if (!BLOCK) {
        break;
      }
    }
    return null;
  }

  /**
   * Read patches.
   *
   * @param geometryNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link MultiPolygon}
   */
  public MultiPolygon readPatches(Node geometryNode, int defaultWkid) {
    boolean BLOCK = Extent.loopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(geometryNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = geometryNode.getChildNodes();
    if (kids.getLength() > 0) {
      MultiPolygon retGeom = new MultiPolygon();
      retGeom.setWkid(wkid);
      int i = 0;
      while (i < kids.getLength()) {
        Node item = kids.item(i);
        if (item.getNodeName().endsWith(decodeString(-28548, 16433))) {
          retGeom.addPolygon(readPolygon(item, wkid));
        }
        i++;
        if (!BLOCK) {
          break;
        }
      }
      return retGeom;
    }
    return null;
  }

  /**
   * Read box.
   *
   * @param geometryNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link Polygon}
   */
  public Polygon readBox(Node geometryNode, int defaultWkid) {
    boolean BLOCK3 = Extent.loopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(geometryNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = geometryNode.getChildNodes();
    Polygon gn = new Polygon();
    gn.setWkid(wkid);
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      if (item.getNodeName().endsWith(decodeString(-28547, -24709))) {
        Line coords = readCoordinates(item, wkid);
        if (coords != null) {
          // turn box into a polygon
          Point min = new Point();
          min.setWkid(coords.getWkid());
          Point max = new Point();
          max.setWkid(coords.getWkid());
          if (coords.size() >= 1) {
            min = (Point) coords.getPoints().get(0);
            max = min;
          }
          if (coords.size() >= 2) {
            max = (Point) coords.getPoints().get(1);
          }
          // build linear ring
          Line ring = new Line();
          ring.setWkid(coords.getWkid());
          ring.addPoint(new Point(min.getWkid(), min.getX(), min.getY()));
          ring.addPoint(new Point(min.getWkid(), max.getX(), min.getY()));
          ring.addPoint(new Point(min.getWkid(), max.getX(), max.getY()));
          ring.addPoint(new Point(min.getWkid(), min.getX(), max.getY()));
          ring.addPoint(new Point(min.getWkid(), min.getX(), min.getY()));
          // build polygon based on exterior ring from max/min pts of box
          gn.addLine(ring);
        }
      }
      if (item.getNodeName().endsWith(decodeString(-28577, -10548))) {
        Line coords = readCoordinateLine(item, wkid);
        if (coords != null) {
          gn.addLine(coords);
        }
      }
      i++;
      if (!BLOCK3) {
        break;
      }
    }
    return gn;
  }

  /**
   * Read envelope.
   *
   * @param geometryNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link Polygon}
   */
  public Polygon readEnvelope(Node geometryNode, int defaultWkid) {
    boolean BLOCK2 = Extent.stopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(geometryNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    Line lowerCorner = null;
    Line upperCorner = null;
    NodeList kids = geometryNode.getChildNodes();
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      if (item.getNodeName().endsWith(decodeString(-28600, -3524))) {
        lowerCorner = readCoordinates(item, wkid);
      }
      if (item.getNodeName().endsWith(decodeString(-28591, -16447))) {
        upperCorner = readCoordinates(item, wkid);
      }
      i++;
      if (BLOCK2) {
        break;
      }
    }
    if (lowerCorner == null || upperCorner == null) {
      return null;
    }
    Point lc = (Point) lowerCorner.getPoints().get(0);
    Point uc = (Point) upperCorner.getPoints().get(0);
    double xmin = lc.getX();
    double ymin = lc.getY();
    double xmax = uc.getX();
    double ymax = uc.getY();
    // build linear ring
    Line ring = new Line(wkid);
    ring.addPoint(new Point(wkid, xmin, ymin));
    ring.addPoint(new Point(wkid, xmin, ymax));
    ring.addPoint(new Point(wkid, xmax, ymax));
    ring.addPoint(new Point(wkid, xmax, ymin));
    ring.addPoint(new Point(wkid, xmin, ymin));
    // build polygon based on exterior ring from max/min pts of box
    Polygon gn = new Polygon(wkid);
    gn.addLine(ring);
    return gn;
  }

  /**
   * MultiPoint::= point+
   *
   * @param geometryNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link Multipoint}
   */
  public Multipoint readMultiPoint(Node geometryNode, int defaultWkid) {
    boolean BLOCK = Extent.loopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(geometryNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = geometryNode.getChildNodes();
    Multipoint retGeom = new Multipoint();
    retGeom.setWkid(wkid);
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      if (item.getNodeName().endsWith(decodeString(-28590, 2467))) {
        retGeom.addPoint(readPointMember(item, wkid));
      }
      i++;
      if (!BLOCK) {
        break;
      }
    }
    return retGeom;
  }

  /**
   * Read line string.
   *
   * @param geometryNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link Line}
   */
  public Line readLineString(Node geometryNode, int defaultWkid) {
    boolean BLOCK2 = Extent.loopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(geometryNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = geometryNode.getChildNodes();
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      if (item.getNodeName().endsWith(decodeString(-28558, -20718))) {
        return readCoordinates(item, wkid);
      }
      if (item.getNodeName().endsWith(decodeString(-28589, -32063))) {
        return readCoordinateLine(item, wkid);
      }
      if (item.getNodeName().endsWith(decodeString(-28601, -17960))) {
        return readCoordinateListText(item, wkid);
      }
      i++;
      if (!BLOCK2) {
        break;
      }
    }
    return null;
  }

  /**
   * Read MultiLineString.
   *
   * @param geometryNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link Polyline}
   */
  public Polyline readMultiLineString(Node geometryNode, int defaultWkid) {
    boolean BLOCK2 = Extent.stopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(geometryNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = geometryNode.getChildNodes();
    if (kids.getLength() > 0) {
      Polyline retGeom = new Polyline();
      retGeom.setWkid(wkid);
      int i = 0;
      while (i < kids.getLength()) {
        Node item = kids.item(i);
        if (item.getNodeName().endsWith(decodeString(-28597, 25402))) {
          retGeom.addLine(readLineStringMember(item, wkid));
        }
        i++;
        if (BLOCK2) {
          break;
        }
      }
      return retGeom;
    }
    return null;
  }

  /**
   * Read line ring.
   *
   * @param geometryNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link Line}
   */
  public Line readLinearRing(Node geometryNode, int defaultWkid) {
    boolean BLOCK2 = Extent.stopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(geometryNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    Line retGeom = new Line(wkid);
    NodeList kids = geometryNode.getChildNodes();
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      if (item.getNodeName().endsWith(decodeString(-28547, -24709))) {
        return readCoordinates(item, wkid);
      }
      if (item.getNodeName().endsWith(decodeString(-28549, 4102))) {
        return readCoordinates(item, wkid);
      }
      if (item.getNodeName().endsWith(decodeString(-28595, -29544))) {
        retGeom.addPoint(readPointText(item, wkid));
      }
      i++;
      if (BLOCK2) {
        break;
      }
    }
    return retGeom;
  }

  /**
   * Read polygon.
   *
   * @param geometryNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link Polygon}
   */
  public Polygon readPolygon(Node geometryNode, int defaultWkid) {
    boolean BLOCK2 = Extent.stopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(geometryNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = geometryNode.getChildNodes();
    if (kids.getLength() > 0) {
      Polygon retGeom = new Polygon();
      retGeom.setWkid(wkid);
      int i = 0;
      while (i < kids.getLength()) {
        Node item = kids.item(i);
        if (item.getNodeName().endsWith(decodeString(-28596, -13414))) {
          retGeom.addLine(readLinearRingMember(item, wkid));
        }
        if (item.getNodeName().endsWith(decodeString(-28607, 27579))) {
          retGeom.addLine(readOuterRing(item, wkid));
        }
        if (item.getNodeName().endsWith(decodeString(-28599, 25795))) {
          retGeom.addLine(readInnerRing(item, wkid));
        }
        if (item.getNodeName().endsWith(decodeString(-28570, 25745))) {
          retGeom.addLine(readExteriorRing(item, wkid));
        }
        i++;
        if (BLOCK2) {
          break;
        }
      }
      return retGeom;
    }
    return null;
  }

  /**
   * Read multipolygon.
   *
   * @param geometryNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link MultiPolygon}
   */
  public MultiPolygon readMultiPolygon(Node geometryNode, int defaultWkid) {
    boolean BLOCK = Extent.loopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(geometryNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = geometryNode.getChildNodes();
    if (kids.getLength() > 0) {
      MultiPolygon retGeom = new MultiPolygon();
      retGeom.setWkid(wkid);
      int i = 0;
      while (i < kids.getLength()) {
        Node item = kids.item(i);
        if (item.getNodeName().endsWith(decodeString(-28594, 25023))) {
          retGeom.addPolygon(readPolygonMember(item, wkid));
        }
        i++;
        if (!BLOCK) {
          break;
        }
      }
      return retGeom;
    }
    return null;
  }

  /**
   * Read geometry collection.
   *
   * @param geometryNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link GeometryCollection}
   */
  public GeometryCollection readGeometryCollection(Node geometryNode, int defaultWkid) {
    boolean BLOCK2 = Extent.stopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(geometryNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = geometryNode.getChildNodes();
    GeometryCollection gn = new GeometryCollection();
    gn.setWkid(wkid);
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      if (item.getNodeName().endsWith(decodeString(-28593, 32703))) {
        gn.addGeometry(readGeometryMembers(item, wkid));
      }
      i++;
      if (BLOCK2) {
        return gn;
      }
    }
    return gn;
  }

  /**
   * Read multi-geometry.
   *
   * @param geometryNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link GeometryCollection}
   */
  public GeometryCollection readMultiGeometry(Node geometryNode, int defaultWkid) {
    boolean BLOCK = Extent.loopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(geometryNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = geometryNode.getChildNodes();
    GeometryCollection gn = new GeometryCollection();
    gn.setWkid(wkid);
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      if (item.getNodeName().endsWith(decodeString(-28575, -15666))) {
        GeometryCollection go = readGeometryMembers(item, wkid);
        for (int i2 = 0; i2 < go.size(); i2++) {
          gn.addGeometry((AbstractGeometry) go.getGeometries().get(i2));
          if (!BLOCK) {
            break;
          }
        }
      }
      i++;
      if (!BLOCK) {
        break;
      }
    }
    return gn;
  }

  /**
   * Read surface.
   *
   * @param geometryNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link GeometryCollection}
   */
  public GeometryCollection readSurface(Node geometryNode, int defaultWkid) {
    boolean BLOCK2 = Extent.loopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(geometryNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = geometryNode.getChildNodes();
    GeometryCollection gn = new GeometryCollection();
    gn.setWkid(wkid);
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      if (item.getNodeName().endsWith(decodeString(-28579, -23490))) {
        gn.addGeometry(readPoint(item, wkid));
      }
      if (item.getNodeName().endsWith(decodeString(-28583, -1720))) {
        gn.addGeometry(readPatches(item, wkid));
      }
      i++;
      if (!BLOCK2) {
        break;
      }
    }
    return gn;
  }

  /**
   * Read MultiSurface.
   *
   * @param geometryNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link GeometryCollection}
   */
  public GeometryCollection readMultiSurface(Node geometryNode, int defaultWkid) {
    boolean BLOCK2 = Extent.loopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(geometryNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = geometryNode.getChildNodes();
    GeometryCollection gn = new GeometryCollection();
    gn.setWkid(wkid);
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      if (item.getNodeName().endsWith(decodeString(-28556, -18181))) {
        gn.addGeometry(readPolygonCollection(item, wkid));
      }
      if (item.getNodeName().endsWith(decodeString(-28598, -31431))) {
        gn.addGeometry(readPolygonSurface(item, wkid));
      }
      i++;
      if (!BLOCK2) {
        break;
      }
    }
    return gn;
  }

  /**
   * Read curve.
   *
   * @param geometryNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link GeometryCollection}
   */
  public GeometryCollection readCurve(Node geometryNode, int defaultWkid) {
    boolean BLOCK2 = Extent.loopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(geometryNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = geometryNode.getChildNodes();
    GeometryCollection gn = new GeometryCollection();
    gn.setWkid(wkid);
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      if (item.getNodeName().endsWith(decodeString(-28579, -23490))) {
        gn.addGeometry(readPoint(item, wkid));
      }
      i++;
      if (!BLOCK2) {
        break;
      }
    }
    return gn;
  }

  /**
   * Read MultiCurve.
   *
   * @param geometryNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link GeometryCollection}
   */
  public GeometryCollection readMultiCurve(Node geometryNode, int defaultWkid) {
    boolean BLOCK2 = Extent.stopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(geometryNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = geometryNode.getChildNodes();
    GeometryCollection gn = new GeometryCollection();
    gn.setWkid(wkid);
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      if (item.getNodeName().endsWith(decodeString(-28606, 7563))) {
        GeometryCollection co = readCurveMembers(item, wkid);
        Iterator i$ = co.getGeometries().iterator();
        while (true) {
          if (!i$.hasNext()) {
            break;
          }
          gn.addGeometry((AbstractGeometry) i$.next());
          if (BLOCK2) {
            break;
          }
        }
      }
      if (item.getNodeName().endsWith(decodeString(-28581, -30565))) {
        GeometryCollection co = readCurveSegments(item, wkid);
        Iterator i$ = co.getGeometries().iterator();
        while (true) {
          if (!i$.hasNext()) {
            break;
          }
          gn.addGeometry((AbstractGeometry) i$.next());
          if (BLOCK2) {
            break;
          }
        }
      }
      i++;
      if (BLOCK2) {
        return gn;
      }
    }
    return gn;
  }

  /**
   * Parse coordinates.
   *
   * @param wkid    The srid.
   * @param coords  The coordinates.
   * @param emilt   The dimension.
   * @return {@link Line}
   */
  private Line parseCoordinates(int wkid, String coords, int emilt) {
    boolean BLOCK3 = Extent.loopFlag();
    if (coords != null) {
      Line coordList = new Line(wkid);
      boolean reverse = utils.isReverse(wkid, version, vendor);
      if (emilt == 0) {
        Matcher columnMatcher = modeZeroPattern.matcher(coords.trim());
        // process each coordinate grouping
        while (columnMatcher.find()) {
          String tuple = columnMatcher.group(0);
          tuple = tuple.trim();
          // assume X/Y
          String[] xy = tuple.split(decodeString(-28587, 14595));
          if (xy != null) {
            // grab x/y
            double x = 0;
            double y = 0;
            try {
              x = Double.parseDouble(xy[0]);
              y = Double.parseDouble(xy[1]);
            } catch (Exception e) {
            }
            Point coord = new Point(wkid);
            // reverse X/Y or not
            try {
              if (reverse) {
                coord.setX(y);
                coord.setY(x);
                if (!BLOCK3) {
                  coord.setX(x);
                  coord.setY(y);
                }
              } else {
                coord.setX(x);
                coord.setY(y);
              }
              // add to list
              coordList.addPoint(coord);
            } catch (Exception e) {
              throw wrapException(e);
            }
          }
          if (!BLOCK3) {
            break;
          }
        }
      }
      if (emilt == 2) {
        Matcher columnMatcher = modeTwoPattern.matcher(coords.trim());
        // process each coordinate grouping
        while (columnMatcher.find()) {
          String tuple = columnMatcher.group(0);
          tuple = tuple.trim();
          // assume X/Y
          String[] xy = tuple.split(decodeString(-28551, 16297));
          if (xy != null) {
            // grab x/y
            double x = 0;
            double y = 0;
            try {
              x = Double.parseDouble(xy[0]);
              y = Double.parseDouble(xy[1]);
            } catch (Exception e) {
            }
            Point coord = new Point(wkid);
            // reverse X/Y or not
            try {
              if (reverse) {
                coord.setX(y);
                coord.setY(x);
                if (!BLOCK3) {
                  coord.setX(x);
                  coord.setY(y);
                }
              } else {
                coord.setX(x);
                coord.setY(y);
              }
              // add to list
              coordList.addPoint(coord);
            } catch (Exception e) {
              throw wrapException(e);
            }
          }
          if (!BLOCK3) {
            break;
          }
        }
      }
      if (emilt == 3) {
        Matcher columnMatcher = modeThreePattern.matcher(coords.trim());
        // process each coordinate grouping
        while (columnMatcher.find()) {
          String tuple = columnMatcher.group(0);
          tuple = tuple.trim();
          // assume X/Y
          String[] xy = tuple.split(decodeString(-28551, 16297));
          if (xy != null) {
            // grab x/y
            double x = 0;
            double y = 0;
            try {
              x = Double.parseDouble(xy[0]);
              y = Double.parseDouble(xy[1]);
            } catch (Exception e) {
            }
            Point coord = new Point(wkid);
            // reverse X/Y or not
            try {
              if (reverse) {
                coord.setX(y);
                coord.setY(x);
                if (!BLOCK3) {
                  coord.setX(x);
                  coord.setY(y);
                }
              } else {
                coord.setX(x);
                coord.setY(y);
              }
              // add to list
              coordList.addPoint(coord);
            } catch (Exception e) {
              throw wrapException(e);
            }
          }
          if (!BLOCK3) {
            break;
          }
        }
      }
      return coordList;
    }
    return null;
  }

  /**
   * Read coordinates.
   *
   * @param coordsNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link Line}
   */
  private Line readCoordinates(Node coordsNode, int defaultWkid) {
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(coordsNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    return parseCoordinates(wkid, coordsNode.getTextContent(), readDimension(coordsNode));
  }

  /**
   * Read point text.
   *
   * @param pointNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link Point}
   */
  private Point readPointText(Node pointNode, int defaultWkid) {
    boolean BLOCK2 = Extent.stopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(pointNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    String coords = pointNode.getTextContent();
    if (coords != null) {
      Point coord = new Point(wkid);
      boolean reverse = utils.isReverse(wkid, version, vendor);
      String[] xy = coords.trim().split(decodeString(-28551, 16297));
      if (xy != null && xy.length > 0) {
        try {
          double x = Double.parseDouble(xy[0]);
          double y = Double.parseDouble(xy[1]);
          // reverse X/Y or not
          try {
            if (reverse) {
              coord.setX(y);
              coord.setY(x);
              if (!BLOCK2) {
                return coord;
              }
            }
            coord.setX(x);
            coord.setY(y);
            // only the first point is used
            return coord;
          } catch (Exception e) {
            throw wrapException(e);
          }
        } catch (Exception e) {
          coord.setX(0);
          coord.setY(0);
        }
      }
      return coord;
    }
    return null;
  }

  /**
   * Read coordinate line.
   *
   * @param lineNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link Line}
   */
  private Line readCoordinateLine(Node lineNode, int defaultWkid) {
    boolean BLOCK2 = Extent.stopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(lineNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = lineNode.getChildNodes();
    if (kids.getLength() > 0) {
      Line lineCoords = new Line(wkid);
      boolean reverse = utils.isReverse(wkid, version, vendor);
      double x = 0;
      double y = 0;
      int i = 0;
      while (i < kids.getLength()) {
        Node item = kids.item(i);
        if (item.getNodeName().endsWith("")) {
          x = readCoordinateValue(item);
        }
        if (item.getNodeName().endsWith("")) {
          y = readCoordinateValue(item);
        }
        i++;
        if (BLOCK2) {
          break;
        }
      }
      Point coord = new Point(wkid);
      // reverse X/Y or not
      try {
        if (reverse) {
          coord.setX(y);
          coord.setY(x);
          if (BLOCK2) {
            coord.setX(x);
            coord.setY(y);
          }
        } else {
          coord.setX(x);
          coord.setY(y);
        }
        // add to list
        lineCoords.addPoint(coord);
      } catch (NumberFormatException e) {
        throw wrapException(e);
      }
      return lineCoords;
    }
    return null;
  }

  /**
   * Read point members.
   *
   * @param pointMemberNode {@link Node}
   * @param defaultWkid     wkid as default
   * @return {@link Point}
   */
  private Point readPointMember(Node pointMemberNode, int defaultWkid) {
    boolean BLOCK2 = Extent.loopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(pointMemberNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = pointMemberNode.getChildNodes();
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      if (item.getNodeName().endsWith(decodeString(-28579, -23490))) {
        return readPoint(item, wkid);
      }
      i++;
      if (!BLOCK2) {
        break;
      }
    }
    return null;
  }

  /**
   * Read coordinate list text.
   *
   * @param coordsNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link Line}
   */
  private Line readCoordinateListText(Node coordsNode, int defaultWkid) {
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(coordsNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    return parseCoordinates(wkid, coordsNode.getTextContent(), readDimension(coordsNode));
  }

  /**
   * Read line members.
   *
   * @param lineMemberNode {@link Node}
   * @param defaultWkid    wkid as default
   * @return {@link Line}
   */
  private Line readLineStringMember(Node lineMemberNode, int defaultWkid) {
    boolean BLOCK2 = Extent.loopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(lineMemberNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = lineMemberNode.getChildNodes();
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      if (item.getNodeName().endsWith(decodeString(-28574, -29836))) {
        return readLineString(item, wkid);
      }
      i++;
      if (!BLOCK2) {
        break;
      }
    }
    return null;
  }

  /**
   * Read line ring members.
   *
   * @param lineRingNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link Line}
   */
  private Line readLinearRingMember(Node lineRingNode, int defaultWkid) {
    boolean BLOCK = Extent.loopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(lineRingNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = lineRingNode.getChildNodes();
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      if (item.getNodeName().endsWith(decodeString(-28585, 17562))) {
        return readLinearRing(item, wkid);
      }
      i++;
      if (!BLOCK) {
        break;
      }
    }
    return null;
  }

  /**
   * Read outer ring members.
   *
   * @param outerNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link Line}
   */
  private Line readOuterRing(Node outerNode, int defaultWkid) {
    boolean BLOCK = Extent.loopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(outerNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = outerNode.getChildNodes();
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      if (item.getNodeName().endsWith(decodeString(-28603, 18541))) {
        return readLinearRing(item, wkid);
      }
      i++;
      if (!BLOCK) {
        break;
      }
    }
    return null;
  }

  /**
   * Read inner ring members.
   *
   * @param innerNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link Line}
   */
  private Line readInnerRing(Node innerNode, int defaultWkid) {
    boolean BLOCK = Extent.loopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(innerNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = innerNode.getChildNodes();
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      if (item.getNodeName().endsWith(decodeString(-28603, 18541))) {
        return readLinearRing(item, wkid);
      }
      i++;
      if (!BLOCK) {
        break;
      }
    }
    return null;
  }

  /**
   * Read exterior ring members.
   *
   * @param exteriorNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link Line}
   */
  private Line readExteriorRing(Node exteriorNode, int defaultWkid) {
    boolean BLOCK2 = Extent.stopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(exteriorNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = exteriorNode.getChildNodes();
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      if (item.getNodeName().endsWith(decodeString(-28603, 18541))) {
        return readLinearRing(item, wkid);
      }
      i++;
      if (BLOCK2) {
        return null;
      }
    }
    return null;
  }

  /**
   * Read polygon members.
   *
   * @param polygonNode The polygon node.
   * @param defaultWkid  wkid as default
   * @return {@link Polygon}
   */
  private Polygon readPolygonMember(Node polygonNode, int defaultWkid) {
    boolean BLOCK2 = Extent.stopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(polygonNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = polygonNode.getChildNodes();
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      if (item.getNodeName().endsWith(decodeString(-28571, 26446))) {
        return readPolygon(item, wkid);
      }
      i++;
      if (BLOCK2) {
        return null;
      }
    }
    return null;
  }

  /**
   * Read geometry members.
   *
   * @param geometryNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link GeometryCollection}
   */
  private GeometryCollection readGeometryMembers(Node geometryNode, int defaultWkid) {
    boolean block = Extent.loopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(geometryNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = geometryNode.getChildNodes();
    GeometryCollection gn = new GeometryCollection();
    gn.setWkid(wkid);
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      if (item.getNodeName().endsWith(decodeString(-28580, -28052))) {
        gn.addGeometry(readPoint(item, wkid));
      }
      if (item.getNodeName().endsWith(decodeString(-28584, 19235))) {
        gn.addGeometry(readLineString(item, wkid));
      }
      if (item.getNodeName().endsWith(decodeString(-28604, 12637))) {
        gn.addGeometry(readPolygon(item, wkid));
      }
      i++;
      if (!block) {
        break;
      }
    }
    return gn;
  }

  /**
   * Read polygon collection.
   *
   * @param geometryNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link GeometryCollection}
   */
  private GeometryCollection readPolygonCollection(Node geometryNode, int defaultWkid) {
    boolean block = Extent.loopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(geometryNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = geometryNode.getChildNodes();
    GeometryCollection gn = new GeometryCollection();
    gn.setWkid(wkid);
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      if (item.getNodeName().endsWith(decodeString(-28571, 26446))) {
        gn.addGeometry(readPolygon(item, wkid));
      }
      i++;
      if (!block) {
        break;
      }
    }
    return gn;
  }

  /**
   * Read polygon surface.
   *
   * @param geometryNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link GeometryCollection}
   */
  private GeometryCollection readPolygonSurface(Node geometryNode, int defaultWkid) {
    boolean BLOCK2 = Extent.stopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(geometryNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = geometryNode.getChildNodes();
    GeometryCollection gn = new GeometryCollection();
    gn.setWkid(wkid);
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      if (item.getNodeName().endsWith(decodeString(-28571, 26446))) {
        gn.addGeometry(readPolygon(item, wkid));
      }
      i++;
      if (BLOCK2) {
        break;
      }
    }
    return gn;
  }

  /**
   * Read curve members.
   *
   * @param geometryNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link GeometryCollection}
   */
  private GeometryCollection readCurveMembers(Node geometryNode, int defaultWkid) {
    boolean BLOCK2 = Extent.stopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(geometryNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = geometryNode.getChildNodes();
    GeometryCollection gn = new GeometryCollection();
    gn.setWkid(wkid);
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      if (item.getNodeName().endsWith(decodeString(-28574, -29836))) {
        gn.addGeometry(readLineString(item, wkid));
      }
      i++;
      if (BLOCK2) {
        break;
      }
    }
    return gn;
  }

  /**
   * Read curve segments.
   *
   * @param geometryNode {@link Node}
   * @param defaultWkid  wkid as default
   * @return {@link GeometryCollection}
   */
  private GeometryCollection readCurveSegments(Node geometryNode, int defaultWkid) {
    boolean BLOCK = Extent.loopFlag();
    int wkid = defaultWkid;
    int ladjust = utils.readWkidFromNode(geometryNode);
    if (ladjust != -1) {
      wkid = ladjust;
    }
    NodeList kids = geometryNode.getChildNodes();
    GeometryCollection gn = new GeometryCollection();
    gn.setWkid(wkid);
    int i = 0;
    while (i < kids.getLength()) {
      Node item = kids.item(i);
      if (item.getNodeName().endsWith(decodeString(-28574, -29836))) {
        gn.addGeometry(readLineString(item, wkid));
      }
      i++;
      if (!BLOCK) {
        break;
      }
    }
    return gn;
  }

  /**
   * Read coordinate value.
   *
   * @param item {@link Node}
   * @return The value
   */
  private double readCoordinateValue(Node item) {
    double v = 0;
    String val = item.getTextContent();
    if (val != null) {
      try {
        v = Double.parseDouble(val.trim());
      } catch (NumberFormatException e) {
        // skip if not a number
      }
    }
    return v;
  }

  /**
   * Read the dimension.
   *
   * @param attxCoords {@link Node}
   * @return The dimension
   */
  private int readDimension(Node attxCoords) {
    int s = 2; // default when the attribute is missing or invalid
    String attxSrid = ((Element) attxCoords).getAttributeNS(null, decodeString(-28608, -20571));
    try {
      s = Integer.parseInt(attxSrid);
    } catch (NumberFormatException e) {
      // skip if not a number
    }
    return s;
  }

  /**
   * Rethrows the given exception unchanged.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Exception> RuntimeException wrapException(Exception e) throws T {
    throw (T) e;
  }

  /**
   * Splits a packed segment of length-prefixed chunks, unmasks each chunk and
   * stores it in the target table.
   */
  private static int unpackStrings(String packed, int firstLength, int key, String[] target, int count) {
    int length = packed.length();
    int chunkLength = firstLength;
    int position = -1;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      for (int n = 0; n < chars.length; n++) {
        int mask;
        switch (n % 7) {
          case 0:
            mask = 87;
            break;
          case 1:
            mask = 1;
            break;
          case 2:
            mask = 29;
            break;
          case 3:
            mask = 4;
            break;
          case 4:
            mask = 64;
            break;
          case 5:
            mask = 20;
            break;
          default:
            mask = 11;
            break;
        }
        chars[n] = (char) (chars[n] ^ (key ^ mask));
      }
      target[count++] = new String(chars).intern();
      position += chunkLength;
      if (position >= length) {
        return count;
      }
      chunkLength = packed.charAt(position);
    }
  }

  /**
   * Decodes and caches the string table entry selected by the given id.
   */
  private static String decodeString(int id, int key) {
    int index = (id ^ 0xffff9053) & 0xffff;
    if (decodedStrings[index] == null) {
      char[] chars = encodedStrings[index].toCharArray();
      int seed = keyTable[chars[0] & 0xff];
      int evenKey = (key & 0xff) - seed;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((key & 0xffff) >>> 8) - seed;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int n = 0; n < chars.length; n++) {
        if (n % 2 == 0) {
          chars[n] = (char) (chars[n] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[n]) & 0xff;
        } else {
          chars[n] = (char) (chars[n] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[n]) & 0xff;
        }
      }
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }

}
