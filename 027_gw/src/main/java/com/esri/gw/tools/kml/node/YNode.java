/*
 * Holds one numeric coordinate read from the text of a single element during SAX parsing.
 * startElement readies the node by resetting the value and opening the tag, and endElement parses
 * the collected body text into a double before closing the tag, so getY reflects the element that
 * ended most recently.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Y of Point
 */
public class YNode extends Node
{
    /**
     * Stays 0 until a parse succeeds, and goes back to 0 at each opening.
     */
    double y = 0;

    public double getY()
    {
        return y;
    }

    public YNode(Utils processUtils)
    {
        this.utils = processUtils;
    }

    @Override
    public void startElement(String namespaceURI, Attributes atts)
            throws SAXException
    {
        if (namespaceURI.equalsIgnoreCase(""))
        {
            if (isTagClosed())
            {
                if (child == null)
                {
                    // Resetting here stops a value from an earlier element from surviving when the
                    // next body cannot be parsed.
                    y = 0;
                    OpenTag();
                }
            }
        }
    }

    @Override
    public void endElement(String namespaceURI) throws SAXException
    {
        if (this.bodyText != null)
        {
            try
            {
                // Whitespace is trimmed first, so " 12.5 " gives 12.5; text that is empty after
                // trimming, or is not a number, throws and falls back to 0.
                y = Double.valueOf(this.bodyText.toString().trim());
            }
            catch (NumberFormatException e)
            {
                y = 0;
                if (GeometryNode.flag)
                {
                    y = 0;
                }
            }
        }
        else
        {
            y = 0;
        }
        // Parsing runs before this check, so the value changes even for elements in a namespace;
        // only closing the tag depends on it.
        if (namespaceURI.equalsIgnoreCase(""))
        {
            if (isTagOpen())
            {
                if (child == null)
                    CloseTag();
            }
        }
    }
}
