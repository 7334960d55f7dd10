/*
 * Holds one latitude/longitude point, parses it from "lon,lat" text and tests whether it falls
 * inside an Extent bounded by its upper-left and lower-right corners. Both fields start as NaN,
 * and any comparison with NaN is false, so an unset or unparsed point never lies inside an extent.
 */
package com.esri.gw.index.common;

import java.io.Serializable;
import java.util.StringTokenizer;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Coordinate")
public class Coordinate implements Serializable
{
    private static final long serialVersionUID = 1L;
    private double lat = Double.NaN;
    private double lon = Double.NaN;

    public Coordinate()
    {
        
    }
    
    public Coordinate(double lat, double lon)
    {
        this.lat = lat;
        this.lon = lon;
    }
    
    public double getLat()
    {
        return lat;
    }

    public void setLat(double lat)
    {
        this.lat = lat;
    }

    public double getLon()
    {
        return lon;
    }

    public void setLon(double lon)
    {
        this.lon = lon;
    }

    
    /**
     * Bounds are inclusive: with upper-left (10, -20) and lower-right (0, 0), the point (0, -20)
     * sits on a corner and returns true.
     */
    public boolean inExtent(Extent extent)
    {
        boolean retVal = false;
        if ((this.lat <= extent.getUpperLeft().getLat() && this.lat >= extent.getLowerRight().getLat()) &&
            (this.lon <= extent.getLowerRight().getLon() && this.lon >= extent.getUpperLeft().getLon()))
        {
            retVal = true;
        }
        return retVal;
    }
    
    /**
     * Brackets are stripped first, so "[-20.5,10]" parses to lon -20.5, lat 10. Any token count
     * other than two leaves both values NaN, and a non-numeric token throws NumberFormatException.
     */
    public static Coordinate coordinateFromString(String coordinateStr)
    {
        Coordinate retVal = new Coordinate();
        StringTokenizer strTok = new StringTokenizer(coordinateStr.replace("[", "").replace("]", ""), ",");
        if (strTok.countTokens() == 2)
        {
            retVal.setLon(Double.valueOf(strTok.nextToken()));
            retVal.setLat(Double.valueOf(strTok.nextToken()));
        }
        return retVal;
    }
    
    @Override
    public String toString()
    {
        StringBuilder retValSb = new StringBuilder();
        retValSb.append("(");
        retValSb.append("lat: ").append(getLat()).append(", ");
        retValSb.append("lon: ").append(getLon());
        retValSb.append(")");
        
        return retValSb.toString();
    }
}
