/*
 * Reads a boolean from the body text of one element into open. startElement opens the node on the
 * name at index 2 and clears open. endElement recomputes open from bodyText on each end event and
 * closes the node on the name at index 1. The static GeometryNode.flag is read at each end event
 * and, when set, forces open to false; callers read the value through getOpen.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OpenNode extends Node
{
    /**
     * Result flag; it is false until an end event sees matching text.
     */
    boolean open = false;
    /**
     * Three tag names from the static block: index 0 is compared against body text, index 1 closes
     * the node and index 2 opens it.
     */
    private static final String[] openTagNames;
    static
    {
        // Fills slots 0, 1 and 2 in order. Each pass XORs the chars of encoded with a key that
        // cycles every five positions, interns the string and stores it; step 1 publishes the
        // array.
        String[] decoded = new String[3];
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
                            key = 127;
                            break;
                        case 1:
                            key = 117;
                            break;
                        case 2:
                            key = 95;
                            break;
                        case 3:
                            key = 72;
                            break;
                        default:
                            key = 35;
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
                        target = decoded;
                        index = 2;
                        encoded = "";
                        nextStep = 1;
                        continue decode;
                    case 1:
                        target[index] = value;
                        openTagNames = decoded;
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

    public OpenNode(Utils utils)
    {
        super();
        this.utils = utils;
    }

    public boolean getOpen()
    {
        return open;
    }

    @Override
    public void startElement(String name, Attributes attributes)
        throws SAXException
    {
        if (!name.equalsIgnoreCase(openTagNames[2]))
            return;
        if (!isTagClosed())
            return;
        if (child == null)
        {
            // Cleared on open so that only this element's text decides the value.
            open = false;
            OpenTag();
        }
    }

    @Override
    public void endElement(String name)
        throws SAXException
    {
        boolean geometryFlag = GeometryNode.flag;
        if (bodyText != null)
        {
            // Trimming makes whitespace-only text count as empty. For example, "  " becomes "" and
            // sets open to true, while any text not equal to index 0, ignoring case, sets it to
            // false.
            String text = bodyText.toString().trim();
            if (text.equalsIgnoreCase("") || text.equalsIgnoreCase(openTagNames[0]))
                open = true;
            else
                open = false;
            // Applied after the text check, so the flag overrides even a matching value.
            if (geometryFlag)
                open = false;
        }
        else
        {
            open = false;
        }
        // This close check runs after open is recomputed, so end events that do not close the node
        // also rewrite open.
        if (!name.equalsIgnoreCase(openTagNames[1]))
            return;
        if (!isTagOpen())
            return;
        if (child == null)
            CloseTag();
    }
}
