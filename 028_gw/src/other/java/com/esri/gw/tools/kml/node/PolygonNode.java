/*
 * Holds one polygon geometry read from a streamed XML element and turns it into a bounding extent,
 * a JSON ring structure or a text form. During parsing, startElement opens the node on its own tag
 * and then passes every nested element to one active child node, created from the element name.
 * endElement forwards to that child and, once the child reports its tag closed, copies the child's
 * value (outer ring, one inner ring, extrude, tessellate or altitude mode) into this node's fields
 * and drops the child. getExtent, toKmlJson and toString only read those fields afterwards. Every
 * tag name and output text comes from a static string table that is decoded lazily.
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

/**
 * <p>
 * <p/>
 * <pre>
 *      &lt;Polygon id="ID"&gt;
 * <p/>
 *         &lt;!-- specific to Polygon --&gt;
 *         &lt;extrude&gt;0&lt;/extrude&gt;    &lt;!-- boolean --&gt;
 *         &lt;tessellate&gt;0&lt;/tessellate&gt;      &lt;!-- boolean --&gt;
 *         &lt;altitudeMode&gt;clampToGround&lt;/altitudeMode&gt;
 *                 &lt;!-- kml:altitudeModeEnum: clampToGround, relativeToGround, absolute --&gt;
 * <p/>
 *         &lt;outerBoundaryIs&gt;
 *              &lt;LinearRing&gt;
 *                 &lt;coordinates&gt;...&lt;/coordinates&gt;
 *              &lt;/LinearRing&gt;
 *         &lt;/outerBoundaryIs&gt;
 *         &lt;innerBoundaryIs&gt;                     &lt;!-- 0 or more --&gt;
 *              &lt;LinearRing&gt;
 *                 &lt;coordinates&gt;...&lt;/coordinates&gt;
 *              &lt;/LinearRing&gt;
 *         &lt;/innerBoundaryIs&gt;
 * <p/>
 *      &lt;/Polygon&gt;
 * </pre>
 */
public class PolygonNode extends GeometryNode {
    // instance state
    private boolean extrude = false;
    private boolean tessellate = false;
    /**
     * Stays clampToGround unless an altitude-mode child element closes inside this polygon.
     */
    private AltitudeModeEnum altitudeMode = AltitudeModeEnum.clampToGround;

    /**
     * Null until an outer-boundary child closes; getExtent, toKmlJson and toString each skip it
     * when null. A second outer-boundary element replaces the first.
     */
    private Line outerBoundary;
    /**
     * Null until the first inner ring is added, so callers of getInnerBoundaries must handle null
     * as well as an empty list.
     */
    private List<Line> innerBoundaries;

    // ctor
    public PolygonNode(Utils utils) {
        // A new node starts closed with no child, so the first matching start tag reaches OpenTag
        // in startElement.
        setBodyStore(false);
        // Kept for handing to every child node it creates and for the clockwise test in toKmlJson.
        this.utils = utils;
    }

    // property getters/setters

    public boolean isExtrude() {
        return extrude;
    }

    public void setExtrude(boolean extrude) {
        this.extrude = extrude;
    }

    public boolean isTessellate() {
        return tessellate;
    }

    public void setTessellate(boolean tessellate) {
        this.tessellate = tessellate;
    }

    public AltitudeModeEnum getAltitudeMode() {
        return altitudeMode;
    }

    public void setAltitudeMode(AltitudeModeEnum altitudeMode) {
        this.altitudeMode = altitudeMode;
    }

    public Line getOuterBoundary() {
        return outerBoundary;
    }

    public void setOuterBoundary(Line outerBoundary) {
        this.outerBoundary = outerBoundary;
    }

    /**
     * Returns the stored list itself or null when no inner ring was read or set.
     */
    public List<Line> getInnerBoundaries() {
        return innerBoundaries;
    }

    /**
     * Stores the given reference as is; a later addInnerBoundary appends to that same list.
     */
    public void setInnerBoundaries(List<Line> innerBoundaries) {
        this.innerBoundaries = innerBoundaries;
    }

    /**
     * Creates the list on first use, so a polygon with no holes keeps a null list rather than an
     * empty one. Duplicate rings are appended again.
     */
    public void addInnerBoundary(Line innerBoundary) {
        if (this.innerBoundaries == null) {
            this.innerBoundaries = new ArrayList<Line>();
        }
        this.innerBoundaries.add(innerBoundary);
    }

    @Override
    public void startElement(String qName, Attributes attrs) throws SAXException {
        // The node's own tag only opens it when it is closed and idle; while a child is active, a
        // same-named element falls through and goes to the child instead.
        if (qName.equalsIgnoreCase(decodeString(-9047, 30730)) && isTagClosed() && child == null) {
            OpenTag();
            return;
        }

        // Only one child is alive at a time; an element name matching none of the five cases
        // leaves child null and is ignored together with its content.
        if (child == null) {
            if (qName.equalsIgnoreCase(decodeString(-9043, -15513))) {
                child = new OuterBoundaryIsNode(utils);
            } else if (qName.equalsIgnoreCase(decodeString(-9046, 29358))) {
                child = new InnerBoundaryIsNode(utils);
            } else if (qName.equalsIgnoreCase(decodeString(-9050, -16952))) {
                child = new ExtrudeNode(utils);
            } else if (qName.equalsIgnoreCase(decodeString(-9052, 6094))) {
                child = new TessellateNode(utils);
            } else if (qName.equalsIgnoreCase(decodeString(-9048, -28587))) {
                child = new AltitudeModeNode(utils);
            }
        }

        // if we have created a child, then pass all data to that child until it
        // closes
        if (child != null) {
            // The element that caused the child's creation is also forwarded, so the child sees
            // its own start tag and can open itself.
            child.startElement(qName, attrs);
        }
    }

    @Override
    public void endElement(String qName) throws SAXException {

        // send endElement message to child
        if (child != null) {
            // While a child exists, every end tag goes to it first, including tags that belong to
            // the child's own nested elements.
            child.endElement(qName);

            // Values are copied only once the child has closed; before that the end tag belonged
            // to something nested inside the child.
            if (child.isTagClosed()) {
                // collect values from children, then delete
                if (child instanceof OuterBoundaryIsNode) {
                    // The boundary child's geometry is cast to Line; any other geometry type there
                    // would fail with a ClassCastException.
                    Line value = (Line) ((OuterBoundaryIsNode) child).getGeometry();
                    setOuterBoundary(value);

                } else if (child instanceof InnerBoundaryIsNode) {
                    Line value = (Line) ((InnerBoundaryIsNode) child).getGeometry();
                    // Each closed inner-boundary child adds one more hole, in document order.
                    addInnerBoundary(value);

                } else if (child instanceof ExtrudeNode) {
                    ExtrudeNode extrudeNode = (ExtrudeNode) child;
                    setExtrude(extrudeNode.getExtrude());

                } else if (child instanceof TessellateNode) {
                    TessellateNode tessellateNode = (TessellateNode) child;
                    setTessellate(tessellateNode.getTessellate());

                } else if (child instanceof AltitudeModeNode) {
                    setAltitudeMode(((AltitudeModeNode) child).getAltitudeMode());
                }
                // Dropping the child lets the next sibling element create a fresh one in
                // startElement.
                child = null;
            }
            // Returning here means this node's own closing tag is only checked when no child was
            // active when the end tag arrived.
            return;
        }

        // End tags that do not match the node's decoded name, or arrive while it is not open, are
        // ignored.
        if (!qName.equalsIgnoreCase(decodeString(-9045, -21726)) || !isTagOpen()) {
            return;
        }

        // no child created
        if (child == null) {
            CloseTag();
        }
    }

    @Override
    public Extent getExtent(KmlService kmlService) {
        // An empty polygon returns this fresh Extent with no points added.
        Extent extent = new Extent();

        // outerboundary
        if (this.outerBoundary != null) {
            // The extent grows by the x and y of every vertex; z plays no part.
            List<PointNode> vertices = this.outerBoundary.getPoints();
            if (vertices != null) {
                for (PointNode point : vertices) {
                    extent.addPoint(point.getX(), point.getY());
                }
            }
        }

        // innerboundary
        if (this.innerBoundaries != null) {
            // Inner-ring vertices are added as well, with null point lists skipped just as for the
            // outer ring.
            for (Line geometry : this.innerBoundaries) {
                // add all vertices
                List<PointNode> vertices = geometry.getPoints();
                if (vertices != null) {
                    for (PointNode point : vertices) {
                        extent.addPoint(point.getX(), point.getY());
                    }
                }

            }
        }

        // The result is built anew on each call; kmlService is not consulted.
        return extent;
    }

    @Override
    public void toKmlJson(JSONWriter stringify, SRTransformations projector) throws JSONException,
            IOException {
        // Output shape is one object with a single key whose value is an array of rings, each ring
        // an array of [x, y] pairs.
        stringify.object();

        // The key text comes from decoded table slot 3, since -9054 XOR the base leaves 3.
        stringify.key(decodeString(-9054, -3279));
        stringify.array();

        // outer boundary array
        if (this.outerBoundary != null) {
            // The outer ring, when present, is always written as the first ring and is made
            // clockwise before writing.
            stringify.array();

            // get as a list
            List<PointNode> vertices = this.outerBoundary.getPoints();

            // if counter-clockwise, then reverse sort the list
            if (!utils.isClockwise(this.outerBoundary)) {
                Collections.reverse(vertices);
            }

            // project vertices and add to list
            if (vertices != null) {
                for (PointNode point : vertices) {
                    double[] coordinates = new double[]{point.getX(), point.getY()};
                    // The pair is projected in place with a point count of 1; a false return drops
                    // that vertex, so a written ring may hold fewer pairs than its source, or
                    // none.
                    if (projector.project(coordinates, 1)) {
                        stringify.array();
                        // add x + y coordinates
                        stringify.value(coordinates[0]);
                        stringify.value(coordinates[1]);

                        stringify.endArray();
                    }
                }
            }

            stringify.endArray();
        }

        // innerboundary
        if (this.innerBoundaries != null) {
            for (Line geometry : this.innerBoundaries) {
                // inner boundary array
                stringify.array();

                // get as a list
                List<PointNode> vertices = geometry.getPoints();

                // if clockwise, then reverse sort the list
                if (utils.isClockwise(geometry)) {
                    // Inner rings are made counter-clockwise, the reverse of the outer ring's
                    // order, so a reader can tell holes from the shell by winding.
                    Collections.reverse(vertices);
                }

                // project vertices and add to list
                if (vertices != null) {
                    for (PointNode point : vertices) {
                        double[] coordinates = new double[]{point.getX(), point.getY()};
                        if (projector.project(coordinates, 1)) {
                            stringify.array();
                            // add x + y coordinates
                            stringify.value(coordinates[0]);
                            stringify.value(coordinates[1]);

                            stringify.endArray();
                        }
                    }
                }

                stringify.endArray();
            }
        }

        // Closes the ring array; with no outer ring and no holes it is written empty.
        stringify.endArray();

        stringify.endObject();
    }

    @Override
    public String toString() {

        // Text is assembled from decoded table pieces: a prefix, then a piece before the outer
        // ring, one before the holes, one before each hole, and a closing piece.
        StringBuilder wkt = new StringBuilder(decodeString(-9051, 21860));

        // outer boundary
        wkt.append(decodeString(-9055, -29326));
        // The outer ring contributes its own toString output; when null, only the surrounding
        // pieces appear.
        if (outerBoundary != null)
            wkt.append(outerBoundary);

        // inner boundaries
        wkt.append(decodeString(-9056, -6553));
        if (innerBoundaries != null) {
            int count = 0;
            for (Line geom : innerBoundaries) {
                if (count++ > 0)
                    wkt.append("");
                // Each hole is written as a decoded prefix followed by the Line's own toString
                // text.
                wkt.append(decodeString(-9049, 5822) + geom);
            }
        }
        wkt.append(decodeString(-9053, 22523));

        // A polygon with no rings still yields the five fixed pieces joined together.
        return wkt.toString();
    }

    /**
     * Thirteen raw table entries, each still masked with a per-string key; filled once by the
     * static initializer.
     */
    private static final String[] encodedStrings;
    /**
     * Cache of decoded entries, one slot per raw entry, filled on first request by decodeString.
     */
    private static final String[] decodedStrings;

    // unpacks the masked string table; every part after the first is preceded by its length
    static {
        // Thirteen slots, matching the thirteen distinct ids used by the call sites above.
        String[] strings = new String[13];
        int count = 0;
        // Text of the block being unpacked; the loop handles two blocks in turn.
        String packed = "";
        int packedLength = packed.length();
        // The first part of each block has a fixed length; later parts take their length from the
        // character just before them.
        int partLength = 16;
        // Starts at -1 so the increment at the top of the loop lands on index 0 for the first
        // part.
        int pos = -1;
        int key = 49;
        boolean lastBlock = false;
        while (true) {
            pos++;
            // Trace for the first block: the first part spans 0 to 15, pos becomes 16 where the
            // next length character sits, and the next pass starts its part at 17.
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int salt;
                // The salt cycles through seven values by position within the part, restarting at
                // 0 for each part.
                switch (index % 7) {
                    case 0:
                        salt = 100;
                        break;
                    case 1:
                        salt = 16;
                        break;
                    case 2:
                        salt = 119;
                        break;
                    case 3:
                        salt = 74;
                        break;
                    case 4:
                        salt = 33;
                        break;
                    case 5:
                        salt = 114;
                        break;
                    default:
                        salt = 120;
                        break;
                }
                // Each character is XORed with the block key combined with the salt, which undoes
                // the masking applied when the table was built.
                chars[index] = (char) (chars[index] ^ (key ^ salt));
                index++;
            } while (index < chars.length);
            // Interning makes entries with equal text share one String instance.
            strings[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < packedLength) {
                // The character right after a part is read as the next part's length, so a part
                // can hold at most 65535 characters.
                partLength = packed.charAt(pos);
                continue;
            }
            // After the second block has run out the loop stops; after the first it switches to
            // the second block.
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            // The second block uses its own first-part length and key, and lastBlock makes its end
            // final.
            partLength = 15;
            pos = -1;
            key = 67;
            lastBlock = true;
        }
        encodedStrings = strings;
        // Left all null here; decodeString fills each slot only when that string is first asked
        // for.
        decodedStrings = new String[13];
    }

    private static String decodeString(int id, int mask) {
        // Maps an id to a slot by XOR with a fixed base, keeping 16 bits. Trace: -9047 is
        // 0xFFFFDCA9, XOR 0xFFFFDCA1 gives 8; -9043 gives 12 and -9055 gives 0.
        int index = (id ^ 0xffffdca1) & 0xffff;
        // The cache is keyed on the slot alone, so the mask of the first call decides the cached
        // text; each id must always be passed with the same mask.
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int shift;
            // The shift comes from a fixed 256-entry lookup on the low byte of the first raw
            // character.
            switch (chars[0] & 0xff) {
                case 0: shift = 89; break;
                case 1: shift = 8; break;
                case 2: shift = 134; break;
                case 3: shift = 242; break;
                case 4: shift = 157; break;
                case 5: shift = 233; break;
                case 6: shift = 148; break;
                case 7: shift = 46; break;
                case 8: shift = 197; break;
                case 9: shift = 21; break;
                case 10: shift = 39; break;
                case 11: shift = 154; break;
                case 12: shift = 237; break;
                case 13: shift = 178; break;
                case 14: shift = 185; break;
                case 15: shift = 254; break;
                case 16: shift = 232; break;
                case 17: shift = 56; break;
                case 18: shift = 228; break;
                case 19: shift = 50; break;
                case 20: shift = 25; break;
                case 21: shift = 115; break;
                case 22: shift = 28; break;
                case 23: shift = 84; break;
                case 24: shift = 153; break;
                case 25: shift = 49; break;
                case 26: shift = 17; break;
                case 27: shift = 36; break;
                case 28: shift = 81; break;
                case 29: shift = 130; break;
                case 30: shift = 52; break;
                case 31: shift = 73; break;
                case 32: shift = 138; break;
                case 33: shift = 230; break;
                case 34: shift = 205; break;
                case 35: shift = 62; break;
                case 36: shift = 135; break;
                case 37: shift = 66; break;
                case 38: shift = 7; break;
                case 39: shift = 159; break;
                case 40: shift = 204; break;
                case 41: shift = 212; break;
                case 42: shift = 65; break;
                case 43: shift = 171; break;
                case 44: shift = 13; break;
                case 45: shift = 33; break;
                case 46: shift = 12; break;
                case 47: shift = 4; break;
                case 48: shift = 177; break;
                case 49: shift = 252; break;
                case 50: shift = 47; break;
                case 51: shift = 86; break;
                case 52: shift = 145; break;
                case 53: shift = 190; break;
                case 54: shift = 162; break;
                case 55: shift = 184; break;
                case 56: shift = 189; break;
                case 57: shift = 180; break;
                case 58: shift = 100; break;
                case 59: shift = 57; break;
                case 60: shift = 142; break;
                case 61: shift = 27; break;
                case 62: shift = 149; break;
                case 63: shift = 121; break;
                case 64: shift = 78; break;
                case 65: shift = 48; break;
                case 66: shift = 105; break;
                case 67: shift = 173; break;
                case 68: shift = 124; break;
                case 69: shift = 53; break;
                case 70: shift = 246; break;
                case 71: shift = 140; break;
                case 72: shift = 16; break;
                case 73: shift = 192; break;
                case 74: shift = 160; break;
                case 75: shift = 229; break;
                case 76: shift = 54; break;
                case 77: shift = 103; break;
                case 78: shift = 1; break;
                case 79: shift = 234; break;
                case 80: shift = 93; break;
                case 81: shift = 206; break;
                case 82: shift = 71; break;
                case 83: shift = 143; break;
                case 84: shift = 104; break;
                case 85: shift = 75; break;
                case 86: shift = 235; break;
                case 87: shift = 170; break;
                case 88: shift = 96; break;
                case 89: shift = 38; break;
                case 90: shift = 240; break;
                case 91: shift = 69; break;
                case 92: shift = 24; break;
                case 93: shift = 99; break;
                case 94: shift = 94; break;
                case 95: shift = 151; break;
                case 96: shift = 18; break;
                case 97: shift = 20; break;
                case 98: shift = 175; break;
                case 99: shift = 172; break;
                case 100: shift = 55; break;
                case 101: shift = 72; break;
                case 102: shift = 223; break;
                case 103: shift = 231; break;
                case 104: shift = 51; break;
                case 105: shift = 236; break;
                case 106: shift = 133; break;
                case 107: shift = 150; break;
                case 108: shift = 107; break;
                case 109: shift = 216; break;
                case 110: shift = 244; break;
                case 111: shift = 250; break;
                case 112: shift = 221; break;
                case 113: shift = 127; break;
                case 114: shift = 32; break;
                case 115: shift = 183; break;
                case 116: shift = 129; break;
                case 117: shift = 41; break;
                case 118: shift = 215; break;
                case 119: shift = 251; break;
                case 120: shift = 101; break;
                case 121: shift = 166; break;
                case 122: shift = 83; break;
                case 123: shift = 226; break;
                case 124: shift = 213; break;
                case 125: shift = 225; break;
                case 126: shift = 80; break;
                case 127: shift = 91; break;
                case 128: shift = 248; break;
                case 129: shift = 6; break;
                case 130: shift = 194; break;
                case 131: shift = 95; break;
                case 132: shift = 187; break;
                case 133: shift = 156; break;
                case 134: shift = 132; break;
                case 135: shift = 122; break;
                case 136: shift = 26; break;
                case 137: shift = 74; break;
                case 138: shift = 144; break;
                case 139: shift = 2; break;
                case 140: shift = 67; break;
                case 141: shift = 108; break;
                case 142: shift = 158; break;
                case 143: shift = 112; break;
                case 144: shift = 9; break;
                case 145: shift = 60; break;
                case 146: shift = 163; break;
                case 147: shift = 76; break;
                case 148: shift = 191; break;
                case 149: shift = 40; break;
                case 150: shift = 210; break;
                case 151: shift = 222; break;
                case 152: shift = 106; break;
                case 153: shift = 188; break;
                case 154: shift = 146; break;
                case 155: shift = 44; break;
                case 156: shift = 19; break;
                case 157: shift = 214; break;
                case 158: shift = 131; break;
                case 159: shift = 87; break;
                case 160: shift = 176; break;
                case 161: shift = 218; break;
                case 162: shift = 117; break;
                case 163: shift = 247; break;
                case 164: shift = 102; break;
                case 165: shift = 58; break;
                case 166: shift = 23; break;
                case 167: shift = 98; break;
                case 168: shift = 224; break;
                case 169: shift = 152; break;
                case 170: shift = 90; break;
                case 171: shift = 79; break;
                case 172: shift = 14; break;
                case 173: shift = 209; break;
                case 174: shift = 147; break;
                case 175: shift = 167; break;
                case 176: shift = 120; break;
                case 177: shift = 11; break;
                case 178: shift = 201; break;
                case 179: shift = 126; break;
                case 180: shift = 165; break;
                case 181: shift = 255; break;
                case 182: shift = 253; break;
                case 183: shift = 211; break;
                case 184: shift = 29; break;
                case 185: shift = 200; break;
                case 186: shift = 30; break;
                case 187: shift = 168; break;
                case 188: shift = 179; break;
                case 189: shift = 139; break;
                case 190: shift = 239; break;
                case 191: shift = 64; break;
                case 192: shift = 169; break;
                case 193: shift = 238; break;
                case 194: shift = 82; break;
                case 195: shift = 59; break;
                case 196: shift = 85; break;
                case 197: shift = 249; break;
                case 198: shift = 118; break;
                case 199: shift = 198; break;
                case 200: shift = 0; break;
                case 201: shift = 219; break;
                case 202: shift = 43; break;
                case 203: shift = 110; break;
                case 204: shift = 34; break;
                case 205: shift = 182; break;
                case 206: shift = 125; break;
                case 207: shift = 193; break;
                case 208: shift = 113; break;
                case 209: shift = 202; break;
                case 210: shift = 196; break;
                case 211: shift = 119; break;
                case 212: shift = 114; break;
                case 213: shift = 181; break;
                case 214: shift = 5; break;
                case 215: shift = 77; break;
                case 216: shift = 220; break;
                case 217: shift = 243; break;
                case 218: shift = 68; break;
                case 219: shift = 37; break;
                case 220: shift = 22; break;
                case 221: shift = 195; break;
                case 222: shift = 155; break;
                case 223: shift = 227; break;
                case 224: shift = 35; break;
                case 225: shift = 207; break;
                case 226: shift = 137; break;
                case 227: shift = 241; break;
                case 228: shift = 245; break;
                case 229: shift = 208; break;
                case 230: shift = 161; break;
                case 231: shift = 70; break;
                case 232: shift = 42; break;
                case 233: shift = 15; break;
                case 234: shift = 199; break;
                case 235: shift = 203; break;
                case 236: shift = 61; break;
                case 237: shift = 88; break;
                case 238: shift = 31; break;
                case 239: shift = 136; break;
                case 240: shift = 116; break;
                case 241: shift = 186; break;
                case 242: shift = 128; break;
                case 243: shift = 63; break;
                case 244: shift = 164; break;
                case 245: shift = 10; break;
                case 246: shift = 92; break;
                case 247: shift = 141; break;
                case 248: shift = 174; break;
                case 249: shift = 3; break;
                case 250: shift = 97; break;
                case 251: shift = 217; break;
                case 252: shift = 45; break;
                case 253: shift = 111; break;
                case 254: shift = 123; break;
                default: shift = 109; break;
            }
            // Low byte of the mask minus the shift, wrapped into 0 to 255. For mask 30730 (0x780A)
            // the low byte is 10, so a shift of 21 would give 10 - 21 + 256 = 245.
            int evenKey = (mask & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // High byte of the low 16 bits minus the shift; negative masks work through the &
            // 0xffff, e.g. -15513 becomes 0xC367, giving a high byte of 195 and a low byte of 103.
            int oddKey = ((mask & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions each use their own rolling key, so the two keys advance
            // independently.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // The next key rotates the current 8-bit key right by 3 and mixes in the
                    // character just decoded, so each output character depends on all earlier ones
                    // at the same parity.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Stored interned, so later lookups of the same id return the identical instance
            // without decoding again.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

}
