/*
 * Reads the trimmed text of one element into a Color, creating a fresh Color each time the tag
 * opens; BalloonStyleNode takes that Color through getBgColor once this node closes.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.object.Color;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BgColorNode
        extends Node
{

    Color bgColor;
    private static final String tagName = "".intern();


    public Color getBgColor()
    {
        return bgColor;
    }


    @Override
    public void startElement(String name, Attributes attributes)
            throws SAXException
    {
        if (name.equalsIgnoreCase(tagName)
                && isTagClosed()
                && child == null)
        {
            bgColor = new Color();
            OpenTag();
        }
    }


    @Override
    public void endElement(String name)
            throws SAXException
    {
        if (textBuffer != null)
        {
            // This relies on startElement having opened the tag first, because bgColor is created
            // only there and is null before that.
            bgColor.setColor(textBuffer.toString()
                                       .trim());
        }
        if (name.equalsIgnoreCase(tagName) &&
                isTagOpen() &&
                child == null)
        {
            CloseTag();
        }
    }

}
