/*
 * Reads a boolean outline flag from an element's body text. A start tag named tagNames[2],
 * arriving while the node is closed, resets the flag to false and opens the node. Each endElement
 * call recomputes the flag from the collected body text, then closes the node if the tag is
 * tagNames[1].
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OutlineNode extends Node
{
    /**
     * Stays false unless the last end event processed saw matching body text.
     */
    boolean outline = false;//Default is false

    private static final String tagNames[] =
    {
        decrypt( "" ), decrypt( "" ), decrypt( "" )
    };

    // Restores an obfuscated tag name by XOR-ing each character with a five-value key.
    private static String decrypt(String s)
    {
        char[] chars = s.toCharArray();
        int index = 0;
        // Uses the same XOR scheme with the key cycle 103, 110, 72, 116, 79; index 5 wraps back to
        // 103.
        while (index < chars.length) {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    public OutlineNode(Utils urlig)
    {
        super();
        utils = urlig;
    }

    /**
     * @return the outline
     */
    public boolean getOutline()
    {
        return outline;
    }

    
    @Override
    public void startElement(String localName, Attributes atts) throws SAXException
    {
        // Start tags of any other name are ignored, and no child node is ever created here.
        if (localName.equalsIgnoreCase( tagNames[2] ) && isTagClosed() && child == null)
        {
            outline = false;
            OpenTag();
        }
    }

    @Override
    public void endElement(String localName) throws SAXException
    {
        // The flag is recomputed on every end event, before the tag name is checked, so the last
        // end event processed decides its value; null body text gives false.
        if (bodyText != null)
        {
            String buf = bodyText.toString().trim();
            // The comparison runs on trimmed text and ignores letter case, so surrounding
            // whitespace and case don't change the result; a blank body also yields true.
            if (buf.equalsIgnoreCase( "" ) || buf.equalsIgnoreCase( tagNames[0] ))
                outline = true;
            else
                outline = false;
        }
        else
            outline = false;

        // Closing only while open lets a later start tag named tagNames[2] reset and reuse this
        // node.
        if (localName.equalsIgnoreCase( tagNames[1] ) && isTagOpen() && child == null)
        {
            CloseTag();
        }
    }
}
