/*
 * Collects heading, tilt and roll for one element by handing each value to a short-lived child
 * node. While no child exists, a start event either opens this node on the name at index 1 or
 * creates a HeadingNode, TiltNode or RollNode for the names at indexes 4, 2 and 3. Every later
 * start and end event is forwarded to that child. When the child reports its tag closed, its value
 * is copied into the matching field and the child is dropped, so only one child is live at a time;
 * this node closes on the name at index 0.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OrientationNode extends Node
{
    public OrientationNode(Utils utils)
    {
        super();
        // setBodyStore is passed false before utils is set; the three values come from the
        // children, not from this node's own body text.
        setBodyStore(false);
        this.utils = utils;
    }

    /**
     * Each angle keeps its last value; a child that never closes leaves it at 0.0 or at whatever a
     * setter wrote.
     */
    private double heading = 0.0;
    private double tilt = 0.0;
    private double roll = 0.0;
    /**
     * Five names from the static block: index 0 closes the node, index 1 opens it, and indexes 4,
     * 2 and 3 select the heading, tilt and roll children.
     */
    private static final String[] orientationTagNames;

    static
    {
        // Fills slots 0 to 4 in order. Each pass XORs the chars of encoded with a five-value key
        // chosen by position, interns the result and advances through nextStep until step 3
        // publishes the array.
        String[] decoded = new String[5];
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
                            key = 39;
                            break;
                        case 1:
                            key = 12;
                            break;
                        case 2:
                            key = 29;
                            break;
                        case 3:
                            key = 71;
                            break;
                        default:
                            key = 38;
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
                        target = decoded;
                        index = 3;
                        encoded = "";
                        nextStep = 2;
                        continue decode;
                    case 2:
                        target[index] = value;
                        target = decoded;
                        index = 4;
                        encoded = "";
                        nextStep = 3;
                        continue decode;
                    case 3:
                        target[index] = value;
                        orientationTagNames = decoded;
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

    public double getHeading()
    {
        return heading;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

    public double getTilt()
    {
        return tilt;
    }

    public void setTilt(double tilt) {
        this.tilt = tilt;
    }

    public double getRoll()
    {
        return roll;
    }

    public void setRoll(double roll) {
        this.roll = roll;
    }

    @Override
    public void startElement(String name, Attributes attributes)
        throws SAXException
    {
        // GeometryNode.flag is read once per event and decides whether a name match stops the
        // later child checks.
        boolean flag = GeometryNode.flag;
        // Opening takes priority: the open name returns here without creating a child.
        if (name.equalsIgnoreCase(orientationTagNames[1]) && isTagClosed() && child == null)
        {
            OpenTag();
            return;
        }
        if (child == null)
        {
            // when the flag is set, later tag checks run even after a match
            boolean checkNext = true;
            // Checked in the order heading, tilt, roll. With the flag clear, the first match wins
            // and the rest are skipped. With it set, a later match replaces an earlier child; for
            // example, a name matching both index 4 and index 2 ends with a TiltNode.
            if (name.equalsIgnoreCase(orientationTagNames[4]))
            {
                child = new HeadingNode(utils);
                checkNext = flag;
            }
            if (checkNext && name.equalsIgnoreCase(orientationTagNames[2]))
            {
                child = new TiltNode(utils);
                checkNext = flag;
            }
            if (checkNext && name.equalsIgnoreCase(orientationTagNames[3]))
                child = new RollNode(utils);
        }
        // The new child receives the same start event so it can open itself on the tag that
        // created it; an existing child receives every start event until it closes.
        if (child != null)
            child.startElement(name, attributes);
    }

    @Override
    public void endElement(String name)
        throws SAXException
    {
        boolean flag = GeometryNode.flag;
        if (child != null)
        {
            // The child handles the end event first. Values are copied only after it reports
            // closed, by checking its type in the order heading, tilt, roll.
            child.endElement(name);
            if (child.isTagClosed())
            {
                // when the flag is set, later type checks run even after a match
                boolean checkNext = true;
                if (child instanceof HeadingNode)
                {
                    HeadingNode headingNode = (HeadingNode) child;
                    setHeading(headingNode.getHeading());
                    checkNext = flag;
                }
                if (checkNext && child instanceof TiltNode)
                {
                    TiltNode tiltNode = (TiltNode) child;
                    setTilt(tiltNode.getTilt());
                    checkNext = flag;
                }
                if (checkNext && child instanceof RollNode)
                {
                    RollNode rollNode = (RollNode) child;
                    setRoll(rollNode.getRoll());
                }
                // Dropping the child lets the next start event create a new one; returning skips
                // this node's own close check for that event.
                child = null;
                return;
            }
        }
        // Reached when there is no child or the child is still open; the node closes only on the
        // name at index 0, and only while it is open and has no child.
        if (!name.equalsIgnoreCase(orientationTagNames[0]))
            return;
        if (!isTagOpen())
            return;
        if (child == null)
            CloseTag();
    }
}
