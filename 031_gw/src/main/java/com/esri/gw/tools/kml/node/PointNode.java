/*
 * Collects a point's coordinates and options from element events: the node opens on its own
 * element, hands each nested element to one child node at a time, and when that child closes
 * copies its result into x, y, z, extrude, tessellate or altitude mode. Those fields then feed
 * getExtent, toString and the JSON written by toKmlJson, none of which change them.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.AltitudeModeEnum;
import com.esri.gw.tools.kml.object.Extent;
import com.esri.gw.tools.kml.object.KmlService;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PointNode extends GeometryNode {
    /**
     * Names compared against incoming elements, filled once by the static block: index 0 is this
     * node's own element, 1 to 4 each select one child type, and 5 is the separator used by
     * toString.
     */
    private static final String[] STRINGS;
    private boolean extrude = false;
    private boolean tessellate = false;
    /**
     * Defaults hold when the matching child element never appears: no extrusion, no tessellation,
     * clampToGround, and zero for x, y and z.
     */
    private AltitudeModeEnum altitudeMode = AltitudeModeEnum.clampToGround;
    private double x = 0d;
    private double y = 0d;
    private double z = 0d;
    /**
     * Raw coordinate text as last received, kept even when it fails to parse.
     */
    String coordinates;

    public PointNode(Utils utils) {
        setBodyStore(false);
        this.utils = utils;
    }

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

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public String getCoordinates() {
        return coordinates;
    }

    /**
     * Stores the raw text, then reads the first pieces of the trimmed text as x, y and, if
     * present, z. Null text or an empty first or second piece leaves all three values unchanged,
     * and with only two pieces z keeps its earlier value. Any piece that is not a number resets x,
     * y and z to zero together, so a partly parsed point is never kept.
     */
    private void parseCoordinates(String coordinates) {
        this.coordinates = coordinates;
        if(coordinates == null) {
            return;
        }
        String[] cp = coordinates.trim().split("");
        if(cp == null || cp.length < 2 || "".equals(cp[0]) || "".equals(cp[1])) {
            return;
        }
        try {
            x = Double.parseDouble(cp[0]);
            y = Double.parseDouble(cp[1]);
            if(cp.length > 2) {
                z = Double.parseDouble(cp[2]);
            }
        } catch (NumberFormatException nfe) {
            x = y = z = 0d;
        }
    }


    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {
        // Only an element with this node's name, seen while the node is closed and idle, opens it;
        // later ones while open are forwarded to the active child or ignored.
        if(name.equalsIgnoreCase(STRINGS[0]) && isTagClosed() && child == null) {
            OpenTag();
            return;
        }

        // A child is picked only when none is active; unrecognised names leave child null and are
        // ignored.
        if(child == null) {
            if(name.equalsIgnoreCase(STRINGS[4])) {
                child = new CoordinatesNode(utils);
            } else if(name.equalsIgnoreCase(STRINGS[1])) {
                child = new ExtrudeNode(utils);
            } else if(name.equalsIgnoreCase(STRINGS[2])) {
                child = new TessellateNode(utils);
            } else if(name.equalsIgnoreCase(STRINGS[3])) {
                child = new AltitudeModeNode(utils);
            }
        }

        // The start tag is forwarded too, so the new child sees its own opening element.
        if(child != null) {
            child.startElement(name, attributes);
        }
    }


    @Override
    public void endElement(String name) throws SAXException {
        // While a child is active every end event goes to it; once it reports closed its value is
        // copied here and the child is dropped so the next nested element can create a new one.
        if(child != null) {
            child.endElement(name);
            if(child.isTagClosed()) {
                if(child instanceof CoordinatesNode) {
                    final CoordinatesNode pChild = (CoordinatesNode) child;
                    parseCoordinates(pChild.getCoordinates());
                    child = null;
                    return;
                }
                if(child instanceof ExtrudeNode) {
                    final ExtrudeNode pChild = (ExtrudeNode) child;
                    setExtrude(pChild.getExtrude());
                    child = null;
                    return;
                }
                if(child instanceof TessellateNode) {
                    final TessellateNode pChild = (TessellateNode) child;
                    setTessellate(pChild.getTessellate());
                    child = null;
                    return;
                }
                if(child instanceof AltitudeModeNode) {
                    final AltitudeModeNode pChild = (AltitudeModeNode) child;
                    setAltitudeMode(pChild.getAltitudeMode());
                    child = null;
                    return;
                }
                child = null;
            }
            return;
        }

        // This node closes only on its own end tag while open and with no active child.
        if(name.equalsIgnoreCase(STRINGS[0])) {
            if(!isTagOpen()) {
                return;
            }
            if(child != null) {
                return;
            }

            CloseTag();
            return;
        }
    }

    @Override
    public String toString() {
        // Joins the values with STRINGS[5]; for x=1, y=2, z=3 it yields 1.0, 2.0 and 3.0 separated
        // by that string.
        return "" + x + STRINGS[5] + y + STRINGS[5] + z + "";
    }

    @Override
    public Extent getExtent(KmlService kmlService) {
        // The extent holds the single x/y position; z plays no part.
        Extent result = new Extent();
        result.addPoint(x, y);
        return result;
    }

    @Override
    public void toKmlJson(JSONWriter writer, SRTransformations srTransformations) throws JSONException, IOException {
        // project is given a one-point array and the output is read back from that same array;
        // when it returns false nothing is written.
        double kmlPoint[] = new double[] { x, y };
        if(srTransformations.project(kmlPoint, 1)) {
            writer.object();
            writer.key("");
            writer.value(kmlPoint[0]);
            writer.key("");
            writer.value(kmlPoint[1]);
            writer.endObject();
        }
    }

    // Decodes an XOR-obfuscated string literal.
    private static String decode(String encoded) {
        // Each character is XORed with a key picked by its index mod 5 (104, 75, 84, 55, 69), so
        // index 5 reuses 104; the result is interned.
        char[] chars = encoded.toCharArray();
        for(int index = 0; index < chars.length; index++) {
            int key;
            switch(index % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        String[] table = new String[6];
        table[0] = decode("");
        table[1] = decode("");
        table[2] = decode("");
        table[3] = decode("");
        table[4] = decode("");
        table[5] = decode("");

        STRINGS = table;
    }
}
