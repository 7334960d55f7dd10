/*
 * Records the trimmed text of one docs element from SAX events. The node opens on a start tag
 * matching tagNames[0] while closed and with no child, resetting docs. It closes on an end tag
 * matching tagNames[1], and docs is updated from the buffered text on each end event.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DocsNode extends Node {

    String docs = "";

    public String getDocs() {
        return docs;
    }

    @Override
    public void startElement(String s, Attributes attributes)
        throws SAXException
    {
        if(s.equalsIgnoreCase(tagNames[0]) && isTagClosed() && child == null)
        {
            // The reset keeps an empty element from reporting the previous element's docs.
            docs = "";
            OpenTag();
        }
    }

    @Override
    public void endElement(String s)
        throws SAXException
    {
        // This runs for any end tag, matching or not, so the most recent end event with text sets
        // the value.
        if(text != null)
            docs = text.toString().trim();
        if(s.equalsIgnoreCase(tagNames[1]) && isTagOpen() && child == null)
            CloseTag();
    }

    private static final String tagNames[];

    /**
     * The key repeats every five characters: for example, character 7 uses the key for 7 % 5 = 2.
     * Each result is interned.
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
                        key = 66;
                        break;
                    case 1:
                        key = 100;
                        break;
                    case 2:
                        key = 89;
                        break;
                    case 3:
                        key = 126;
                        break;
                    default:
                        key = 107;
                        break;
                }
                acar[i] = (char)(acar[i] ^ key);
            }
            tagNames[n] = new String(acar).intern();
        }
    }

}
