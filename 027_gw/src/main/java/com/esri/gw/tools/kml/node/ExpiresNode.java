package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ExpiresNode extends Node{

    Date expires;
    private static final String[] tagNames;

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
                        mask = 96;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 28;
                        break;
                    case 3:
                        mask = 63;
                        break;
                    default:
                        mask = 25;
                        break;
                }
                chars[k] = (char) (chars[k] ^ mask);
            }
            names[n] = new String(chars).intern();
        }
        tagNames = names;
    }

    public ExpiresNode(Utils utils)
    {
        expires = null;
        this.utils = utils;
    }

    public Date getExpires()
    {
        return expires;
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
        // Cleared on each fresh open so an earlier element's date does not survive into this one.
        expires = null;
        OpenTag();
    }

    @Override
    public void endElement(String name)
        throws SAXException
    {
        // Unlike the numeric nodes, expires keeps its value when there is no body text. When text
        // exists, it is parsed before the name check, on every end event reaching this node.
        if(bodyText != null)
            expires = utils.parseDate(bodyText.toString().trim());
        if(!name.equalsIgnoreCase(tagNames[0]))
            return;
        if(!isTagOpen())
            return;
        if(child != null)
            return;
        CloseTag();
    }
}
