/*
 * Tracks a refresh mode parsed from element text while startElement and endElement are called in
 * SAX order. A start tag whose name matches tagNames[1] resets the mode to onChange and opens the
 * tag, provided the tag is closed and no child is set. endElement maps the trimmed body text to a
 * RefreshModeEnum constant, then closes the tag on a name matching tagNames[0]. The shared static
 * GeometryNode.enabled flag replaces any parsed value with onChange.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.RefreshModeEnum;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RefreshModeNode
  extends Node
{
  /**
   * onChange is the initial value and also the result of every failed parse, missing body or
   * override below.
   */
  RefreshModeEnum refreshMode = RefreshModeEnum.onChange;
  
  public RefreshModeNode(Utils utils)
  {
    this.utils = utils;
  }
  
  public RefreshModeEnum getRefreshMode()
  {
    return this.refreshMode;
  }
  
  @Override
  public void startElement(String name, Attributes attributes)
    throws SAXException
  {
    if (!name.equalsIgnoreCase(tagNames[1])) {
      return;
    }
    if (!isTagClosed()) {
      return;
    }
    if (this.child != null) {
      return;
    }
    this.refreshMode = RefreshModeEnum.onChange;
    
    OpenTag();
  }
  
  @Override
  public void endElement(String name)
    throws SAXException
  {
    if (this.bodyText != null)
    {
      String text = this.bodyText.toString().trim();
      try
      {
        // valueOf matches constant names exactly and case-sensitively, so text naming no constant
        // throws and is caught below, giving onChange.
        RefreshModeEnum mode = RefreshModeEnum.valueOf(text);
        this.refreshMode = mode;
      }
      catch (Exception e)
      {
        this.refreshMode = RefreshModeEnum.onChange;
      }
      // This check runs after a successful parse too, so a valid mode is still replaced whenever
      // the flag is set.
      if (GeometryNode.enabled) {
        this.refreshMode = RefreshModeEnum.onChange;
      }
    }
    else
    {
      this.refreshMode = RefreshModeEnum.onChange;
    }
    // The closing check uses index 0 of tagNames, while startElement uses index 1.
    if (!name.equalsIgnoreCase(tagNames[0])) {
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
  
  private static final String[] tagNames;
  
  // Decodes the XOR-masked tag names.
  static
  {
    String[] encoded = { "", "" };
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
          key = 14;
          break;
        case 1: 
          key = 81;
          break;
        case 2: 
          key = 75;
          break;
        case 3: 
          key = 59;
          break;
        default: 
          key = 122;
        }
        chars[k] = (char)(chars[k] ^ key);
        k++;
      }
      names[n] = new String(chars).intern();
    }
    tagNames = names;
  }
}
