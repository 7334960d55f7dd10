/*
 * Holds the third coordinate of a point, read from the body text of one element during SAX
 * parsing. startElement resets the value and opens the tag when the node has no child, and
 * endElement converts the trimmed text to a double before closing it.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Z of Point
 */
public class ZNode extends Node
{
    /**
     * Remains 0 whenever the text is missing or unparsable.
     */
    double z = 0;

    public double getZ()
    {
        return z;
    }

    public ZNode(Utils processUtils)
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
                    // Clearing the value at each opening keeps a failed parse from reporting the
                    // previous element's height.
                    z = 0;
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
                // "  -3.0 " parses to -3.0, while "n/a" or text that is blank after trimming
                // throws and leaves 0.
                z = Double.valueOf(this.bodyText.toString().trim());
            }
            catch (NumberFormatException e)
            {
                z = 0;
                if (GeometryNode.flag)
                {
                    z = 0;
                }
            }
        }
        else
        {
            z = 0;
        }
        // The namespace test guards only the close, not the parse above it.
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
