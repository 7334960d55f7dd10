/*
 * Parses the trimmed text of one element as a double, resetting it to 0 on open and closing on the
 * matching end tag.
 */
package com.esri.gw.tools.kml.node;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BottomFovNode
        extends Node
{

    double bottomFov;
    private static final String tagName = "".intern();


    public BottomFovNode()
    {
        super();
        bottomFov = 0;
    }


    public double getBottomFov()
    {
        return bottomFov;
    }


    @Override
    public void startElement(String name, Attributes attributes)
            throws SAXException
    {
        if (name.equalsIgnoreCase(tagName) &&
                isTagClosed() &&
                child == null)
        {
            bottomFov = 0;
            OpenTag();
        }
    }


    @Override
    public void endElement(String name)
            throws SAXException
    {
        // falls back to 0 when there is no text or it is not a number
        parsed:
        {
            // Example: text of 12.5 gives 12.5 and leaves the block. Text such as abc throws
            // NumberFormatException and leaves 0, and with breakAfterMatch set it falls through to
            // the final assignment, which is also 0.
            if (textBuffer != null)
            {
                try
                {
                    bottomFov = Double.valueOf(textBuffer.toString().trim());
                    break parsed;
                }
                catch (NumberFormatException nfe)
                {
                    bottomFov = 0;
                    if (!GeometryNode.breakAfterMatch) break parsed;
                }
            }
            // This line is reached when textBuffer is null, so an element with no buffered text
            // yields 0.
            bottomFov = 0;
        }
        if (name.equalsIgnoreCase(tagName) &&
                isTagOpen() &&
                child == null)
        {
            CloseTag();
        }
    }

}
