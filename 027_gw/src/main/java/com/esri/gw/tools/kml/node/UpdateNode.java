/*
 * Builds a node from SAX events, passing nested elements to one child node at a time and keeping
 * the finished TargetHRefNode and DeleteNode children for callers. startElement either opens this
 * node on its own start tag, or creates a child for a recognised tag and forwards the event to it.
 * endElement forwards to the child until the child reports closed, then stores it by type and
 * frees the slot for the next child.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UpdateNode extends Node
  {
    /**
     * Set only once the matching child reports closed, so it stays null until then; a later closed
     * child of the same type replaces it.
     */
    TargetHRefNode targetHRefNode = null;
    DeleteNode deleteNode = null;

    private static final String[] tagNames = {decode(""), decode(""), decode(""), decode("")};

    // Tag names are stored XOR-masked and unmasked when the class is loaded.
    private static String decode(String masked) {
      char[] chars = masked.toCharArray();
      for (int pos = 0; pos < chars.length; pos++) {
        int mask;
        // The mask repeats every five characters, so position 7 uses mask 25 because 7 % 5 = 2.
        switch (pos % 5) {
          case 0:
            mask = 77;
            break;
          case 1:
            mask = 40;
            break;
          case 2:
            mask = 25;
            break;
          case 3:
            mask = 6;
            break;
          default:
            mask = 122;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ mask);
      }
      return new String(chars).intern();
    }

    public UpdateNode(Utils _utils) {
      setBodyStore(false);
      utils = _utils;
    }

    public TargetHRefNode getTargetHRef() {
      return targetHRefNode;
    }

    public DeleteNode getDelete() {
      return deleteNode;
    }

    @Override
    public void startElement(String name, Attributes attributes) throws SAXException {
      if (name.equalsIgnoreCase(tagNames[1]) && isTagClosed() && child == null) {
        OpenTag();
        return;
      }

      if (child == null) {
        if (name.equalsIgnoreCase(tagNames[2])) {
          child = new TargetHRefNode(utils);
        }
        else if (name.equalsIgnoreCase(tagNames[0])) {
          child = new DeleteNode(utils);
        }
      }

      if (child != null) {
        // The new child gets the same start event that created it, so it can open on its own tag.
        child.startElement(name, attributes);
      }

    }

    @Override
    public void endElement(String name) throws SAXException {

      if (child != null) {
        child.endElement(name);

        if (child.isTagClosed()) {
          if (child instanceof TargetHRefNode) {
            targetHRefNode = (TargetHRefNode) child;
          }
          else if (child instanceof DeleteNode) {
            deleteNode = (DeleteNode) child;
          }

          // Clearing the slot lets the next start tag create a new child; until then, all events
          // go to the current child.
          child = null;
        }
      }
      else if (name.equalsIgnoreCase(tagNames[3])) {
        if (isTagOpen() && child == null) {
          CloseTag();
        }
      }

    }

  }
