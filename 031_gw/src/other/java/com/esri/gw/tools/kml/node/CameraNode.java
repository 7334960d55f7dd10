/*
 * Builds a camera from SAX events. On its own tag the node opens with a generated id, then each
 * recognised child tag creates a matching child node that receives all following events until it
 * closes. On close, endElement copies the child's result into the matching field: a time
 * primitive, the viewer options, one of six doubles, or the altitude mode. It then clears the
 * child so the next tag can be dispatched. Fields never set by a child keep their constructor
 * defaults, and a child tag that appears twice leaves the later value.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.AltitudeModeEnum;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CameraNode
        extends Node
{

    /**
     * Holds either a TimeSpanNode or a TimeStampNode, whichever of the two closed last.
     */
    private TimePrimitiveNode timePrimitive;
    private GxViewerOptionsNode viewerOptions;
    private double longitude;
    private double latitude;
    private double altitude;
    private double heading;
    private double tilt;
    private double roll;
    /**
     * Stays AltitudeModeEnum.undefined when no altitude-mode child is parsed.
     */
    private AltitudeModeEnum altitudeMode;
    private static final String[] tagNames = new String[]{
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern()};


    /**
     * Numeric fields default to 0 and both node fields to null, which is what the getters return
     * for elements missing from the input.
     */
    public CameraNode()
    {
        super();
        this.timePrimitive = null;
        this.viewerOptions = null;
        this.longitude = 0;
        this.latitude = 0;
        this.altitude = 0;
        this.heading = 0;
        this.tilt = 0;
        this.roll = 0;
        this.altitudeMode = AltitudeModeEnum.undefined;
        setBodyStore(false);
    }


    /**
     * Returns null unless a time span or time stamp child has closed.
     */
    public TimePrimitiveNode getTimePrimitive()
    {
        return timePrimitive;
    }


    public GxViewerOptionsNode getViewerOptions()
    {
        return viewerOptions;
    }


    public double getLongitude()
    {
        return longitude;
    }


    public double getLatitude()
    {
        return latitude;
    }


    public double getAltitude()
    {
        return altitude;
    }


    public double getHeading()
    {
        return heading;
    }


    public double getTilt()
    {
        return tilt;
    }


    public double getRoll()
    {
        return roll;
    }


    public AltitudeModeEnum getAltitudeMode()
    {
        return altitudeMode;
    }


    @Override
    public void startElement(String name, Attributes attributes)
            throws SAXException
    {
        if (name.equalsIgnoreCase(tagNames[0]) &&
                isTagClosed() &&
                child == null)
        {
            // Unlike BalloonStyleNode, the id ignores the element's attributes and is always
            // generated through the static Utils.generateId.
            setId(Utils.generateId());
            OpenTag();
            // Returning here keeps the camera's own opening tag from being passed to the child
            // dispatch.
            return;
        }
        // stops at the first matching tag unless GeometryNode.breakAfterMatch is set
        matched:
        {
            // A child is picked only when none is active, so events for tags nested inside an
            // active child skip this dispatch and go to that child directly.
            if (child == null)
            {
                if (name.equalsIgnoreCase(tagNames[6]))
                {
                    child = new TimeSpanNode();
                    if (!GeometryNode.breakAfterMatch) break matched;
                }
                if (name.equalsIgnoreCase(tagNames[2]))
                {
                    child = new TimeStampNode();
                    if (!GeometryNode.breakAfterMatch) break matched;
                }
                if (name.equalsIgnoreCase(tagNames[5]))
                {
                    child = new GxViewerOptionsNode();
                    if (!GeometryNode.breakAfterMatch) break matched;
                }
                if (name.equalsIgnoreCase(tagNames[4]))
                {
                    child = new LongitudeNode();
                    if (!GeometryNode.breakAfterMatch) break matched;
                }
                if (name.equalsIgnoreCase(tagNames[8]))
                {
                    child = new LatitudeNode();
                    if (!GeometryNode.breakAfterMatch) break matched;
                }
                if (name.equalsIgnoreCase(tagNames[10]))
                {
                    child = new AltitudeNode();
                    if (!GeometryNode.breakAfterMatch) break matched;
                }
                if (name.equalsIgnoreCase(tagNames[3]))
                {
                    child = new HeadingNode();
                    if (!GeometryNode.breakAfterMatch) break matched;
                }
                if (name.equalsIgnoreCase(tagNames[9]))
                {
                    child = new TiltNode();
                    if (!GeometryNode.breakAfterMatch) break matched;
                }
                if (name.equalsIgnoreCase(tagNames[7]))
                {
                    child = new RollNode();
                    if (!GeometryNode.breakAfterMatch) break matched;
                }
                if (name.equalsIgnoreCase(tagNames[1]))
                {
                    child = new AltitudeModeNode();
                }
            }
        }

        if (child != null)
        {
            // Forwarding the creating event lets the child open on its own tag, and a tag that
            // matches none of the names is dropped while no child is active.
            child.startElement(name, attributes);
        }
    }


    @Override
    public void endElement(String name)
            throws SAXException
    {
        if (child != null)
        {
            child.endElement(name);
            // Results are taken only after the child has seen its own end tag, so partial values
            // are never copied.
            if (child.isTagClosed())
            {
                // stops at the first matching child unless GeometryNode.breakAfterMatch is set
                matched:
                {
                    if (child instanceof TimeSpanNode)
                    {
                        // Time spans and time stamps share one field, so a later one of either
                        // kind replaces an earlier one.
                        this.timePrimitive = (TimeSpanNode) child;
                        if (!GeometryNode.breakAfterMatch) break matched;
                    }
                    if (child instanceof TimeStampNode)
                    {
                        this.timePrimitive = (TimeStampNode) child;
                        if (!GeometryNode.breakAfterMatch) break matched;
                    }
                    if (child instanceof GxViewerOptionsNode)
                    {
                        this.viewerOptions = (GxViewerOptionsNode) child;
                        if (!GeometryNode.breakAfterMatch) break matched;
                    }
                    if (child instanceof LongitudeNode)
                    {
                        this.longitude = (((LongitudeNode) child).getLongitude());
                        if (!GeometryNode.breakAfterMatch) break matched;
                    }
                    if (child instanceof LatitudeNode)
                    {
                        this.latitude = (((LatitudeNode) child).getLatitude());
                        if (!GeometryNode.breakAfterMatch) break matched;
                    }
                    if (child instanceof AltitudeNode)
                    {
                        this.altitude = (((AltitudeNode) child).getAltitude());
                        if (!GeometryNode.breakAfterMatch) break matched;
                    }
                    if (child instanceof HeadingNode)
                    {
                        this.heading = (((HeadingNode) child).getHeading());
                        if (!GeometryNode.breakAfterMatch) break matched;
                    }
                    if (child instanceof TiltNode)
                    {
                        this.tilt = (((TiltNode) child).getTilt());
                        if (!GeometryNode.breakAfterMatch) break matched;
                    }
                    if (child instanceof RollNode)
                    {
                        this.roll = (((RollNode) child).getRoll());
                        if (!GeometryNode.breakAfterMatch) break matched;
                    }
                    if (child instanceof AltitudeModeNode)
                    {
                        this.altitudeMode = ((AltitudeModeNode) child).getAltitudeMode();
                    }
                }
                // Clearing the child re-enables dispatch for the next sibling, and the return
                // stops this end event from also being treated as the camera's closing tag.
                child = null;
                return;
            }
        }

        // The camera closes only on its own tag and only with no active child, which keeps an
        // unfinished child from cutting the camera short.
        if (name.equalsIgnoreCase(tagNames[0])
                && isTagOpen()
                && child == null)
        {
            CloseTag();
        }
    }

}
