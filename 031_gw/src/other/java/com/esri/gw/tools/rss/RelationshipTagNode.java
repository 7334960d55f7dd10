package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RelationshipTagNode
  extends Node
{
  private static final String tagName = decode("");
  /**
   * Initialised to an empty string, so the getter never returns null.
   */
  String relationshipTag = "";
  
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
        key = 8;
        break;
      case 1: 
        key = 55;
        break;
      case 2: 
        key = 124;
        break;
      case 3: 
        key = 126;
        break;
      default: 
        key = 85;
        break;
      }
      chars[index] = (char)(chars[index] ^ key);
    }
    return new String(chars).intern();
  }
  
  public String getRelationshipTag()
  {
    return this.relationshipTag;
  }
  
  @Override
  public void startElement(String localName, Attributes attributes)
    throws SAXException
  {
    if ((localName.equalsIgnoreCase(tagName)) && 
      (isTagClosed()) && (this.childNode == null))
    {
      // Clears any value from an earlier element of the same name before the new one is read.
      this.relationshipTag = "";
      OpenTag();
      return;
    }
  }
  
  @Override
  public void endElement(String localName)
    throws SAXException
  {
    if (this.textBuffer != null) {
      // Runs on every end event, matching name or not. A null buffer keeps the existing value.
      this.relationshipTag = this.textBuffer.toString().trim();
    }
    if ((localName.equalsIgnoreCase(tagName)) && 
      (isTagOpen()) && (this.childNode == null))
    {
      CloseTag();
      return;
    }
  }
}
