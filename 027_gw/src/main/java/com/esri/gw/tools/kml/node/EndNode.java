package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EndNode extends Node{

    Date end;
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
                        mask = 114;
                        break;
                    case 1:
                        mask = 104;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 123;
                        break;
                    default:
                        mask = 75;
                        break;
                }
                chars[k] = (char) (chars[k] ^ mask);
            }
            names[n] = new String(chars).intern();
        }
        tagNames = names;
    }

    public EndNode(Utils utils)
    {
        end = null;
        this.utils = utils;
    }

    public Date getEnd()
    {
        return end;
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
        end = null;
        OpenTag();
    }

    @Override
    public void endElement(String name)
        throws SAXException
    {
        // Unlike the numeric nodes, end keeps its value when there is no body text. When text
        // exists, it is parsed before the name check, on every end event reaching this node.
        if(bodyText != null)
            end = utils.parseDate(bodyText.toString().trim());
        if(!name.equalsIgnoreCase(tagNames[0]))
            return;
        if(!isTagOpen())
            return;
        if(child != null)
            return;
        CloseTag();
    }
}
