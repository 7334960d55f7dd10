/*
 * Tracks a viewer-options element during SAX parsing as four boolean switches. The parser feeds it
 * startElement and endElement calls. The opening tag resets every switch and opens the node. A
 * nested option tag creates a GxOptionNode child that receives all later events until it closes,
 * and that child's name and value are then copied into the matching switch. The closing tag closes
 * this node only when no child remains.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.OptionEnum;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GxViewerOptionsNode extends Node 
{
  public GxViewerOptionsNode( Utils utils )
  {
    setBodyStore( false );
    this.utils = utils;
  }

  boolean streetView = false ;
  boolean historicalImagery = false ;
  boolean sunlight = false ;
  boolean groundNavigation = false ;
  
  /**
   * Tag names are compared case-insensitively: index 0 opens this node, index 1 starts an option
   * child, and index 2 closes this node.
   */
  private static final String[] tagNames ;

  static
  {
    tagNames = new String[] {
        decode( "" ),
        decode( "" ),
        decode( "" )
        } ;
  }

  // Decodes an obfuscated tag name.
  private static String decode( String s )
  {
    // Each character is XORed with a key chosen by its position modulo 5, so positions 0 and 5
    // share a key; the result is interned.
    char[] cs = s.toCharArray();
    for ( int n = 0; n < cs.length; n++ )
    {
      int key;
      switch ( n % 5 )
      {
        case 0:
          key = 62;
          break;
        case 1:
          key = 94;
          break;
        case 2:
          key = 118;
          break;
        case 3:
          key = 2;
          break;
        default:
          key = 126;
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
    try
    {
      // Each newly opened element starts with all switches false, so option values from an earlier
      // element do not carry into this one.
      if (uri.equalsIgnoreCase(tagNames[0]) && ( isTagClosed() ) ) {
          if (child == null) {
            this.streetView = false;
            this.historicalImagery = false;
            this.sunlight = false;
            this.groundNavigation = false;

            OpenTag();

            return;
          }
        }
      else if (this.child == null)
      {
        if (uri.equalsIgnoreCase(tagNames[1])) {
          this.child = new GxOptionNode(this.utils);
        }
      }

      // Once a child exists, every start event goes to it, including the event that created it, so
      // the child can open its own tag.
      if (this.child != null)
        this.child.startElement(uri, attributes); 
    } catch (SAXException localSAXException2) {
      throw localSAXException2;
    }
  }

  @Override
  public void endElement(String uri) throws SAXException {
    boolean flag = GeometryNode.flag;
    if (this.child != null) {
      this.child.endElement(uri);
      if (this.child.isTagClosed()) {
        if ((this.child instanceof GxOptionNode))
        {
          GxOptionNode xon = (GxOptionNode)this.child;
          OptionEnum opname = xon.getGxOptionName();
          boolean value = xon.getGxOptionValue();

          // While the flag is set, each option also falls through to the following ones.
          switch (opname) {
          case streetView:
            this.streetView = value;
            if (!flag) {
              break;
            }
          case historicalImagery:
            this.historicalImagery = value;
            if (!flag) {
              break;
            }
          case sunlight:
            this.sunlight = value;
            if (!flag) {
              break;
            }
          case groundNavigation:
            this.groundNavigation = value;
          }

        }

        // Dropping the child lets the next option tag create a fresh one; an option name outside
        // the four cases leaves every switch unchanged.
        this.child = null;
        return;
      }
    }
    if (uri.equalsIgnoreCase(tagNames[2]))
    {
      if ((!(isTagOpen())) || (this.child != null)) {
        return;
      }

      CloseTag();
    }
  }
}
