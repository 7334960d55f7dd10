/*
 * Reads one boolean from the text body of a single element. The start handler resets the flag and
 * opens the node; the end handler derives the flag from the collected text, then closes the node
 * on its own end tag.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ExtrudeNode extends Node
{
    private static final String[] TAG_NAMES;
  /**
   * False unless the trimmed body matched and GeometryNode.fallThrough was off when the end event
   * arrived.
   */
  boolean extrude;
  
public ExtrudeNode(Utils url)
  { this.extrude = false;
this.utils = url;
  }
  
  
  public boolean getExtrude()
  { return this.extrude;
  }
  
  
  @Override
  public void startElement(String s, Attributes attrs)
    throws SAXException
  {
if ((s.equalsIgnoreCase(TAG_NAMES[2])) && 
        (isTagClosed()) && (this.child == null))
    { 
// reset ---------------------------
      this.extrude = false;
// ---------------------------------
      
      
      
      OpenTag();
    }
    
  }
  
  
  @Override
  public void endElement(String s)
    throws SAXException
  {
// Read once so both overrides below see the same value; while it is set the result is always
// false.
boolean flag = GeometryNode.fallThrough;
  if (this.bodyText != null)
    { String str = this.bodyText.toString().trim();
      
// Example: a body of three spaces trims to "" and gives true, while any other text except
// TAG_NAMES[0] gives false.
if (((str.equalsIgnoreCase("")) || 
          (str.equalsIgnoreCase(TAG_NAMES[0]))))
      {this.extrude = true;
      
if (flag) this.extrude = false;
      
} else {
        this.extrude = false;
      }
if (flag) this.extrude = false;
    
  }else{ 
// reset ---------------------------
      extrude = false;
// ---------------------------------
  }
  
    
// The flag is recomputed on every end event, before this name check.
if ((s.equalsIgnoreCase(TAG_NAMES[1])) && 
        (isTagOpen()) && (this.child == null))
    { 
      CloseTag();
    }
    
  }
  
  
  // tag names are stored XOR-encoded with a five-char key
  static {
String[] encoded = { "", "", "" };
int[] key = { 11, 123, 106, 68, 92 };
String[] names = new String[encoded.length];
for (int n = 0; n < encoded.length; n++)
{
    char[] chars = encoded[n].toCharArray();
    for (int pos = 0; pos < chars.length; pos++)
    {
        chars[pos] = (char) (chars[pos] ^ key[pos % 5]);
    }
    names[n] = new String(chars).intern();
}
TAG_NAMES = names;
  }
}
