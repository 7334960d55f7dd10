/*
 * Reads a boolean refresh-visibility setting from element text while startElement and endElement
 * are called in SAX order. A start tag matching tagNames[2] resets the flag to false and opens the
 * tag, provided the tag is closed and no child is set. endElement derives the flag from the
 * trimmed body, then closes the tag on a name matching tagNames[1]. Whenever the static
 * GeometryNode.enabled flag is set, the result is forced to false.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RefreshVisibilityNode
  extends Node
{
  boolean refreshVisibility = false;
  
  public RefreshVisibilityNode(Utils utils)
  {
    this.utils = utils;
  }
  
  public boolean getRefreshVisibility()
  {
    return this.refreshVisibility;
  }
  
  @Override
  public void startElement(String name, Attributes attributes)
    throws SAXException
  {
    if (!name.equalsIgnoreCase(tagNames[2])) {
      return;
    }
    if (!isTagClosed()) {
      return;
    }
    if (this.child != null) {
      return;
    }
    this.refreshVisibility = false;
    
    OpenTag();
  }
  
  @Override
  public void endElement(String name)
    throws SAXException
  {
    // The flag is read once, so both overrides below see the same value.
    boolean flag = GeometryNode.enabled;
    if (this.bodyText != null)
    {
      String text = this.bodyText.toString().trim();
      // Only an empty trimmed body or text equal to tagNames[0], ignoring case, gives true; any
      // other text gives false.
      if ((text.equalsIgnoreCase("")) || (text.equalsIgnoreCase(tagNames[0])))
      {
        this.refreshVisibility = true;
        if (flag) {
          this.refreshVisibility = false;
        }
      }
      else
      {
        this.refreshVisibility = false;
      }
      // This second check covers both branches, so the result is false whenever the flag is set,
      // whatever the text.
      if (flag) {
        this.refreshVisibility = false;
      }
    }
    else
    {
      // A missing body always gives false.
      this.refreshVisibility = false;
    }
    if (!name.equalsIgnoreCase(tagNames[1])) {
      return;
    }
    if (!isTagOpen()) {
      return;
    }
    if (this.child != null) {
      return;
    }
    CloseTag();
  }
  
  /**
   * Index 2 names the opening tag, index 1 the closing tag, and index 0 is the body text that
   * means true.
   */
  private static final String[] tagNames;
  
  // Decodes the XOR-masked tag names.
  static
  {
    String[] encoded = { "", "", "" };
    String[] names = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++)
    {
      char[] chars = encoded[n].toCharArray();
      int k = 0;
      while (k < chars.length) {
        int key;
        switch (k % 5)
        {
        case 0: 
          key = 110;
          break;
        case 1: 
          key = 15;
          break;
        case 2: 
          key = 25;
          break;
        case 3: 
          key = 100;
          break;
        default: 
          key = 63;
        }
        chars[k] = (char)(chars[k] ^ key);
        k++;
      }
      names[n] = new String(chars).intern();
    }
    tagNames = names;
  }
}
