/*
 * Captures the trimmed text of one email element during SAX parsing. It opens on a start tag
 * matching tagNames[1] while closed and with no child. On each end event email is overwritten from
 * any buffered text, and the node closes when the end tag matches tagNames[0] while open.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EmailNode extends Node {

    String email = "";

    public String getEmail() {
        return email;
    }

    @Override
    public void startElement(String s, Attributes attributes)
        throws SAXException
    {
        // The start tag is matched against tagNames[1] and the end tag against tagNames[0], the
        // same order as ElevNode and the reverse of DescriptionNode and DocsNode.
        if(s.equalsIgnoreCase(tagNames[1]) && isTagClosed() && child == null)
        {
            s = "";
            OpenTag();
        }
    }

    @Override
    public void endElement(String s)
        throws SAXException
    {
        // Because this runs before the tag check, an unrelated end tag can also set email whenever
        // text is non-null.
        if(text != null)
            email = text.toString().trim();
        if(s.equalsIgnoreCase(tagNames[0]) && isTagOpen() && child == null)
            CloseTag();
    }

    private static final String tagNames[];

    /**
     * Each character is XORed with one of five keys that repeat by position, and every result is
     * interned.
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
                        key = 12;
                        break;
                    case 1:
                        key = 82;
                        break;
                    case 2:
                        key = 15;
                        break;
                    case 3:
                        key = 28;
                        break;
                    default:
                        key = 91;
                        break;
                }
                acar[i] = (char)(acar[i] ^ key);
            }
            tagNames[n] = new String(acar).intern();
        }
    }

}
