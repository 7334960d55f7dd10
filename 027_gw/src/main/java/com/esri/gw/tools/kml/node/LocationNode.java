/*
 * Parses a point location from nested SAX elements and writes it as a JSON object of three
 * numbers. startElement opens the node on its own tag, then creates a child node for a longitude,
 * latitude or altitude element and forwards events to it. endElement forwards the closing event,
 * copies the finished child's value into the matching field and drops the child. The node closes
 * on its own closing tag only when no child is active, and toKmlJson emits the three stored
 * values.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Extent;
import com.esri.gw.tools.kml.object.KmlService;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LocationNode extends GeometryNode
{

    public double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public double getAltitude()
    {
        return altitude;
    }

    public void setAltitude(double altitude)
    {
        this.altitude = altitude;
    }

    public String getCoordinates()
    {
        return coordinates;
    }

    public void setCoordinates(String coordinates)
    {
        this.coordinates = coordinates;
    }

    /**
     * All three values start at 0.0, so if a child element is missing, that value is written as
     * zero in the JSON output. Body storing is turned off for this node.
     */
    public LocationNode(Utils utils)
    {
        longitude = 0.0D;
        latitude = 0.0D;
        altitude = 0.0D;
        setBodyStore(false);
        this.utils = utils;
    }

    @Override
    public Extent getExtent(KmlService svc)
    {
        // Returns null whatever svc is; no extent is derived from the stored values here.
        return null;
    }

    @Override
    public void startElement(String qName, Attributes atts)
        throws SAXException
    {
        // Read once per call. When it is false, the first matching child test ends the labeled
        // block; when it is true, the later name tests still run after a match.
        boolean flag = GeometryNode.flag;
        // The node's own start tag opens it and returns at once, so that event is never passed to
        // a child.
        if(qName.equalsIgnoreCase(names[5]))
            if(isTagClosed() == true)
                if(child == null) {
                    OpenTag();
                    return;
                }
        createChild:
        if(child == null) {
            if(qName.equalsIgnoreCase(names[7])) {
                child = new LongitudeNode(utils);
                if(!flag)
                    break createChild;
            }
            if(qName.equalsIgnoreCase(names[6])) {
                child = new LatitudeNode(utils);
                if(!flag)
                    break createChild;
            }
            if(qName.equalsIgnoreCase(names[4]))
                child = new AltitudeNode(utils);
        }
        // The newly created child also receives the start event that created it, so it can open
        // itself.
        if(child != null)
            child.startElement(qName, atts);
    }

    @Override
    public void endElement(String qName)
        throws SAXException
    {
        boolean flag = GeometryNode.flag;
        // Events go to the child first. When an event leaves the child closed, its value is copied
        // and the child is discarded.
        if(child != null) {
            child.endElement(qName);
            if(child.isTagClosed() == true) {
                readChild:
                {
                    // The instanceof tests pick which field to update; with flag false, only the
                    // first matching type is read.
                    if(child instanceof LongitudeNode) {
                        LongitudeNode lnode = (LongitudeNode)child;
                        setLongitude(lnode.getLongitude());
                        if(!flag)
                            break readChild;
                    }
                    if(child instanceof LatitudeNode) {
                        LatitudeNode lat = (LatitudeNode)child;
                        setLatitude(lat.getLatitude());
                        if(!flag)
                            break readChild;
                    }
                    if(child instanceof AltitudeNode) {
                        AltitudeNode alt = (AltitudeNode)child;
                        setAltitude(alt.getAltitude());
                    }
                }
                // Clearing child lets the next coordinate element create a fresh child. The early
                // return keeps the child's closing event from also being tested against this
                // node's closing name.
                child = null;
                return;
            }
        }
        // Closes on names[3] only when the node is open and no child remains; opening checks
        // names[5] instead.
        if(qName.equalsIgnoreCase(names[3]))
            if(isTagOpen() == true)
                if(child == null)
                    CloseTag();
    }

    @Override
    public void toKmlJson(JSONWriter writer, SRTransformations transform)
        throws JSONException, IOException
    {
        // Writes one object whose keys are names[0], names[1] and names[2], paired with longitude,
        // latitude and altitude in that order; transform is not used.
        writer.object();
        writer.key(names[0]);
        writer.value(longitude);
        writer.key(names[1]);
        writer.value(latitude);
        writer.key(names[2]);
        writer.value(altitude);
        writer.endObject();
    }

    private static final String names[];
    private double longitude;
    private double latitude;
    private double altitude;
    /**
     * Set only through setCoordinates; the parsing methods and toKmlJson neither read nor write
     * it.
     */
    private String coordinates;

    // Decodes the obfuscated string table.
    static 
    {
        // Eight passes fill the table in order. The first pass (step -1) stores table[0], steps 0
        // through 5 store indices 1 to 6 and each sets the next index, and step 6 stores table[7]
        // and leaves the loop. Keys repeat every five characters; for example, position 8 gives 8
        // % 5 = 3 and key 96.
        String table[] = new String[8];
        String target[] = table;
        int index = 0;
        String text = "";
        int step = -1;
        decode:
        while(true)
        {
            char chars[] = text.toCharArray();
            for(int pos = 0; pos < chars.length; pos++)
            {
                int key;
                switch(pos % 5)
                {
                case 0:
                    key = 31;
                    break;

                case 1:
                    key = 86;
                    break;

                case 2:
                    key = 10;
                    break;

                case 3:
                    key = 96;
                    break;

                default:
                    key = 75;
                    break;
                }
                chars[pos] = (char)(chars[pos] ^ key);
            }

            text = (new String(chars)).intern();
            switch(step)
            {
            case 0:
                target[index] = text;
                target = table;
                index = 2;
                text = "";
                step = 1;
                break;

            case 1:
                target[index] = text;
                target = table;
                index = 3;
                text = "";
                step = 2;
                break;

            case 2:
                target[index] = text;
                target = table;
                index = 4;
                text = "";
                step = 3;
                break;

            case 3:
                target[index] = text;
                target = table;
                index = 5;
                text = "";
                step = 4;
                break;

            case 4:
                target[index] = text;
                target = table;
                index = 6;
                text = "";
                step = 5;
                break;

            case 5:
                target[index] = text;
                target = table;
                index = 7;
                text = "";
                step = 6;
                break;

            case 6:
                target[index] = text;
                break decode;

            default:
                target[index] = text;
                target = table;
                index = 1;
                text = "";
                step = 0;
                break;
            }
        }
        // Assigned once after every slot is filled, so names is complete before any method indexes
        // into it.
        names = table;
    }
}
