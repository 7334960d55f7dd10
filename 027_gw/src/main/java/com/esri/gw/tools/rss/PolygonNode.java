/*
 * Collects a polygon's vertices from SAX callbacks. startElement opens the node on a matching
 * start tag, and endElement hands the trimmed element text to parseCoordinates. parseCoordinates
 * finds tokens with a regular expression built from the static tag table and appends one PointNode
 * per match through addPoint. getExtent then grows a BoxNode over the stored points. The tag table
 * is filled when the class loads, before any instance compiles its pattern.
 */
package com.esri.gw.tools.rss;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PolygonNode extends Node 
{
	private static final String[] tagNames;
	/**
	 * Stays null until the first addPoint call, so getPoints returns null for a polygon that never
	 * got a point.
	 */
	List<PointNode> points = null; 

	String coordinates; 
    private final Pattern pattern = Pattern.compile(tagNames[3]);

    public List<PointNode> getPoints() {
		return points;
	}
	
    public void addPoint(PointNode point) 
    {
    	if (points == null)
    		points = new ArrayList<PointNode>();
    	
    	points.add(point); 
    }

    public BoxNode getExtent()
    {
    	BoxNode res = new BoxNode();
    	// Widens the box one point at a time; the loop stops once the inherited flag is nonzero,
    	// and any later points are left out of the extent.
    	for (PointNode point : points) {
			res.extentTo(point);
			if(flag != 0)
				break;
		}
		
		return res;
    }
    
	/**
	 * @return the coordinates
	 */
	public String getCoordinates() {
		return coordinates;
	}

	/**
	 * Stores the coordinate text and parses it into points.
	 * @param coordinates the coordinates to set
	 */
	private void parseCoordinates(String coordinates) {

		this.coordinates = coordinates;
		if(coordinates == null)
			return;
		
		coordinates = coordinates.trim();
        Matcher m = pattern.matcher(coordinates);

        while (m.find())
        {
            // Each match is split with the second table entry; the first piece becomes Y and the
            // second becomes X, so pieces "10" and "20" give x=20, y=10.
            String[] points = m.group(0).split(tagNames[1]);
            if(points != null && points.length > 0)
            {
                PointNode pointNode = new PointNode();
                try
                {
                    // A match that yields only one piece throws on points[1], and the catch stores
                    // that vertex as (0,0) instead of skipping it.
                    double x = Double.parseDouble(points[1]);
                    double y = Double.parseDouble(points[0]);
                    // If either axis fails its check, both coordinates become zero, so no point
                    // ends up with only one axis zeroed.
                    if (!isXValid(x) || !isYValid(y))
                        x = y = 0.0;

                    pointNode.setX(x);
                    pointNode.setY(y);
                }
                catch (Exception exception)
                {
                	pointNode.setX(0.0);
                	pointNode.setY(0.0);
                }
                
                addPoint(pointNode);
            }
        }
	}

	@Override
	public void startElement(String localName, Attributes attrs)	throws SAXException {
		if (!localName.equalsIgnoreCase(tagNames[0]) || !isTagClosed())
			return;

		if(child != null)
			return;
		
		coordinates="";
		OpenTag();
	}

	@Override
	public void endElement(String localName) throws SAXException {
		// This runs before the tag-name check, so every end element with non-blank text is parsed
		// again and its points are added to the existing list.
		if(text.toString().trim().length() != 0)
			parseCoordinates(text.toString().trim());
		
		if (!localName.equalsIgnoreCase(tagNames[2]) || !isTagOpen())
			return;
		
		if(child != null)
			return;
		
		CloseTag();
	}

    // Decodes the XOR-encoded string table.
    static
    {
        String[] encoded = { "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++)
        {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int key;
                switch (k % 5)
                {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 76;
                    break;
                }
                chars[k] = (char) (chars[k] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        tagNames = decoded;
    }
}
