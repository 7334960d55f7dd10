/*
 * Models an axis-aligned lat/lon rectangle by its upper-left and lower-right Coordinates, builds
 * one from a "lon,lat,lon,lat" string, and answers intersection, containment and area queries.
 * Every method reads both corners, so an Extent made with the no-argument constructor must have
 * both corners set before any of them is called. The tests assume the upper-left latitude is at
 * least the lower-right latitude, and the upper-left longitude at most the lower-right longitude.
 * No method enforces or repairs that ordering.
 */
package com.esri.gw.index.common;

import java.io.Serializable;
import java.util.StringTokenizer;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Extent")
public class Extent implements Serializable
{
    private static final long serialVersionUID = 1L;
    private Coordinate upperLeft;
    private Coordinate lowerRight;

    public Extent()
    {
        
    }
    
    public Extent(double ulLat, double ulLon, double lrLat, double lrLon)
    {
        this(new Coordinate(ulLat, ulLon), new Coordinate(lrLat, lrLon));
    }
    
    public Extent(Coordinate upperLeft, Coordinate lowerRight)
    {
        this.upperLeft = upperLeft;
        this.lowerRight = lowerRight;
    }
    
    public Coordinate getUpperLeft()
    {
        return upperLeft;
    }

    public void setUpperLeft(Coordinate upperLeft)
    {
        this.upperLeft = upperLeft;
    }

    public Coordinate getLowerRight()
    {
        return lowerRight;
    }

    public void setLowerRight(Coordinate lowerRight)
    {
        this.lowerRight = lowerRight;
    }

    // Expects "lon,lat,lon,lat": the lower-left corner followed by the upper-right corner.
    public static Extent extentFromString(String extentStr)
    {
        // Stays null unless the input splits into exactly four comma-separated tokens.
        Extent retVal = null;
        Coordinate upperLeft = null;
        Coordinate lowerRight = null;
        Coordinate lowerLeft = null;
        Coordinate upperRight = null;
        StringTokenizer strTok = new StringTokenizer(extentStr, ",");
        if (strTok.countTokens() == 4)
        {
            // Each pair of tokens is rejoined and reparsed, so "-20,0,0,10" gives lower-left lon
            // -20, lat 0 and upper-right lon 0, lat 10.
            lowerLeft = Coordinate.coordinateFromString(strTok.nextToken() + "," + strTok.nextToken());
            upperRight = Coordinate.coordinateFromString(strTok.nextToken() + "," + strTok.nextToken());
        }
        // Coordinate.coordinateFromString never returns null, so this holds whenever four tokens
        // were read.
        if (lowerLeft != null && upperRight != null)
        {
            // Rebuilds the stored corners from the parsed ones: in the example above, upper-left
            // becomes lat 10, lon -20 and lower-right becomes lat 0, lon 0.
            upperLeft = new Coordinate(upperRight.getLat(), lowerLeft.getLon());
            lowerRight = new Coordinate(lowerLeft.getLat(), upperRight.getLon());
            retVal = new Extent(upperLeft, lowerRight);
        }
        
        return retVal;
    }

    /**
     * Each of this extent's four corners is tested against the other extent with
     * Coordinate.inExtent. The corners are upper-left, upper-right, lower-right and lower-left.
     * Extents that overlap with no such corner inside the other (the other wholly inside this
     * one, or the two crossing) intersect too.
     */
    public boolean intersectsExtent(Extent extent)
    {
        boolean retVal = false;
        if (this.getUpperLeft().inExtent(extent) ||
            (new Coordinate(this.getUpperLeft().getLat(), this.getLowerRight().getLon()).inExtent(extent)) ||
            this.getLowerRight().inExtent(extent) ||
            (new Coordinate(this.getLowerRight().getLat(), this.getUpperLeft().getLon()).inExtent(extent)) ||
            (this.getUpperLeft().getLon() < extent.getLowerRight().getLon() &&
             this.getLowerRight().getLon() > extent.getUpperLeft().getLon() &&
             this.getLowerRight().getLat() < extent.getUpperLeft().getLat() &&
             this.getUpperLeft().getLat() > extent.getLowerRight().getLat()))
        {
            retVal = true;
        }
            
        return retVal;
    }
    
    /**
     * All eight bounds are inclusive, so an extent contains itself and any inner extent sharing
     * its edges. For example, (10,-20)/(0,0) contains (5,-10)/(0,0).
     */
    public boolean fullyContainsExtent(Extent extent)
    {
        boolean retVal = false;
        if (extent.getUpperLeft().getLon() >= this.getUpperLeft().getLon() &&
            extent.getUpperLeft().getLon() <= this.getLowerRight().getLon() &&
            extent.getLowerRight().getLon() >= this.getUpperLeft().getLon() &&
            extent.getLowerRight().getLon() <= this.getLowerRight().getLon() &&
            extent.getLowerRight().getLat() >= this.getLowerRight().getLat() &&
            extent.getLowerRight().getLat() <= this.getUpperLeft().getLat() &&
            extent.getUpperLeft().getLat() >= this.getLowerRight().getLat() &&
            extent.getUpperLeft().getLat() <= this.getUpperLeft().getLat())
        {
            retVal = true;
        }
        
        return retVal;
    }
    
    /**
     * Width in degrees of longitude times height in degrees of latitude, with no projection:
     * (10,-20)/(0,0) gives 20 * 10 = 200. Reversed corners give a negative result and a NaN corner
     * gives NaN.
     */
    public double getArea()
    {
        return ((this.lowerRight.getLon() - this.upperLeft.getLon()) *
                (this.upperLeft.getLat() - this.lowerRight.getLat()));
    }
    @Override
    public String toString()
    {
        StringBuilder retValSb = new StringBuilder();
        retValSb.append("[");
        retValSb.append("upperLeft: ").append(getUpperLeft()).append(", ");
        retValSb.append("lowerRight: ").append(getLowerRight());
        retValSb.append("]");
        
        return retValSb.toString();
    }
}
