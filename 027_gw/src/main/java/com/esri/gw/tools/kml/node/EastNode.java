package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EastNode extends Node{

    private static final String[] tagNames;
    double east = 0.0D;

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
                        mask = 19;
                        break;
                    case 1:
                        mask = 18;
                        break;
                    case 2:
                        mask = 88;
                        break;
                    case 3:
                        mask = 118;
                        break;
                    default:
                        mask = 98;
                        break;
                }
                chars[k] = (char) (chars[k] ^ mask);
            }
            names[n] = new String(chars).intern();
        }
        tagNames = names;
    }

    public EastNode(Utils utils)
    {
        this.utils = utils;
    }

    public double getEast()
    {
        return east;
    }

    @Override
    public void startElement(String name, Attributes attributes)
        throws SAXException
    {
        // Opening matches the first table entry, while closing matches the second.
        if(!name.equalsIgnoreCase(tagNames[0]))
            return;
        if(!isTagClosed())
            return;
        if(child != null)
            return;
        east = 0.0D;
        OpenTag();
    }

    @Override
    public void endElement(String name)
        throws SAXException
    {
        // Parsing runs before the name check, so every end event reaching this node while body
        // text exists rewrites east.
        if(bodyText != null)
        {
            try
            {
                // Example: " -122.5 " trims to -122.5 and "abc" throws and yields 0.0, but "NaN"
                // parses to NaN without throwing.
                east = Double.valueOf(bodyText.toString().trim()).doubleValue();
            }
            catch(NumberFormatException e)
            {
                east = 0.0D;
            }
        }
        else
        {
            east = 0.0D;
        }
        if(!name.equalsIgnoreCase(tagNames[1]))
            return;
        if(!isTagOpen())
            return;
        if(child != null)
            return;
        CloseTag();
    }
}
