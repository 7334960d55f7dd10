/*
 * Reads an x value as a double from an element's text in the SAX node tree. startElement zeroes
 * the value and opens the node; endElement parses the body text and closes the node. Unlike the
 * sibling nodes, the tag names are literals inside the methods rather than a decoded table.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XNode  extends Node {
    
    double x = 0;

    public double getX() {
        return x;
    }

    public XNode(Utils utils) {
        this.utils = utils;
    }

    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {
        if (name.equalsIgnoreCase("")) {
            if (this.isTagClosed()) {
                if (this.child == null) {
                    this.x = 0;
                    this.OpenTag();
                }
            }
        }
    }

    @Override
    public void endElement(String name) throws SAXException {
        // A null body or any parse failure leaves x at 0; for example, " 10 " trims to "10" and
        // gives 10.0.
        if (this.bodyText != null) {
            try {
                this.x = Double.valueOf(this.bodyText.toString().trim());
            } catch (NumberFormatException e) {
                this.x=0;
            }
        }
        else this.x=0;
        // The node closes only when it is open and has no child.
        if (name.equalsIgnoreCase("")) {
            if (this.isTagOpen()) {
                if (this.child == null) {
                    this.CloseTag();
                }
            }
        }
    }
}
