package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Representation of a Category
 *
 */
@SuppressWarnings("serial")
public class CategoryNode extends Node {

    /**
     * The category text of this node
     */
    String category = "";

    public String getCategory() {
        return this.category;
    }

    /**
     * Handles the start of a Category Tag
     */
    @Override
    public void startElement(String name, Attributes attributes)
            throws SAXException
    {
        //-----------------------------------------------------------------------
        //  Start the Category Node
        //-----------------------------------------------------------------------
        if (name.equalsIgnoreCase(tagNames[0]))
        {
            if (this.isTagClosed())
            {
                if (this.child == null)
                {
                    this.category = "";
                    this.OpenTag();
                    return;
                }

            }
        }


    }

    /**
     * Handles the end of a Category Tag
     * @throws SAXException
     */
    @Override
    public void endElement(String name)
        throws SAXException
    {

        //-----------------------------------------------------------------------
        //  Pull the text from the nodes
        //-----------------------------------------------------------------------
        if (text != null)
        {
            this.category = text.toString().trim();
        }

        //-----------------------------------------------------------------------
        //  Closing of this node's tag
        //-----------------------------------------------------------------------
        if (name.equalsIgnoreCase(tagNames[1]))
        {
            //-----------------------------------------------------------------------
            //  If we're good to go, close the Tag
            //-----------------------------------------------------------------------
            if (this.isTagOpen() == true)
            {
                if (this.child == null)
                {
                    this.CloseTag();
                    return;
                }
            }
        }

    }




    private static final String[] tagNames;

    // Tag names are stored encoded and XOR-decoded with a rotating five-value key
    static
    {
        String[] encoded = { "", "" };
        tagNames = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++)
        {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int key;
                switch (i % 5)
                {
                    case 0:  key = 35; break;
                    case 1:  key = 54; break;
                    case 2:  key = 33; break;
                    case 3:  key = 7; break;
                    default: key = 127; break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            tagNames[n] = new String(chars).intern();
        }
    }

}
