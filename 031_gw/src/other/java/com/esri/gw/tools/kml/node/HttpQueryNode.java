/*
 * Collects the trimmed text of one element as a string. startElement resets the value and opens
 * the node when the name matches; endElement copies textBuffer and closes the node. Unlike the
 * sibling nodes it never calls setBodyStore(false), and its content comes from textBuffer. The
 * single element name comes from the static block.
 */
package com.esri.gw.tools.kml.node;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/// <summary>
/// represents KML's element httpQuery
/// </summary>
public class HttpQueryNode extends Node {

    //region Fields

    /// <summary>
    /// the httpQuery
    /// </summary>
    String httpQuery;

    //endregion

    //region Properties

    /// <summary>
    /// gets the httpQuery (can be empty)
    /// </summary>
    public String getHttpQuery() {
        return this.httpQuery;
    }

    //endregion

    //region Methods

    /// <summary>
    /// constructor
    /// </summary>
    public HttpQueryNode() {
        // Starting from the empty string, and since every later assignment is also non-null,
        // getHttpQuery never returns null.
        this.httpQuery = "";
    }

    /// <summary>
    /// callback for Sax's handler method startElement
    /// </summary>
    /// <param name="qName"></param>
    /// <param name="attributes"></param>
    @Override
    public void startElement(String qName, org.xml.sax.Attributes attributes) throws SAXException {
        if(!qName.equalsIgnoreCase(HttpQueryNode.strings)
                || !isTagClosed()
                || this.child != null) {
            return;
        }
        // The value is reset on each opening so text from an earlier element is not reported.
        this.httpQuery =  "";
        OpenTag();
    }

    /// <summary>
    /// callback for Sax's handler method endElement
    /// </summary>
    /// <param name="qName"></param>
    @Override
    public void endElement(String qName) throws SAXException {
        // The text is copied before the name check, so any end event reaching this node while
        // textBuffer is non-null replaces the value. trim drops surrounding whitespace, such as a
        // leading newline and indentation.
        if (textBuffer != null) {
            this.httpQuery = textBuffer.toString().trim();
        }
        if(!qName.equalsIgnoreCase(HttpQueryNode.strings)
                || !isTagOpen()
                || this.child != null) {
            return;
        }
        CloseTag();
    }

    //endregion

    private static final String strings;

    static {
        // The same position-keyed XOR loop as the array versions, here producing one interned name
        // stored in strings.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int offset = 0;
        int limit = length;
        char[] buffer = chars;
        boolean decodeNow = length <= 1;
        while (true) {
            if(decodeNow) {
                //decryption
                char[] letters = buffer;
                int counter = offset;
                while (true) {
                    char letter = letters[counter];
                    int keyByte;
                    switch (offset % 5) {
                        case 0:
                            keyByte = 47;
                            break;
                        case 1:
                            keyByte = 71;
                            break;
                        case 2:
                            keyByte = 6;
                            break;
                        case 3:
                            keyByte = 92;
                            break;
                        default:
                            keyByte = 97;
                            break;
                    }
                    letters[counter] = (char)(letter ^ keyByte);
                    offset++;
                    if(limit != 0) {
                        break;
                    }
                    letters = buffer;
                    counter = limit;
                }
                decodeNow = false;
                continue;
            }
            if(limit <= offset) {
                strings = new String(buffer).intern();
                break;
            }
            decodeNow = true;
        }
    }
}
