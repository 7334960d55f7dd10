/*
 * Reads one numeric element body into a double during SAX parsing. It follows the same pattern as
 * GxWNode with the tag order swapped: the tag at index 1 opens the node and resets gxX, and the
 * tag at index 0 closes it.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GxXNode extends Node
{
  public GxXNode( Utils utils )
  {
    this.utils = utils;
  }
  
  double gxX = 0.0f ;
  
  public double
  getGxX()
  {
    return gxX;
  }
 
  private static final String[] tagNames ; 

  static
  {
    String[] result = {
        decode( "" ) ,
        decode( "" ) 
        } ;
    tagNames = result ;
  }

  // Decodes an obfuscated tag name.
  private static String decode( String s )
  {
    char[] cs = s.toCharArray();
    for ( int n = 0; n < cs.length; n++ )
    {
      int key;
      switch ( n % 5 )
      {
        case 0:
          key = 115;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 98;
          break;
        case 3:
          key = 68;
          break;
        default:
          key = 117;
          break;
      }
      cs[n] = (char) ( cs[n] ^ key );
    }
    return new String( cs ).intern();
  }
  
  @Override
  public void
  startElement( String uri, Attributes attributes )
  throws SAXException
  {
    // A node that is already open ignores a repeated opening tag, so gxX is not reset partway
    // through an element.
    if ( ( uri.equalsIgnoreCase( tagNames[1] ) )
        && ( isTagClosed() ) )
    {
      if ( child != null )
      {
        return; // Cannot open tag while child is still open
      }
      gxX = 0.0;
      OpenTag();
    }
  }

  
  @Override
  public void
  endElement( String uri )
  throws SAXException
  {
    // The body is parsed on every end event. A missing body or text that is not a number leaves
    // 0.0: for example "-3" gives -3.0, while "x" gives 0.0.
    if ( bodyText != null )
    {
      try
      {
        gxX = Double.valueOf( bodyText.toString().trim() );
      }
      catch ( NumberFormatException nfe )
      {
        gxX = 0.0;
      }
    }
    else
    {
      gxX = 0.0;
    }
    
    // The node closes only while it is open and has no child.
    if ( uri.equalsIgnoreCase( tagNames[0] ) && (isTagOpen()) )
    {
      if ( child != null )
      {
        return; // Child is still open
      }
      CloseTag();
    }
  }
  
}
