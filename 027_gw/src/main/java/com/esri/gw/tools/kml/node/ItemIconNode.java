/*
 * Builds an ItemIcon from the SAX events of one icon element. When the node is closed and has no
 * child, the opening tag tagNames[1] starts a fresh ItemIcon and opens the node. Nested elements
 * are handed to a StateNode or HRefNode child, which receives every later event until it reports
 * itself closed. When an HRefNode closes, its href is copied into the icon. The closing tag
 * tagNames[3] closes this node only while no child is active.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.ItemIcon;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemIconNode
  extends Node
{
  ItemIcon itemIcon;
  /**
   * Index 0 starts a StateNode child, 1 opens this node, 2 starts an HRefNode child and 3 closes
   * this node.
   */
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
    this.utils = url;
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
      (isTagClosed()) && (this.child == null))
    {
      // Each opening creates a new ItemIcon, so a reused node does not keep the previous href, and
      // getItemIcon returns null until the first opening.
      this.itemIcon = new ItemIcon();
      OpenTag();
      return;
    }
    if (this.child == null)
    {
      boolean isState = name.equalsIgnoreCase(tagNames[0]);
      if (isState) {
        this.child = new StateNode(this.utils);
      }
      // A name matching tagNames[0] keeps its StateNode unless GeometryNode.alternateFlow is set
      // and the name also matches tagNames[2], in which case an HRefNode replaces it.
      if (((!isState) || (GeometryNode.alternateFlow)) && (name.equalsIgnoreCase(tagNames[2]))) {
        this.child = new HRefNode(this.utils);
      }
    }
    if (this.child != null) {
      // The new child also gets the start event that created it, so it can open its own tag.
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
        if ((!(this.child instanceof StateNode)) && (this.child instanceof HRefNode))
        {
          HRefNode hr = (HRefNode)this.child;
          this.itemIcon.setHref(hr.getHRef());
        }
        // Dropping the child lets the next nested element choose a new handler and lets the
        // closing tag reach this node again.
        this.child = null;
      }
    }
    else if ((name.equalsIgnoreCase(tagNames[3])) && 
      (isTagOpen()) && (this.child == null))
    {
      CloseTag();
    }
  }
}
