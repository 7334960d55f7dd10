package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Representation of a bounding box
 */
@SuppressWarnings("serial")
public class BoxNode extends Node {

    /**
     * The lower left corner of the Bounding Box
     */
    double xMin = Double.MAX_VALUE;
    /**
     * The lower left corner of the Bounding Box
     */
    double yMin = Double.MAX_VALUE;
    /**
     * The upper right corner of the Bounding Box
     */
    double xMax = -Double.MAX_VALUE;
    /**
     * The upper right corner of the Bounding Box
     */
    double yMax = -Double.MAX_VALUE;
    /**
     *  The Raw coordinates
     */
    String coordinates;

    /**
     * Set the max/min extent to the Location
     */
    public void setExtent(final double xmin,
                          final double ymin,
                          final double xmax,
                          final double ymax)
    {
        this.xMin = xmin;
        this.yMin = ymin;
        this.xMax = xmax;
        this.yMax = ymax;
    }

    public double getXMin()
    {
        return this.xMin;
    }
    public void setXMin(final double xmin)
    {
        this.xMin = xmin;
    }

    public double getYMin()
    {
        return this.yMin;
    }
    public void setYMin(final double ymin)
    {
        this.yMin = ymin;
    }

    public double getXMax()
    {
        return this.xMax;
    }
    public void setXMax(final double xmax)
    {
        this.xMax = xmax;
    }

    public double getYMax()
    {
        return this.yMax;
    }
    public void setYMax(final double ymax)
    {
        this.yMax = ymax;
    }


    /**
     * Grab the bounding box as a polygon
     */
    public PolygonNode getPolygon()
    {
        PolygonNode     ply;
        PointNode       tmpPnt;
        PointNode       startPnt;

        try{
            ply = new PolygonNode();

            startPnt = new PointNode(this.xMin, this.yMin);
            ply.addPoint( startPnt );

            tmpPnt = new PointNode(this.xMin, this.yMax);
            ply.addPoint( tmpPnt );

            tmpPnt = new PointNode(this.xMax, this.yMax);
            ply.addPoint( tmpPnt );

            tmpPnt = new PointNode(this.xMax, this.yMin);
            ply.addPoint( tmpPnt );

            // Close the ring with the starting point
            ply.addPoint( startPnt );

            return(ply);

        } catch (NumberFormatException ex){
            throw ex;

        }

    }

    /**
     * Gets the value of the coordinates property.
     *
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getCoordinates() {
        return coordinates;
    }

    /**
     * Sets the value of the coordinates property and parses the extent from it.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     */
    private void parseCoordinates(String value) {

        this.coordinates = value;

        //-----------------------------------------------------------------------
        //  If the coordinates are NULL, the block is invalid
        //-----------------------------------------------------------------------
        if (value != null)
        {
            //-----------------------------------------------------------------------
            //  Seperate all the coordinate parts
            //-----------------------------------------------------------------------
            String[] coordParts = value.trim().split(tagNames[0]);
            if (coordParts != null)
            {
                //-----------------------------------------------------------------------
                //  The value must have 4 entries
                //-----------------------------------------------------------------------
                try {
                    if (coordParts != null && coordParts.length == 4)
                    {
                        //-----------------------------------------------------------------------
                        //  Grab the 4 parts from the input string
                        //-----------------------------------------------------------------------
                        this.xMin = Double.parseDouble(coordParts[1]);
                        this.yMin = Double.parseDouble(coordParts[0]);
                        this.xMax = Double.parseDouble(coordParts[3]);
                        this.yMax = Double.parseDouble(coordParts[2]);

                        //-----------------------------------------------------------------------
                        //  No? Default to the middle of the universe
                        //-----------------------------------------------------------------------
                        if (isXValid(xMin) == false ||
                            isYValid(yMin) == false ||
                            isXValid(xMax) == false ||
                            isYValid(yMax) == false)
                        {
                            this.xMax = 0;
                            this.yMax= 0;
                            this.yMin= 0;
                            this.xMin = 0;
                            return;
                        }
                    }

                } catch (NumberFormatException ex){
                    //-----------------------------------------------------------------------
                    //  Default to the middle of the universe
                    //-----------------------------------------------------------------------
                    this.xMax = 0;
                    this.yMax= 0;
                    this.yMin= 0;
                    this.xMin = 0;
                }
            }

        }
    }

    /**
     * Handles the start of an Envelope Tag
     */
    @Override
    public void startElement(String name, Attributes attributes)
            throws SAXException
        {
            //-----------------------------------------------------------------------
            //  Start the box node
            //-----------------------------------------------------------------------
            if (name.equalsIgnoreCase(tagNames[2]))
            {
                if (this.isTagClosed())
                {
                    if (this.child == null)
                    {
                        this.coordinates = "";
                        this.OpenTag();
                        return;
                    }

                }
            }  // end if

        }

    /**
     * Handles the end of an Envelope Tag
     */
    @Override
    public void endElement(String name)
        throws SAXException
    {

        //-----------------------------------------------------------------------
        //  Pull the text from the node
        //-----------------------------------------------------------------------
        if (this.text.toString().trim().length() != 0)
        {
            parseCoordinates( this.text.toString().trim() );
        }

        //-----------------------------------------------------------------------
        //  Closing of this node's tag
        //-----------------------------------------------------------------------
        if (name.equalsIgnoreCase(tagNames[1]))
        {
            //-----------------------------------------------------------------------
            //  If we're good to go, close the Tag
            //-----------------------------------------------------------------------
            if (this.isTagOpen() == true)
            {
                if (this.child == null)
                {
                    this.CloseTag();
                    return;
                }
            }
        }

    }


 
    /**
     * Extends the Lat / Long Extents of the BoxNode to the provided BoxNode
     */
    public void extentTo(final BoxNode extTo)
    {
        if (extTo != null) {
            //-----------------------------------------------------------------------
            //  Lower Left X Coord
            //-----------------------------------------------------------------------
            final double xTmp = extTo.getXMin();
            if (xTmp < this.xMin) {
                this.xMin = xTmp;
            }
            //-----------------------------------------------------------------------
            //  Lower Left Y Coord
            //-----------------------------------------------------------------------
            final double yTmp = extTo.getYMin();
            if (yTmp < this.yMin) {
                this.yMin = yTmp;
            }
            //-----------------------------------------------------------------------
            //  Upper Right X Coord
            //-----------------------------------------------------------------------
            final double xxTmp = extTo.getXMax();
            if (xxTmp > this.xMax) {
                this.xMax = xxTmp;
            }
            //-----------------------------------------------------------------------
            //  Upper Right Y Coord
            //-----------------------------------------------------------------------
            final double yyTmp = extTo.getYMax();
            if (yyTmp > this.yMax) {
                this.yMax = yyTmp;
            }
        }
    }

     /**
     * Extends the Lat / Long Extents of the BoxNode to the provided coordinate pair
     */
    public void extentTo(final double x, final double y)
    {
        //-----------------------------------------------------------------------
        //  Stretch in the X Direction
        //-----------------------------------------------------------------------
        if (x < this.xMin) {
            this.xMin = x;
        }
        if (x > this.xMax) {
            this.xMax = x;
        }

        //-----------------------------------------------------------------------
        //  Stretch in the Y Direction
        //-----------------------------------------------------------------------
        if (y < this.yMin) {
            this.yMin = y;
        }
        if (y > this.yMax) {
            this.yMax = y;
        }
    }

    /**
     * Extends the Lat / Long Extents of the BoxNode to the provided PointNode
     */
    public void extentTo(final PointNode extTo)
    {
        extentTo(extTo.getX(), extTo.getY());
    }

    /**
     * Checks to ensure the bounding box has a valid extent
     */
    public boolean isValid()
    {
        //-----------------------------------------------------------------------
        //  If we're good to go, return true
        //-----------------------------------------------------------------------
        try {
            return( (this.xMin <= this.xMax) && (this.yMin <= this.yMax) );

        } catch (NumberFormatException ex){
            throw ex;

        }

    }




    private static final String[] tagNames;

    // Tag names are stored encoded and XOR-decoded with a rotating five-value key
    static
    {
        String[] encoded = { "", "", "" };
        tagNames = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++)
        {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int key;
                switch (i % 5)
                {
                    case 0:  key = 107; break;
                    case 1:  key = 123; break;
                    case 2:  key = 72; break;
                    case 3:  key = 97; break;
                    default: key = 10; break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            tagNames[n] = new String(chars).intern();
        }
    }

}
