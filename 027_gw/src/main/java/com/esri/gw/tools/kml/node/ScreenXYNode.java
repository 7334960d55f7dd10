/*
 * Turns one screen-position element into an XY value with x, y and units for each axis. A
 * screenXYKeys[1] start event opens the node while it is closed and childless, and a
 * screenXYKeys[0] end event closes it under the same childless condition. Other events are
 * ignored, and getScreenXY stays null until an opening event arrives.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.UnitsEnum;
import com.esri.gw.tools.kml.object.XY;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ScreenXYNode extends Node {
   XY screenXY;
   private static final String[] screenXYKeys;

   public ScreenXYNode(Utils utils) {
      this.setBodyStore(false);
      this.utils = utils;
   }

   public XY getScreenXY() {
      return this.screenXY;
   }

   @Override
   public void startElement(String name, Attributes attributes) throws SAXException {
      if (name.equalsIgnoreCase(screenXYKeys[1])) {
         if (this.isTagClosed() && this.child == null) {
            // A new XY is built on each opening, so a node that is reused keeps only the latest
            // values.
            this.screenXY = new XY();

            try {
               // Double.valueOf throws on a missing (null) or non-numeric attribute, and the catch
               // turns that into 0.0; for example, a value of "abc" gives x = 0.0.
               this.screenXY.setX(Double.valueOf(attributes.getValue("")));
            } catch (Exception e) {
               this.screenXY.setX(0.0D);
            }

            try {
               this.screenXY.setY(Double.valueOf(attributes.getValue("")));
            } catch (Exception e) {
               this.screenXY.setY(0.0D);
            }

            try {
               // UnitsEnum.valueOf needs an exact, case-sensitive constant name, so a missing or
               // unknown value throws and the axis defaults to fraction. X units come from key
               // index 3 and Y units from index 2.
               this.screenXY.setXUnits(UnitsEnum.valueOf(attributes.getValue(screenXYKeys[3])));
            } catch (Exception e) {
               this.screenXY.setXUnits(UnitsEnum.fraction);
            }

            try {
               this.screenXY.setYUnits(UnitsEnum.valueOf(attributes.getValue(screenXYKeys[2])));
            } catch (Exception e) {
               this.screenXY.setYUnits(UnitsEnum.fraction);
            }

            this.OpenTag();
         }
      }
   }

   @Override
   public void endElement(String name) throws SAXException {
      if (name.equalsIgnoreCase(screenXYKeys[0])) {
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
      String[] encoded = new String[]{"", "", "", ""};
      String[] keys = new String[encoded.length];

      for (int index = 0; index < encoded.length; index++) {
         char[] chars = encoded[index].toCharArray();
         int position = 0;

         while (position < chars.length) {
            int mask;
            switch(position % 5) {
            case 0:
               mask = 38;
               break;
            case 1:
               mask = 52;
               break;
            case 2:
               mask = 72;
               break;
            case 3:
               mask = 42;
               break;
            default:
               mask = 110;
            }

            chars[position] = (char)(chars[position] ^ mask);
            ++position;
         }

         keys[index] = (new String(chars)).intern();
      }

      screenXYKeys = keys;
   }
}
