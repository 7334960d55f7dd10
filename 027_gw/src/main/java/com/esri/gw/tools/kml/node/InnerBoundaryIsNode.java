/*
 * Parses an inner boundary element and keeps the ring or line string found inside it as a Line. It
 * opens on its own start tag and creates a child node for a recognized sub-tag. It forwards events
 * to that child, and when the child closes it takes the child's geometry and drops the child. The
 * shared GeometryNode.fallThrough flag controls whether one tag may match both branches.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Line;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class InnerBoundaryIsNode
  extends Node
{
  /**
   * Holds the empty Line made on opening until a nested element closes and its geometry replaces
   * it.
   */
  Line line;
  
  public InnerBoundaryIsNode(Utils utils)
  {
    setBodyStore(false);
    this.utils = utils;
  }
  
  /**
   * Returns null before this element has ever opened, since the field starts unset.
   */
  public GeometryNode getGeometry()
  {
    return this.line;
  }
  
  @Override
  public void startElement(String name, Attributes attributes)
    throws SAXException
  {
    if (name.equalsIgnoreCase(tagNames[2]) && isTagClosed() && this.child == null)
    {
      // A fresh Line on each opening means getGeometry returns a non-null value once the tag is
      // seen, even if no nested element follows.
      this.line = new Line(this.utils);
      OpenTag();
      return;
    }
    if (this.child == null)
    {
      // Unless fallThrough is set, the first matching tag ends the search
      create:
      {
        if (name.equalsIgnoreCase(tagNames[1]))
        {
          this.child = new LineStringNode(this.utils);
          if (!GeometryNode.fallThrough) {
            break create;
          }
        }
        if (name.equalsIgnoreCase(tagNames[0])) {
          this.child = new LinearRingNode(this.utils);
        }
      }
    }
    if (this.child != null) {
      this.child.startElement(name, attributes);
    }
  }
  
  @Override
  public void endElement(String name)
    throws SAXException
  {
    if (this.child != null)
    {
      this.child.endElement(name);
      if (this.child.isTagClosed())
      {
        // Unless fallThrough is set, the first matching type ends the search
        assign:
        {
          if ((this.child instanceof LineStringNode))
          {
            // The child's geometry must be a Line, or this cast throws ClassCastException.
            this.line = ((Line)((LineStringNode)this.child).getGeometry());
            if (!GeometryNode.fallThrough) {
              break assign;
            }
          }
          if ((this.child instanceof LinearRingNode)) {
            this.line = ((Line)((LinearRingNode)this.child).getGeometry());
          }
        }
        // Clearing the child lets the next sub-tag create a new one, and the return keeps its end
        // tag from closing this node.
        this.child = null;
        return;
      }
    }
    // Only this element's end tag closes it, and only when no child is active.
    if (name.equalsIgnoreCase(tagNames[3]) && isTagOpen() && this.child == null) {
      CloseTag();
    }
  }
  
  // Reverses the XOR encoding applied to the stored tag names
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    int index = 0;
    while (index < chars.length) {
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
    }
    return new String(chars).intern();
  }
  
  private static final String[] tagNames = { decode(""), decode(""), decode(""), decode("") };
}
