/*
 * Builds a StyleMap from an element and the pair elements nested inside it. A matching start event
 * creates the StyleMap, taking its id from an attribute or else from utils.generateId(). Each
 * nested pair element gets a PairNode child, and every later start and end event goes to that
 * child until it reports closed. At that point its pair is added to the map and the child is
 * dropped.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.StyleMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StyleMapNode
  extends Node
{
  /**
   * Stays null until the opening start event arrives; a new object replaces it each time the tag
   * reopens.
   */
  StyleMap styleMap;
  
  private static final String[] tagNames;
  
  static
  {
    // Tag and attribute names are stored XOR-encoded with a repeating five-value key
    String[] encoded = { "", "", "", "" };
    String[] decoded = new String[4];
    for (int index = 0; index < encoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      int pos = 0;
      while (pos < chars.length) {
        int key;
        switch (pos % 5)
        {
        case 0: 
          key = 11; break;
        case 1: 
          key = 70; break;
        case 2: 
          key = 60; break;
        case 3: 
          key = 15; break;
        default: 
          key = 2;
        }
        chars[pos] = ((char)(chars[pos] ^ key));
        pos++;
      }
      decoded[index] = new String(chars).intern();
    }
    tagNames = decoded;
  }
  
  public StyleMapNode(Utils u) {
    // Passes false to setBodyStore, because this node reads only attributes and child elements.
    setBodyStore(false);
    this.utils = u;
  }
  
  public StyleMap getStyleMap() {
    return this.styleMap;
  }
  
  @Override
  public void startElement(String uri, Attributes att) throws SAXException {
    if ((uri.equalsIgnoreCase(tagNames[1])) && 
      (isTagClosed()) && 
      (this.child == null))
    {
      this.styleMap = new StyleMap();
      String id = att.getValue(tagNames[3]);
      
      // When the attribute is absent, a generated id is used, so the map always has a non-null id
      // to pass to setId.
      this.styleMap.setId(id != null ? id : this.utils.generateId());
      OpenTag();
      return;
    }
    
    // The new PairNode also receives this same start event just below, so it sees its own opening
    // tag.
    if ((this.child == null) && (uri.equalsIgnoreCase(tagNames[2]))) {
      this.child = new PairNode(this.utils);
    }
    
    if (this.child != null)
      this.child.startElement(uri, att);
  }
  
  @Override
  public void endElement(String name) throws SAXException {
    if (this.child != null) {
      this.child.endElement(name);
      // Once the child closes, its pair is collected and the child is cleared. The early return
      // keeps this end event from also being tested against this node's own closing name.
      if (this.child.isTagClosed()) {
        if ((this.child instanceof PairNode)) {
          PairNode pn = (PairNode)this.child;
          this.styleMap.addPair(pn.getPair());
        }
        this.child = null;
        return;
      }
    }
    // Reached only when no child was active, or when the child is still open after handling the
    // event; in the second case, the check just below prevents closing.
    if ((name.equalsIgnoreCase(tagNames[0])) && 
      (isTagOpen()))
    {
      if (this.child != null) {
        return;
      }
      CloseTag();
    }
  }
}
