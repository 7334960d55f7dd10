/*
 * Parses a container element whose nested elements are handed to TargetHRefNode or SourceHRefNode
 * children, keeping the last finished child of each kind. Only one child is active at a time.
 * startElement creates that child from the element name and forwards events to it. endElement
 * forwards end events until the child reports closed, then stores and releases it. The node closes
 * itself only while no child is active.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AliasNode extends Node {

  public AliasNode(Utils url) {
    setBodyStore(false);
    this.utils = url;
  }

  /**
   * Each of these is set only when a child of that type finishes, and stays null until then. A
   * later element of the same kind replaces the earlier one.
   */
  TargetHRefNode targetHRef = null;
  SourceHRefNode sourceHRef = null;

  @Override
  public void startElement(String name, Attributes attributes) throws SAXException
  {
    if ((name.equalsIgnoreCase(AliasNode.tagNames[1])) && (isTagClosed())) {
      if (child == null) {
        OpenTag();
        return;
      }
    }
    if (child == null) {
      if (name.equalsIgnoreCase(AliasNode.tagNames[0])) {
        child = new TargetHRefNode(this.utils);
      } else if (name.equalsIgnoreCase(AliasNode.tagNames[2])) {
        child = new SourceHRefNode(this.utils);
      }
    }
    // The new child receives the same start event that created it, so it sees its own opening tag.
    if (child != null)
      child.startElement(name, attributes);
  }

  @Override
  public void endElement(String name) throws SAXException
  {
    if (child != null) {
      child.endElement(name);
      if (child.isTagClosed()) {
        if ((child instanceof TargetHRefNode)) {
          this.targetHRef = ((TargetHRefNode)child);
        } else if ((child instanceof SourceHRefNode)) {
          this.sourceHRef = ((SourceHRefNode)child);
        }
        child = null;
      }
    } else if ((name.equalsIgnoreCase(AliasNode.tagNames[3])) && 
      (isTagOpen()))
      if (child == null)
        CloseTag();
  }

  private static final String[] tagNames = {
    decode(""),
    decode(""),
    decode(""),
    decode("")
  };

  // XORs each character with a five-value rolling key to restore the tag name
  private static String decode(String s)
  {
    char[] chars = s.toCharArray();
    for (int n = 0; n < chars.length; n++)
    {
      int key;
      switch (n % 5)
      {
      case 0:
        key = 66;
        break;
      case 1:
        key = 30;
        break;
      case 2:
        key = 66;
        break;
      case 3:
        key = 61;
        break;
      default:
        key = 87;
        break;
      }
      chars[n] = (char) (chars[n] ^ key);
    }
    return new String(chars).intern();
  }
}
