/*
 * Builds a polygon style from SAX parse events, handing each nested element to one child node at a
 * time and copying each finished child's value into color, color mode, fill or outline.
 * startElement opens this node on its own tag when it is closed and has no child. Otherwise it
 * creates a child for a recognized name and forwards the event to it. endElement forwards to the
 * child until the child closes, then takes its value and frees the slot. Once no child is active,
 * endElement can close this node. clone, override and isEquals copy or compare the same fields.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Color;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PolyStyleNode
  extends ColorStyleNode
{
  /**
   * The fill and outline flags start true and change only through a finished FillNode or
   * OutlineNode child, override, or the setters.
   */
  private boolean fill;
  private boolean outline;
  /**
   * Decoded tag names used by the parse methods: entry 3 opens this node, entry 0 closes it, and
   * entries 4, 1, 2 and 5 choose the color, color mode, fill and outline children.
   */
  private static final String[] tagNames;
  
  // Tag names are kept encoded and decoded once when the class loads.
  static
  {
    String[] encoded = { "", "", "", "", "", "" };
    tagNames = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      tagNames[n] = decode(encoded[n]);
    }
  }
  
  /**
   * Each character is XORed with one of five keys chosen by position modulo 5; for example,
   * position 7 gives 7 % 5 = 2, so key 119. The result is interned.
   */
  private static String decode(String text)
  {
    char[] chars = text.toCharArray();
    int pos = 0;
    while (pos < chars.length)
    {
      int key;
      switch (pos % 5)
      {
      case 0:
        key = 39;
        break;
      case 1:
        key = 20;
        break;
      case 2:
        key = 119;
        break;
      case 3:
        key = 101;
        break;
      default:
        key = 97;
        break;
      }
      chars[pos] = (char)(chars[pos] ^ key);
      pos++;
    }
    return new String(chars).intern();
  }
  
  /**
   * Both flags start true, so a style with no fill or outline elements keeps both enabled.
   */
  public PolyStyleNode(Utils utils)
  {
    super(utils);
    setBodyStore(false);
    this.utils = utils;
    this.fill = true;
    this.outline = true;
  }
  
  public boolean isFill()
  {
    return this.fill;
  }
  
  public void setFill(boolean fill)
  {
    this.fill = fill;
  }
  
  public boolean isOutline()
  {
    return this.outline;
  }
  
  public void setOutline(boolean outline)
  {
    this.outline = outline;
  }
  
  @Override
  public void startElement(String name, Attributes attributes)
    throws SAXException
  {
    // When set, the child checks continue past a match instead of stopping.
    boolean check = GeometryNode.flowFlag;
    // The opening tag counts only while this node is closed and has no child; otherwise the event
    // goes to the active child.
    if ((name.equalsIgnoreCase(tagNames[3])) && (isTagClosed()) && (this.child == null))
    {
      OpenTag();
      return;
    }
    // A new child is made only when none is active; an unrecognized name leaves child null, and
    // the event is then dropped.
    createChild:
    if (this.child == null)
    {
      if (name.equalsIgnoreCase(tagNames[4]))
      {
        this.child = new ColorNode(this.utils);
        if (!check) {
          break createChild;
        }
      }
      if (name.equalsIgnoreCase(tagNames[1]))
      {
        this.child = new ColorModeNode(this.utils);
        if (!check) {
          break createChild;
        }
      }
      if (name.equalsIgnoreCase(tagNames[2]))
      {
        this.child = new FillNode(this.utils);
        if (!check) {
          break createChild;
        }
      }
      if (name.equalsIgnoreCase(tagNames[5])) {
        this.child = new OutlineNode(this.utils);
      }
    }
    // The child receives the same start event so it can open itself.
    if (this.child != null) {
      this.child.startElement(name, attributes);
    }
  }
  
  @Override
  public void endElement(String name)
    throws SAXException
  {
    // When set, the child checks continue past a match instead of stopping.
    boolean check = GeometryNode.flowFlag;
    if (this.child != null)
    {
      // The child sees every end event first; only after it reports closed is its value copied
      // here.
      this.child.endElement(name);
      if (this.child.isTagClosed())
      {
        childDone:
        {
          if ((this.child instanceof ColorNode))
          {
            ColorNode color = (ColorNode)this.child;
            setColor(color.getColor());
            if (!check) {
              break childDone;
            }
          }
          if ((this.child instanceof ColorModeNode))
          {
            ColorModeNode colorMode = (ColorModeNode)this.child;
            setColorMode(colorMode.getColorMode());
            if (!check) {
              break childDone;
            }
          }
          if ((this.child instanceof FillNode))
          {
            FillNode fill = (FillNode)this.child;
            setFill(fill.getFill());
            if (!check) {
              break childDone;
            }
          }
          if ((this.child instanceof OutlineNode))
          {
            OutlineNode outline = (OutlineNode)this.child;
            setOutline(outline.getOutline());
          }
        }
        // Clearing the child lets the next start event create a fresh one; returning keeps this
        // same end event from also closing this node.
        this.child = null;
        return;
      }
    }
    if ((name.equalsIgnoreCase(tagNames[0])) && (isTagOpen()) && (this.child == null)) {
      CloseTag();
    }
  }
  
  @Override
  public PolyStyleNode clone()
  {
    // The copy gets the same Utils, and only id, target id, color, color mode and both flags are
    // transferred.
    PolyStyleNode style = new PolyStyleNode(this.utils);
    style.setId(getId());
    style.setTargetId(getTargetId());
    style.setColor(getColor());
    style.setColorMode(getColorMode());
    style.setFill(isFill());
    style.setOutline(isOutline());
    return style;
  }
  
  /**
   * A null style leaves this one unchanged; otherwise the parent override runs first, then fill
   * and outline are copied from style.
   */
  public void override(PolyStyleNode style)
  {
    if (style == null) {
      return;
    }
    super.override(style);
    
    setFill(style.isFill());
    setOutline(style.isOutline());
  }
  
  /**
   * Colors match when both are null or when Color.isEquals holds; if only one is null, the result
   * is false. For example, equal colors with fill true against fill false return false.
   */
  public boolean isEquals(PolyStyleNode polyStyle)
  {
    Color color = getColor();
    Color pcolor = polyStyle.getColor();
    if ((color == null) || (pcolor == null))
    {
      if (color != pcolor) {
        return false;
      }
    }
    else if (!color.isEquals(pcolor)) {
      return false;
    }
    if (getColorMode() != polyStyle.getColorMode()) {
      return false;
    }
    if (isFill() != polyStyle.isFill()) {
      return false;
    }
    if (isOutline() != polyStyle.isOutline()) {
      return false;
    }
    return true;
  }
}
