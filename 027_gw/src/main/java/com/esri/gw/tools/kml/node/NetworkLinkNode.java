/*
 * Parses one NetworkLink element out of a SAX event stream, building a NetworkLink object from the
 * element and its nested elements. The element that matches table entry 8 creates the object, and
 * a matching end tag for entry 0 closes it. Each nested element is handed to one child node at a
 * time. When that child reports its tag closed, its value is copied into the NetworkLink and the
 * child is dropped. All tag names are read from a static table of 21 strings that is filled once,
 * at class load, by an XOR pass.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.NetworkLink;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NetworkLinkNode extends Node {
  /**
   * Stays null until the opening element has been seen. Child results are written into it, so a
   * nested element must not finish before the opening one has arrived.
   */
  NetworkLink networkLink;
  /**
   * Indexed by fixed positions in startElement and endElement. Changing the order of the table
   * changes which tag name each node class is bound to.
   */
  private static final String[] tagNames;

  static {
    // Entry i is written when step is i - 1, so the 21 slots fill in index order from 0 to 20.
    String[] decoded = new String[21];
    int index = 0;
    String encoded = "";
    // Starting at -1 makes the first pass take the default branch. That stores entry 0 and moves
    // to index 1 and step 0.
    int step = -1;

    // Each entry is decoded with a rotating five-value XOR key
    decode:
    while (true) {
      int current = step;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int pos = 0;
      // Each call to the inner loop XORs every character exactly once. A length-0 string is stored
      // at once. A length-1 string has its single character XORed first and is then stored. Longer
      // strings alternate between a length check and one XOR step.
      boolean checkLength = length != 1;

      while (true) {
        if (!checkLength) {
          char c = chars[pos];
          int key;
          // The key rotates with the position, so position 7 uses 7 % 5 = 2, which is 115, and
          // position 10 is back to 89.
          switch (pos % 5) {
            case 0:
              key = 89;
              break;
            case 1:
              key = 110;
              break;
            case 2:
              key = 115;
              break;
            case 3:
              key = 68;
              break;
            default:
              key = 88;
              break;
          }

          chars[pos] = (char) (c ^ key);
          pos++;
          checkLength = true;
          continue;
        }

        // Once every character has been XORed, the string is interned. The switch then stores it
        // and sets up the next entry.
        if (length <= pos) {
          String value = (new String(chars)).intern();
          switch (current) {
            case 0:
              decoded[index] = value;
              index = 2;
              encoded = "";
              step = 1;
              continue decode;
            case 1:
              decoded[index] = value;
              index = 3;
              encoded = "";
              step = 2;
              continue decode;
            case 2:
              decoded[index] = value;
              index = 4;
              encoded = "";
              step = 3;
              continue decode;
            case 3:
              decoded[index] = value;
              index = 5;
              encoded = "";
              step = 4;
              continue decode;
            case 4:
              decoded[index] = value;
              index = 6;
              encoded = "";
              step = 5;
              continue decode;
            case 5:
              decoded[index] = value;
              index = 7;
              encoded = "";
              step = 6;
              continue decode;
            case 6:
              decoded[index] = value;
              index = 8;
              encoded = "";
              step = 7;
              continue decode;
            case 7:
              decoded[index] = value;
              index = 9;
              encoded = "";
              step = 8;
              continue decode;
            case 8:
              decoded[index] = value;
              index = 10;
              encoded = "";
              step = 9;
              continue decode;
            case 9:
              decoded[index] = value;
              index = 11;
              encoded = "";
              step = 10;
              continue decode;
            case 10:
              decoded[index] = value;
              index = 12;
              encoded = "";
              step = 11;
              continue decode;
            case 11:
              decoded[index] = value;
              index = 13;
              encoded = "";
              step = 12;
              continue decode;
            case 12:
              decoded[index] = value;
              index = 14;
              encoded = "";
              step = 13;
              continue decode;
            case 13:
              decoded[index] = value;
              index = 15;
              encoded = "";
              step = 14;
              continue decode;
            case 14:
              decoded[index] = value;
              index = 16;
              encoded = "";
              step = 15;
              continue decode;
            case 15:
              decoded[index] = value;
              index = 17;
              encoded = "";
              step = 16;
              continue decode;
            case 16:
              decoded[index] = value;
              index = 18;
              encoded = "";
              step = 17;
              continue decode;
            case 17:
              decoded[index] = value;
              index = 19;
              encoded = "";
              step = 18;
              continue decode;
            case 18:
              decoded[index] = value;
              index = 20;
              encoded = "";
              step = 19;
              continue decode;
            case 19:
              decoded[index] = value;
              // Step 19 fills index 20, the last slot, and leaves the outer loop.
              break decode;
            // Only reached on the first pass, when step is -1.
            default:
              decoded[index] = value;
              index = 1;
              encoded = "";
              step = 0;
              continue decode;
          }
        }

        checkLength = false;
      }
    }

    tagNames = decoded;
  }

  /**
   * The same Utils instance is passed to every child node and is used to generate the NetworkLink
   * id.
   */
  public NetworkLinkNode(Utils utils) {
    // Turns off the base class's body-store setting before any element arrives.
    this.setBodyStore(false);
    this.utils = utils;
  }

  /**
   * Returns null if no opening element has been seen. Otherwise it returns the object built so
   * far, which is complete only after the closing tag.
   */
  public NetworkLink getNetworkLink() {
    return this.networkLink;
  }

  @Override
  public void startElement(String name, Attributes attributes) throws SAXException {
    // A fresh NetworkLink with a generated id is created only when the tag is closed and no child
    // is active. A second opening element while the tag is open falls through to the child
    // dispatch. No child class is bound to entry 8, so it is ignored there.
    if (name.equalsIgnoreCase(tagNames[8]) && this.isTagClosed() && this.child == null) {
      this.networkLink = new NetworkLink(this.utils);
      this.networkLink.setId(this.utils.generateId());
      this.OpenTag();
    } else {
      // Picks a child only when none is active, and the first matching name wins. While a child is
      // active, every start event goes to that child so it can handle deeper nesting. A name that
      // matches no entry leaves child null and is dropped.
      if (this.child == null) {
        if (name.equalsIgnoreCase(tagNames[18])) {
          this.child = new NameNode(this.utils);
        } else if (name.equalsIgnoreCase(tagNames[7])) {
          this.child = new VisibilityNode(this.utils);
        } else if (name.equalsIgnoreCase(tagNames[3])) {
          this.child = new OpenNode(this.utils);
        } else if (name.equalsIgnoreCase(tagNames[13])) {
          this.child = new AddressNode(this.utils);
        } else if (name.equalsIgnoreCase(tagNames[9])) {
          this.child = new PhoneNumberNode(this.utils);
        } else if (name.equalsIgnoreCase(tagNames[10])) {
          this.child = new SnippetNode(this.utils);
        } else if (name.equalsIgnoreCase(tagNames[19])) {
          this.child = new DescriptionNode(this.utils);
        } else if (name.equalsIgnoreCase(tagNames[20])) {
          this.child = new LookAtNode(this.utils);
        } else if (name.equalsIgnoreCase(tagNames[5])) {
          this.child = new TimeSpanNode(this.utils);
        } else if (name.equalsIgnoreCase(tagNames[12])) {
          this.child = new TimeStampNode(this.utils);
        } else if (name.equalsIgnoreCase(tagNames[17])) {
          this.child = new StyleUrlNode(this.utils);
        } else if (name.equalsIgnoreCase(tagNames[4])) {
          this.child = new StyleMapNode(this.utils);
        } else if (name.equalsIgnoreCase(tagNames[11])) {
          this.child = new StyleNode(this.utils);
        } else if (name.equalsIgnoreCase(tagNames[1])) {
          this.child = new RegionNode(this.utils);
        } else if (name.equalsIgnoreCase(tagNames[16])) {
          this.child = new ExtendedDataNode(this.utils);
        } else if (name.equalsIgnoreCase(tagNames[14])) {
          this.child = new RefreshVisibilityNode(this.utils);
        } else if (name.equalsIgnoreCase(tagNames[15])) {
          this.child = new FlyToViewNode(this.utils);
        } else if (name.equalsIgnoreCase(tagNames[2])) {
          this.child = new LinkNode(this.utils);
        } else if (name.equalsIgnoreCase(tagNames[6])) {
          this.child = new UrlNode(this.utils);
        }
      }

      // A newly created child also receives the element that opened it
      if (this.child != null) {
        this.child.startElement(name, attributes);
      }
    }

  }

  @Override
  public void endElement(String name) throws SAXException {
    // With no active child, the only effect is closing this node's tag. That takes an end tag
    // matching entry 0 while the tag is open; any other end tag is ignored.
    if (this.child == null) {
      if (name.equalsIgnoreCase(tagNames[0]) && this.isTagOpen()) {
        this.CloseTag();
      }
    } else {
      // The end event goes to the child first. The child only counts as finished once it has
      // closed its own tag, so end tags of elements nested inside it are absorbed without copying
      // anything.
      this.child.endElement(name);
      if (this.child.isTagClosed()) {
        if (this.child instanceof NameNode) {
          NameNode nameNode = (NameNode) this.child;
          this.networkLink.setName(nameNode.getName());
        } else if (this.child instanceof VisibilityNode) {
          VisibilityNode visibilityNode = (VisibilityNode) this.child;
          this.networkLink.setVisibility(visibilityNode.getVisibility());
        } else if (this.child instanceof OpenNode) {
          OpenNode openNode = (OpenNode) this.child;
          this.networkLink.setOpen(openNode.getOpen());
        } else if (this.child instanceof AddressNode) {
          AddressNode addressNode = (AddressNode) this.child;
          this.networkLink.setAddress(addressNode.getAddress());
        } else if (this.child instanceof PhoneNumberNode) {
          PhoneNumberNode phoneNumberNode = (PhoneNumberNode) this.child;
          this.networkLink.setPhoneNumber(phoneNumberNode.getPhoneNumber());
        } else if (this.child instanceof SnippetNode) {
          SnippetNode snippetNode = (SnippetNode) this.child;
          this.networkLink.setSnippet(snippetNode.getSnippet());
        } else if (this.child instanceof DescriptionNode) {
          DescriptionNode descriptionNode = (DescriptionNode) this.child;
          this.networkLink.setDescription(descriptionNode.getDescription());
        } else if (this.child instanceof LookAtNode) {
          // This branch, together with the TimeSpan, TimeStamp, ExtendedData, Link and Url
          // branches, stores the child node itself rather than a value read from it.
          LookAtNode lookAtNode = (LookAtNode) this.child;
          this.networkLink.setLookAt(lookAtNode);
        } else if (this.child instanceof TimeSpanNode) {
          TimeSpanNode timeSpanNode = (TimeSpanNode) this.child;
          // TimeSpan and TimeStamp share one time-primitive setter, so whichever closes last
          // replaces the other.
          this.networkLink.setTimePrimitive(timeSpanNode);
        } else if (this.child instanceof TimeStampNode) {
          TimeStampNode timeStampNode = (TimeStampNode) this.child;
          this.networkLink.setTimePrimitive(timeStampNode);
        } else if (this.child instanceof StyleUrlNode) {
          StyleUrlNode styleUrlNode = (StyleUrlNode) this.child;
          this.networkLink.setStyleUrl(styleUrlNode.getStyleUrl());
        } else if (this.child instanceof StyleMapNode) {
          StyleMapNode styleMapNode = (StyleMapNode) this.child;
          // A StyleMap or Style is added to the selector list, and the style URL is also set to
          // its id. The style URL therefore ends up holding whichever of StyleUrl, StyleMap or
          // Style closed last. Earlier selectors stay in the list.
          this.networkLink.addStyleSelector(styleMapNode.getStyleMap());
          this.networkLink.setStyleUrl(styleMapNode.getStyleMap().getId());
        } else if (this.child instanceof StyleNode) {
          StyleNode styleNode = (StyleNode) this.child;
          this.networkLink.addStyleSelector(styleNode.getStyle());
          this.networkLink.setStyleUrl(styleNode.getStyle().getId());
        } else if (this.child instanceof RegionNode) {
          RegionNode regionNode = (RegionNode) this.child;
          this.networkLink.setRegion(regionNode.getRegion());
        } else if (this.child instanceof ExtendedDataNode) {
          ExtendedDataNode extendedDataNode = (ExtendedDataNode) this.child;
          this.networkLink.setExtendedData(extendedDataNode);
        } else if (this.child instanceof RefreshVisibilityNode) {
          RefreshVisibilityNode refreshVisibilityNode = (RefreshVisibilityNode) this.child;
          this.networkLink.setRefreshVisibility(refreshVisibilityNode.getRefreshVisibility());
        } else if (this.child instanceof FlyToViewNode) {
          FlyToViewNode flyToViewNode = (FlyToViewNode) this.child;
          this.networkLink.setFlyToView(flyToViewNode.getFlyToView());
        } else if (this.child instanceof LinkNode) {
          LinkNode linkNode = (LinkNode) this.child;
          this.networkLink.setLink(linkNode);
        } else if (this.child instanceof UrlNode) {
          UrlNode urlNode = (UrlNode) this.child;
          this.networkLink.setUrl(urlNode);
        }

        // Clearing the child lets the next sibling element choose a new child in startElement.
        this.child = null;
      }
    }

  }
}
