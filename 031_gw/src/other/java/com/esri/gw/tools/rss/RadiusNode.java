package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RadiusNode
  extends Node
{
  private static final String tagName = decode("");
  double radius = 0.0D;
  
  // Undoes the per-position XOR scrambling of the embedded tag name
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++)
    {
      int key;
      switch (index % 5)
      {
      case 0: 
        key = 96;
        break;
      case 1: 
        key = 27;
        break;
      case 2: 
        key = 74;
        break;
      case 3: 
        key = 3;
        break;
      default: 
        key = 21;
        break;
      }
      chars[index] = (char)(chars[index] ^ key);
    }
    return new String(chars).intern();
  }
  
  public double getRadius()
  {
    return this.radius;
  }
  
  @Override
  public void startElement(String localName, Attributes attributes)
    throws SAXException
  {
    if ((localName.equalsIgnoreCase(tagName)) && 
      (isTagClosed()) && (this.childNode == null))
    {
      // Clears the radius from an earlier element, so an element without readable text reports
      // 0.0.
      this.radius = 0.0D;
      OpenTag();
      return;
    }
  }
  
  @Override
  public void endElement(String localName)
    throws SAXException
  {
    // The value is reparsed on every end event, before the name check. For example, " 12.5 " trims
    // to 12.5, while "12 km" throws NumberFormatException and gives 0.0.
    if (this.textBuffer != null)
    {
      try
      {
        this.radius = Double.valueOf(this.textBuffer.toString().trim()).doubleValue();
      }
      catch (NumberFormatException ex)
      {
        this.radius = 0.0D;
      }
    }
    else
    {
      this.radius = 0.0D;
    }
    if ((localName.equalsIgnoreCase(tagName)) && 
      (isTagOpen()) && (this.childNode == null))
    {
      CloseTag();
      return;
    }
  }
}
