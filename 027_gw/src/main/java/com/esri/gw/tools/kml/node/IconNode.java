package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Icon;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class IconNode
  extends Node
{
  Icon icon;
  private static final String[] tagNames;
  
  public IconNode(Utils url)
  {
    setBodyStore(false);
    this.url = url;
  }
  
  public Icon getIcon()
  {
    return this.icon;
  }
  
  @Override
  public void startElement(String name, Attributes atts)
    throws SAXException
  {
    if ((name.equalsIgnoreCase(tagNames[6])) && (isTagClosed()) && 
      (this.transformation == null))
    {
      this.icon = new Icon(this.url);
      String id = atts.getValue(tagNames[3]);
      this.icon.setId(id != null ? id : this.url.generateId());
      OpenTag();
      return;
    }
    else
    {
      if (this.transformation == null) {
        if (name.equalsIgnoreCase(tagNames[1]))
        {
          this.transformation = new HRefNode(this.url);
        }
        else if (name.equalsIgnoreCase(""))
        {
          this.transformation = new GxXNode(this.url);
        }
        else if (name.equalsIgnoreCase(""))
        {
          this.transformation = new GxYNode(this.url);
        }
        else if (name.equalsIgnoreCase(""))
        {
          this.transformation = new GxWNode(this.url);
        }
        else if (name.equalsIgnoreCase(""))
        {
          this.transformation = new GxHNode(this.url);
        }
        else if (name.equalsIgnoreCase(tagNames[5]))
        {
          this.transformation = new RefreshModeNode(this.url);
        }
        else if (name.equalsIgnoreCase(tagNames[4]))
        {
          this.transformation = new RefreshIntervalNode(this.url);
        }
        else if (name.equalsIgnoreCase(tagNames[2]))
        {
          this.transformation = new ViewRefreshModeNode(this.url);
        }
      }
    }
    if (this.transformation != null) {
      this.transformation.startElement(name, atts);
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
        HRefNode hRef;
        if ((this.transformation instanceof HRefNode))
        {
          hRef = (HRefNode)this.transformation;
          this.icon.setHref(hRef.getHRef());
        }
        else
        {
          GxXNode x;
          if ((this.transformation instanceof GxXNode))
          {
            x = (GxXNode)this.transformation;
            this.icon.setX(x.getGxX());
          }
          else
          {
            GxYNode y;
            if ((this.transformation instanceof GxYNode))
            {
              y = (GxYNode)this.transformation;
              this.icon.setY(y.getGxY());
            }
            else
            {
              GxWNode w;
              if ((this.transformation instanceof GxWNode))
              {
                w = (GxWNode)this.transformation;
                this.icon.setW(w.getGxW());
              }
              else
              {
                GxHNode h;
                if ((this.transformation instanceof GxHNode))
                {
                  h = (GxHNode)this.transformation;
                  this.icon.setH(h.getGxH());
                }
                else
                {
                  RefreshModeNode refreshMode;
                  if ((this.transformation instanceof RefreshModeNode))
                  {
                    refreshMode = (RefreshModeNode)this.transformation;
                    this.icon.setRefreshMode(refreshMode.getRefreshMode());
                  }
                  else
                  {
                    RefreshIntervalNode refreshInterval;
                    if ((this.transformation instanceof RefreshIntervalNode))
                    {
                      refreshInterval = (RefreshIntervalNode)this.transformation;
                      this.icon.setRefreshInterval(refreshInterval.getRefreshInterval());
                    }
                    else
                    {
                      ViewRefreshModeNode viewRefreshMode;
                      if ((this.transformation instanceof ViewRefreshModeNode))
                      {
                        viewRefreshMode = (ViewRefreshModeNode)this.transformation;
                        this.icon.setViewRefreshMode(viewRefreshMode.getViewRefreshMode());
                      }
                    }
                  }
                }
              }
            }
          }
        }
        this.transformation = null;
      }
    }
    else if (name.equalsIgnoreCase(tagNames[0]))
    {
      if (isTagOpen()) {
        if (this.transformation == null) {
          CloseTag();
        }
      }
    }
  }
  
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
    do
    {
      int mask;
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
    } while (pos < chars.length);
    return new String(chars).intern();
  }
}
