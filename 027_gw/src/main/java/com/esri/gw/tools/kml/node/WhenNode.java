/*
 * Captures a date from an element's text in the SAX node tree, handing the parsing to the shared
 * Utils instance. startElement clears the stored date and opens the node on the opening tag name.
 * endElement parses the trimmed body text and closes the node on the closing tag name. The
 * constructor must receive a Utils instance, since endElement calls it.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WhenNode extends Node {

    public WhenNode(Utils utils) {
        this.utils = utils;
    }
    /**
     * Null until an end event with body text is parsed; startElement resets it to null.
     */
    Date when = null;

    public Date getWhen() {
        return when;
    }
    private static final String[] tagNames = new String[]{decode(""), decode("")};

    // Tag names are stored XOR-encoded and restored when the class loads.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // Uses the same five-step mask cycle as the sibling nodes, here with the values 66,
            // 95, 59, 105 and 120.
            switch (index % 5) {
                case 0:
                    mask = 66;
                    break;
                case 1:
                    mask = 95;
                    break;
                case 2:
                    mask = 59;
                    break;
                case 3:
                    mask = 105;
                    break;
                default:
                    mask = 120;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {
        if (name.equalsIgnoreCase(tagNames[0])) {
            if (this.isTagClosed()) {
                if (this.child == null) {
                    this.when = null;
                    this.OpenTag();
                }
            }
        }
    }

    @Override
    public void endElement(String name) throws SAXException {
        // Unlike the numeric nodes, a null body text leaves the previous date unchanged instead of
        // resetting it. The parse runs on every end event, before the name check.
        if (this.bodyText != null) {
            this.when = this.utils.parseDate(this.bodyText.toString().trim());
        }
        // Closing requires an open node with no child.
        if (name.equalsIgnoreCase(tagNames[1])) {
            if (this.isTagOpen()) {
                if (this.child == null) {
                    this.CloseTag();
                }
            }
        }
    }
}
