/*
 * Stores a list of lines and writes them as one JSON object holding an array of paths, each path
 * an array of projected x,y pairs. getExtent grows an Extent from the raw point coordinates of all
 * lines.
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
extends GeometryNode {
    /**
     * Null until the first non-null line is added.
     */
    private List<Line> lines;
    private static final String jsonKey;

    static {
        // The key is kept XOR-masked with a rotating five-value mask
        int[] mask = {110, 29, 66, 86, 86};
        char[] chars = "".toCharArray();
        int pos = 0;
        do {
            chars[pos] = (char) (chars[pos] ^ mask[pos % 5]);
            pos++;
        } while (pos < chars.length);
        jsonKey = new String(chars).intern();
    }

    public void addLine(Line line) {
        // Null lines are ignored, so a missing boundary passed in adds nothing.
        if (line != null) {
            if (this.lines == null) {
                this.lines = new ArrayList<Line>();
            }
            this.lines.add(line);
        }
    }

    public List<Line> getLines() {
        // Returns null when no line has been added.
        return this.lines;
    }

    @Override
    public Extent getExtent(KmlService kmlService) {
        // Uses unprojected coordinates; an empty Extent is returned when there are no lines.
        Extent extent = new Extent();
        if (this.lines != null) {
            for (Line line : this.lines) {
                for (PointNode point : line.getPoints()) {
                    extent.addPoint(point.getX(), point.getY());
                }
            }
        }
        return extent;
    }

    @Override
    public void toKmlJson(JSONWriter json, SRTransformations srTransformation) throws JSONException, IOException {
        json.object();
        json.key(jsonKey);
        json.array();
        // With no lines, the key still holds an empty array.
        if (this.lines != null) {
            for (Line line : this.lines) {
                json.array();
                for (PointNode point : line.getPoints()) {
                    double[] transPt = new double[]{point.getX(), point.getY()};
                    // Projects the point in place. A point that fails projection is dropped, so a
                    // path can end up shorter or empty.
                    if (!srTransformation.project(transPt, 1)) continue;
                    json.array();
                    json.value(transPt[0]);
                    json.value(transPt[1]);
                    json.endArray();
                }
                json.endArray();
            }
        }
        json.endArray();
        json.endObject();
    }
}
