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
    this.url = utils;
  }
  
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
    boolean fallThrough = GeometryNode.fallThrough;
    if (name.equalsIgnoreCase(tagNames[2]) && isTagClosed() && this.transformation == null)
    {
      this.tileSize = null;
      this.maxWidth = null;
      this.maxHeight = null;
      this.gridOrigin = null;
      OpenTag();
      return;
    }
    if (this.transformation == null)
    {
      // Unless fallThrough is set, the first matching tag ends the search
      create:
      {
        if (name.equalsIgnoreCase(tagNames[5]))
        {
          this.transformation = new TileSizeNode(this.url);
          if (!fallThrough) {
            break create;
          }
        }
        if (name.equalsIgnoreCase(tagNames[3]))
        {
          this.transformation = new MaxWidthNode(this.url);
          if (!fallThrough) {
            break create;
          }
        }
        if (name.equalsIgnoreCase(tagNames[4]))
        {
          this.transformation = new MaxHeightNode(this.url);
          if (!fallThrough) {
            break create;
          }
        }
        if (name.equalsIgnoreCase(tagNames[1])) {
          this.transformation = new GridOriginNode(this.url);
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
    boolean fallThrough = GeometryNode.fallThrough;
    if (this.transformation != null)
    {
      this.transformation.endElement(name);
      if (this.transformation.isTagClosed())
      {
        // Unless fallThrough is set, the first matching type ends the search
        assign:
        {
          if ((this.transformation instanceof TileSizeNode))
          {
            this.tileSize = ((TileSizeNode)this.transformation);
            if (!fallThrough) {
              break assign;
            }
          }
          if ((this.transformation instanceof MaxWidthNode))
          {
            this.maxWidth = ((MaxWidthNode)this.transformation);
            if (!fallThrough) {
              break assign;
            }
          }
          if ((this.transformation instanceof MaxHeightNode))
          {
            this.maxHeight = ((MaxHeightNode)this.transformation);
            if (!fallThrough) {
              break assign;
            }
          }
          if ((this.transformation instanceof GridOriginNode)) {
            this.gridOrigin = ((GridOriginNode)this.transformation);
          }
        }
        this.transformation = null;
        return;
      }
    }
    if (name.equalsIgnoreCase(tagNames[0]) && isTagOpen() && this.transformation == null) {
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
    } while (index < chars.length);
    return new String(chars).intern();
  }
  
  private static final String[] tagNames = { decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
}
