/*
 * Reads one integer element during a SAX parse and keeps it in drawOrder for getDrawOrder.
 * startElement and endElement each check the tag name, the inherited open/closed state and the
 * child reference before calling OpenTag or CloseTag.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DrawOrderNode extends Node{

    private static final String[] tagNames;
    int drawOrder = 0;

    // Tag names are stored XOR-masked and unmasked once at class load.
    static {
        String[] masked = { "", "" };
        String[] names = new String[masked.length];
        // Each character is XORed with one of five fixed values picked by its index modulo 5, so
        // index 5 reuses the index-0 value.
        for (int n = 0; n < masked.length; n++) {
            char[] chars = masked[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 5) {
                    case 0:
                        mask = 28;
                        break;
                    case 1:
                        mask = 124;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 105;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                chars[k] = (char) (chars[k] ^ mask);
            }
            names[n] = new String(chars).intern();
        }
        tagNames = names;
    }

    public DrawOrderNode(Utils utils)
    {
        this.utils = utils;
    }

    public int getDrawOrder()
    {
        return drawOrder;
    }

    @Override
    public void startElement(String name, Attributes attributes)
        throws SAXException
    {
        // Opening matches the second table entry, while closing matches the first.
        if(!name.equalsIgnoreCase(tagNames[1]))
            return;
        if(!isTagClosed())
            return;
        if(child != null)
            return;
        // Cleared only on a fresh open, so a value from an earlier element does not carry over.
        drawOrder = 0;
        OpenTag();
    }

    @Override
    public void endElement(String name)
        throws SAXException
    {
        // Parsing runs before the name check, so every end event reaching this node while body
        // text exists rewrites drawOrder.
        if(bodyText != null)
        {
            try
            {
                // Example: body " 3 " trims to 3, while "3.5" or "x" throws and falls back to 0.
                drawOrder = Integer.parseInt(bodyText.toString().trim());
            }
            catch(NumberFormatException e)
            {
                drawOrder = 0;
            }
        }
        else
        {
            drawOrder = 0;
        }
        if(!name.equalsIgnoreCase(tagNames[0]))
            return;
        if(!isTagOpen())
            return;
        if(child != null)
            return;
        CloseTag();
    }
}
