/*
 * Reads an elevation number from one element of a SAX stream. Unlike the description and docs
 * nodes, it opens on tagNames[1] and closes on tagNames[0]. Each end event parses the buffered
 * text as a double, so elev holds the most recent parse.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ElevNode extends Node {
    double elev = 0.0D;

    public double getElev() {
        return elev;
    }

    @Override
    public void startElement(String s, Attributes attributes)
        throws SAXException
    {
        if(s.equalsIgnoreCase(tagNames[1]) && isTagClosed() && child == null)
        {
            // Resetting to 0.0 means an element with no usable number reports zero.
            elev = 0.0D;
            OpenTag();
        }
    }

    @Override
    public void endElement(String s)
        throws SAXException
    {
        try
        {
            // Text is trimmed before parsing, so " 12.5 " gives 12.5. Missing text also gives 0.0.
            if(text != null)
                elev = Double.valueOf(text.toString().trim()).doubleValue();
            else
                elev = 0.0D;
        }
        catch(NumberFormatException _ex)
        {
            // Text that is not a number, such as "n/a", gives 0.0 rather than throwing, so parsing
            // carries on.
            elev = 0.0D;
        }
        if(s.equalsIgnoreCase(tagNames[0]) && isTagOpen() && child == null)
            CloseTag();
    }

    private static final String tagNames[];

    /**
     * The decoded names are checked with equalsIgnoreCase, so their case does not matter. Each
     * character uses the key picked by its index modulo 5.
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
                        key = 79;
                        break;
                    case 1:
                        key = 107;
                        break;
                    case 2:
                        key = 51;
                        break;
                    case 3:
                        key = 3;
                        break;
                    default:
                        key = 36;
                        break;
                }
                acar[i] = (char)(acar[i] ^ key);
            }
            tagNames[n] = new String(acar).intern();
        }
    }
}
