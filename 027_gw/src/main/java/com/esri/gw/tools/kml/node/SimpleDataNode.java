/*
 * Holds one named value: the name comes from an attribute of the opening element and the value
 * from its trimmed body text. It opens on a simpleDataKeys[1] start event while closed and
 * childless, and closes on a simpleDataKeys[2] end event. SchemaDataNode forwards events here and
 * collects the node once it reports closed.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SimpleDataNode extends Node {
   private String name;
   private String value;
   private static final String[] simpleDataKeys;

   public SimpleDataNode(Utils utils) {
      this.utils = utils;
   }

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getValue() {
      return this.value;
   }

   public void setValue(String value) {
      this.value = value;
   }

   @Override
   public void startElement(String name, Attributes attributes) throws SAXException {
      if (name.equalsIgnoreCase(simpleDataKeys[1])) {
         if (this.isTagClosed() && this.child == null) {
            // Attributes.getValue returns null when the attribute is absent, which leaves the name
            // null.
            this.setName(attributes.getValue(simpleDataKeys[0]));
            this.OpenTag();
         }
      }
   }

   @Override
   public void endElement(String name) throws SAXException {
      // The value is refreshed from the body text on every end event, before the name check, so
      // the last text seen before closing is the one kept.
      if (this.bodyText != null) {
         this.setValue(this.bodyText.toString().trim());
      }

      if (name.equalsIgnoreCase(simpleDataKeys[2])) {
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
      String[] encoded = new String[]{"", "", ""};
      String[] keys = new String[encoded.length];

      for (int index = 0; index < encoded.length; index++) {
         char[] chars = encoded[index].toCharArray();
         int position = 0;

         while (position < chars.length) {
            int mask;
            switch(position % 5) {
            case 0:
               mask = 94;
               break;
            case 1:
               mask = 104;
               break;
            case 2:
               mask = 62;
               break;
            case 3:
               mask = 60;
               break;
            default:
               mask = 118;
            }

            chars[position] = (char)(chars[position] ^ mask);
            ++position;
         }

         keys[index] = (new String(chars)).intern();
      }

      simpleDataKeys = keys;
   }
}
