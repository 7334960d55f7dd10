package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.UnitsEnum;
import com.esri.gw.tools.kml.object.XY;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SizeNode extends Node {

    // Fields
    XY size;

    // Tag names
    private static final String tagNames[];

    static {

        String encoded[] = { "", "", "", "" };
        int key[] = { 24, 61, 53, 59, 91 };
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
    public SizeNode(Utils u) {
        setBodyStore(false);
        utils = u;
    }

    /**
     * Return size.
     *
     * @return Gets the size object.
     */
    public XY getSize() {
        return size;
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
        if (tag.equalsIgnoreCase(tagNames[1])&&isTagClosed()&&null==child) {

            // Create node
            size = new XY(); try {
                size.setX( Double.valueOf( atts.getValue("") ) );
            } catch(Exception e){
                size.setX(0.0);
            } try {
                size.setY( Double.valueOf( atts.getValue("") ) );
            } catch(Exception e){
                size.setY(0.0);
            } try {
            	size.setXUnits( UnitsEnum.valueOf( atts.getValue(tagNames[2]) ) );
            } catch(Exception e){
            	size.setXUnits(UnitsEnum.fraction);
            } try {
            	size.setYUnits( UnitsEnum.valueOf( atts.getValue(tagNames[0]) ) );
            } catch(Exception e){
            	size.setYUnits(UnitsEnum.fraction);
            }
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

        // Closing tag of this node
        if (tag.equalsIgnoreCase(tagNames[3])&&isTagOpen()) {

            // Close if owner
            if (null==child) {
                CloseTag();
            }

        }

    }

}
