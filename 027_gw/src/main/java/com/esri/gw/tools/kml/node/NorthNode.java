/*
 * Tracks one element whose text holds a number and keeps the parsed value in north. startElement
 * opens the node when the name matches the tag name at index 1 and isTagClosed holds. endElement
 * parses bodyText into north on every end event, then closes the node only for the name at index 0
 * while isTagOpen holds. A caller reads the result through getNorth after the closing event.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NorthNode extends Node
{
    /**
     * Parsed value; it stays 0.0 until an end event supplies parsable text, and falls back to 0.0
     * whenever the text is missing or is not a number.
     */
    double north = 0.0;
    /**
     * Tag names filled once by the static block; index 1 is matched on start and index 0 on end.
     */
    private static final String[] northTagNames;

    static
    {
        // Builds the name array one slot at a time. Each pass turns encoded into chars, XORs them
        // with a five-value key chosen by position modulo 5, interns the result and stores it at
        // index. nextStep then selects the next slot or, on the last pass, publishes the array.
        String[] decoded = new String[2];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int nextStep = -1;
        decode: while (true)
        {
            int step = nextStep;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int mode;
            if (length == 1)
            {
                mode = 0;
            }
            else
            {
                mode = 1;
            }
            while (true)
            {
                if (mode == 0)
                {
                    char[] work = buffer;
                    int at = pos;
                    while (true)
                    {
                        char c = work[at];
                        int key;
                        switch (pos % 5)
                        {
                        case 0:
                            key = 57;
                            break;
                        case 1:
                            key = 51;
                            break;
                        case 2:
                            key = 34;
                            break;
                        case 3:
                            key = 24;
                            break;
                        default:
                            key = 45;
                            break;
                        }
                        work[at] = (char) (c ^ key);
                        pos++;
                        if (limit != 0)
                        {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    mode = 1;
                    continue;
                }
                if (limit <= pos)
                {
                    String value = new String(buffer).intern();
                    switch (step)
                    {
                    case 0:
                        target[index] = value;
                        northTagNames = decoded;
                        break decode;
                    default:
                        target[index] = value;
                        target = decoded;
                        index = 1;
                        encoded = "";
                        nextStep = 0;
                        continue decode;
                    }
                }
                mode = 0;
            }
        }
    }


    public NorthNode(Utils utils)
    {
        super();
        this.utils = utils;
    }

    public double getNorth()
    {
        return north;
    }

    @Override
    public void startElement(String name, Attributes attributes)
        throws SAXException
    {
        // Start events for any other name are ignored, so the node opens only on its own tag and
        // only if it is not already open.
        if (!name.equalsIgnoreCase(northTagNames[1]))
            return;
        if (!isTagClosed())
            return;
        if (child == null)
        {
            // Reset before opening so a value from an earlier element cannot carry over into this
            // one.
            north = 0.0;
            OpenTag();
        }
    }

    @Override
    public void endElement(String name)
        throws SAXException
    {
        // The parse runs before the name check, so any end event, not only the closing tag,
        // rewrites north. For example, body text " 45.5 " is trimmed and yields 45.5, while "abc"
        // throws NumberFormatException and leaves 0.0.
        if (bodyText != null)
        {
            try
            {
                north = Double.valueOf(bodyText.toString().trim()).doubleValue();
            }
            catch(NumberFormatException ex)
            {
                north = 0.0;
            }
        }
        else
        {
            north = 0.0;
        }
        // Only the end tag at index 0 closes the node, and only when it is open and has no child.
        if (!name.equalsIgnoreCase(northTagNames[0]))
            return;
        if (!isTagOpen())
            return;
        if (child == null)
            CloseTag();
    }
}
