package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SimpleFieldNode extends Node {

    // Fields
    private String type = null;
    private String name = null;
    private DisplayNameNode displayName = null;

    /**
     * Constructor.
     */
    public SimpleFieldNode(Utils u) {
        setBodyStore(false);
        utils = u;
    }

    /**
     * Return Type.
     *
     * @return Gets the value of the type property.
     *
     */
    public String getType() {
        return type;
    }

    /**
     * Return Name.
     *
     * @return Gets the value of the name property.
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Return DisplayName.
     *
     * @return Gets the value of the displayName property.
     *
     */
    public DisplayNameNode getDisplayName() {
        return displayName;
    }

    // Tag names
    private static final String tagNames[];

    static {

        String encoded[] = { "", "", "", "", "" };
        int key[] = { 55, 39, 35, 57, 85 };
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
     * Handles the start of an element.
     *
     * @param tag Element local name
     * @param atts Attributes specified on the element.
     * @throws SAXException
     */
    @Override
    public void startElement(String tag, Attributes atts) throws SAXException {

        // Opening tag of this node
        if (tag.equalsIgnoreCase(tagNames[2])&&isTagClosed()&&null==child) {

            // Read attributes
            name = atts.getValue(tagNames[3]);
            type = atts.getValue(tagNames[1]);
            OpenTag();

        // Display name child
        } else if (null==child&&tag.equalsIgnoreCase(tagNames[0])) {

            // Create node
            child = new DisplayNameNode(utils);

        }

        // Relay
        if (null!=child) {
            child.startElement(tag, atts);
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

        // Relay
        if (null!=child) {

            // Proxy
            child.endElement(tag);

            // Closed?
            if ( child.isTagClosed() ) {

                // Display name child
                if (child instanceof DisplayNameNode) {
                    displayName = (DisplayNameNode)child;
                }

                // Done
                child = null;

            }

        // Closing tag of this node
        } else if (tag.equalsIgnoreCase(tagNames[4])&&isTagOpen()) {

            // Close if owner
            if (null==child) {
                CloseTag();
            }

        }

    }

}
