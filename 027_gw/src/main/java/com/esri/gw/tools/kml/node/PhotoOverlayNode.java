/*
 * Builds one overlay record from a stream of SAX events by handing each nested element to a child
 * node chosen by its tag name and, when that child closes, keeping its result in a field. The tag
 * at slot 11 of the name table opens this node, and the tag at slot 0 closes it. While a child
 * exists, every start and end event goes to the child first, so nested content never reaches the
 * selection logic. Other classes read the collected parts through the getters once the closing tag
 * has been handled.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.ShapeEnum;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PhotoOverlayNode extends Node {

    /**
     * The rotation, view volume, image pyramid and point start as null, and shape starts as
     * rectangle; each new opening tag resets them to these values.
     */
    private RotationNode rotation = null;
    private ViewVolumeNode viewVolume = null;
    private ImagePyramidNode imagePyramid = null;
    private PointNode point = null;
    private ShapeEnum shape = ShapeEnum.rectangle;
    /**
     * Element names are compared case-insensitively against this table by index, so the order of
     * the entries fixes which child class each position selects.
     */
    private static final String[] tagNames;

    static {
        // Every entry is decoded once, when the class loads, before any parse event can read the
        // table.
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", ""};
        tagNames = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            tagNames[index] = decode(encoded[index]);
        }
    }

    // Each character is XOR-ed with a key that repeats every five positions.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        // Interning makes equal decoded names share one instance, but matching still goes through
        // equalsIgnoreCase.
        return new String(chars).intern();
    }

    public RotationNode getRotation() {
        return rotation;
    }

    public ViewVolumeNode getViewVolume() {
        return viewVolume;
    }

    public ImagePyramidNode getImagePyramid() {
        return imagePyramid;
    }

    public PointNode getPoint() {
        return point;
    }

    public ShapeEnum getShape() {
        return shape;
    }

    public PhotoOverlayNode(Utils utils) {
        // Turns off body storage for this node, since its content arrives through child nodes.
        setBodyStore(false);
        this.utils = utils;
    }

    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {
        // The shared flag decides how far the name search runs: when it is false, the first match
        // leaves the labelled block; when it is true, later tests still run and any later match
        // replaces the child.
        boolean flag = GeometryNode.flag;
        // A node is reopened only when its previous tag is closed and no child is pending, so the
        // same name seen inside an open child is passed to that child instead.
        if (name.equalsIgnoreCase(tagNames[11]) && this.isTagClosed() && this.child == null) {
            this.rotation = null;
            this.viewVolume = null;
            this.imagePyramid = null;
            this.point = null;
            this.shape = ShapeEnum.rectangle;
            // Each opening gets a fresh id from the shared utils, so a reused instance does not
            // carry the previous record's id.
            setId(utils.generateId());
            OpenTag();
            return;
        }

        selection:
        if (this.child == null) {
            if (name.equalsIgnoreCase(tagNames[9])) {
                this.child = new NameNode(utils);
                if (!flag) {
                    break selection;
                }
            }
            if (name.equalsIgnoreCase(tagNames[17])) {
                this.child = new VisibilityNode(utils);
                if (!flag) {
                    break selection;
                }
            }
            if (name.equalsIgnoreCase(tagNames[10])) {
                this.child = new OpenNode(utils);
                if (!flag) {
                    break selection;
                }
            }
            if (name.equalsIgnoreCase(tagNames[12])) {
                this.child = new AddressNode(utils);
                if (!flag) {
                    break selection;
                }
            }
            if (name.equalsIgnoreCase(tagNames[3])) {
                this.child = new PhoneNumberNode(utils);
                if (!flag) {
                    break selection;
                }
            }
            if (name.equalsIgnoreCase(tagNames[19])) {
                this.child = new SnippetNode(utils);
                if (!flag) {
                    break selection;
                }
            }
            if (name.equalsIgnoreCase(tagNames[20])) {
                this.child = new DescriptionNode(utils);
                if (!flag) {
                    break selection;
                }
            }
            if (name.equalsIgnoreCase(tagNames[23])) {
                this.child = new LookAtNode(utils);
                if (!flag) {
                    break selection;
                }
            }
            if (name.equalsIgnoreCase(tagNames[14])) {
                this.child = new TimeSpanNode(utils);
                if (!flag) {
                    break selection;
                }
            }
            if (name.equalsIgnoreCase(tagNames[21])) {
                this.child = new TimeStampNode(utils);
                if (!flag) {
                    break selection;
                }
            }
            if (name.equalsIgnoreCase(tagNames[24])) {
                this.child = new StyleUrlNode(utils);
                if (!flag) {
                    break selection;
                }
            }
            if (name.equalsIgnoreCase(tagNames[16])) {
                this.child = new StyleMapNode(utils);
                if (!flag) {
                    break selection;
                }
            }
            if (name.equalsIgnoreCase(tagNames[2])) {
                this.child = new StyleNode(utils);
                if (!flag) {
                    break selection;
                }
            }
            if (name.equalsIgnoreCase(tagNames[15])) {
                this.child = new RegionNode(utils);
                if (!flag) {
                    break selection;
                }
            }
            if (name.equalsIgnoreCase(tagNames[18])) {
                this.child = new ExtendedDataNode(utils);
                if (!flag) {
                    break selection;
                }
            }
            if (name.equalsIgnoreCase(tagNames[22])) {
                this.child = new ColorNode(utils);
                if (!flag) {
                    break selection;
                }
            }
            if (name.equalsIgnoreCase(tagNames[4])) {
                this.child = new GxDrawOrderNode(utils);
                if (!flag) {
                    break selection;
                }
            }
            if (name.equalsIgnoreCase(tagNames[1])) {
                this.child = new IconNode(utils);
                if (!flag) {
                    break selection;
                }
            }
            if (name.equalsIgnoreCase(tagNames[8])) {
                this.child = new RotationNode(utils);
                if (!flag) {
                    break selection;
                }
            }
            if (name.equalsIgnoreCase(tagNames[5])) {
                this.child = new ViewVolumeNode(utils);
                if (!flag) {
                    break selection;
                }
            }
            if (name.equalsIgnoreCase(tagNames[6])) {
                this.child = new ImagePyramidNode(utils);
                if (!flag) {
                    break selection;
                }
            }
            if (name.equalsIgnoreCase(tagNames[13])) {
                this.child = new PointNode(utils);
                if (!flag) {
                    break selection;
                }
            }
            if (name.equalsIgnoreCase(tagNames[7])) {
                // This is the last test, so it needs no break.
                this.child = new ShapeNode(utils);
            }
        }

        // The newly created child gets the same start event, so it sees its own opening tag and
        // can mark itself open; an unrecognised name leaves the child null and is ignored.
        if (this.child != null) {
            this.child.startElement(name, attributes);
        }
    }

    @Override
    public void endElement(String name) throws SAXException {
        boolean flag = GeometryNode.flag;
        // End events go to the active child first, so the child decides whether this tag closes
        // it.
        if (this.child != null) {
            child.endElement(name);
            // Once the child closes, its result is copied into the matching field, and the child
            // reference is then cleared so the next start event can pick a new child.
            if (child.isTagClosed()) {
                assignment:
                {
                    // Only these five kinds are kept in fields; any other child kind is released
                    // at the reset below without being stored.
                    if (child instanceof RotationNode) {
                        this.rotation = (RotationNode) child;
                        if (!flag) {
                            break assignment;
                        }
                    }
                    if (child instanceof ViewVolumeNode) {
                        this.viewVolume = (ViewVolumeNode) child;
                        if (!flag) {
                            break assignment;
                        }
                    }
                    if (child instanceof ImagePyramidNode) {
                        this.imagePyramid = (ImagePyramidNode) child;
                        if (!flag) {
                            break assignment;
                        }
                    }
                    if (child instanceof PointNode) {
                        this.point = (PointNode) child;
                        if (!flag) {
                            break assignment;
                        }
                    }
                    if (child instanceof ShapeNode) {
                        // For a shape child, only its enum value is kept, not the node itself.
                        this.shape = ((ShapeNode) child).getShape();
                    }
                }
                child = null;
                // Returning here keeps the child's own closing tag from also being checked as this
                // node's closing tag.
                return;
            }
        }
        // Any end tag other than slot 0, or one that arrives while this node is not open, leaves
        // the state unchanged.
        if (!name.equalsIgnoreCase(tagNames[0])) {
            return;
        } else if (!isTagOpen()) {
            return;
        }

        // A child that is still open means this end tag lies inside it, so this node stays open
        // until the child has closed.
        if (this.child != null) {
            return;
        }
        CloseTag();
    }
}
