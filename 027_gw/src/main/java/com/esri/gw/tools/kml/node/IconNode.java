/*
 * Builds an Icon object from a stream of SAX callbacks by acting as one node in a tree of element
 * handlers. A matching start tag, seen while this node is closed and has no child, creates the
 * Icon and opens the node. Later start tags pick a child node by name and forward to it. Each end
 * tag goes to the active child, and once that child closes, its parsed value is copied into the
 * Icon by the child's type. The opening tag must arrive before any child closes, because the
 * values are written into the Icon it creates.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Icon;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class IconNode
  extends Node
{
  /**
   * Created only by the opening tag, so it stays null until then; a later opening tag, after this
   * node has closed, replaces it.
   */
  Icon icon;
  private static final String[] tagNames;
  
  /**
   * The same Utils instance is passed to every child node and to the Icon, so generated ids and
   * helpers come from one source.
   */
  public IconNode(Utils url)
  {
    setBodyStore(false);
    this.utils = url;
  }
  
  public Icon getIcon()
  {
    return this.icon;
  }
  
  @Override
  public void startElement(String name, Attributes atts)
    throws SAXException
  {
    // This test applies only while the node is closed and idle, so a repeated name inside an open
    // node is treated as a child, not a restart.
    if ((name.equalsIgnoreCase(tagNames[6])) && (isTagClosed()) && 
      (this.child == null))
    {
      this.icon = new Icon(this.utils);
      String id = atts.getValue(tagNames[3]);
      // Falls back to a generated id when the attribute is absent.
      this.icon.setId(id != null ? id : this.utils.generateId());
      OpenTag();
      return;
    }
    else
    {
      // A new child is chosen only when none is active; names that match no branch leave it null,
      // and the element is ignored.
      if (this.child == null) {
        if (name.equalsIgnoreCase(tagNames[1]))
        {
          this.child = new HRefNode(this.utils);
        }
        else if (name.equalsIgnoreCase(""))
        {
          this.child = new GxXNode(this.utils);
        }
        else if (name.equalsIgnoreCase(""))
        {
          this.child = new GxYNode(this.utils);
        }
        else if (name.equalsIgnoreCase(""))
        {
          this.child = new GxWNode(this.utils);
        }
        else if (name.equalsIgnoreCase(""))
        {
          this.child = new GxHNode(this.utils);
        }
        else if (name.equalsIgnoreCase(tagNames[5]))
        {
          this.child = new RefreshModeNode(this.utils);
        }
        else if (name.equalsIgnoreCase(tagNames[4]))
        {
          this.child = new RefreshIntervalNode(this.utils);
        }
        else if (name.equalsIgnoreCase(tagNames[2]))
        {
          this.child = new ViewRefreshModeNode(this.utils);
        }
      }
    }
    // An active child receives every nested start tag, so deeper structure is handled by that
    // child and not here.
    if (this.child != null) {
      this.child.startElement(name, atts);
    }
  }
  
  @Override
  public void endElement(String name)
    throws SAXException
  {
    if (this.child != null)
    {
      this.child.endElement(name);
      // Values are copied only once the child reports its own tag closed, which keeps partial
      // values out of the Icon.
      if (this.child.isTagClosed())
      {
        HRefNode hRef;
        if ((this.child instanceof HRefNode))
        {
          hRef = (HRefNode)this.child;
          this.icon.setHref(hRef.getHRef());
        }
        else
        {
          GxXNode x;
          if ((this.child instanceof GxXNode))
          {
            x = (GxXNode)this.child;
            this.icon.setX(x.getGxX());
          }
          else
          {
            GxYNode y;
            if ((this.child instanceof GxYNode))
            {
              y = (GxYNode)this.child;
              this.icon.setY(y.getGxY());
            }
            else
            {
              GxWNode w;
              if ((this.child instanceof GxWNode))
              {
                w = (GxWNode)this.child;
                this.icon.setW(w.getGxW());
              }
              else
              {
                GxHNode h;
                if ((this.child instanceof GxHNode))
                {
                  h = (GxHNode)this.child;
                  this.icon.setH(h.getGxH());
                }
                else
                {
                  RefreshModeNode refreshMode;
                  if ((this.child instanceof RefreshModeNode))
                  {
                    refreshMode = (RefreshModeNode)this.child;
                    this.icon.setRefreshMode(refreshMode.getRefreshMode());
                  }
                  else
                  {
                    RefreshIntervalNode refreshInterval;
                    if ((this.child instanceof RefreshIntervalNode))
                    {
                      refreshInterval = (RefreshIntervalNode)this.child;
                      this.icon.setRefreshInterval(refreshInterval.getRefreshInterval());
                    }
                    else
                    {
                      ViewRefreshModeNode viewRefreshMode;
                      if ((this.child instanceof ViewRefreshModeNode))
                      {
                        viewRefreshMode = (ViewRefreshModeNode)this.child;
                        this.icon.setViewRefreshMode(viewRefreshMode.getViewRefreshMode());
                      }
                    }
                  }
                }
              }
            }
          }
        }
        // Clearing the child lets the next sibling element choose a fresh handler.
        this.child = null;
      }
    }
    else if (name.equalsIgnoreCase(tagNames[0]))
    {
      if (isTagOpen()) {
        if (this.child == null) {
          CloseTag();
        }
      }
    }
  }
  
  /**
   * Each entry is decoded once at class load, and its index is kept.
   */
  static
  {
    // Tag and attribute names are stored XOR-encoded
    String[] encoded = { "", "", "", "", "", "", "" };
    tagNames = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      tagNames[n] = decode(encoded[n]);
    }
  }
  
  private static String decode(String value)
  {
    char[] chars = value.toCharArray();
    int pos = 0;
    while (pos < chars.length)
    {
      int mask;
      // The mask repeats every five characters; for example, position 7 gives 7 % 5 = 2, so mask
      // 110 is applied.
      switch (pos % 5)
      {
      case 0:
        mask = 7;
        break;
      case 1:
        mask = 4;
        break;
      case 2:
        mask = 110;
        break;
      case 3:
        mask = 56;
        break;
      default:
        mask = 58;
        break;
      }
      chars[pos] = (char)(chars[pos] ^ mask);
      pos++;
    }
    // Interning makes equal decoded names share one String instance.
    return new String(chars).intern();
  }
}
