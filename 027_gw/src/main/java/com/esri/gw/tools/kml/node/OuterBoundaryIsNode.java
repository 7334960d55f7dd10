/*
 * Builds a Line for a polygon's outer boundary from SAX events. A start tag named tagNames[1],
 * arriving while the node is closed and has no child, starts a fresh Line and opens the node.
 * Later start tags named tagNames[0] or tagNames[2] create a LineStringNode or LinearRingNode
 * child. Every event then goes to that child until it reports closed, and its geometry then
 * replaces line. An end tag named tagNames[3], arriving with no child, closes this node.
 */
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

    /**
     * Null until the opening tag is seen, then replaced by the geometry of each child that closes,
     * so the last finished child wins.
     */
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
        // Each character is XOR-ed with the key picked by its index mod 5, so index 7 uses key 95
        // and index 10 wraps back to 42; XOR-ing again with the same key returns the input.
        while ( index < chars.length ) {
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
        return new String( chars ).intern();
    }

    public OuterBoundaryIsNode( Utils u )
    {
        super();
        setBodyStore( false );
        utils = u;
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

        // The return keeps this opening event from being forwarded to any child.
        if ( localName.equalsIgnoreCase( tagNames[1] ) && isTagClosed() && child == null )
        {
            line = new Line( utils );
            OpenTag();

            return; // we are at top section
        }
        else if ( child != null )
            ;
        else if ( localName.equalsIgnoreCase( tagNames[0] ) )
            child = new LineStringNode( utils );
        else if ( localName.equalsIgnoreCase( tagNames[2] ) )
            child = new LinearRingNode( utils );

        // A newly created child receives the same start event that created it, so it can open
        // itself.
        if ( child != null )
            child.startElement( localName, atts );
    }

    @Override
    public void endElement( String localName ) throws SAXException
    {
        if ( child != null )
        {
            child.endElement( localName );
            if ( child.isTagClosed() )
            {
                if ( child instanceof LineStringNode )
                    line = (Line) ( (LineStringNode) child ).getGeometry();
                else if ( child instanceof LinearRingNode )
                    line = (Line) ( (LinearRingNode) child ).getGeometry();
                // Clearing child lets a later line element start a new child and lets this node's
                // own end tag reach the close check below.
                child = null;
            }
        }
        else if ( localName.equalsIgnoreCase( tagNames[3] ) && isTagOpen() && child == null )
        {
            CloseTag();
        }
    }
}
