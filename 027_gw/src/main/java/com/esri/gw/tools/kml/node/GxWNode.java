/*
 * Reads one numeric element body into a double during SAX parsing. startElement opens the node on
 * the tag at index 0 and zeroes the value. endElement parses the collected body and closes the
 * node on the tag at index 1.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GxWNode extends Node
{
  public GxWNode( Utils utils )
  {
    this.utils = utils;
  }
  
  double gxW = 0.0f ;
  
  public double
  getGxW()
  {
    return gxW;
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
          key = 8;
          break;
        case 1:
          key = 103;
          break;
        case 2:
          key = 81;
          break;
        case 3:
          key = 19;
          break;
        default:
          key = 100;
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
    // A node that is already open ignores a repeated opening tag, so the value is not reset
    // partway through an element.
    if ( uri.equalsIgnoreCase( tagNames[0] )
        && ( isTagClosed() ) )
    {
      if ( child != null )
      {
        return; // Cannot open tag while child is still open
      }
      gxW = 0.0;
      OpenTag();
    }
  }

  
  @Override
  public void
  endElement( String uri )
  throws SAXException
  {
    // Parsing runs on every end event, whether or not the tag matches, so gxW reflects the latest
    // body. A missing or unparseable body such as "abc" gives 0.0, while " 2.5 " is trimmed and
    // gives 2.5.
    if ( bodyText != null )
    {
      try
      {
        gxW = Double.valueOf( bodyText.toString().trim() );
      }
      catch ( NumberFormatException nfe )
      {
        gxW = 0.0;
      }
    }
    else
    {
      gxW = 0.0;
    }
    
    // The node closes only while it is open and has no child.
    if ( uri.equalsIgnoreCase( tagNames[1] ) && (isTagOpen()) )
    {
      if ( child != null )
      {
        return; // Child is still open
      }
      CloseTag();
    }
  }
  
}
