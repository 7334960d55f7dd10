/*
 * Pairs the scale range and spatial relation inherited from SpatialQueryDescriptor with the Extent
 * a spatial query searches.
 */
package com.esri.gw.index.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ExtentQueryDescriptor")
public class ExtentQueryDescriptor extends SpatialQueryDescriptor implements Serializable
{
    private static final long serialVersionUID = 1L;
    private Extent extent;

    public ExtentQueryDescriptor()
    {
    }

    public ExtentQueryDescriptor(Extent extent)
    {
        this.extent = extent;
    }
    
    public Extent getExtent()
    {
        return extent;
    }

    public void setExtent(Extent extent)
    {
        this.extent = extent;
    }
    
    /**
     * Prints the inherited scale and relation values first, then the extent, and ends with a
     * newline; a null extent prints as "null".
     */
    @Override
    public String toString()
    {
        StringBuilder retValSb = new StringBuilder();
        retValSb.append("minScale: ").append(getMinScale()).append(", ");
        retValSb.append("maxScale: ").append(getMaxScale()).append(", ");
        retValSb.append("spatialRelation: ").append(getSpatialRelation()).append(", ");
        retValSb.append("extent: ").append(getExtent()).append("\n");
        
        return retValSb.toString();
    }
}
