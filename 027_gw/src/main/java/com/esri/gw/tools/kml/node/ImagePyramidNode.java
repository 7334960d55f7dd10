/*
 * Parses one image pyramid element from a SAX event stream, building on Node. startElement opens
 * this node on its own tag, then creates a child node for each recognized sub-tag and forwards
 * every later event to that child until it reports closed. endElement stores the finished child in
 * the field that matches its type and then clears it, so at most one child is active at a time.
 * The shared GeometryNode.fallThrough flag decides whether one tag or type may match more than one
 * branch.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ImagePyramidNode
  extends Node
{
  public ImagePyramidNode(Utils utils)
  {
    setBodyStore(false);
    this.utils = utils;
  }
  
  /**
   * Each stays null until the matching child element closes, and all four are reset whenever this
   * element reopens.
   */
  TileSizeNode tileSize = null;
  MaxWidthNode maxWidth = null;
  MaxHeightNode maxHeight = null;
  GridOriginNode gridOrigin = null;
  
  public TileSizeNode getTileSize()
  {
    return this.tileSize;
  }
  
  public MaxWidthNode getMaxWidth()
  {
    return this.maxWidth;
  }
  
  public MaxHeightNode getMaxHeight()
  {
    return this.maxHeight;
  }
  
  public GridOriginNode isGridOrigin()
  {
    return this.gridOrigin;
  }
  
  @Override
  public void startElement(String name, Attributes attributes)
    throws SAXException
  {
    // Read once, so every branch in this call sees the same value of the shared static flag.
    boolean fallThrough = GeometryNode.fallThrough;
    // Clearing the fields on a fresh opening keeps values from an earlier element from carrying
    // over.
    if (name.equalsIgnoreCase(tagNames[2]) && isTagClosed() && this.child == null)
    {
      this.tileSize = null;
      this.maxWidth = null;
      this.maxHeight = null;
      this.gridOrigin = null;
      OpenTag();
      return;
    }
    if (this.child == null)
    {
      // Unless fallThrough is set, the first matching tag ends the search
      create:
      {
        if (name.equalsIgnoreCase(tagNames[5]))
        {
          this.child = new TileSizeNode(this.utils);
          if (!fallThrough) {
            break create;
          }
        }
        if (name.equalsIgnoreCase(tagNames[3]))
        {
          this.child = new MaxWidthNode(this.utils);
          if (!fallThrough) {
            break create;
          }
        }
        if (name.equalsIgnoreCase(tagNames[4]))
        {
          this.child = new MaxHeightNode(this.utils);
          if (!fallThrough) {
            break create;
          }
        }
        if (name.equalsIgnoreCase(tagNames[1])) {
          this.child = new GridOriginNode(this.utils);
        }
      }
    }
    // The child receives the start tag that created it, so it can open itself, and later events
    // reach it through this same call.
    if (this.child != null) {
      this.child.startElement(name, attributes);
    }
  }
  
  @Override
  public void endElement(String name)
    throws SAXException
  {
    boolean fallThrough = GeometryNode.fallThrough;
    if (this.child != null)
    {
      this.child.endElement(name);
      // The return after storing the child keeps the end tag that closed it from also closing this
      // node.
      if (this.child.isTagClosed())
      {
        // Unless fallThrough is set, the first matching type ends the search
        assign:
        {
          if ((this.child instanceof TileSizeNode))
          {
            this.tileSize = ((TileSizeNode)this.child);
            if (!fallThrough) {
              break assign;
            }
          }
          if ((this.child instanceof MaxWidthNode))
          {
            this.maxWidth = ((MaxWidthNode)this.child);
            if (!fallThrough) {
              break assign;
            }
          }
          if ((this.child instanceof MaxHeightNode))
          {
            this.maxHeight = ((MaxHeightNode)this.child);
            if (!fallThrough) {
              break assign;
            }
          }
          if ((this.child instanceof GridOriginNode)) {
            this.gridOrigin = ((GridOriginNode)this.child);
          }
        }
        this.child = null;
        return;
      }
    }
    // Closing waits until no child is active, and it matches tagNames[0] while opening matches
    // tagNames[2].
    if (name.equalsIgnoreCase(tagNames[0]) && isTagOpen() && this.child == null) {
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
      // The key cycles by position with period five. For example, index 7 gives 7 % 5 = 2, which
      // selects the third key. Because XOR is its own inverse, the same routine both encodes and
      // decodes.
      switch (index % 5)
      {
      case 0: 
        key = 38;
        break;
      case 1: 
        key = 95;
        break;
      case 2: 
        key = 82;
        break;
      case 3: 
        key = 58;
        break;
      default: 
        key = 108;
      }
      chars[index] = ((char)(chars[index] ^ key));
      index++;
    }
    return new String(chars).intern();
  }
  
  private static final String[] tagNames = { decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
}
