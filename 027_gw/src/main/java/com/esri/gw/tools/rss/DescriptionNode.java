/*
 * Tracks one description element in a SAX stream and keeps its trimmed text. startElement opens
 * the node on a start tag matching tagNames[0] and clears the previous value. endElement copies
 * any buffered text and closes the node on an end tag matching tagNames[1].
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DescriptionNode extends Node {
    String description = "";

    public String getDescription() {
        return description;
    }

    @Override
    public void startElement(String s, Attributes attributes)
        throws SAXException
    {
        if(s.equalsIgnoreCase(tagNames[0]) && isTagClosed() && child == null)
        {
            // Clearing here stops a value from an earlier element from remaining if this one has
            // no text.
            description = "";
            OpenTag();
        }
    }

    @Override
    public void endElement(String s)
        throws SAXException
    {
        // This runs on every end event before the name check, so any end tag that arrives while
        // text is non-null overwrites description.
        if(text != null)
            description = text.toString().trim();
        if(s.equalsIgnoreCase(tagNames[1]) && isTagOpen() && child == null)
            CloseTag();
    }

    private static final String tagNames[];

    /**
     * Each character is XORed with one of five keys chosen by its index modulo 5, so indexes 0 and
     * 5 use the same key. The decoded names are interned.
     */
    static 
    {
        // tag names are stored XOR-encoded
        String[] encoded = { "", "" };
        tagNames = new String[encoded.length];
        for(int n = 0; n < encoded.length; n++)
        {
            char acar[] = encoded[n].toCharArray();
            for(int i = 0; i < acar.length; i++)
            {
                int key;
                switch(i % 5)
                {
                    case 0:
                        key = 20;
                        break;
                    case 1:
                        key = 126;
                        break;
                    case 2:
                        key = 69;
                        break;
                    case 3:
                        key = 23;
                        break;
                    default:
                        key = 74;
                        break;
                }
                acar[i] = (char)(acar[i] ^ key);
            }
            tagNames[n] = new String(acar).intern();
        }
    }
}
