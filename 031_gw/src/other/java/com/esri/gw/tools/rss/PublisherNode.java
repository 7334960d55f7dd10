/*
 * Collects the trimmed text of one element into publisher, matching the element name against
 * tagName without regard to case. startElement opens the node only when its tag is closed and no
 * child node is active. endElement first copies the inherited textBuffer, then closes the tag when
 * the name matches. A parent is expected to forward both events, starting with the node's own
 * opening element.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PublisherNode
  extends Node
{
  private static final String tagName = decode("");
  String publisher;
  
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
        key = 23;
        break;
      case 1: 
        key = 53;
        break;
      case 2: 
        key = 28;
        break;
      case 3: 
        key = 123;
        break;
      default: 
        key = 47;
        break;
      }
      chars[index] = (char)(chars[index] ^ key);
    }
    return new String(chars).intern();
  }
  
  public String getPublisher()
  {
    return this.publisher;
  }
  
  public void setPublisher(String publisher)
  {
    this.publisher = publisher;
  }
  
  @Override
  public void startElement(String localName, Attributes attributes)
    throws SAXException
  {
    if ((localName.equalsIgnoreCase(tagName)) && 
      (isTagClosed()) && (this.childNode == null))
    {
      // Resets the value left by an earlier element. If no text buffer exists at close, the result
      // stays an empty string.
      this.publisher = "";
      OpenTag();
      return;
    }
  }
  
  @Override
  public void endElement(String localName)
    throws SAXException
  {
    // This runs on every end event before the name test, so buffered text overwrites publisher
    // even for a non-matching name. With a null buffer the previous value is kept.
    if (this.textBuffer != null) {
      this.publisher = this.textBuffer.toString().trim();
    }
    if ((localName.equalsIgnoreCase(tagName)) && 
      (isTagOpen()) && (this.childNode == null))
    {
      CloseTag();
      return;
    }
  }
}
