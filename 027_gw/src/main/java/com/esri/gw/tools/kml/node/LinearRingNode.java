/*
 * Turns the SAX events of one ring element into a Line object. startElement opens the node on the
 * ring's opening tag, creates the Line and sets its id from the attribute or from a generated one.
 * Each later recognised child tag creates one delegate node, which then receives every event until
 * it reports itself closed. endElement copies that delegate's value onto the Line and drops the
 * delegate, so the ring's closing tag is only acted on when no child is active. Tag names come
 * from a table decoded once, when the class loads.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Line;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds a {@link Line} from a linear ring element and its child elements.
 */
public class LinearRingNode extends Node {

    /**
     * Stays null until the ring's opening tag is seen; the setters in endElement assume it has
     * been created.
     */
    Line line;

    /**
     * Constructor
     *
     * @param utils
     */
    public LinearRingNode(Utils utils) {
        this.setBodyStore(false);
        this.utils = utils;
    }

    public GeometryNode getGeometry() {
        return this.line;
    }


    @Override
    public void startElement(String name, Attributes attributes)
            throws SAXException {
        // A new Line is only started when this node is closed and idle, so a repeated opening tag
        // inside an open ring falls through to the child checks instead.
        if (name.equalsIgnoreCase(LinearRingNode.tagNames[1]) && isTagClosed()
                && (child == null)) {
            line = new Line(this.utils);
            String id = attributes.getValue(LinearRingNode.tagNames[2]);
            // With no id attribute, the Line gets an id from utils.generateId().
            line.setId((id != null) ? id : this.utils.generateId());
            OpenTag();
        } else if (child == null) {
            if (name.equalsIgnoreCase(LinearRingNode.tagNames[4])) {
                child = new CoordinatesNode(this.utils);
            } else if (name.equalsIgnoreCase(LinearRingNode.tagNames[3])) {
                child = new ExtrudeNode(this.utils);
            } else if (name.equalsIgnoreCase(LinearRingNode.tagNames[0])) {
                child = new TessellateNode(this.utils);
            } else if (name.equalsIgnoreCase(LinearRingNode.tagNames[5])) {
                child = new AltitudeModeNode(this.utils);
            }
        }

        // The delegate is also given the tag that created it, so it can open itself.
        if (child != null) {
            child.startElement(name, attributes);
        }

    }


    @Override
    public void endElement(String name) throws SAXException {
        if (child != null) {
            child.endElement(name);
            // Until the child reports closed, all end events, including nested ones, belong to it
            // and nothing is copied.
            if (child.isTagClosed()) {
                if (child instanceof CoordinatesNode) {
                    CoordinatesNode c = (CoordinatesNode) child;
                    line.setCoordinates(c.getCoordinates());
                } else if (child instanceof ExtrudeNode) {
                    ExtrudeNode e = (ExtrudeNode) child;
                    line.setExtrude(e.getExtrude());
                } else if (child instanceof TessellateNode) {
                    TessellateNode t = (TessellateNode) child;
                    line.setTessellate(t.getTessellate());
                } else if (child instanceof AltitudeModeNode) {
                    AltitudeModeNode a = (AltitudeModeNode) child;
                    line.setAltitudeMode(a.getAltitudeMode());
                }
                // Clearing the delegate lets the next sibling tag create a new one.
                child = null;
            }
        } else if ((name.equalsIgnoreCase(LinearRingNode.tagNames[6]))
                && (isTagOpen())) {
            if (child == null) {
                CloseTag();
            }
        }
    }

    /**
     * Key applied in a cycle by character position in unmask.
     */
    private static final int[] MASK = {16, 110, 67, 64, 38};

    private static final String tagNames[];

    static {
        String[] masked = {"", "", "", "", "", "", ""};
        tagNames = new String[masked.length];
        for (int n = 0; n < masked.length; n++) {
            tagNames[n] = unmask(masked[n]);
        }
    }

    /**
     * Undoes the character masking of a stored string.
     */
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int k = 0; k < chars.length; k++) {
            // For example, the character at index 7 is XORed with MASK[7 % 5], which is MASK[2] =
            // 67.
            chars[k] = (char) (chars[k] ^ MASK[k % MASK.length]);
        }
        // Interning makes equal names share one instance, but matching still uses
        // equalsIgnoreCase.
        return new String(chars).intern();
    }
}
