package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RootNode
  extends DefaultHandler
{
  private static final String[] tagNames = { decode(""), decode(""), decode("") };
  RssNode rss;
  AtomNode atom;
  Node currentNode;
  /**
   * Starting at 1 makes the first generated id "1".
   */
  int idCounter = 1;
  StringBuilder textBuffer;
  
  // Undoes the per-position XOR scrambling of the embedded tag names
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++)
    {
      int key;
      switch (index % 5)
      {
      case 0: 
        key = 33;
        break;
      case 1: 
        key = 74;
        break;
      case 2: 
        key = 61;
        break;
      case 3: 
        key = 77;
        break;
      default: 
        key = 89;
        break;
      }
      chars[index] = (char)(chars[index] ^ key);
    }
    return new String(chars).intern();
  }
  
  public AtomNode getAtom()
  {
    return this.atom;
  }
  
  public RssNode getRss()
  {
    return this.rss;
  }
  
  public String generateId()
  {
    // Returns the value before the increment. With the counter at 1 it becomes 2 and "1" is
    // returned; the next call returns "2".
    this.idCounter += 1;
    return String.valueOf(this.idCounter - 1);
  }
  
  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes)
    throws SAXException
  {
    String name = localName;
    // Falls back to the qualified name when the parser supplies no local name, as SAX parsers do
    // when they do not process namespaces.
    if ((name == null) || ("".equals(name))) {
      name = qName;
    }
    int i = name.indexOf("");
    // The prefix is cut only when the separator sits after the first character. An absent
    // separator (-1) or one at index 0 leaves name unchanged.
    if (i > 0) {
      name = name.substring(i + 1);
    }
    // The shared branch flag decides whether the remaining checks still run after a match
    createRoot:
    if (this.currentNode == null)
    {
      if (name.equalsIgnoreCase(tagNames[0]))
      {
        this.currentNode = new AtomNode(this);
        if (Node.branchFlag == 0) {
          break createRoot;
        }
      }
      // This check is reached after an Atom match only when branchFlag is non-zero. In that case a
      // match here replaces the AtomNode just created.
      if ((name.equalsIgnoreCase(tagNames[2])) || (name.equalsIgnoreCase(tagNames[1]))) {
        this.currentNode = new RssNode();
      }
    }
    if (this.currentNode != null) {
      // The element that created the node is forwarded as well, so the node sees and opens on its
      // own opening tag.
      this.currentNode.startElement(name, attributes);
    }
  }
  
  @Override
  public void endElement(String uri, String localName, String qName)
    throws SAXException
  {
    String name = localName;
    if ((name == null) || ("".equals(name))) {
      name = qName;
    }
    int i = name.indexOf("");
    if (i > 0) {
      name = name.substring(i + 1);
    }
    if (this.currentNode != null)
    {
      this.currentNode.endElement(name);
      // The finished node is filed by its runtime type. Clearing currentNode lets the next
      // top-level element choose a new node.
      if (this.currentNode.isTagClosed())
      {
        if ((this.currentNode instanceof AtomNode)) {
          this.atom = ((AtomNode)this.currentNode);
        }
        if ((this.currentNode instanceof RssNode)) {
          this.rss = ((RssNode)this.currentNode);
        }
        this.currentNode = null;
      }
    }
  }
  
  @Override
  public void characters(char[] ch, int start, int length)
    throws SAXException
  {
    // Created on first use. It collects every text chunk of the whole document and is not cleared
    // here. Each chunk is also passed on to the active node.
    if (this.textBuffer == null) {
      this.textBuffer = new StringBuilder();
    }
    this.textBuffer.append(ch, start, length);
    if (this.currentNode != null) {
      this.currentNode.characters(ch, start, length);
    }
  }
}
