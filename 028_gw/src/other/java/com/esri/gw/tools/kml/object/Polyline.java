/*
 * Models a multi-part line geometry as a list of Line parts, each holding PointNode vertices.
 * addLine builds the list lazily. getExtent grows a bounding Extent from the vertex x/y values.
 * toKmlJson writes the parts as a JSON object whose single key maps to an array of parts, each an
 * array of projected [x, y] pairs.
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

public class Polyline extends GeometryNode {

    /**
     * Stays null until the first non-null line is added, so getLines can return null rather than
     * an empty list.
     */
    private List<Line> lines;

    /**
     * Null lines are ignored. The list is created on first use and keeps duplicates in insertion
     * order.
     */
    public void addLine(Line line) {
        if (line == null) {
            return;
        }
        if (lines == null) {
            lines = new ArrayList<>();
        }
        lines.add(line);
    }

    public List<Line> getLines() {
        return lines;
    }

    @Override
    public Extent getExtent(KmlService service) {
        int[] r = KmlObject.getBuffer();
        // With no lines, the returned Extent is the freshly constructed one with no points added.
        Extent extent = new Extent();
        if (lines != null) {
            for (Line line : lines) {
                List<PointNode> points = line.getPoints();
                for (PointNode point : points) {
                    extent.addPoint(point.getX(), point.getY());
                    if (r == null) break;
                }
                if (r == null) break;
            }
        }
        return extent;
    }

    /**
     * Assigned once in the static initializer below and used as the only key of the written JSON
     * object.
     */
    private static final String jsonKey;

    @Override
    public void toKmlJson(JSONWriter writer, SRTransformations srs) throws JSONException, IOException {
        int[] r = KmlObject.getBuffer();
        writer.object();
        writer.key(jsonKey);
        writer.array();
        // With no lines the output is still a complete object whose key maps to an empty array.
        if (lines != null) {
            for (Line line : lines) {
                writer.array();
                List<PointNode> points = line.getPoints();
                for (PointNode point : points) {
                    // pt is passed to srs.project and its elements are read back afterward as the
                    // output coordinates, so a new array is built for each point.
                    double[] pt = new double[]{point.getX(), point.getY()};
                    // Points for which project returns false are left out, so a part's array can
                    // hold fewer pairs than its line has points, or none. For example, three
                    // points with one failure give two [x, y] pairs.
                    if (srs.project(pt, 1))
                    {
                        writer.array();
                        writer.value(pt[0]);
                        writer.value(pt[1]);
                        writer.endArray();
                    }
                    if (r == null) break;
                }
                writer.endArray();
                if (r == null) break;
            }
        }
        writer.endArray();
        writer.endObject();
    }

    // Decodes the obfuscated key string at class load.
    static {
        char[] d = "".toCharArray();
        boolean c = d.length <= 1;
        int b = 0;
        int a = 90;
        while (c || b < d.length) {
            int mask;
            switch (b % 7) {
                case 0:
                    mask = 47;
                    break;
                case 1:
                    mask = 88;
                    break;
                case 2:
                    mask = 104;
                    break;
                case 3:
                    mask = 67;
                    break;
                case 4:
                    mask = 47;
                    break;
                case 5:
                    mask = 1;
                    break;
                default:
                    mask = 28;
                    break;
            }
            d[b] = (char) (d[b] ^ (a ^ mask));
            b++;
            c = false;
        }
        jsonKey = new String(d).intern();
    }
}
