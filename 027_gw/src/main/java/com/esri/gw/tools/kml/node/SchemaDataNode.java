/*
 * Collects one schema-bound data block from SAX-style start and end events passed in by a parent
 * node. A schemaDataKeys[1] start event opens the node and records the schema URL attribute, but
 * only while the node is closed and has no child. Later start events go to a SimpleDataNode child,
 * which is created when a schemaDataKeys[0] element appears. Each child that reports itself closed
 * is appended to the list, and the node closes on a schemaDataKeys[3] end event.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SchemaDataNode extends Node {
   private String schemaUrl;
   private DataNode data;
   /**
    * Entries are kept in arrival order and duplicate names are kept too, so a lookup by name
    * returns the first one.
    */
   private List<SimpleDataNode> simpleDatas = new ArrayList<>();
   private static final String[] schemaDataKeys;

   public SchemaDataNode(Utils utils) {
      this.setBodyStore(false);
      this.utils = utils;
   }

   public DataNode getData() {
      return this.data;
   }

   public void setData(DataNode data) {
      this.data = data;
   }

   public String getSchemaUrl() {
      return this.schemaUrl;
   }

   public void setSchemaUrl(String schemaUrl) {
      this.schemaUrl = schemaUrl;
   }

   /**
    * Scans the entries in order with case-sensitive equals and returns the first match's value.
    * Returns null when nothing matches or the list is empty; with GeometryNode.flag set, only the
    * first entry is checked.
    */
   public String getSimpleDataValueByName(String key) {
      boolean flag = GeometryNode.flag;
      for (SimpleDataNode simpleData : this.simpleDatas) {
         if (simpleData.getName().equals(key)) {
            return simpleData.getValue();
         }

         if (flag) {
            break;
         }
      }

      return null;
   }

   /**
    * Returns the backing list itself, so a caller that modifies it changes this node's entries.
    */
   public List<SimpleDataNode> getSimpleDatas() {
      return this.simpleDatas;
   }

   public void addSimpleData(SimpleDataNode simpleData) {
      this.simpleDatas.add(simpleData);
   }

   @Override
   public void startElement(String name, Attributes attributes) throws SAXException {
      // Any start event other than a fresh opening, including the opening name seen again while
      // already open, takes the child path and is dropped if no child exists.
      if (!name.equalsIgnoreCase(schemaDataKeys[1]) || !this.isTagClosed() || this.child != null) {
         if (this.child == null && name.equalsIgnoreCase(schemaDataKeys[0])) {
            this.child = new SimpleDataNode(this.utils);
         }

         if (this.child != null) {
            this.child.startElement(name, attributes);
         }

      } else {
         String schemaUrl = attributes.getValue(schemaDataKeys[2]);
         if (schemaUrl != null && schemaUrl.startsWith("")) {
            schemaUrl = schemaUrl.substring(1);
         }

         this.setSchemaUrl(schemaUrl);
         this.OpenTag();
      }
   }

   @Override
   public void endElement(String name) throws SAXException {
      if (this.child != null) {
         this.child.endElement(name);
         if (this.child.isTagClosed()) {
            if (this.child instanceof SimpleDataNode) {
               this.addSimpleData((SimpleDataNode)this.child);
            }

            // Clearing the child and returning keeps the same end event from also closing this
            // node.
            this.child = null;
            return;
         }
      }

      if (!name.equalsIgnoreCase(schemaDataKeys[3])) {
         return;
      }

      if (!this.isTagOpen()) {
         return;
      }

      if (this.child != null) {
         return;
      }

      this.CloseTag();
   }

   // Each stored string is XOR-decoded with a repeating five-value mask.
   static {
      String[] encoded = new String[]{"", "", "", ""};
      String[] keys = new String[encoded.length];

      for (int index = 0; index < encoded.length; index++) {
         char[] chars = encoded[index].toCharArray();
         int position = 0;

         while (position < chars.length) {
            int mask;
            switch(position % 5) {
            case 0:
               mask = 17;
               break;
            case 1:
               mask = 127;
               break;
            case 2:
               mask = 42;
               break;
            case 3:
               mask = 70;
               break;
            default:
               mask = 45;
            }

            chars[position] = (char)(chars[position] ^ mask);
            ++position;
         }

         keys[index] = (new String(chars)).intern();
      }

      schemaDataKeys = keys;
   }
}
