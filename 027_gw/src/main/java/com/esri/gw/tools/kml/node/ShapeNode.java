/*
 * Reads a shape name from an element's body text into a ShapeEnum value, with rectangle as the
 * default. The node opens on a shapeKeys[0] start event and closes on a shapeKeys[3] end event,
 * each only when no child is set. The shape is worked out again on every end event the node
 * receives, before the close check.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.ShapeEnum;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ShapeNode extends Node {
   ShapeEnum shape;
   private static final String[] shapeKeys;

   public ShapeNode(Utils utils) {
      this.utils = utils;
   }

   public ShapeEnum getShape() {
      return this.shape;
   }

   @Override
   public void startElement(String name, Attributes attributes) throws SAXException {
      // The grouping reduces to three conditions: the name matches, the node is closed, and there
      // is no child; a set child blocks opening.
      if ((name.equalsIgnoreCase(shapeKeys[0]) && this.isTagClosed() || this.child != null) && this.child == null) {
         this.OpenTag();
      }

   }

   @Override
   public void endElement(String name) throws SAXException {
      boolean flag = GeometryNode.flag;
      shapeResolved: {
         if (this.bodyText != null) {
            // Surrounding whitespace is trimmed and matching ignores case. With GeometryNode.flag
            // clear, the first key that matches sets the shape, and text that matches nothing
            // becomes rectangle.
            String shape = this.bodyText.toString().trim();
            shapeMatched: {
               if (shape.equalsIgnoreCase(shapeKeys[2])) {
                  this.shape = ShapeEnum.rectangle;
                  if (!flag) {
                     break shapeMatched;
                  }
               }

               if (shape.equalsIgnoreCase(shapeKeys[4])) {
                  this.shape = ShapeEnum.cylinder;
                  if (!flag) {
                     break shapeMatched;
                  }
               }

               if (shape.equalsIgnoreCase(shapeKeys[1])) {
                  this.shape = ShapeEnum.sphere;
                  if (!flag) {
                     break shapeMatched;
                  }
               }

               this.shape = ShapeEnum.rectangle;
            }

            // With the flag set, control falls through to the final assignment, so the result is
            // rectangle whatever the text says; null body text also ends there.
            if (!flag) {
               break shapeResolved;
            }
         }

         this.shape = ShapeEnum.rectangle;
      }

      if (name.equalsIgnoreCase(shapeKeys[3])) {
         if (!this.isTagOpen()) {
            return;
         }

         if (this.child != null) {
            return;
         }

         this.CloseTag();
      }

   }

   // Each stored string is XOR-decoded with a repeating five-value mask.
   static {
      String[] encoded = new String[]{"", "", "", "", ""};
      String[] keys = new String[encoded.length];

      for (int index = 0; index < encoded.length; index++) {
         char[] chars = encoded[index].toCharArray();
         int position = 0;

         while (position < chars.length) {
            int mask;
            switch(position % 5) {
            case 0:
               mask = 77;
               break;
            case 1:
               mask = 96;
               break;
            case 2:
               mask = 11;
               break;
            case 3:
               mask = 43;
               break;
            default:
               mask = 41;
            }

            chars[position] = (char)(chars[position] ^ mask);
            ++position;
         }

         keys[index] = (new String(chars)).intern();
      }

      shapeKeys = keys;
   }
}
