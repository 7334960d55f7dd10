/*
 * Reads an ItemIconModeEnum constant from the text body of an element and exposes it through
 * getItemIconState. The tag opens on a start event whose name matches the second decoded tag name,
 * and it closes on an end event matching the first, which is the reverse of the order used for
 * opening. Every end event parses the trimmed body by constant name. The state falls back to
 * closed when the body is absent, does not name a constant, or GeometryNode.flag is set.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.ItemIconModeEnum;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StateNode
  extends Node
{
  /**
   * Defaults to closed, which is also the fallback for every failed or suppressed parse.
   */
  ItemIconModeEnum state = ItemIconModeEnum.closed;
  
  private static final String[] tagNames;
  
  static
  {
    // Tag names are stored XOR-encoded with a repeating five-value key
    String[] encoded = { "", "" };
    String[] decoded = new String[2];
    for (int index = 0; index < encoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      int pos = 0;
      while (pos < chars.length) {
        int key;
        switch (pos % 5)
        {
        case 0: 
          key = 90; break;
        case 1: 
          key = 55; break;
        case 2: 
          key = 2; break;
        case 3: 
          key = 94; break;
        default: 
          key = 88;
        }
        chars[pos] = ((char)(chars[pos] ^ key));
        pos++;
      }
      decoded[index] = new String(chars).intern();
    }
    tagNames = decoded;
  }
  
  public StateNode(Utils u)
  {
    this.utils = u;
  }
  
  public ItemIconModeEnum getItemIconState() {
    return this.state;
  }
  
  @Override
  public void startElement(String uri, Attributes att) throws SAXException {
    // Opening resets the state to closed, so a value from an earlier element does not carry over.
    if (uri.equalsIgnoreCase(tagNames[1]))
      if (isTagClosed())
      {
        if (this.child != null) {
          return;
        }
        
        this.state = ItemIconModeEnum.closed;
        
        OpenTag();
      }
  }
  
  @Override
  public void endElement(String uri) throws SAXException
  {
    // For example, a body of " closed " trims to "closed" and maps to ItemIconModeEnum.closed; an
    // unknown name makes valueOf throw, and the catch restores closed.
    if (this.bodyText != null) {
      String str = this.bodyText.toString().trim();
      try {
        this.state = ItemIconModeEnum.valueOf(str);
      } catch (Exception t) {
        this.state = ItemIconModeEnum.closed;
      }
      // When GeometryNode.flag is set, this overrides even a successful parse, so the result is
      // always closed.
      if (GeometryNode.flag) {
        this.state = ItemIconModeEnum.closed;
      }
    } else {
      this.state = ItemIconModeEnum.closed;
    }
    // The state has already been updated above, even when this end event does not close the tag.
    if (uri.equalsIgnoreCase(tagNames[0]))
      if (isTagOpen())
      {
        if (this.child != null) {
          return;
        }
        
        CloseTag();
      }
  }
}
