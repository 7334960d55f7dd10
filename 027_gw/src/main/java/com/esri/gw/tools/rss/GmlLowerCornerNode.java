/*
 * Reads a single corner coordinate pair from an element's text and exposes it as x and y. The node
 * opens on a start tag matching tagAbbreviations[1] and closes on an end tag matching
 * tagAbbreviations[0]. On each end event, any non-blank accumulated text is split on
 * tagAbbreviations[2], used as a regular expression. The second token becomes x and the first
 * becomes y. Values that fail to parse or fail the validity checks reset both coordinates to 0.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GmlLowerCornerNode extends Node {

    /**
     * Both coordinates stay 0 until a pair is parsed and accepted, so 0,0 also stands for "no
     * usable corner".
     */
    double x = 0;
    double y = 0;
    String text3;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {
        if (name.equalsIgnoreCase(GmlLowerCornerNode.tagAbbreviations[1]) && isTagClosed()) {
            if (child != null) {
                return;
            }
            // Resets text3 on each opening; nothing else in this class reads it.
            this.text3 = "";

            OpenTag();
        }
    }

    @Override
    public void endElement(String name) throws SAXException {
        // Parsing runs on every end event with non-blank text, not only the closing one, so a
        // later parse can overwrite an earlier pair.
        if (this.text.toString().trim().length() != 0) {
            parseCorner(this.text.toString().trim());
        }
        if (name.equalsIgnoreCase(GmlLowerCornerNode.tagAbbreviations[0]) && isTagOpen()) {
            if (child != null) {
                return;
            }
            CloseTag();
        }
    }

    private void parseCorner(String cords) {
        if (cords == null) {
            return;
        }
        // String.split treats the separator as a regex and drops trailing empty tokens.
        String[] xy = cords.trim().split(tagAbbreviations[2]);

        try {
            // Any token count other than two leaves x and y unchanged rather than resetting them.
            if (xy != null && xy.length == 2) {
                // The order is swapped. For tokens "10.0" and "20.0", x becomes 20.0 and y becomes
                // 10.0.
                this.x = Double.parseDouble(xy[1]);
                this.y = Double.parseDouble(xy[0]);
                if ((isXValid(x)) && (isYValid(y))) {
                    return;
                }
                {
                    // Reached when isXValid or isYValid rejects the pair; both coordinates are
                    // cleared together.
                    this.x = 0;
                    this.y = 0;
                }
            }
        } catch (Exception e) {
            // A NumberFormatException from either token, even after x was already set, clears both
            // coordinates.
            this.x = 0;
            this.y = 0;
        }
    }

    private static final String[] tagAbbreviations = new String[]{
        decode(""), decode(""), decode("")
    };

    // Tag names are stored scrambled; each character is XORed with a rotating key
    private static String decode(String scrambled) {
        char[] chars = scrambled.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
} // class GmlLowerCornerNode
