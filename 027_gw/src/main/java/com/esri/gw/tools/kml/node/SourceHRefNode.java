package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SourceHRefNode extends Node {

    // Fields
    String sourceHRef = "";

    // Tag names
    private static final String tagNames[];

    static {

        String encoded[] = { "", "" };
        int key[] = { 119, 116, 43, 75, 38 };
        tagNames = new String[encoded.length];

        for (int pos = 0; pos < encoded.length; pos++) {

            // Init
            char seed[] = encoded[pos].toCharArray();

            // Decrypt
            for (int i = 0; i < seed.length; i++) {
                seed[i] = (char) (seed[i] ^ key[i % 5]);
            }

            // Build
            tagNames[pos] = new String(seed).intern();
        }

    }

    /**
     * Constructor.
     */
    public SourceHRefNode(Utils u) {
        utils = u;
    }

    /**
     * Return SourceHRef.
     *
     * @return Gets the value of the sourceHRef property.
     *
     */
    public String getSourceHRef() {
        return sourceHRef;
    }

    /**
     * Handles the start of an element.
     *
     * @param tag Element local name
     * @param atts Attributes specified on the element.
     * @throws SAXException
     */
    @Override
    public void startElement(String tag, Attributes atts) throws SAXException {

        // Opening tag of this node
        if (tag.equalsIgnoreCase(tagNames[0])&&isTagClosed()&&null==child) {

            // Create node
            sourceHRef = "";
            OpenTag();

        }

    }

    /**
     * Handles the end of an element.
     *
     * @param tag Element local name
     * @throws SAXException
     */
    @Override
    public void endElement(String tag) throws SAXException {

        // Grab bodyText
        if (null!=bodyText) {
            sourceHRef = bodyText.toString().trim();
        }

        // Closing tag of this node
        if (tag.equalsIgnoreCase(tagNames[1])&&isTagOpen()) {

            // Close if owner
            if (null==child) {
                CloseTag();
            }

        }

    }

}
