package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Line;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses an outer boundary element into a Line.
 */
public class OuterBoundaryIsNode extends Node
{

    Line line;

    private static final String tagNames[] =
    {
        decrypt( "" ), decrypt( "" ), decrypt( "" ), decrypt( "" )
    };

    // Restores an obfuscated tag name by XOR-ing each character with a five-value key.
    private static String decrypt( String s )
    {
        char[] chars = s.toCharArray();
        int index = 0;
        do
        {
            int key;
            switch ( index % 5 )
            {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[index] = (char) ( chars[index] ^ key );
            index++;
        }
        while ( index < chars.length );
        return new String( chars ).intern();
    }

    public OuterBoundaryIsNode( Utils u )
    {
        super();
        setBodyStore( false );
        url = u;
    }

    /**
     * Returns the boundary line, read from either a LineStringNode or a LinearRingNode
     * @return GeometryNode
     */
    public GeometryNode getGeometry()
    {
        return line;
    }

    @Override
    public void startElement( String localName, Attributes atts ) throws SAXException
    {

        if ( localName.equalsIgnoreCase( tagNames[1] ) && isTagClosed() && transformation == null )
        {
            line = new Line( url );
            OpenTag();

            return; // we are at top section
        }
        else if ( transformation != null )
            ;
        else if ( localName.equalsIgnoreCase( tagNames[0] ) )
            transformation = new LineStringNode( url );
        else if ( localName.equalsIgnoreCase( tagNames[2] ) )
            transformation = new LinearRingNode( url );

        if ( transformation != null )
            transformation.startElement( localName, atts );
    }

    @Override
    public void endElement( String localName ) throws SAXException
    {
        if ( transformation != null )
        {
            transformation.endElement( localName );
            if ( transformation.isTagClosed() )
            {
                if ( transformation instanceof LineStringNode )
                    line = (Line) ( (LineStringNode) transformation ).getGeometry();
                else if ( transformation instanceof LinearRingNode )
                    line = (Line) ( (LinearRingNode) transformation ).getGeometry();
                transformation = null;
            }
        }
        else if ( localName.equalsIgnoreCase( tagNames[3] ) && isTagOpen() && transformation == null )
        {
            CloseTag();
        }
    }
}
