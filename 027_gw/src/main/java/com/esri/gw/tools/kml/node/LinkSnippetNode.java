/*
 * Collects the trimmed text of one element during SAX parsing. startElement opens the node and
 * clears the stored text when the opening name matches. endElement records body text and closes
 * the node on the closing name. getLinkSnippet returns the last text captured.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LinkSnippetNode extends Node {

    /**
     * Starts empty and is reset to empty each time the node opens, so a caller that reads it
     * before any text arrives gets an empty string.
     */
    String linkSnippet = "";
    private static final String tagNames[];

    public LinkSnippetNode(Utils utils)
    {
        this.utils = utils;
    }

    public String getLinkSnippet()
    {
        return linkSnippet;
    }

    @Override
    public void startElement(String qName, Attributes atts)
        throws SAXException
    {
        // Opens only when the tag is currently closed and no child is active, so a repeated start
        // of this name while the node is open is ignored.
        if(qName.equalsIgnoreCase(tagNames[1])) {
            if(isTagClosed() == true)
                if(child == null) {
                    linkSnippet = "";
                    OpenTag();
                }
        }
    }

    @Override
    public void endElement(String qName)
        throws SAXException
    {
        // Runs on every end event before the name check, so any end element with stored body text
        // overwrites linkSnippet with the trimmed text.
        if(bodyText != null)
            linkSnippet = bodyText.toString().trim();
        if(qName.equalsIgnoreCase(tagNames[0])) {
            // Closes only when the node is open and no child is active; the closing name is
            // tagNames[0], while opening checks tagNames[1].
            if(isTagOpen() == true)
                if(child == null)
                    CloseTag();
        }
    }

    // Decodes the obfuscated string table.
    static 
    {
        // The loop makes two passes. The first pass (step -1) fills table[0] and moves to index 1,
        // and the second pass (step 0) fills table[1] and leaves the loop. Each character is XORed
        // with a key chosen by its position modulo 5; for example, position 7 gives 7 % 5 = 2 and
        // key 84.
        String table[] = new String[2];
        String target[] = table;
        int index = 0;
        String text = "";
        int step = -1;
        decode:
        while(true)
        {
            char chars[] = text.toCharArray();
            for(int pos = 0; pos < chars.length; pos++)
            {
                int key;
                switch(pos % 5)
                {
                case 0:
                    key = 28;
                    break;

                case 1:
                    key = 28;
                    break;

                case 2:
                    key = 84;
                    break;

                case 3:
                    key = 45;
                    break;

                default:
                    key = 22;
                    break;
                }
                chars[pos] = (char)(chars[pos] ^ key);
            }

            text = (new String(chars)).intern();
            switch(step)
            {
            case 0:
                target[index] = text;
                break decode;

            default:
                target[index] = text;
                target = table;
                index = 1;
                text = "";
                step = 0;
                break;
            }
        }
        tagNames = table;
    }

}
