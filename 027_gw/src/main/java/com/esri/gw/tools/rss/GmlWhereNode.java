package com.esri.gw.tools.rss;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/// <summary>
/// Represents a GML Where node element
/// </summary>
public class GmlWhereNode extends Node
{

    /// <summary>
    /// Initializes a new instance of the GmlWhereNode class.
    /// </summary>
    public GmlWhereNode()
    {
    }


    List<PointNode> points = new ArrayList<PointNode>();
    List<LineNode> lines = new ArrayList<LineNode>();
    List<PolygonNode> polygons = new ArrayList<PolygonNode>();

    /// <summary>
    /// Returns a list of features representing a point.
    /// </summary>
    public List<PointNode> getPoints()
    {
        return points;
    }

    /// <summary>
    /// Returns a list of features representing a line.
    /// </summary>
    public List<LineNode> getLines()
    {
        return lines;
    }

    /// <summary>
    /// Returns a list of features representing a polygon.
    /// </summary>
    public List<PolygonNode> getPolygons()
    {
        return polygons;
    }

    /// <summary>
    /// Override this method to handle begin element event.
    /// </summary>
    /// <param name="localName">The local name (without prefix), or the empty string if Namespace processing is not being
    /// performed.</param>
    /// <param name="attrs">The attributes attached to the element. </param>
    @Override
    public void startElement(String localName, Attributes attrs) throws SAXException
    {
        if (localName.equalsIgnoreCase(tagNames[3]) && isTagClosed() && child == null)
        {
            OpenTag();
            return;
        }

        if (child == null)
        {
            if (localName.equalsIgnoreCase(tagNames[0]))
            {
                child = new GmlPointNode();
            }
            else if (localName.equalsIgnoreCase(tagNames[1]))
            {
                child = new GmlLineStringNode();
            }
            else if (localName.equalsIgnoreCase(tagNames[2]))
            {
                child = new GmlPolygonNode();
            }
            else if (localName.equalsIgnoreCase(tagNames[4]))
            {
                child = new GmlEnvelopeNode();
            }
        }

        if (child != null)
        {
            child.startElement(localName, attrs);
        }

    }

    /// <summary>
    /// Override this method to handle end element event.
    /// </summary>
    /// <param name="localName">The local name (without prefix), or the empty string if Namespace processing is not being
    /// performed.</param>
    @Override
    public void endElement(String localName) throws SAXException
    {
        if (child != null)
        {
            child.endElement(localName);

            if (child.isTagClosed())
            {

                if (child instanceof GmlPointNode)
                {
                    for (PointNode point : ((GmlPointNode)child).getPoints())
                    {
                        points.add(point);
                    }
                }

                if (child instanceof GmlLineStringNode)
                {
                    LineNode line = ((GmlLineStringNode)child).getLine();
                    lines.add(line);
                }

                if (child instanceof GmlPolygonNode)
                {
                    for (PolygonNode polygon : ((GmlPolygonNode)child).getPolygons())
                    {
                        polygons.add(polygon);
                    }
                }

                if (child instanceof GmlEnvelopeNode)
                {
                    for (PolygonNode polygon : ((GmlEnvelopeNode)child).getPolygons())
                    {
                        polygons.add(polygon);
                    }
                }

                child = null;
            }
        }
        else if (localName.equalsIgnoreCase(tagNames[5]) && isTagOpen())
        {
            if (child == null)
                CloseTag();
        }
    }

    /// <summary>
    /// Reverses the XOR encoding of a stored tag name.
    /// </summary>
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] tagNames;
    static
    {
        int i = 0;
        String[] names = new String[6];
        names[i++] = decode("");
        names[i++] = decode("");
        names[i++] = decode("");
        names[i++] = decode("");
        names[i++] = decode("");
        names[i++] = decode("");
        tagNames = names;
    }
}
