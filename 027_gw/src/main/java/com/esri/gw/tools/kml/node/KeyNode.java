/*
 * Reads one key element and turns its body text into a StyleStateEnum value. The opening tag
 * tagNames[1] resets the state to normal and opens the node, and other start events are ignored.
 * On every end event the trimmed body is matched to an enum constant by name. A missing body, text
 * that names no constant, or GeometryNode.alternateFlow being set leaves the value at normal. The
 * node closes only on tagNames[0].
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.StyleStateEnum;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class KeyNode
  extends Node
{
  StyleStateEnum styleState = StyleStateEnum.normal;
  private static final String[] tagNames = { decode(""), decode("") };
  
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
          mask = 69;
          break;
        case 1:
          mask = 53;
          break;
        case 2:
          mask = 34;
          break;
        case 3:
          mask = 1;
          break;
        default:
          mask = 83;
          break;
      }
      chars[index] = (char)(chars[index] ^ mask);
    }
    return new String(chars).intern();
  }
  
  public KeyNode(Utils url)
  {
    this.utils = url;
  }
  
  public StyleStateEnum getKey()
  {
    return this.styleState;
  }
  
  @Override
  public void startElement(String name, Attributes attributes)
    throws SAXException
  {
    if ((name.equalsIgnoreCase(tagNames[1])) && 
      (isTagClosed()) && (this.child == null))
    {
      this.styleState = StyleStateEnum.normal;
      OpenTag();
      return;
    }
  }
  
  @Override
  public void endElement(String name)
    throws SAXException
  {
    boolean hasBody = this.bodyText != null;
    if (hasBody)
    {
      String key = this.bodyText.toString().trim();
      try
      {
        // valueOf needs the exact constant name, so " normal " trims to "normal" and matches,
        // while any unknown or differently cased text throws and is caught below.
        this.styleState = StyleStateEnum.valueOf(key);
      }
      catch (Exception f)
      {
        this.styleState = StyleStateEnum.normal;
      }
    }
    // When alternateFlow is set, this overrides a successfully parsed key with normal.
    if ((!hasBody) || (GeometryNode.alternateFlow))
    {
      this.styleState = StyleStateEnum.normal;
    }
    // The body is parsed on any end event, whatever its name, before this close check runs.
    if (name.equalsIgnoreCase(tagNames[0])) {
      if ((isTagOpen()) && (this.child == null)) {
        CloseTag();
      }
    }
  }
}
