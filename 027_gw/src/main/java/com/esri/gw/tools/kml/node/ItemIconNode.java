package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.ItemIcon;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemIconNode
  extends Node
{
  ItemIcon itemIcon;
  private static final String[] tagNames = { decode(""), decode(""), decode(""), decode("") };
  
  // Tag names are stored XOR-masked and unmasked when the class loads.
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++)
    {
      int mask;
      switch (index % 5)
      {
        case 0:
          mask = 124;
          break;
        case 1:
          mask = 20;
          break;
        case 2:
          mask = 36;
          break;
        case 3:
          mask = 35;
          break;
        default:
          mask = 20;
          break;
      }
      chars[index] = (char)(chars[index] ^ mask);
    }
    return new String(chars).intern();
  }
  
  public ItemIconNode(Utils url)
  {
    setBodyStore(false);
    this.url = url;
  }
  
  public ItemIcon getItemIcon()
  {
    return itemIcon;
  }
  
  @Override
  public void startElement(String name, Attributes attributes)
    throws SAXException
  {
    if ((name.equalsIgnoreCase(tagNames[1])) && 
      (isTagClosed()) && (this.transformation == null))
    {
      this.itemIcon = new ItemIcon();
      OpenTag();
      return;
    }
    if (this.transformation == null)
    {
      boolean isState = name.equalsIgnoreCase(tagNames[0]);
      if (isState) {
        this.transformation = new StateNode(this.url);
      }
      if (((!isState) || (GeometryNode.alternateFlow)) && (name.equalsIgnoreCase(tagNames[2]))) {
        this.transformation = new HRefNode(this.url);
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
        if ((!(this.transformation instanceof StateNode)) && (this.transformation instanceof HRefNode))
        {
          HRefNode hr = (HRefNode)this.transformation;
          this.itemIcon.setHref(hr.getHRef());
        }
        this.transformation = null;
      }
    }
    else if ((name.equalsIgnoreCase(tagNames[3])) && 
      (isTagOpen()) && (this.transformation == null))
    {
      CloseTag();
    }
  }
}
