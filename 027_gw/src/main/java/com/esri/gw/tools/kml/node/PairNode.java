package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Pair;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Node that collects a {@link Pair} from its key, style URL and style child nodes.
 */
public class PairNode extends Node {

    Pair pair;
    private static final String[] elementNames;

    static {
        elementNames = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
    }

    /**
     * Reverses the XOR obfuscation applied to the stored name strings.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public PairNode(Utils kmlUtils) {
        this.setBodyStore(false);
        this.utils = kmlUtils;
    }

    public Pair getPair() {
        return pair;
    }

    @Override
    public void startElement(String localName, Attributes attributes) throws SAXException {
        boolean geometryFlag = GeometryNode.geometryFlag;

        if (localName.equalsIgnoreCase(elementNames[2]) && this.isTagClosed() && this.transformation == null) {
            this.pair = new Pair();
            this.OpenTag();
            return;
        }

        if (this.transformation == null) {
            childSelection:
            {
                if (localName.equalsIgnoreCase(elementNames[0])) {
                    this.transformation = new KeyNode(this.utils);
                    if (!geometryFlag) {
                        break childSelection;
                    }
                }

                if (localName.equalsIgnoreCase(elementNames[3])) {
                    this.transformation = new StyleUrlNode(this.utils);
                    if (!geometryFlag) {
                        break childSelection;
                    }
                }

                if (localName.equalsIgnoreCase(elementNames[1])) {
                    this.transformation = new StyleNode(this.utils);
                }
            }
        }

        if (this.transformation != null) {
            this.transformation.startElement(localName, attributes);
        }
    }

    @Override
    public void endElement(String localName) throws SAXException {
        boolean geometryFlag = GeometryNode.geometryFlag;

        if (this.transformation != null) {
            this.transformation.endElement(localName);
            if (this.transformation.isTagClosed()) {
                childResult:
                {
                    if (this.transformation instanceof KeyNode) {
                        KeyNode keyNode = (KeyNode) this.transformation;
                        this.pair.setKey(keyNode.getKey());
                        if (!geometryFlag) {
                            break childResult;
                        }
                    }

                    if (this.transformation instanceof StyleUrlNode) {
                        StyleUrlNode styleUrlNode = (StyleUrlNode) this.transformation;
                        this.pair.setStyleUrl(styleUrlNode.getStyleUrl());
                        if (!geometryFlag) {
                            break childResult;
                        }
                    }

                    if (this.transformation instanceof StyleNode) {
                        StyleNode styleNode = (StyleNode) this.transformation;
                        this.pair.setStyle(styleNode.getStyle());
                    }
                }

                this.transformation = null;
                return;
            }
        }

        if (localName.equalsIgnoreCase(elementNames[4]) && this.isTagOpen() && this.transformation == null) {
            this.CloseTag();
        }
    }
}
