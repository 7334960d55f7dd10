package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Line;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class InnerBoundaryIsNode
  extends Node
{
  Line line;
  
  public InnerBoundaryIsNode(Utils utils)
  {
    setBodyStore(false);
    this.url = utils;
  }
  
  public GeometryNode getGeometry()
  {
    return this.line;
  }
  
  @Override
  public void startElement(String name, Attributes attributes)
    throws SAXException
  {
    if (name.equalsIgnoreCase(tagNames[2]) && isTagClosed() && this.transformation == null)
    {
      this.line = new Line(this.url);
      OpenTag();
      return;
    }
    if (this.transformation == null)
    {
      // Unless fallThrough is set, the first matching tag ends the search
      create:
      {
        if (name.equalsIgnoreCase(tagNames[1]))
        {
          this.transformation = new LineStringNode(this.url);
          if (!GeometryNode.fallThrough) {
            break create;
          }
        }
        if (name.equalsIgnoreCase(tagNames[0])) {
          this.transformation = new LinearRingNode(this.url);
        }
      }
    }
    if (this.transformation != null) {
      this.transformation.startElement(name, attributes);
    }
  }
  
  @Override
  public void endElement(String name)
    throws SAXException
  {
    if (this.transformation != null)
    {
      this.transformation.endElement(name);
      if (this.transformation.isTagClosed())
      {
        // Unless fallThrough is set, the first matching type ends the search
        assign:
        {
          if ((this.transformation instanceof LineStringNode))
          {
            this.line = ((Line)((LineStringNode)this.transformation).getGeometry());
            if (!GeometryNode.fallThrough) {
              break assign;
            }
          }
          if ((this.transformation instanceof LinearRingNode)) {
            this.line = ((Line)((LinearRingNode)this.transformation).getGeometry());
          }
        }
        this.transformation = null;
        return;
      }
    }
    if (name.equalsIgnoreCase(tagNames[3]) && isTagOpen() && this.transformation == null) {
      CloseTag();
    }
  }
  
  // Reverses the XOR encoding applied to the stored tag names
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    int index = 0;
    do
    {
      int key;
      switch (index % 5)
      {
      case 0: 
        key = 27;
        break;
      case 1: 
        key = 37;
        break;
      case 2: 
        key = 115;
        break;
      case 3: 
        key = 31;
        break;
      default: 
        key = 7;
      }
      chars[index] = ((char)(chars[index] ^ key));
      index++;
    } while (index < chars.length);
    return new String(chars).intern();
  }
  
  private static final String[] tagNames = { decode(""), decode(""), decode(""), decode("") };
}
