/*
 * Collects the trimmed text of one element as an atom URI string, clearing it each time the tag
 * opens and closing on the matching end tag.
 */
package com.esri.gw.tools.kml.node;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AtomUriNode
        extends Node
{

    String atomUri = "";
    private static final String tagName = "".intern();


    public String getAtomUri()
    {
        return atomUri;
    }


    @Override
    public void startElement(String name, Attributes attributes)
            throws SAXException
    {
        if (name.equalsIgnoreCase(tagName) &&
                isTagClosed() &&
                child == null)
        {
            atomUri = "";
            OpenTag();
        }
    }


    @Override
    public void endElement(String name)
            throws SAXException
    {
        // Text is read on every end event, before the tag check, so the value reflects whatever
        // textBuffer holds when the element ends.
        if (textBuffer != null)
        {
            atomUri = textBuffer.toString().trim();
        }
        if (name.equalsIgnoreCase(tagName) &&
                isTagOpen() &&
                child == null)
        {
            CloseTag();
        }
    }
}
